/*
 * Extends the five-field layout of the plain message (two longs, then title, content and time as
 * UTF strings) with three trailing trunks: start longitude and latitude as doubles, an
 * int-prefixed attachment, and an optional order id long. encode always writes the first two
 * trunks and writes the third only when the order id is set. decode reads each trunk only while
 * bytes remain, so shorter payloads still decode, and fields for absent trunks keep whatever this
 * instance already held. Failures are logged and give null.
 */
package com.zendedor.server.base.msg;

import com.zendedor.server.base.IToTerminalData;
import com.zendedor.server.base.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContestMessage extends Message {
	private static final long serialVersionUID = 4388756684730591330L;
	private static Logger log = LoggerFactory.getLogger(ContestMessage.class);

	@Override
	public byte[] encode() {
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
			 * 	=====trunk 1
			 * 6. 出发点经度
			 * 7. 出发点纬度
			 * ====trunk2
			 * 8. attachment 长度
			 * 9. attachment
			 * 
			 * =====trunk3
			 * 10. passenger_order_id (Long, only if set)
			 */
			dos.writeLong(Long.parseLong(this.getToTerminalCode()));
			dos.writeLong(Long.parseLong(this.getMsgID()));
			dos.writeUTF(processString(this.getTitle()));
			dos.writeUTF(processString(this.getContent()));
			dos.writeUTF(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(this.getTime()));
			//region trunk1
			dos.writeDouble(this.getStartLongitude() == null  ? 0 : this.getStartLongitude()); //需要经纬度信息
			// A null coordinate is sent as 0.0, so after a round trip it comes back as 0.0, not
			// null.
			dos.writeDouble(this.getStartLatitude() == null ?  0 : this.getStartLatitude());
			//endregion
			
			//region trunk2
			dos.writeInt(this.getAttachment() == null ? 0 : this.getAttachment().length);
			// The length prefix is 0 for both a null and an empty attachment, and decode then
			// leaves the attachment unset in either case.
			if( this.getAttachment() != null && this.getAttachment().length > 0 ){
				dos.write(this.getAttachment());
			}
			//endregion
			
			//region trunk3 passenger_order_id
			if(this.getPassengerOrderId() != null ){
				// Being last and without a prefix, this field is found on decode only by leftover
				// bytes, so nothing can follow it in the layout.
				dos.writeLong(this.getPassengerOrderId());
			}
			//endregion
			
			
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
			// the trunks are optional and only read while data remains
			if( dis.available() > 0 ){
				// Reads both coordinates together; if fewer than 16 bytes remain, readDouble
				// throws EOFException and the method returns null.
				this.setStartLongitude( dis.readDouble());
				this.setStartLatitude(dis.readDouble());
			}
			
			// available() on a byte-array stream equals the bytes left, which is how decode tells
			// whether a trunk was sent.
			if( dis.available() > 0){
				int len = dis.readInt();
				if( len > 0 ) {
					// Rejects a corrupt length before allocating: len 1000 with 10 bytes left
					// throws EOFException, logged below. A zero or negative length reads nothing
					// more.
					if( len > dis.available() ) {
						throw new EOFException("attachment length " + len + " exceeds remaining data " + dis.available());
					}
					byte[] temp = new byte[len];
					dis.readFully(temp);
					this.setAttachment(temp);
				}
			}
			// Worked size with a 3-byte attachment and an order id:
			// 8+8+(2+title)+(2+content)+21+16+4+3+8 bytes, where 21 is the 19-character time plus
			// its 2-byte prefix; the final 8 are read here.
			if(dis.available() > 0 ){
				this.setPassengerOrderId(dis.readLong());
			}
			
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
		return MSG_CONTEST;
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

	private int effectiveTime;

	public String getCommandNumber() {
		return commandNumber;
	}

	public void setCommandNumber(String commandNumber) {
		this.commandNumber = commandNumber;
	}

	/**
	 * Neither effectiveTime nor commandNumber is written by encode, so neither survives a round
	 * trip.
	 */
	private String commandNumber;
	
	/**
	 *=====trunk 1
     *出发点经度
     *出发点纬度
	 */

	private Double startLongitude;
	
	private Double startLatitude;

	public Double getStartLongitude() {
		return startLongitude;
	}

	public void setStartLongitude(Double startLongitude) {
		this.startLongitude = startLongitude;
	}

	public Double getStartLatitude() {
		return startLatitude;
	}

	public void setStartLatitude(Double startLatitude) {
		this.startLatitude = startLatitude;
	}
	
	/**
	 * Stored and returned by reference, not copied.
	 */
	private byte[] attachment;

	public byte[] getAttachment() {
		return attachment;
	}

	public void setAttachment(byte[] attachment) {
		this.attachment = attachment;
	}
	
	/**
	 * Null leaves the last trunk out of the encoded bytes.
	 */
	private Long passengerOrderId;

	public Long getPassengerOrderId() {
		return passengerOrderId;
	}

	public void setPassengerOrderId(Long passengerOrderId) {
		this.passengerOrderId = passengerOrderId;
	}

}
