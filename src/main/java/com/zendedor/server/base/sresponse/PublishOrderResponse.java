/*
 * Converts a delivery-order push reply for one terminal to and from a 13-byte big-endian record.
 * The record holds the terminal code as an 8-byte long, a 1-byte success flag and a 4-byte result
 * status. decode reads into this instance and returns it, or returns null when the data runs
 * short. encode writes the same three fields, or returns null when the code is not numeric.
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
 * 派送单推送报文
 *
 */
public class PublishOrderResponse extends SResponse {
	private static final long serialVersionUID = 8088536111981669040L;
	private static Logger log = LoggerFactory.getLogger(PublishOrderResponse.class);

	
	
	@Override
	public IToTerminalData decode(byte[] data) {
		// Fields already read stay set on this object even when a later read fails and null is
		// returned.
		PublishOrderResponse signDto = this;
		DataInputStream dis = null;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);
			// Leading zeros are lost: "0123" is sent as 123 and read back as "123".
			String terminalCode = Long.toString(dis.readLong());
			signDto.setToTerminalCode(terminalCode);
			signDto.setSuccess(dis.readBoolean());
			signDto.setResultStatus(dis.readInt());
			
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
			// Long.parseLong rejects null and non-digit codes with NumberFormatException, which is
			// caught below.
			dos.writeLong(Long.parseLong(this.getToTerminalCode()));
			dos.writeBoolean(this.isSuccess());
			dos.writeInt(this.getResultStatus());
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
		return SRES_PUBLISH_ORDER;
	}

	@Override
	public String getVersion() {
		return VERSION_1_0;
	}

}
