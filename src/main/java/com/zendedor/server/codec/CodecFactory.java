/*
 * Builds one Encoder and one Decoder for a single charset and hands that same pair to MINA for
 * every session, so the codec objects must keep per-session state in session attributes, not in
 * fields.
 */
package com.zendedor.server.codec;

import java.nio.charset.Charset;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CodecFactory implements ProtocolCodecFactory {
	private static final String UTF_8 = "UTF-8";
	private static Logger log = LoggerFactory.getLogger(CodecFactory.class);
	private Encoder encoder;
	private Decoder decoder;

	public CodecFactory(Charset charset) {
		this.encoder = new Encoder(charset);
		this.decoder = new Decoder(charset);
	}

	public CodecFactory(String charsetName) {
		log.debug("CodecFactory created: {}", charsetName);
		// A null or blank name falls back to UTF-8; an unknown name makes Charset.forName throw,
		// so the factory is not built.
		charsetName = (charsetName == null || charsetName.trim().equals("")) ? UTF_8 : charsetName;
		Charset charset = Charset.forName(charsetName);
		this.encoder = new Encoder(charset);
		this.decoder = new Decoder(charset);
	}

	public CodecFactory() {
		this(UTF_8);
	}

	/**
	 * Ignores the session; each call returns the same instance.
	 */
	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		return decoder;
	}

	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return encoder;
	}
}
