/*
 * Converts a message for a terminal to and from a byte array with DataOutputStream and
 * DataInputStream: terminal code and message id as 8-byte longs, then title, content and a
 * "yyyy-MM-dd HH:mm:ss" time as length-prefixed modified UTF-8 strings. encode and decode must
 * keep this field order in step. decode fills this same instance and returns it, and both methods
 * log failures and return null instead of throwing.
 */
package com.zendedor.server.base.msg;

import com.zendedor.server.base.IToTerminalData;
import com.zendedor.server.base.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommentMessage extends Message {
	private static final long serialVersionUID = 4388756684730591330L;
	private static Logger log = LoggerFactory.getLogger(CommentMessage.class);

	@Override
	public byte[] encode() {
		// Stays null when any write fails, so callers receive null rather than partial bytes.
		byte[] senddata = null;
		DataOutputStream dos = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			/*
			 * 1. TerminalCode (Long)
			 * 
			 * 2. msgID (Long)
			 * 
			 * 3. title (UTF)
			 * 
			 * 4. content (UTF)
			 * 
			 * 5. time (UTF, yyyy-MM-dd HH:mm:ss)
			 */
			dos.writeLong(Long.parseLong(this.getToTerminalCode()));
			// Both ids must be decimal text that fits a long; null or non-numeric text throws
			// NumberFormatException, caught below. Leading zeros are lost: "007" is sent as 7 and
			// decodes as "7".
			dos.writeLong(Long.parseLong(this.getMsgID()));
			// writeUTF rejects strings longer than 65535 encoded bytes with
			// UTFDataFormatException, which the IOException handler logs.
			dos.writeUTF(processString(this.getTitle()));
			dos.writeUTF(processString(this.getContent()));
			// Milliseconds are dropped, and both ends format and parse in their default time zone.
			dos.writeUTF(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(this.getTime()));
			dos.flush();
			senddata = baos.toByteArray();
		} catch (NumberFormatException e) {
			log.error("server ecodeMessage: TerminalCode parseLong exception!", e);
		} catch (IOException e) {
			log.error("server ecodeMessage: data stream write exception!", e);
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					log.error("server ecodeMessage: close stream exception!", e);
				}
			}
		}
		return senddata;
	}

	@Override
	public IToTerminalData decode(byte[] data) {
		DataInputStream dis = null;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);
			this.setToTerminalCode(Long.toString(dis.readLong()));
			this.setMsgID(Long.toString(dis.readLong()));
			this.setTitle(dis.readUTF());
			this.setContent(dis.readUTF());
			this.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dis.readUTF()));
			return this;
		} catch (IOException e) {
			log.error("decodeClient: read data exception!", e);
		} catch (ParseException e) {
			log.error("decodeClient: read time exception!", e);
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
					log.error("decodeClient: close stream exception!", e);
				}
			}
		}
		return null;
	}

	@Override
	public int getDataType() {
		return MSG_NORMAL;
	}

	@Override
	public String getVersion() {
		return VERSION_1_0;
	}

	public int getEffectiveTime() {
		return effectiveTime;
	}

	public void setEffectiveTime(int effectiveTime) {
		this.effectiveTime = effectiveTime;
	}

	/**
	 * Not written by encode, so it does not survive a round trip.
	 */
	private int effectiveTime;

}
