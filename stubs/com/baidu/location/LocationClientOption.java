// Stand-in for the Baidu location SDK's LocationClientOption. Only the scan span has an effect
// (how often the stand-in LocationClient delivers a fix); the other setters are kept for the
// callers and do nothing.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

	int scanSpan; // ms; 0 or less: one delivery only

	public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
	public void setOpenGps(boolean openGps) { }
	public void setCoorType(String coorType) { }
	public void setLocationMode(LocationMode mode) { }
	public void setProdName(String prodName) { }
	public void setIsNeedAddress(boolean isNeedAddress) { }
	public void disableCache(boolean disableCache) { }
}
