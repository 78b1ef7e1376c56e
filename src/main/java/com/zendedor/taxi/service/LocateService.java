/*
 * Wraps a Baidu LocationClient. onCreate creates it, registers the listener and applies the
 * options, onStartCommand starts it if not yet running, and onDestroy stops it. Each fix is stored
 * through ConfigUtil, and whether it is a GPS or network fix is recorded in AppConfig. The fix is
 * then turned into PositionData, which is sent through the application only while AppConfig
 * reports working.
 */
package com.zendedor.taxi.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.zendedor.server.base.req.PositionData;
import com.zendedor.taxi.TaxiApplication;
import com.zendedor.taxi.util.AppConfig;
import com.zendedor.taxi.util.ConfigUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocateService extends Service {
	private LocationClient mLocationClient = null;
	private MyLocationListener myListener = new MyLocationListener();
	/**
	 * Must match the location time strings parsed in the listener, including the fallback time.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	/**
	 * Milliseconds between fixes, so a fix is requested every 30 seconds.
	 */
	private int scanSpan = 30 * 1000;
	private boolean openGps = true;
	private String coorType = "bd09ll";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(myListener);
		setLocationOption();
	}

	public TaxiApplication getApp() {
		return (TaxiApplication) getApplicationContext();
	}

	@Override
	public void onDestroy() {
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			Log.d(LocateService.class.getSimpleName(), "stop location!");
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mLocationClient != null && !mLocationClient.isStarted()) {
			mLocationClient.start();
			Log.d(LocateService.class.getSimpleName(), "start location!");
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(openGps);
		option.setCoorType(coorType);
		option.setScanSpan(scanSpan);
		option.setLocationMode(LocationMode.Hight_Accuracy);
		option.setProdName("gbtn_taxi");
		option.setIsNeedAddress(true);
		option.disableCache(true);
		if (mLocationClient != null) {
			mLocationClient.setLocOption(option);
		}
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				ConfigUtil.setLocation(getApplicationContext(), location);
				// The AppConfig flag is true only for GPS or network fixes.
				AppConfig.getInstance().setLocation((BDLocation.TypeGpsLocation == location.getLocType() || BDLocation.TypeNetWorkLocation == location.getLocType()));
				// Unlike the AppConfig flag, this one also accepts loc types 66 and 65, so the two
				// flags can differ for the same fix.
				boolean locateFlag = (BDLocation.TypeGpsLocation == location.getLocType()) || (BDLocation.TypeNetWorkLocation == location.getLocType()) || (66 == location.getLocType()) || (65 == location.getLocType());
				PositionData data = new PositionData();
				data.setFromTerminalCode(ConfigUtil.getPhone(getApplicationContext()));
				data.setLocateFlag(locateFlag);
				data.setLocType(location.getLocType());
				Date time = null;
				String locatetime = "";
				// A missing time is replaced by a fixed string so parsing yields a date; if
				// parsing still fails, time stays null and a null locate time is sent.
				if (location.getTime() == null) {
					locatetime = "2000-01-01 00:00:00";
				} else {
					locatetime = location.getTime();
				}
				try {
					time = df.parse(locatetime);
				} catch (ParseException e) {
					Log.e("location time error", "!!time can not pase:" + locatetime);
				}
				data.setLocateTime(time);
				data.setX(location.getLongitude());
				data.setY(location.getLatitude());
				data.setHasRadius(location.hasRadius());
				data.setRadius(location.getRadius());
				data.setAddress("");
				// Address text is kept only for network fixes with a non-null address; every other
				// fix sends an empty string.
				if (location.getLocType() == BDLocation.TypeNetWorkLocation && location.getAddrStr() != null) {
					data.setAddress(location.getAddrStr());
				}
				data.setPhoneGps(location.getLocType() == BDLocation.TypeGpsLocation);
				data.setSatelliteNum(0);
				data.setSpeed(0);
				// Satellites, speed, direction and altitude come only from GPS fixes; other fixes
				// send 0 satellites and 0 speed and leave direction and altitude unset.
				if (location.getLocType() == BDLocation.TypeGpsLocation) {
					data.setSatelliteNum(location.getSatelliteNumber());
					data.setSpeed(location.getSpeed());
					data.setDerect(location.getDirection());
					data.setAltitude(location.getAltitude());
				}
				// The fix is stored above even when not working; only the upload is gated.
				if (AppConfig.getInstance().isWorking()) {
					getApp().sendRequest(data);
				}
			}
		}
	}
}
