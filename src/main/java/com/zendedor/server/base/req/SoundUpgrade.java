/*
 * Carries a sound-upgrade request whose payload is just the terminal code as an 8-byte long, the
 * same byte layout the sign-out request uses; here getDataType is what sets the two apart. decode
 * turns the long back into a decimal string and encode parses the string into a long. Each logs
 * any failure and returns null.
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

public class SoundUpgrade extends Request
{

	private static final long serialVersionUID = 6459268582484243949L;
	private static Logger log = LoggerFactory.getLogger(SoundUpgrade.class);
	
	@Override
	public IFromTerminalData decode(byte[] data)
	{
		// 创建接受数据的输入流
				DataInputStream dis = null;
				// A buffer under 8 bytes ends in EOFException and null. A negative code such as -5
				// survives the round trip as "-5".
				try
				{
					// 获取数据流对象
					dis = new DataInputStream(new ByteArrayInputStream(data));
					// 设置终端代码
					setFromTerminalCode(Long.toString(dis.readLong()));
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
	@Override
	public byte[] encode()
	{
		byte[] result = null;
		
		// 创建输出流用来存储数据
		DataOutputStream dos = null;
		
		// Long.parseLong rejects null, empty or non-digit codes and values beyond the long range,
		// and that NumberFormatException leaves result null.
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
			if (dos != null)
			{
				try
				{
					// Closing never changes the outcome, because a failure here is logged and the
					// bytes already copied are returned.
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
		// This type code is the only thing that tells this payload apart from other requests
		// carrying just a terminal code.
		return REQ_SOUND_UPDATE;
	}
	@Override
	public String getVersion() {
		return VERSION_1_0;
	}

}
