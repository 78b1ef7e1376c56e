// Stand-in for the Baidu location SDK's BDLocation: a plain holder of one fix, filled by the
// stand-in LocationClient from Android's own LocationManager.
package com.baidu.location;

/**
 * Holds one location fix through plain getters and setters; a new instance reports
 * TypeCriteriaException until setLocType is called, and hasRadius turns true only once setRadius
 * has been called.
 */
public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkLocation = 161;

	private int locType = TypeCriteriaException;
	private String time; // yyyy-MM-dd HH:mm:ss
	private double latitude;
	private double longitude;
	private boolean hasRadius;
	private float radius;
	private String addrStr;
	private String city;
	private int satelliteNumber;
	private float speed;
	private float direction;
	private double altitude;

	public int getLocType() { return locType; }
	public void setLocType(int locType) { this.locType = locType; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
	public boolean hasRadius() { return hasRadius; }
	public float getRadius() { return radius; }
	/** Also marks the fix as having a radius. */
	public void setRadius(float radius) { this.radius = radius; this.hasRadius = true; }
	public String getAddrStr() { return addrStr; }
	public void setAddrStr(String addrStr) { this.addrStr = addrStr; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public int getSatelliteNumber() { return satelliteNumber; }
	public void setSatelliteNumber(int satelliteNumber) { this.satelliteNumber = satelliteNumber; }
	public float getSpeed() { return speed; }
	public void setSpeed(float speed) { this.speed = speed; }
	public float getDirection() { return direction; }
	public void setDirection(float direction) { this.direction = direction; }
	public double getAltitude() { return altitude; }
	public void setAltitude(double altitude) { this.altitude = altitude; }
}
