/*
 * Converts a response for a terminal to and from a binary layout of terminal code (long), success
 * flag, result status (int), info string and notice id string. encode writes these fields in that
 * order and decode reads them back in the same order into this instance. The notice id is the one
 * field this class adds beyond the shared layout, and it travels as the last string. Read, write
 * and parse failures are logged and turn into a null return.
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

public class TwoTimeContestResponse extends SResponse {
	private static final long	serialVersionUID	= -6543921276456617629L;

	/******属性声明******/
	private static Logger		log					= LoggerFactory.getLogger(TwoTimeContestResponse.class);
	
	/**
	 * Serialized as the final writeUTF string, after info.
	 */
	private String noitceId; //抢单的公告id

	public TwoTimeContestResponse()
	{
		super();
	}

	public String getNoitceId()
	{
		return noitceId;
	}

	public void setNoitceId(String noitceId)
	{
		this.noitceId = noitceId;
	}

	@Override
	public IToTerminalData decode(byte[] data)
	{
		TwoTimeContestResponse response = this;
		DataInputStream dis = null;
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);
			
			// The code is carried as a long, so leading zeros in a code like "007" are lost on the
			// round trip.
			String code = Long.toString(dis.readLong());
			response.setToTerminalCode(code);
			
			response.setSuccess(dis.readBoolean());
			response.setResultStatus(dis.readInt());
			response.setInfo(dis.readUTF());
			// Read after info; this order must match the writes in encode, or the two strings
			// swap.
			response.setNoitceId(dis.readUTF());
			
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
		// Null when the data ends before both strings are complete, or a read fails.
		return null;
	}

	@Override
	public int getDataType()
	{
		return SRES_TWO_TIME_CONTEST;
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
			// A null or non-numeric terminal code fails here with NumberFormatException, which is
			// caught and leaves result null.
			dos.writeLong(Long.parseLong(getToTerminalCode()));
			dos.writeBoolean(isSuccess());
			dos.writeInt(getResultStatus());
			dos.writeUTF(processString(getInfo()));
			// A notice id whose encoded form exceeds 65535 bytes makes writeUTF throw, so encode
			// returns null.
			dos.writeUTF(processString(getNoitceId()));
			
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
