// Stand-in for the Baidu location SDK's LocationClient: hands on to Android's own LocationManager.
// After start() it delivers, on the main thread, the last known fix (GPS provider: type 61, else
// network provider: type 161, none or no permission: type 62) right away and then every scan span,
// until stop().
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = lastKnownFix();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan > 0) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(tick);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(tick);
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Unlike the Baidu client, which computes its own fix and reports it in the coordinate type
	 * set in the option, this stub reads only Android's last known fix and passes its coordinates
	 * on unchanged.
	 */
	private BDLocation lastKnownFix() {
		BDLocation result = new BDLocation();
		Location fix = null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			result.setLocType(BDLocation.TypeGpsLocation);
			if (fix == null) {
				fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				result.setLocType(BDLocation.TypeNetWorkLocation);
			}
		} catch (SecurityException e) {
			fix = null; // no permission: same as no fix
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		if (fix == null) {
			result.setLocType(BDLocation.TypeCriteriaException);
			result.setTime(df.format(new Date()));
			return result;
		}
		result.setTime(df.format(new Date(fix.getTime())));
		result.setLatitude(fix.getLatitude());
		result.setLongitude(fix.getLongitude());
		if (fix.hasAccuracy()) {
			result.setRadius(fix.getAccuracy());
		}
		result.setSpeed(fix.getSpeed());
		result.setDirection(fix.getBearing());
		result.setAltitude(fix.getAltitude());
		if (fix.getExtras() != null) {
			result.setSatelliteNumber(fix.getExtras().getInt("satellites"));
		}
		return result;
	}
}
