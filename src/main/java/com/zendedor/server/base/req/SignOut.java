/*
 * Serializes a sign-out request whose only payload is the terminal code, sent as one big-endian
 * 8-byte long. encode parses the string code into that long, and decode turns it back into a
 * decimal string, so the two must stay symmetric. Both log any failure and return null instead of
 * throwing.
 */
package com.zendedor.server.base.req;

import com.zendedor.server.base.IFromTerminalData;
import com.zendedor.server.base.Request;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignOut extends Request
{
	private static final long serialVersionUID = -8996466813131870766L;
	private static Logger log = LoggerFactory.getLogger(SignOut.class);
	
	/**
	 * 解码服务器请求时所用函数
	 */
	@Override
	public IFromTerminalData decode(byte[] data)
	{
		// 创建接受数据的输入流
		DataInputStream dis = null;
		// Data shorter than 8 bytes makes readLong throw EOFException, an IOException, so the
		// caller gets null rather than a half-read request.
		try
		{
			// 获取数据流对象
			dis = new DataInputStream(new ByteArrayInputStream(data));
			// 设置终端代码
			setFromTerminalCode(Long.toString(dis.readLong()));
			// Only the numeric value travels, so a code such as "007" decodes as "7".
			return this;
		}
		catch (IOException ioe)
		{
			log.error("decodeServer: read data exception!", ioe);
			return null;
		}
		finally
		{
			if (dis != null)
			{
				try
				{
					dis.close();
				}
				catch (IOException ioe)
				{
					log.error("decodeServer: close stream exception!", ioe);
				}
			}
		}
	}
	
	/**
	 * 编码签出请求：写入终端代码
	 */
	@Override
	public byte[] encode()
	{
		byte[] result = null;
		
		// 创建输出流用来存储数据
		DataOutputStream dos = null;
		
		// A null or non-numeric terminal code makes Long.parseLong throw NumberFormatException,
		// which is logged and leaves result null.
		try
		{
			// 获取数据流对象
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			// 写入终端代码
			dos.writeLong(Long.parseLong(getFromTerminalCode()));
			dos.flush();
			result = baos.toByteArray();
		}
		catch (NumberFormatException nfe)
		{
			log.error("client ecodeRequest: TerminalCode parseLong exception!", nfe);
		}
		catch (IOException ioe)
		{
			log.error("client ecodeRequest: data stream write exception!", ioe);
		}
		finally
		{
			// Close errors are only logged, so an encode that succeeded still returns its 8 bytes.
			if (dos != null)
			{
				try
				{
					dos.close();
				}
				catch (IOException ioe)
				{
					log.error("client ecodeRequest: close stream exception!", ioe);
				}
			}
		}
		return result;
	}
	
	/**
	 * 获取数据类型
	 */
	@Override
	public int getDataType()
	{
		return REQ_SIGN_OUT;
	}
	
	@Override
	public String getVersion() {
		return VERSION_1_0;
	}

}
