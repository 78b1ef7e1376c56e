/*
 * Encodes and decodes a terminal's location report: terminal code, coordinates, fix time, address
 * and fix-quality values, written with DataOutputStream in one fixed order and read back by decode
 * in exactly that order. The stream has no field tags, so any change to the sequence or the types
 * in one method must be mirrored in the other. The fix time travels as a "yyyy-MM-dd HH:mm:ss"
 * string and the address as a length-prefixed modified UTF-8 string. Failures are logged and
 * surface as a null result. The alert flags, GPS coordinates, card code and info code live only in
 * the object and never enter the byte form.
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

/**
 * 终端上报的定位数据请求
 */
public class TurnCardData extends Request
{
	private static final long serialVersionUID = -4896637734577839898L;
	private static Logger log = LoggerFactory.getLogger(TurnCardData.class);

	/**
	 * Neither infoCode nor isEmpty is written or read by encode or decode; they are reached only
	 * through their accessors.
	 */
	private String infoCode;
	private boolean isEmpty;
	//经纬度
	private double x, y;
	//是否定位成功
	private boolean locateFlag;
	//定位卫星数量
	private int satelliteNum;
	//速度
	private float speed;
	//定位类型
	private int locType;
	//方向
	private float derect;
	//海拔高度
	private double altitude;
	/**
	 * None of these five flags is serialized, so they are lost when a report passes through encode
	 * and decode.
	 */
	private boolean isPower, isFire, isWorryAlert, isOverSpeedAlert, isPricePower;
	
	//是否使用移动设备进行定位
	private boolean phoneGps = false;
	/**
	 * gpsData, gpsLng and gpsLat are separate from x and y and are not written by encode, while
	 * phoneGps is part of the byte form.
	 */
	private boolean gpsData = false;
	//经度
	private Double gpsLng;
	//纬度
	private Double gpsLat;
	private String cardCode;

