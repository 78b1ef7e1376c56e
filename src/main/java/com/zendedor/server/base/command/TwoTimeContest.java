/*
 * Converts the two-time contest command to and from its wire form, which is one 8-byte big-endian
 * long holding the target terminal code. decode reads that long into the code's decimal string,
 * and encode parses the string back into the long. Both methods log any failure and return null.
 */
package com.zendedor.server.base.command;

import com.zendedor.server.base.Command;
import com.zendedor.server.base.IToTerminalData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 此命令当有乘客需要呼叫司机的时对已有抢单记录的司机再次抢单时使用.
 */
public class TwoTimeContest extends Command {
	private static final long serialVersionUID = 7089560845250729599L;

	private static Logger log = LoggerFactory.getLogger(TwoTimeContest.class);

	/**
	 * The command type id comes from a constant inherited from Command. The dispatch code uses it
	 * to choose this class.
	 */
	public int getDataType() {
		return CMD_TWO_TIME_CONTEST;
	}

	public String getVersion() {
		return VERSION_1_0;
	}

	public IToTerminalData decode(byte[] data) {
		DataInputStream dis = null;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);
			// readLong takes exactly 8 bytes, and any bytes after them are ignored. For example,
			// bytes 00 00 00 00 00 00 00 0F give "15". Input shorter than 8 bytes throws
			// EOFException, which ends in the null return.
			String code = Long.toString(dis.readLong());
			this.setToTerminalCode(code);
		} catch (IOException ex) {
			log.error("decodeClient: read data exception!", ex);
			// Null marks a failed decode, and the terminal code set earlier on this instance is
			// left as it was.
			return null;
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException ex) {
					log.error("decodeClient: close stream exception!", ex);
				}
			}
		}
		// decode fills in the same instance and returns it, so the receiver itself changes.
		return this;
	}

	public byte[] encode() {
		byte[] result = null;
		DataOutputStream dos = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			// A null, non-numeric or out-of-range code throws NumberFormatException here. A valid
			// code always gives 8 bytes, so "15" becomes 00 00 00 00 00 00 00 0F.
			dos.writeLong(Long.parseLong(this.getToTerminalCode()));
			dos.flush();
			result = baos.toByteArray();
		} catch (NumberFormatException ex) {
			log.error("server ecodeCommand: TerminalCode parseLong exception!", ex);
		} catch (IOException ex) {
			log.error("server ecodeCommand: data stream write exception!", ex);
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException ex) {
					log.error("server ecodeCommand: close stream exception!", ex);
				}
			}
		}
		// The result stays null when parsing or writing fails.
		return result;
	}
}
