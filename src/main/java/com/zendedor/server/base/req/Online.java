/*
 * Carries an online request from a terminal: its code, its password, and an optional IMEI and
 * IMSI. encode always writes all four fields and passes IMEI and IMSI through processString first.
 * decode requires the code and password and reads each trailing string only when bytes remain.
 * Both methods return null when a read, write or number parse fails, and decode fills and returns
 * this object itself.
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

public class Online extends Request {
	private static final long serialVersionUID = 8866132702942420471L;
	private static Logger log = LoggerFactory.getLogger(Online.class);
	private String password;
	
	private String imei;
	private String imsi;
	/**
	 * 子类构造方法
	 */
	public Online() {
		super();
	}
	/**
	 * 子类构造方法
	 * @param fromTerminalCode 终端编号
	 * @param password 密码
	 */
	public Online(String fromTerminalCode, String password) {
		super();
		this.fromTerminalCode = fromTerminalCode;
		this.password = password;
	}

	/**
	 * 获取： 密码
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * 设置： 密码
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * 服务器收发报文解包方法
	 * 
	 * @param data
	 *            数据
	 */
	@Override
	public IFromTerminalData decode(byte[] data) {
		Online online = null;
		DataInputStream dis = null;
		try {
			online = this;
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);
			String code = Long.toString(dis.readLong());
			this.setFromTerminalCode(code);
			this.setPassword(dis.readUTF());
			// available() on a byte-array stream counts the unread bytes, so a packet holding only
			// the code and password still decodes. IMEI and IMSI then keep whatever value this
			// object already had, which is null on a fresh instance.
			if(dis.available()>0) {
				this.setImei(dis.readUTF());
			}
			if(dis.available()>0) {
				this.setImsi(dis.readUTF());
			}
		} catch (IOException e) {
			log.error("decodeServer: read data exception!", e);
			return null;
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
					log.error("decodeServer: close stream exception!", e);
				}
			}
		}
		return online;
	}

	@Override
	public byte[] encode() {
		byte[] data = null;
		DataOutputStream dos = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			// A null or non-decimal terminal code throws NumberFormatException here, so encode
			// returns null.
			dos.writeLong(Long.parseLong(this.getFromTerminalCode()));
			dos.writeUTF(this.getPassword());
			// Both trailing strings are always written, IMEI before IMSI, matching the order
			// decode reads them. decode takes the second string as IMSI only when the first is
			// present.
			dos.writeUTF(processString(getImei()));
			dos.writeUTF(processString(getImsi()));
			dos.flush();
			data = baos.toByteArray();
		} catch (NumberFormatException e) {
			log.error("client ecodeRequest: TerminalCode parseLong exception!", e);
		} catch (IOException e) {
			log.error("client ecodeRequest: data stream write exception!", e);
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					log.error("client ecodeRequest: close stream exception!", e);
				}
			}
		}
		return data;
	}
	
	

	/**
	 * 获取数据类型
	 */
	@Override
	public int getDataType() {
		return REQ_ONLINE;
	}

	@Override
	public String getVersion() {
		return VERSION_1_0;
	}
	
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getImsi() {
		return imsi;
	}
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
}
