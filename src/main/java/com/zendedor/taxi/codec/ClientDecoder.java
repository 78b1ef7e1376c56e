package com.zendedor.taxi.codec;

import com.zendedor.server.base.IToTerminalData;
import com.zendedor.server.codec.HeadProtocolMessage;
import com.zendedor.server.codec.ProtocolUtils;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
* 客户端数据解码
*/
public class ClientDecoder extends CumulativeProtocolDecoder {
	private static Logger log = LoggerFactory
			.getLogger(ClientDecoder.class);

	private final Charset charset;

	public ClientDecoder(Charset charset) {
		this.charset = charset;
	}

	/**
	 * CumulativeProtocolDecoder 连包操作解码
	 * 
	 * @param session
	 *            客户端会话
	 * @param in
	 *            过来的数据buffer
	 * @param out
	 *            解码后的对象输出
	 * @return boolean true 如果读取一个包后还有剩余数据
	 * @throws Exception
	 */
	@Override
	protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
		int size = in.remaining();
		log.debug("--ClientDecodec-doDecode: size="+size);
		// At least 6 bytes are needed before the 1-byte mark and the 4-byte length can be read.
		if (size > 5) { // 有包头存在...
			// Mark the current position in a buffer.
			in.mark(); // 标记当前位置
			byte head_mark = in.get(); // 包头标识
			// The first byte must be 36. Otherwise everything buffered is read out and dropped, so
			// the decoder does not retry the same bytes.
			if (36 != head_mark) {
				// data not have head mark
				in.reset();// 返回到 标记处
				byte[] d = new byte[in.remaining()];
				in.get(d);
				log.error("--ClientDecodec-doDecode: data not have head mark :" + d);
				return false;
			}
			int length = in.getInt(); // 数据总长度
			log.debug("--ClientDecodec-doDecode: data total length:" + length);
			// The length counts the 12-byte head, so anything shorter cannot be a packet. The
			// buffered data is dropped as above.
			if (length < 12) {
				// total length shorter than head
				in.reset();// 返回到 标记处
				byte[] d = new byte[in.remaining()];
				in.get(d);
				log.error("--ClientDecodec-doDecode: data total length less than head length :" + length);
				return false;
			}
			// This is an incomplete packet. Rewinding to the mark leaves the bytes buffered until
			// more arrive.
			if (length > size) {
				in.reset();// 返回到 标记处
				return false; // 数据长度不够... 继续等待吧...
			}
			byte vb[] = new byte[3];
			in.get(vb); // 版本号
			String version = new String(vb, charset.name());
			int data_type = in.getInt();

			HeadProtocolMessage head = new HeadProtocolMessage(length, version, data_type);
			// 包头共 12 字节: 标识 1 + 长度 4 + 版本号 3 + 数据类型 4
			int readSize = length - 12;
			byte[] message = new byte[readSize];
			in.get(message, 0, readSize); // 数据内容转换为object

			IToTerminalData o = ProtocolUtils.decodeClient(message, head);
			// The frame is consumed even when it cannot be turned into an object, so a bad body is
			// skipped, not retried.
			if (o == null) {
				log.error("--ClientDecodec-doDecode: 将字节转化为对象时出错!");
			}else{
				log.debug("--ClientDecodec-doDecode: class name is "+o.getClass().getName());
				out.write(o);				
			}
			if (in.remaining() > 0) {
				// Returning true makes the cumulative decoder call this again for the next packet
				// in the same buffer.
				return true;// 如果读取内容后还粘了包，就让父类再重读一次；    
			}
		}
		return false;// 接收的信息还不够
	}

}
