/*
 * Encodes and decodes a modify reply as a 13-byte big-endian record: the terminal code as a long,
 * a success flag and an int result status, in the same order in both directions. decode writes the
 * values into this object and returns it. encode builds the bytes from the current fields. Short
 * input, or a code that cannot be parsed as a long, is logged and gives null.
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
 * 修改 下发 编辑类
 * 
 */
public class ModifyResponse extends SResponse {
	private static final long serialVersionUID = 3408845926198455961L;

	private static Logger log = LoggerFactory.getLogger(ModifyResponse.class);

	@Override
	public IToTerminalData decode(byte[] bytes) {
		DataInputStream dataInputStream = null;
		try {
			ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
			dataInputStream = new DataInputStream(inputStream);
			// The code is rebuilt with Long.toString, so leading zeros are lost: "0045" decodes as
			// "45".
			String code = Long.toString(dataInputStream.readLong());
			setToTerminalCode(code);
			setSuccess(dataInputStream.readBoolean());
			setResultStatus(dataInputStream.readInt());
			// Bytes after the first 13 are never read, so a longer buffer still decodes.
			return this;
		} catch (IOException E) {
			log.error("decodeClient: read data exception!", E);
			// Reached when fewer than 13 bytes are given; fields set before the short read stay on
			// this object.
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
			// A null or non-numeric code throws NumberFormatException, which is logged, and encode
			// returns null.
			dataOutputStream.writeLong(Long.parseLong(getToTerminalCode()));
			dataOutputStream.writeBoolean(isSuccess());
			dataOutputStream.writeInt(getResultStatus());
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
				// Closing the DataOutputStream also closes the byte array stream; the result was
				// already copied out by toByteArray.
				if (dataOutputStream != null)
					dataOutputStream.close();
			} catch (IOException e) {
				log.error("server ecodeResponse: close stream exception!", e);
			}
		}
		return bytes;
	}

	@Override
	public int getDataType() {
		return SRES_MODIFY_PWD;
	}

	/**
	 * 版本号
	 */
	@Override
	public String getVersion() {
		return VERSION_1_0;
	}

}
