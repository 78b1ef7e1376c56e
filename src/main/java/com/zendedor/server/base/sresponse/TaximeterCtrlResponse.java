/*
 * Holds a command response whose wire form is only the terminal code as a long, the success flag
 * and the int result status, 8 + 1 + 4 = 13 bytes. encode and decode handle those three inherited
 * fields in that order and no others. infoCode, commandNum, cardCode, isPricePower and star are
 * kept only in memory through their getters and setters, and neither method serializes them.
 * Failures are logged and produce null rather than an exception.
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

/**
 * 计价器从服务器上实时开始或者停止计价的命令对象
 */
public class TaximeterCtrlResponse extends SResponse {
	
	private static final long		serialVersionUID	= -5020740669049235361L;
	
	private static Logger			log					= LoggerFactory.getLogger(TaximeterCtrlResponse.class);
	
	private String infoCode;
	
	private String commandNum;// 指令编号
	
	private String cardCode;
	private boolean isPricePower;
	
	/**
	 * Starts at 0 and changes only through setStar; it never appears in the encoded bytes.
	 */
	private int star=0;
	
	public TaximeterCtrlResponse()
	{
		super();
		// Every new instance begins with command number "S4" until setCommandNum replaces it.
		this.commandNum="S4";
	}
	
	@Override
	public IToTerminalData decode(byte[] data)
	{
		TaximeterCtrlResponse response = this;
		DataInputStream dis = null;
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);
			String code = Long.toString(dis.readLong());
			response.setToTerminalCode(code);

			response.setSuccess(dis.readBoolean());
			response.setResultStatus(dis.readInt());

			// No info string is read, so the inherited info keeps whatever value this instance
			// held before decode.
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
		// Null means fewer than 13 bytes could be read, or the stream failed.
		return null;
	}
	
	@Override
	public int getDataType()
	{
		// Returns 0, where the sibling responses return a named type constant.
		return 0;
	}
	
	@Override
	public String getVersion()
	{
		return VERSION_1_0;
	}
	public String getInfoCode()
	{
		return infoCode;
	}

	public void setInfoCode(String infoCode)
	{
		this.infoCode = infoCode;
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
			// A null or non-numeric terminal code raises NumberFormatException, which is logged
			// and makes encode return null.
			dos.writeLong(Long.parseLong(getToTerminalCode()));
			dos.writeBoolean(isSuccess());
			dos.writeInt(getResultStatus());

			dos.flush(); // 刷新缓存器,即写
			// With the three fields written, the array is always 13 bytes long.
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

	public String getCardCode() {
		return cardCode;
	}

	public void setCardCode(String cardCode) {
		this.cardCode = cardCode;
	}

	public boolean isPricePower() {
		return isPricePower;
	}

	public void setPricePower(boolean isPricePower) {
		this.isPricePower = isPricePower;
	}

	public String getCommandNum() {
		return commandNum;
	}

	public void setCommandNum(String commandNum) {
		this.commandNum = commandNum;
	}

	public int getStar()
	{
		return star;
	}

	public void setStar(int star)
	{
		this.star = star;
	}
}