	/**
	 * 解码服务器请求时所用函数
	 * 
	 */
	@Override
	public IFromTerminalData decode(byte[] data)
	{
		// 创建接受数据的输入流
		DataInputStream dis = null;
		// Each read takes the next bytes in encode's order, so a short or truncated buffer ends in
		// EOFException and null.
		try
		{
			// 获取数据流对象
			dis = new DataInputStream(new ByteArrayInputStream(data));
			// 设置终端代码
			setFromTerminalCode(Long.toString(dis.readLong()));
			setX(dis.readDouble());
			setY(dis.readDouble());
			// The time string is parsed in the JVM's default time zone; a malformed one raises
			// ParseException, which also yields null.
			setLocateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dis.readUTF()));
			setPhoneGps(dis.readBoolean());
			// The address is stored as read, without the processString step that encode applies.
			setAddress(dis.readUTF());
			setHasRadius(dis.readBoolean());
			setRadius(dis.readFloat());
			setLocateFlag(dis.readBoolean());
			setSatelliteNum(dis.readInt());
			setSpeed(dis.readFloat());
			setLocType(dis.readInt());
			setDerect(dis.readFloat());
			setAltitude(dis.readDouble());
			// If a later read fails, fields set before it stay set on this object even though null
			// is returned.
			return this;
		}
		catch (IOException ioe)
		{
			log.error("decodeServer: read data exception!", ioe);
			return null;
		}
		catch (ParseException pe)
		{
			log.error("decodeServer: time is not changed!", pe);
			return null;
		}
		finally
		{
			if (dis != null)
			{
				try
				{
					dis.close();
				}
				catch (IOException ioe)
				{
					log.error("decodeServer: close stream exception!", ioe);
				}
			}
		}
	}

	/**
	 * 
	 * <data> <fromTerminalCode>{long}终端代码</fromTerminalCode> <x>{double}经度</x>
	 * <y>{double}纬度</y> <locateTime>{yyyy-MM-dd HH:mm:ss 格式的时间}定位时间</locateTime>
	 * <phoneGps>{boolean}使用移动设备进行定位 </phoneGps>
	 * <address>{string}地址描述</address> <HasRadius>{boolean}是否是半径定位</HasRadius>
	 * <radius>{float}精度</radius> <locateFlag>{boolean}是否定位成功</locateFlag>
	 * <satelliteNum>{int}定位卫星数量</satelliteNum> <speed>{float}速度</speed>
	 * <locType>{int}定位类型</locType>
	 * <derect>{float}方向</derect> <altitude>{double}海拔高度</altitude> </data>
	 * 
	 */
	@Override
	public byte[] encode()
	{
		byte[] result = null;
		// 创建输出流用来存储数据
		DataOutputStream dos = null;
		// The output is 78 bytes plus the encoded address length: 8 for the code, 16 for x and y,
		// 21 for the time (2-byte length and 19 characters), 2 for the address length prefix, 3
		// booleans, 3 floats, 2 ints and 8 for altitude; an address "AB" gives 80 bytes.
		try
		{
			// 获取数据流对象
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			// 写入终端代码
			dos.writeLong(Long.parseLong(getFromTerminalCode()));
			dos.writeDouble(getX());
			dos.writeDouble(getY());
			// The pattern keeps whole seconds only, so milliseconds in locateTime are dropped in
			// the round trip; the default time zone applies on both sides.
			dos.writeUTF(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(getLocateTime()));
			dos.writeBoolean(isPhoneGps());
			// writeUTF throws UTFDataFormatException, an IOException, when the encoded address
			// exceeds 65535 bytes, leaving result null.
			dos.writeUTF(processString(getAddress()));
			// The flag and the radius are both sent every time, whether hasRadius is true or
			// false, so decode always reads both.
			dos.writeBoolean(isHasRadius());
			dos.writeFloat(getRadius());
			dos.writeBoolean(isLocateFlag());
			dos.writeInt(getSatelliteNum());
			dos.writeFloat(getSpeed());
			dos.writeInt(getLocType());
			dos.writeFloat(getDerect());
			dos.writeDouble(getAltitude());
			dos.flush();
			result = baos.toByteArray();
		}
		catch (NumberFormatException nfe)
		{
			log.error("client ecodeRequest: TerminalCode parseLong exception!", nfe);
		}
		catch (IOException ioe)
		{
			log.error("client ecodeRequest: data stream write exception!", ioe);
		}
		finally
		{
			if (dos != null)
			{
				try
				{
					dos.close();
				}
				catch (IOException ioe)
				{
					log.error("client ecodeRequest: close stream exception!", ioe);
				}
			}
		}
		return result;
	}

	/**
	 * 获取数据类型
	 */
	@Override
	public int getDataType()
	{
		// Marks this payload as a position report, the type that decode's field order belongs to.
		return REQ_POSITION;
	}

	@Override
	public String getVersion()
	{
		return VERSION_1_0;
	}

	public double getX()
	{
		return x;
	}

	public void setX(double x)
	{
		this.x = x;
	}

	public double getY()
	{
		return y;
	}

	public void setY(double y)
	{
		this.y = y;
	}

	private Date locateTime;

	public Date getLocateTime()
	{
		return locateTime;
	}

	public void setLocateTime(Date locateTime)
	{
		this.locateTime = locateTime;
	}

	private String address;

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	/**
	 * Read and written just before radius; the pair must keep that order in both encode and
	 * decode.
	 */
	private boolean hasRadius;

	public boolean isHasRadius()
	{
		return hasRadius;
	}

	public void setHasRadius(boolean hasRadius)
	{
		this.hasRadius = hasRadius;
	}

	private float radius;

	public float getRadius()
	{
		return radius;
	}

	public void setRadius(float radius)
	{
		this.radius = radius;
	}

	public boolean isLocateFlag()
	{
		return locateFlag;
	}

	public void setLocateFlag(boolean locateFlag)
	{
		this.locateFlag = locateFlag;
	}

	public int getLocType()
	{
		return locType;
	}

	public void setLocType(int locType)
	{
		this.locType = locType;
	}

	public int getSatelliteNum()
	{
		return satelliteNum;
	}

	public void setSatelliteNum(int satelliteNum)
	{
		this.satelliteNum = satelliteNum;
	}

	public float getSpeed()
	{
		return speed;
	}

	public void setSpeed(float speed)
	{
		this.speed = speed;
	}

	public float getDerect()
	{
		return derect;
	}

	public void setDerect(float derect)
	{
		this.derect = derect;
	}

	public double getAltitude()
	{
		return altitude;
	}

	public void setAltitude(double altitude)
	{
		this.altitude = altitude;
	}

	public boolean isEmpty()
	{
		return isEmpty;
	}

	public void setEmpty(boolean isEmpty)
	{
		this.isEmpty = isEmpty;
	}

	public boolean isPower()
	{
		return isPower;
	}

	public void setPower(boolean isPower)
	{
		this.isPower = isPower;
	}

	public boolean isFire()
	{
		return isFire;
	}

	public void setFire(boolean isFire)
	{
		this.isFire = isFire;
	}

	public boolean isWorryAlert()
	{
		return isWorryAlert;
	}

	public void setWorryAlert(boolean isWorryAlert)
	{
		this.isWorryAlert = isWorryAlert;
	}

	public boolean isOverSpeedAlert()
	{
		return isOverSpeedAlert;
	}

	public void setOverSpeedAlert(boolean isOverSpeedAlert)
	{
		this.isOverSpeedAlert = isOverSpeedAlert;
	}

	public Double getGpsLng()
	{
		return gpsLng;
	}

	public void setGpsLng(Double gpsLng)
	{
		this.gpsLng = gpsLng;
	}

	public Double getGpsLat()
	{
		return gpsLat;
	}

	public void setGpsLat(Double gpsLat)
	{
		this.gpsLat = gpsLat;
	}

	public boolean isGpsData()
	{
		return gpsData;
	}

	public void setGpsData(boolean gpsData)
	{
		this.gpsData = gpsData;
	}

	public boolean isPhoneGps()
	{
		return phoneGps;
	}

	public void setPhoneGps(boolean phoneGps)
	{
		this.phoneGps = phoneGps;
	}

	public boolean isPricePower()
	{
		return isPricePower;
	}

	public void setPricePower(boolean isPricePower)
	{
		this.isPricePower = isPricePower;
	}


	/**
	 * cardCode is not part of the byte form and is set only through this accessor pair.
	 */
	public String getCardCode()
	{
		return cardCode;
	}

	public void setCardCode(String cardCode)
	{
		this.cardCode = cardCode;
	}

	public String getInfoCode()
	{
		return infoCode;
	}

	public void setInfoCode(String infoCode)
	{
		this.infoCode = infoCode;
	}

}
