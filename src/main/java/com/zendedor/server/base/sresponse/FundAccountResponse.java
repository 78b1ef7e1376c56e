/*
 * Carries a balance lookup reply as a fixed 26-byte big-endian record: the terminal code as a
 * long, a success flag, an active flag, an int lookup type, a double balance and an int result
 * status. encode writes the fields in exactly the order decode reads them, so any change to the
 * layout must be made in both methods. decode fills this same object and returns it. Both methods
 * log a failure and return null instead of throwing.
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
 * 专门用于透传金额数据的类
 * 
 */
public class FundAccountResponse extends SResponse {
	private static final long serialVersionUID = 2882997324743933664L;

	private static Logger log = LoggerFactory
			.getLogger(FundAccountResponse.class);
	/** 查询状态-关闭 */
	public static final int LOOKUP_CLOSE = 0;
	/** 查询状态-暂停 */
	public static final int LOOKUP_PAUSE = 1;
	/** 查询状态-开放 */
	public static final int LOOKUP_OPEN = 2;

	/** 账目查询是否可用 */
	private boolean active;
	/** 账目查询状态 */
	private int type;
	/** 卡账户余额 */
	private double balance;

	/** 是否可以查询 */
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/** 查询状态 */
	public int getType() {
		return type;
	}

	/**
	 * Any int is accepted here and in decode; the LOOKUP_CLOSE, LOOKUP_PAUSE and LOOKUP_OPEN
	 * values 0 to 2 are not checked.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	@Override
	public IToTerminalData decode(byte[] bytes) {
		DataInputStream dataInputStream = null;
		try {
			ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
			dataInputStream = new DataInputStream(inputStream);
			// The code travels as a signed 8-byte long and is turned back into its decimal string,
			// so leading zeros are lost: "007" is sent as 7 and decodes as "7".
			String code = Long.toString(dataInputStream.readLong());
			setToTerminalCode(code);
			setSuccess(dataInputStream.readBoolean());
			setActive(dataInputStream.readBoolean());
			setType(dataInputStream.readInt());
			setBalance(dataInputStream.readDouble());
			setResultStatus(dataInputStream.readInt());
			return this;
		} catch (IOException E) {
			log.error("decodeClient: read data exception!", E);
			// Reached when fewer than 26 bytes are given, because a read hits the end of the
			// buffer; fields read before that point stay set on this object.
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
			// Long.parseLong throws NumberFormatException for a null, empty, non-numeric or
			// out-of-range code; that is logged and encode returns null rather than a partial
			// record.
			dataOutputStream.writeLong(Long.parseLong(getToTerminalCode()));
			dataOutputStream.writeBoolean(isSuccess());
			dataOutputStream.writeBoolean(isActive());
			dataOutputStream.writeInt(getType());
			dataOutputStream.writeDouble(getBalance());
			dataOutputStream.writeInt(getResultStatus());
			dataOutputStream.flush();
			// bytes is assigned only after every write and the flush succeed, so any failure
			// leaves it null.
			bytes = outputStream.toByteArray();
		} catch (NumberFormatException e) {
			log.error(
					"server ecodeResponse: TerminalCode parseLong exception!",
					e);
		} catch (IOException e) {
			log.error("server ecodeResponse: data stream write exception!", e);
		} finally {
			try {
				// Closing the DataOutputStream also closes the ByteArrayOutputStream, which does
				// not affect the array already copied out.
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
		return SRES_LOOKUP_BALANCE;
	}

	/**
	 * 版本号
	 */
	@Override
	public String getVersion() {
		return VERSION_1_0;
	}

}
