/*
 * Converts a response for a terminal to and from a fixed binary layout: the terminal code as an
 * 8-byte long, a success boolean, an int result status and a modified-UTF-8 info string. encode
 * takes the inherited fields and writes them in that order. decode reads them back in the same
 * order into this instance and returns it, so the two methods must change together. Both methods
 * log read, write or number-parse failures and return null instead of throwing.
 */
package com.zendedor.server.base.sresponse;

import com.zendedor.server.base.IToTerminalData;
import com.zendedor.server.base.SResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoundUpResponse extends SResponse {
	private static final long		serialVersionUID	= -2588053865522226073L;
	/******属性声明******/
	private static Logger	log	= LoggerFactory.getLogger(SoundUpResponse.class);


	/**
	 * 空构造
	 */
	public SoundUpResponse()
	{
		super();
	}

	@Override
	public IToTerminalData decode(byte[] data)
	{
		SoundUpResponse response = this;
		DataInputStream dis = null;
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);

			// The code travels as a long, so a code such as "0123" decodes as "123" and loses its
			// leading zeros.
			String code = Long.toString(dis.readLong());
			response.setToTerminalCode(code);

			response.setSuccess(dis.readBoolean());
			response.setResultStatus(dis.readInt());
			response.setInfo(dis.readUTF());
			return response;
		} catch (IOException e)
		{
			log.error("decodeClient: read data exception!", e);
		} finally
		{
			if (dis != null)
			{
				try
				{
					dis.close();
				} catch (IOException e)
				{
					log.error("decodeClient: close stream exception!", e);
				}
			}
		}
		// Reached only after a read failed, for example an EOFException when data holds fewer than
		// the 13 bytes that come before the string.
		return null;
	}


	@Override
	public int getDataType()
	{
		return SRES_SOUND_UPDATE;
	}

	@Override
	public String getVersion()
	{
		return VERSION_1_0;
	}

	@Override
	public byte[] encode()
	{
		byte result[] = null;
		DataOutputStream dos = null;

		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			// A null or non-numeric terminal code throws NumberFormatException, which is caught
			// below and leaves result null.
			dos.writeLong(Long.parseLong(getToTerminalCode()));
			dos.writeBoolean(isSuccess());
			dos.writeInt(getResultStatus());
			// writeUTF throws an IOException when the encoded string is longer than 65535 bytes,
			// so a very long info makes encode return null.
			dos.writeUTF(processString(getInfo()));

			dos.flush(); // 刷新缓存器,即写
			result = baos.toByteArray();
		} catch (NumberFormatException e)
		{
			log.error("server ecodeResponse: TerminalCode parseLong exception!", e);
		} catch (IOException e)
		{
			log.error("server ecodeResponse: data stream write exception!", e);
		} finally
		{
			if (dos != null)
			{
				try
				{
					dos.close();
				} catch (IOException e)
				{
					log.error("server ecodeResponse: close stream exception!", e);
				}
			}
		}
		return result;
	}
}
