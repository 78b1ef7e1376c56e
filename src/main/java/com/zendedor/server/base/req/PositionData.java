/*
 * Carries one position report from a terminal and converts it to and from a fixed big-endian
 * binary layout built on DataOutputStream and DataInputStream. encode writes the terminal code,
 * coordinates, locate time, address and the GPS quality fields in one fixed order. decode reads
 * them back in that same order into this object and returns this, so the two methods must change
 * together. gpsData, gpsLng, gpsLat and the flags and strings from empty through desc exist only
 * as bean properties and never appear in the byte form.
 */
package com.zendedor.server.base.req;

import com.zendedor.server.base.IFromTerminalData;
import com.zendedor.server.base.Request;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PositionData extends Request {

	private static final long serialVersionUID = 7712412271654188113L;
	private static Logger log = LoggerFactory.getLogger(PositionData.class);
	private double x;
	private double y;
	private boolean phoneGps = false; //是否是手机gps
	private boolean gpsData = false; //是否使用了gps数据
	private Date locateTime;
	private String address;
	private boolean hasRadius;
	private float radius;
	private boolean locateFlag;
	private int satelliteNum;
	private float speed;
	private float derect;
	private double altitude;
	/**
	 * Boxed so it can be null; like gpsData and every field below it, it is neither written by
	 * encode nor read by decode and keeps whatever a setter put in it.
	 */
	private Double gpsLng;
	private Double gpsLat;
	private int locType;
	private boolean empty;
	private boolean powerOn;
	private boolean fire;
	private boolean worryAlert;
	private boolean overSpeedAlert;
	private boolean pricePowerOn;
	private String cardCode;
	private boolean hasCard;
	private String desc;
	
	@Override
	public IFromTerminalData decode(byte[] data) {
		DataInputStream ins = null;
		try {
			ins = new DataInputStream(
					new ByteArrayInputStream(data));
			// The terminal code travels as an 8-byte long and comes back as its decimal string, so
			// a code set as "007" before encoding decodes as "7".
			setFromTerminalCode(Long.toString(ins.readLong()));
			setX(ins.readDouble());
			setY(ins.readDouble());
			// A new formatter per call means no instance is shared between threads; it works in
			// the JVM default time zone, so both ends need the same zone to agree on the instant.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The time is a length-prefixed UTF string; text that does not fit the pattern raises
			// ParseException, which is handled below.
			setLocateTime(sdf.parse(ins.readUTF()));
			// Every read from here on must keep the exact order and types used by encode, because
			// the stream carries no field tags; swapping two fields would misread the bytes
			// without any error.
			setPhoneGps(ins.readBoolean());
			setAddress(ins.readUTF());
			setHasRadius(ins.readBoolean());
			setRadius(ins.readFloat());
			setLocateFlag(ins.readBoolean());
			setSatelliteNum(ins.readInt());
			setSpeed(ins.readFloat());
			setLocType(ins.readInt());
			setDerect(ins.readFloat());
			setAltitude(ins.readDouble());
		} catch (IOException e) {
			log.error("decodeServer: read data exception!", e);
			return null;
		} catch (ParseException e) {
			log.error("decodeServer: time is not changed!", e);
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
		// Returns the same instance it filled, not a new object.
		return this;
	}

	@Override
	public byte[] encode() {
		byte[] data = null;
		DataOutputStream outs = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			outs = new DataOutputStream(baos);
			// A code that is not a decimal long throws NumberFormatException, which is caught
			// below, and the method then returns null.
			outs.writeLong(Long.parseLong(getFromTerminalCode()));
			outs.writeDouble(getX());
			outs.writeDouble(getY());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Needs a non-null locateTime; the 19-character timestamp takes 21 bytes once writeUTF
			// adds its 2-byte length prefix.
			outs.writeUTF(sdf.format(getLocateTime()));
			outs.writeBoolean(isPhoneGps());
			// writeUTF allows at most 65535 encoded bytes; a longer address raises
			// UTFDataFormatException, which is handled as an IOException below.
			outs.writeUTF(processString(getAddress()));
			outs.writeBoolean(isHasRadius());
			outs.writeFloat(getRadius());
			outs.writeBoolean(isLocateFlag());
			outs.writeInt(getSatelliteNum());
			outs.writeFloat(getSpeed());
			outs.writeInt(getLocType());
			outs.writeFloat(getDerect());
			outs.writeDouble(getAltitude());
			// Flushes before reading the buffer so every byte written through the data stream is
			// in baos.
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
		// Null when any step above failed, so callers must check it before sending.
		return data;
	}

	@Override
	public int getDataType() {
		return REQ_POSITION;
	}

	@Override
	public String getVersion() {
		return VERSION_1_0;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public Date getLocateTime() {
		return locateTime;
	}

	public void setLocateTime(Date locateTime) {
		this.locateTime = locateTime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isHasRadius() {
		return hasRadius;
	}

	public void setHasRadius(boolean hasRadius) {
		this.hasRadius = hasRadius;
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public boolean isLocateFlag() {
		return locateFlag;
	}

	public void setLocateFlag(boolean locateFlag) {
		this.locateFlag = locateFlag;
	}

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}

	public int getSatelliteNum() {
		return satelliteNum;
	}

	public void setSatelliteNum(int satelliteNum) {
		this.satelliteNum = satelliteNum;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public float getDerect() {
		return derect;
	}

	public void setDerect(float derect) {
		this.derect = derect;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public Double getGpsLng() {
		return gpsLng;
	}

	public void setGpsLng(Double gpsLng) {
		this.gpsLng = gpsLng;
	}

	public Double getGpsLat() {
		return gpsLat;
	}

	public void setGpsLat(Double gpsLat) {
		this.gpsLat = gpsLat;
	}

	public boolean isPhoneGps() {
		return phoneGps;
	}

	public void setPhoneGps(boolean phoneGps) {
		this.phoneGps = phoneGps;
	}

	public boolean isGpsData() {
		return gpsData;
	}

	public void setGpsData(boolean gpsData) {
		this.gpsData = gpsData;
	}

	public boolean isEmpty() {
		return empty;
	}

	public void setEmpty(boolean empty) {
		this.empty = empty;
	}

	public boolean isPowerOn() {
		return powerOn;
	}

	public void setPowerOn(boolean powerOn) {
		this.powerOn = powerOn;
	}

	public boolean isFire() {
		return fire;
	}

	public void setFire(boolean fire) {
		this.fire = fire;
	}

	public boolean isWorryAlert() {
		return worryAlert;
	}

	public void setWorryAlert(boolean worryAlert) {
		this.worryAlert = worryAlert;
	}

	public boolean isOverSpeedAlert() {
		return overSpeedAlert;
	}

	public void setOverSpeedAlert(boolean overSpeedAlert) {
		this.overSpeedAlert = overSpeedAlert;
	}

	public boolean isPricePowerOn() {
		return pricePowerOn;
	}

	public void setPricePowerOn(boolean pricePowerOn) {
		this.pricePowerOn = pricePowerOn;
	}

	public String getCardCode() {
		return cardCode;
	}

	public void setCardCode(String cardCode) {
		this.cardCode = cardCode;
	}

	public void setHasCard(boolean hasCard) {
		this.hasCard = hasCard;
	}

	public boolean isHasCard() {
		return hasCard;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

}
