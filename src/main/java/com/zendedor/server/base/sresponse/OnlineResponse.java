/*
 * Converts a standby-status reply for one terminal to and from a big-endian byte record using
 * DataInput/DataOutput streams. encode writes the terminal code as a long, the success flag, the
 * result status int, the two mode flags, and then four length-prefixed strings. decode reads the
 * same order back into this instance and returns it. The four strings are read only while bytes
 * remain, so a shorter message still decodes.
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
 * @Description 设为待命报文
 *
 */
public class OnlineResponse extends SResponse {
	private static final long serialVersionUID = 1987279193032918142L;
	private static Logger log = LoggerFactory.getLogger(OnlineResponse.class);

	// 接单状态 ,true 未接单 , false已接单
	private boolean working;

	public boolean isWorking() {
		return working;
	}

	public void setWorking(boolean working) {
		this.working = working;
	}

	// 配送单接送状态 true拒单模式
	private boolean carring;

	public boolean isCarring() {
		return carring;
	}

	public void setCarring(boolean carring) {
		this.carring = carring;
	}

	@Override
	public IToTerminalData decode(byte[] data) {
		// decode fills this same object, not a new one, so fields read before a failure keep their
		// new values even when null is returned.
		OnlineResponse signDto = this;
		DataInputStream dis = null;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);
			// Fewer than 8 bytes throws EOFException, which is caught below and gives null; a code
			// sent as "007" comes back as "7", since only the number travels.
			String terminalCode = Long.toString(dis.readLong());
			signDto.setToTerminalCode(terminalCode);
			signDto.setSuccess(dis.readBoolean());
			signDto.setResultStatus(dis.readInt());
			signDto.setWorking(dis.readBoolean());
			signDto.setCarring(dis.readBoolean());
			// the trailing string fields are optional in the stream
			if(dis.available()>0){
				// Strings are matched by position, so a stream that carries only two of them sets
				// centerCode and customerCode and leaves the other two as they were.
				signDto.setCenterCode(dis.readUTF());
			}
			if(dis.available()>0){
				signDto.setCustomerCode(dis.readUTF());
			}
			if(dis.available()>0){
				signDto.setKfTel(dis.readUTF());
			}
			if(dis.available()>0){
				signDto.setBjTel(dis.readUTF());
			}
		} catch (IOException ioe) {
			log.error("decodeClient: read data exception!", ioe);
			return null;
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException ioe1) {
					log.error("decodeClient: close stream exception!", ioe1);
				}
			}
		}
		return signDto;
	}

	@Override
	public byte[] encode() {

		byte[] result = null;
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			// A null or non-numeric terminal code throws NumberFormatException here; it is logged
			// and encode returns null.
			dos.writeLong(Long.parseLong(this.getToTerminalCode()));
			dos.writeBoolean(this.isSuccess());
			dos.writeInt(this.getResultStatus());
			dos.writeBoolean(this.isWorking());
			dos.writeBoolean(this.isCarring());
			// Each string costs a 2-byte length prefix plus its modified UTF-8 bytes, so a
			// 3-letter ASCII code adds 5 bytes; all four are always written.
			dos.writeUTF(processString(this.getCenterCode()));
			dos.writeUTF(processString(this.getCustomerCode()));
			dos.writeUTF(processString(this.getKfTel()));
			dos.writeUTF(processString(this.getBjTel()));
			dos.flush();
			result = baos.toByteArray();
		} catch (NumberFormatException nfe) {
			log.error("server ecodeResponse: TerminalCode parseLong exception!", nfe);
		} catch (IOException ioe) {
			log.error("server ecodeResponse: data stream write exception!", ioe);
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException ioe1) {
					log.error("server ecodeResponse: close stream exception!", ioe1);
				}
			}
		}
		return result;
	}

	@Override
	public int getDataType() {
		return SRES_ONLINE;
	}

	@Override
	public String getVersion() {
		return VERSION_1_0;
	}

	private String centerCode;

	public String getCenterCode() {
		return centerCode;
	}

	public void setCenterCode(String centerCode) {
		this.centerCode = centerCode;
	}

	private String customerCode;

	public String getCustomerCode() {
		return customerCode;
	}

	public void setCustomerCode(String customerCode) {
		this.customerCode = customerCode;
	}

	private String kfTel;

	public String getKfTel() {
		return kfTel;
	}

	public void setKfTel(String kfTel) {
		this.kfTel = kfTel;
	}

	private String bjTel;

	public String getBjTel() {
		return bjTel;
	}

	public void setBjTel(String bjTel) {
		this.bjTel = bjTel;
	}

}
