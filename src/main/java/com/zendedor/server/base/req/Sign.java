/*
 * Carries only the terminal code, sent as a single 8-byte long. encode parses the code string and
 * writes it. decode reads it back into this object as a decimal string and returns this, or
 * returns null when fewer than 8 bytes are present.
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

public class Sign extends Request {


	private static final long serialVersionUID = -13117385306609840L;
	private static Logger log = LoggerFactory.getLogger(Sign.class);

	@Override
	public IFromTerminalData decode(byte[] data) {

		DataInputStream ins = null;
		try {
			ins = new DataInputStream(
					new ByteArrayInputStream(data));
			// Only the first 8 bytes are read; any bytes after them are ignored.
			setFromTerminalCode(Long.toString(ins.readLong()));
		} catch (IOException e) {
			log.error("decodeServer: read data exception!", e);
			return null;
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					log.error("decodeServer: close stream exception!", e);
				}
			}
		}
		return this;
	}

	@Override
	public byte[] encode() {
		byte[] data = null;
		DataOutputStream outs = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			outs = new DataOutputStream(baos);
			// A code with leading zeros such as "0042" is written as 42 and decodes as "42".
			outs.writeLong(Long.parseLong(getFromTerminalCode()));
			outs.flush();
			data = baos.toByteArray();
		} catch (NumberFormatException e) {
			log.error(
					"client ecodeRequest: TerminalCode parseLong exception!",
					e);
		} catch (IOException e) {
			log.error("client ecodeRequest: data stream write exception!", e);
		} finally {
			if (outs != null) {
				try {
					outs.close();
				} catch (IOException e) {
					log.error("client ecodeRequest: close stream exception!",
							e);
				}
			}
		}
		// Null if the code failed to parse or the write failed.
		return data;
	}

	@Override
	public int getDataType() {
		return REQ_SIGN_IN;
	}


	@Override
	public String getVersion() {
		return VERSION_1_0;
	}
}
