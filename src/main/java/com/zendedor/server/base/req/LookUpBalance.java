/*
 * Converts a balance lookup request to and from its binary packet, which holds only the terminal
 * code as one 8-byte big-endian long. decode reads the bytes into this object and returns it,
 * while encode writes the current terminal code back out. Both methods report failure by logging
 * and returning null.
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

public class LookUpBalance extends Request {
	private static final long serialVersionUID = -13117385306609840L;
	private static Logger log = LoggerFactory.getLogger(LookUpBalance.class);

	/**
	 * 子类构造方法
	 */
	public LookUpBalance() {
		super();
	}

	/**
	 * 服务器收发报文解包方法
	 *
	 * @param data 数据
	 */
	@Override
	public IFromTerminalData decode(byte[] data) {
		LookUpBalance lookUpBalance = null;
		DataInputStream dis = null;
		try {
			lookUpBalance = this;
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);
			// The code travels as a number, so it must be pure decimal. For example, "12345" is
			// sent as 00 00 00 00 00 00 30 39, and a leading zero is lost, so "007" comes back as
			// "7".
			String code = Long.toString(dis.readLong());
			this.setFromTerminalCode(code);
		} catch (IOException e) {
			// Fewer than 8 bytes makes readLong throw EOFException, so a short packet yields null.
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
		return lookUpBalance;
	}


	@Override
	public byte[] encode() {
		byte[] data = null;
		DataOutputStream dos = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			dos.writeLong(Long.parseLong(this.getFromTerminalCode()));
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
		return REQ_LOOKUP_BALANCE;
	}

	@Override
	public String getVersion() {
		return VERSION_1_0;
	}

}
