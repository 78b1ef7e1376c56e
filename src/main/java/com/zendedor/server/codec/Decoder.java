/*
 * Cuts framed messages out of MINA's accumulated input. Each frame is the byte 36, a 4-byte total
 * length that counts the whole 12-byte header, a 3-byte version, a 4-byte type, then the body.
 * Returning false leaves MINA waiting for more bytes, and returning true makes it call doDecode
 * again on what is left.
 */
package com.zendedor.server.codec;

import com.zendedor.server.base.IFromTerminalData;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Decoder extends CumulativeProtocolDecoder {
	private static Logger log = LoggerFactory.getLogger(Decoder.class);
	private final Charset charset;

	public Decoder(Charset charset) {
		this.charset = charset;
	}

	@Override
	protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
		//当前数据总长度
		int remaining = in.remaining();
		String code = (String) session.getAttribute("TerminalCode");
		code = code == null ? "" : code;
		log.debug("--Server Decodec-doDecode:{} data received, session id:{} RemoteAddress:{} size:{}", 
				new Object[]{code, session.getId(), session.getRemoteAddress(), remaining});
		//数据大于5字节时才处理
		if (remaining > 5) {
			//标记客户端真正开始发送数据的位置
			in.mark();
			byte head_mark = in.get();
			// On a bad first byte everything still buffered is read out, so it is discarded rather
			// than kept for the next attempt.
			if (36 != head_mark) {
				in.reset();	
				byte[] d = new byte[in.remaining()];
				in.get(d);
				log.error("--Server Decodec-doDecode: data not have head mark:{}", d);//如果在客户端第一字节不是$，丢弃
				return false;
			}
			int length = in.getInt();
			log.debug("--Server Decodec-doDecode: data total length is {}", length);
			//长度小于消息头长度，数据不合法，丢弃
			if (length < 12) {
				in.reset();
				byte[] d = new byte[in.remaining()];
				in.get(d);
				log.error("--Server Decodec-doDecode: invalid data total length:{}", length);
				return false;
			}
			//客户端的消息长度大于IoBuffer的长度，等待更多数据
			if (length > remaining) {
				// Rewinding to the mark keeps the partial frame in the buffer until more bytes
				// arrive.
				in.reset();	
				return false;
			}
			//版本号
			byte[] vb = new byte[3];
			in.get(vb);
			String version = new String(vb, charset);
			//消息类型
			int data_type = in.getInt();
			//构造消息头
			HeadProtocolMessage head = new HeadProtocolMessage(length, version, data_type);
			// 消息头共12字节：标记1 + 长度4 + 版本3 + 类型4
			int readSize = length - 12;
			byte[] message = new byte[readSize];
			in.get(message, 0, message.length);
			IFromTerminalData o = ProtocolUtils.decodeServer(message, head);
			// The frame's bytes are consumed even when no object is produced, so a frame with an
			// unknown type is skipped.
			if (o == null) {
				log.error("--Server Decodec-doDecode: 将字节转化为对象时出错!!");
			} else {
				//客户端第一次连接，给session添加属性,后续用session对象处理数据使用
				if (!session.containsAttribute("TerminalCode")) {
					// Only the first decoded message sets the code used in the log lines above.
					session.setAttribute("TerminalCode", o.getFromTerminalCode());
				}
				log.debug("--Server Decodec-doDecode:{} received {}", o.getFromTerminalCode(), o.getClass().getName());
				//发布，交给下个过滤器处理
				out.write(o);
			}
			//粘包：还有剩余数据，继续解码
			if (in.remaining() > 0) {
				return true;
			}
		}
		return false;
	}
}
