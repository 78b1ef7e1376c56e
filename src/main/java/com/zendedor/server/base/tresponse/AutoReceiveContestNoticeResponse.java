/*
 * Turns a terminal code, a contest notice id and a match flag into bytes and back. Encode writes
 * an eight-byte long, a length-prefixed UTF string and a one-byte boolean. Decode reads them in
 * that same order into this object and returns it. The GPS flag stays in memory only and is never
 * written or read.
 */
package com.zendedor.server.base.tresponse;

import com.zendedor.server.base.IFromTerminalData;
import com.zendedor.server.base.TResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//自动接受竞价
public class AutoReceiveContestNoticeResponse extends TResponse
{
	private static final long serialVersionUID = -5555965758407013384L;
	private static Logger log = LoggerFactory.getLogger(AutoReceiveContestNoticeResponse.class);
    
    private String contestNoticeId;
    private boolean matched;
    
    public String getContestNoticeId()
	{
		return contestNoticeId;
	}
	public void setContestNoticeId(String contestNoticeId)
	{
		this.contestNoticeId = contestNoticeId;
	}
	public boolean isMatched()
	{
		return matched;
	}
	public void setMatched(boolean matched)
	{
		this.matched = matched;
	}
    
	private boolean isGpsTerminal = false;
	public boolean isGpsTerminal() {
		return isGpsTerminal;
	}
	public void setGpsTerminal(boolean isGpsTerminal) {
		this.isGpsTerminal = isGpsTerminal;
	}
	
	@Override
	public byte[] encode()
	{

		ByteArrayOutputStream baos = null;
		DataOutputStream out = null;
		byte[] data = null;
		
		try {
			baos = new ByteArrayOutputStream();
			out = new DataOutputStream(baos);

			//终端编号
			out.writeLong(Long.parseLong(this.getFromTerminalCode()));

			//竞价通知ID
			out.writeUTF(this.getContestNoticeId());
			
			//是否匹配
			out.writeBoolean(this.isMatched());

			out.flush();
			// Example: code "12345", id "ab" and matched true give 8 + 2 + 2 + 1 = 13 bytes.
			data = baos.toByteArray();
		}catch(NumberFormatException e1){
			// A terminal code that is not a decimal long ends here, and encode returns null.
			log.error("client ecodeResponse: TerminalCode parseLong exception!", e1);
		}catch(IOException e1){
			log.error("client ecodeResponse: data stream write exception!", e1);
		}finally {
			try {
				if(out!=null)
					out.close();
			} catch (IOException e) {
				log.error("client ecodeResponse: close stream exception!", e);
			}
		}
		
		return data;
	}
	@Override
	public IFromTerminalData decode(byte[] responseData){
		ByteArrayInputStream bais = null;
		DataInputStream in = null;
		
		try {
			bais = new ByteArrayInputStream(responseData);
			in = new DataInputStream(bais);
			// Leading zeros do not survive: a code "007" is written as 7 and read back as "7".
			String terminalCode = Long.toString(in.readLong());
			this.setFromTerminalCode(terminalCode);
			this.setContestNoticeId(in.readUTF());
			// The flag is read last, so a message missing only its final byte still fails the
			// whole decode.
			this.setMatched(in.readBoolean());
			
		}catch(IOException e){
			// Truncated input fails here and decode returns null. Any fields already read stay set
			// on this object.
			log.error("decodeServer: read data exception!", e);
			return null;
		}finally{
			try {
				if(in!=null){
					in.close();
				}
			}catch (IOException e) {
				log.error("decodeServer: close stream exception!", e);
			}
		}
		
		return this;
	}

	@Override
	public int getDataType()
	{
		return TRES_ORDER_MATCH_NOTICE;
	}

	@Override
	public String getVersion()
	{
		return VERSION_1_0;
	}
}
