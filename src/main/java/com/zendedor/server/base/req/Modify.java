/*
 * Carries a password change request made of the terminal code, the old password and the new
 * password. encode writes them in that order as a big-endian long followed by two length-prefixed
 * modified UTF-8 strings. decode reads them back in the same order into this object and returns
 * it, or null on a read failure. Reordering either side breaks the pairing.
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

public class Modify extends Request {
	private static final long serialVersionUID = -3515812846989645431L;
	private static Logger log = LoggerFactory.getLogger(Modify.class);
	private String oldPwd;
	private String newPwd;
 
	/**
	 * 子类构造方法
	 */
	public Modify() {
		super();
	}

	/**
	 * 子类构造方法
	 * @param fromTerminalCode
	 * @param oldPwd
	 * @param newPwd
	 */
	public Modify(String fromTerminalCode,String oldPwd,String newPwd) {
		super();
		this.fromTerminalCode = fromTerminalCode;
		this.oldPwd=oldPwd;
		this.newPwd=newPwd;
	}
	
	

	public String getOldPwd() {
		return oldPwd;
	}

	public void setOldPwd(String oldPwd) {
		this.oldPwd = oldPwd;
	}

	public String getNewPwd() {
		return newPwd;
	}

	public void setNewPwd(String newPwd) {
		this.newPwd = newPwd;
	}

	/**
	 * 服务器收发报文解包方法
	 * 
	 * @param data
	 *            数据
	 */
	@Override
	public IFromTerminalData decode(byte[] data) {
		Modify modify=null;
		DataInputStream dis = null;
		try {
			modify = this;
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);
			// Every field is required here. A packet that ends early throws EOFException and the
			// whole decode returns null, even though the terminal code may already have been set
			// on this object.
			String code = Long.toString(dis.readLong());
			this.setFromTerminalCode(code);
			this.setOldPwd(dis.readUTF());
			this.setNewPwd(dis.readUTF());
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
		return modify;
	}

	/**
	 * 服务器收发包组包方法
	 */
	@Override
	public byte[] encode() {
		byte[] data = null;
		DataOutputStream dos = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			dos.writeLong(Long.parseLong(this.getFromTerminalCode()));
			// Each writeUTF emits a 2-byte length and then the bytes, so old password "ab" becomes
			// 00 02 61 62. A string longer than 65535 encoded bytes throws an IOException, and
			// encode returns null.
			dos.writeUTF(this.getOldPwd());
			dos.writeUTF(this.getNewPwd());
			dos.flush();
			data = baos.toByteArray();
		} catch (NumberFormatException e) {
			// A null or non-decimal terminal code lands here, leaving data null.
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
	
	
	@Override
	public int getDataType() {
		return REQ_MODIFY_PWD;
	}

	@Override
	public String getVersion() {
		return VERSION_1_0;
	}

}
