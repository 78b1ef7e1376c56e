/*
 * Turns outgoing application objects into IoBuffers on the MINA write path. Only IFromTerminalData
 * messages are converted, through ProtocolUtils.encodeClient with the charset fixed at
 * construction, and each buffer it produces is written and flushed at once. Null messages, other
 * types and encodings that return null are logged, and nothing is written for them.
 */
package com.zendedor.taxi.codec;

import com.zendedor.server.base.IFromTerminalData;
import com.zendedor.server.codec.ProtocolUtils;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.AttributeKey;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
* 数据编码
*/
public class ClientEncoder extends ProtocolEncoderAdapter {
	private static Logger log = LoggerFactory
			.getLogger(ClientEncoder.class);

	/**
	 * Key for a per-session attribute; it is an instance field, so each ClientEncoder has its own
	 * key.
	 */
	private final AttributeKey ENCODER = new AttributeKey(getClass(), "encoder"); // 属性

	private final Charset charset;

	public ClientEncoder(Charset charset) {
		this.charset = charset;
	}

	/**
	 * 将要发送的消息编码后写出
	 * 
	 * @param session
	 * @param message
	 *            应用层要发送的数据,object类型 , 可能为 null
	 * @param out  需要发送的 数据序列写入处.
	 * @throws Exception
	 */
	@Override
	public void encode(IoSession session, Object message, ProtocolEncoderOutput out)
			throws Exception {
		// On the first encode for a session, a CharsetEncoder for the charset is created and
		// stored under ENCODER; later calls for that session find it here.
		CharsetEncoder encoder = (CharsetEncoder) session.getAttribute(ENCODER);
		if (encoder == null) {
			encoder = charset.newEncoder();
			session.setAttribute(ENCODER, encoder);
		}
		
		if (message == null) {
			log.error("发送的数据为 null!");
		} else {
			log.debug("---ClientEncoder-encode: type="+message.getClass().getName());
			IoBuffer buffer = null;
			if (message instanceof IFromTerminalData) {
				buffer = ProtocolUtils.encodeClient((IFromTerminalData) message, charset);
			} else {
				log.error("---ClientEncoder-encode: 数据类型不合法");
			}
			// buffer is still null both for a message that is not IFromTerminalData and when
			// encodeClient returns null, so both cases end in this log and nothing is written.
			if (buffer == null) {
				log.error("---ClientEncoder-encode: 编码失败!! "+message.getClass().getName());
			} else {
				out.write(buffer); // 写出
				out.flush();
			}
		}
	}

}
