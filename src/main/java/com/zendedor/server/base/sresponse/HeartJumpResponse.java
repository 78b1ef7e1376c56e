/*
 * Encodes and decodes a heartbeat reply that holds only the terminal code, written as one
 * big-endian 8-byte long. decode sets the code on this object and returns it, or returns null when
 * fewer than 8 bytes are given. encode returns the 8 bytes, or returns null when the code does not
 * parse as a decimal long. Failures are logged, never thrown.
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
 * 心跳包下发协议类
 * 
 */
public class HeartJumpResponse extends SResponse {
	private static final long serialVersionUID = 6850006643991093420L;

	private static Logger log = LoggerFactory
			.getLogger(HeartJumpResponse.class);

	@Override
	public IToTerminalData decode(byte[] bytes) {
		DataInputStream dataInputStream = null;
		try {
			ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
			dataInputStream = new DataInputStream(inputStream);
			// The decimal string round trip drops leading zeros: "0012" is sent as 12 and comes
			// back as "12". Any bytes after the first 8 are ignored.
			String code = Long.toString(dataInputStream.readLong());
			setToTerminalCode(code);
			return this;
		} catch (IOException E) {
			log.error("decodeClient: read data exception!", E);
			return null;
		} finally {
			try {
				if (dataInputStream != null)
					dataInputStream.close();
			} catch (IOException e) {
				log.error("decodeClient: close stream exception!", e);
			}
		}
	}

	@Override
	public byte[] encode() {
		ByteArrayOutputStream outputStream = null;
		DataOutputStream dataOutputStream = null;
		byte[] bytes = null;
		try {
			outputStream = new ByteArrayOutputStream();
			dataOutputStream = new DataOutputStream(outputStream);
			// A null, non-numeric or out-of-range code raises NumberFormatException here, which is
			// logged below.
			dataOutputStream.writeLong(Long.parseLong(getToTerminalCode()));
			dataOutputStream.flush();
			bytes = outputStream.toByteArray();
		} catch (NumberFormatException e) {
			log.error(
					"server ecodeResponse: TerminalCode parseLong exception!",
					e);
		} catch (IOException e) {
			log.error("server ecodeResponse: data stream write exception!", e);
		} finally {
			try {
				if (dataOutputStream != null)
					dataOutputStream.close();
			} catch (IOException e) {
				log.error("server ecodeResponse: close stream exception!", e);
			}
		}
		// Null whenever parsing or writing failed, because bytes is assigned only after the flush.
		return bytes;
	}

	@Override
	public int getDataType() {
		return SRES_HEART_JUMP;
	}

	/**
	 * 版本号
	 */
	@Override
	public String getVersion() {
		return VERSION_1_0;
	}

}
