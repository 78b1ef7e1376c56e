/*
 * Builds the MINA codec pair for client traffic: each factory creates one ClientEncoder and one
 * ClientDecoder with the same charset and hands those two instances to every session that asks.
 */
package com.zendedor.taxi.codec;

import java.nio.charset.Charset;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/** 
* 客户端粘包操作工厂类 
*/
public class ClientCodecFactory implements ProtocolCodecFactory{
	
	private static final String UTF_8 = "UTF-8"; // 默认转码方式

	/**
	 * 编码
	 */
	private ClientEncoder encoder;
	
	/**
	 * 解码
	 */
	private ClientDecoder decoder;
	
	/**
	 * @param charset 转码字符集
	 */
	public ClientCodecFactory(Charset charset) {
		encoder = new ClientEncoder(charset);
		decoder = new ClientDecoder(charset);
	}

	/**
	 * @param charsetName 转码编码
	 */
	public ClientCodecFactory(String charsetName) {
		// A null, empty or whitespace-only name falls back to UTF-8. For example, "  " yields
		// UTF-8, while a name Charset does not know makes Charset.forName throw.
		Charset charset = Charset.forName((charsetName != null && !charsetName.trim().isEmpty()) ? charsetName : UTF_8);
		encoder = new ClientEncoder(charset);
		decoder = new ClientDecoder(charset);
	}

	/**
	 * 使用默认转码---'utf-8'
	 */
	public ClientCodecFactory() {
		this(UTF_8);
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		// The same decoder instance is returned for every session; the session argument is not
		// used.
		return decoder;
	}

	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return encoder;
	}
	
}
