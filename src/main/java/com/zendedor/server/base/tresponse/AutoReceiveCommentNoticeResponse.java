/*
 * Turns a terminal code and a comment notice id into bytes and back. Encode writes the code as an
 * eight-byte long, then the id as a length-prefixed UTF string. Decode reads them in the same
 * order into this object and returns it. The GPS flag is held only in memory and is never written
 * or read.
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

//自动接受点评
public class AutoReceiveCommentNoticeResponse extends TResponse
{
	private static final long serialVersionUID = -5555965758407013384L;
	private static Logger log = LoggerFactory.getLogger(AutoReceiveCommentNoticeResponse.class);
    
    private String commentNoticeId;
    
    public String getCommentNoticeId()
	{
		return commentNoticeId;
	}
	public void setCommentNoticeId(String commentNoticeId)
	{
		this.commentNoticeId = commentNoticeId;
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

			//通知ID
			out.writeUTF(this.getCommentNoticeId());

			out.flush();
			// Flushing first makes sure every byte written through the data stream is in the
			// buffer before it is copied.
			data = baos.toByteArray();
		}catch(NumberFormatException e1){
			// A terminal code that is not a decimal long, such as "T12", ends here, and encode
			// returns null.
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
			// Leading zeros are lost in the round trip: a code "007" is written as 7 and read back
			// as "7".
			String terminalCode = Long.toString(in.readLong());
			this.setFromTerminalCode(terminalCode);
			this.setCommentNoticeId(in.readUTF());
			
		}catch(IOException e){
			// Input shorter than the fields, such as fewer than eight bytes, fails here and decode
			// returns null. Fields read before the failure stay set on this object.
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
		return TRES_MESSAGE_NOTICE;
	}

	@Override
	public String getVersion()
	{
		return VERSION_1_0;
	}
}
