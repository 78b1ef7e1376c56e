/*
 * Turns outgoing IToTerminalData objects into framed buffers through ProtocolUtils.encodeServer,
 * then writes and flushes each one; null messages, other types and failed encodings are only
 * logged, and nothing is written for them.
 */
package com.zendedor.server.codec;

import com.zendedor.server.base.IToTerminalData;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.AttributeKey;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Encoder extends ProtocolEncoderAdapter {
	private static Logger log = LoggerFactory.getLogger(Encoder.class);
	private final AttributeKey ENCODER = new AttributeKey(getClass(), "encoder");
	private final Charset charset;

	public Encoder(Charset charset) {
		this.charset = charset;
	}

	public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
		// A CharsetEncoder is created on a session's first write and stored as a session
		// attribute, so later writes on that session find it there; the framing itself uses the
		// charset field.
		CharsetEncoder encoder = (CharsetEncoder) session.getAttribute(ENCODER);
		if (encoder == null) {
			encoder = charset.newEncoder();
			session.setAttribute(ENCODER, encoder);
		}
		if (message == null) {
			log.error("--server Encoder-encode: 发送的数据为 null!");
		} else {
			log.debug("--server Encoder-encode: type={}", message.getClass().getName());
			IoBuffer buffer = null;
			if (message instanceof IToTerminalData) {
				buffer = ProtocolUtils.encodeServer((IToTerminalData)message, charset);
			} else {
				log.error("--server Encoder-encode: 数据类型不合法");
			}
			if (buffer == null) {
				log.error("--server Encoder-encode: 编码失败!! {}", message.getClass().getName());
			} else {
				out.write(buffer);
				// Flushing right after each write sends every message as soon as it is encoded.
				out.flush();
			}
		}
	}
}
