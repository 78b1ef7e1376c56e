/*
 * Carries an array of match codes and serialises it as an 8-byte terminal code, then an int count,
 * then that many ints. decode reads the same layout into this object and returns this, or null on
 * malformed input; encode returns the bytes, or null. The Match constants name values the array is
 * meant to hold, but neither method checks them.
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

public class PublishOrder extends Request {

	private static final long serialVersionUID = -2171346923762323917L;
	private static Logger log = LoggerFactory.getLogger(PublishOrder.class);

	
	/**
	 * Match codes in wire order; encode needs this to be non-null.
	 */
	private int[] match;
	
	public static class Match{
		public static final int MATCH_COMMON = 1;
		public static final int MATCH_SPECIAL_LINE = 2; //匹配专线在线车辆
		public static final int MATCH_SAME_CITY_LONG = 3; //匹配同城长途的车辆
		public static final int MATCH_OTHER_CITY_LONG = 4; //匹配其它城市长途的车辆
		public static final int MATCH_ENGROSS = 5;
		public static final int MATCH_RETURN_CITY = 6; //匹配返货城市车辆
	}
	
	public int[] getMatch() {
		return match;
	}

	public void setMatch(int[] match) {
		this.match = match;
	}

	@Override
	public IFromTerminalData decode(byte[] data) {
		DataInputStream ins = null;
		try {
			ins = new DataInputStream(new ByteArrayInputStream(data));
			setFromTerminalCode(Long.toString(ins.readLong()));
			int len = ins.readInt();
			// Bounds the count by the bytes left, at 4 per int, before allocating; with 10 bytes
			// remaining at most 2 entries fit, so a count of 3 or a negative count is rejected
			// instead of triggering a huge allocation.
			if (len < 0 || len > ins.available() / 4) {
				throw new IOException("invalid match length: " + len);
			}
			int[] m = new int[len]; 
			for(int i = 0 ; i < len ; i ++){
				m[i] = ins.readInt();
			}
			setMatch(m);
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
			outs.writeLong(Long.parseLong(getFromTerminalCode()));
			int[] m= getMatch();
			// The count precedes the values so decode knows how many ints to read; an empty array
			// encodes as the code plus a zero count, 12 bytes in all.
			outs.writeInt(m.length);
			for(int i = 0 ; i < m.length ; i ++){
				outs.writeInt(m[i]);
			}
			outs.flush();
			data = baos.toByteArray();
		} catch (NumberFormatException e) {
			log.error("client ecodeRequest: TerminalCode parseLong exception!",e);
		} catch (IOException e) {
			log.error("client ecodeRequest: data stream write exception!", e);
		} finally {
			if (outs != null) {
				try {
					outs.close();
				} catch (IOException e) {
					log.error("client ecodeRequest: close stream exception!",e);
				}
			}
		}
		return data;
	}

	@Override
	public int getDataType() {
		return REQ_PUBLISH_ORDER;
	}

	@Override
	public String getVersion() {
		return VERSION_1_0;
	}

}
