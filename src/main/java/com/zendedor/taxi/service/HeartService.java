/*
 * Sends a periodic heartbeat while the service lives. onCreate takes a partial wake lock and
 * builds a timer task, and the first onStart schedules that task so each period a HeartJump
 * carrying the phone number goes out through the application. Each tick also adds one minute to a
 * per-day online counter in the "count" preferences, but only while the "time" value that
 * ReceiveService stamps on every HeartJumpResponse is recent. onDestroy cancels the timer if it
 * was started and releases the wake lock.
 */
package com.zendedor.taxi.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;

import com.zendedor.server.base.req.HeartJump;
import com.zendedor.taxi.TaxiApplication;
import com.zendedor.taxi.util.ConfigUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class HeartService extends Service {
	private Timer heartTimer = null;
	private TimerTask heartTask = null;
	/**
	 * Period in milliseconds; the first heartbeat also waits one full period after onStart.
	 */
	private long heartPeriod = 60 * 1000;
	private boolean isHeartStarted;

	private WakeLock wakeLock;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, HeartService.class.getName());
		wakeLock.acquire();
		heartTimer = new Timer();
		heartTask = new TimerTask() {
			@Override
			public void run() {
				HeartJump heartJump = new HeartJump();
				heartJump.setFromTerminalCode(getApp().getPhoneNo());
				getApp().sendRequest(heartJump);
				Log.d(HeartService.class.getSimpleName(), getApp().getPhoneNo() + " send heartJump : " + new Date());
				// 增加线上时间计数
				addTimeCount();
			}
		};
	}

	@SuppressLint("CommitPrefEdits")
	private void addTimeCount() {
		SharedPreferences spCount = ConfigUtil.getSpCount(this);
		long time = spCount.getLong("time", 0);
		// Counts the minute only if a heartbeat response arrived within the last 120000 ms; a
		// response 90 s ago counts, 150 s ago does not, and a never-stored "time" defaults to 0 so
		// nothing is counted.
		if (new Date().getTime() - time < 2 * 60 * 1000) {
			String day = spCount.getString("day", "");
			float minu = 1;
			// On the same day the minute is added to the stored total; on a new day the day is
			// rewritten and the total restarts at 1, so yesterday's 45 becomes 1.
			if (sdf.format(new Date()).equals(day)) {
				minu += spCount.getFloat("minu", 0);
			} else {
				spCount.edit().putString("day", sdf.format(new Date())).commit();
			}
			System.out.println("minu" + minu);
			spCount.edit().putFloat("minu", minu).commit();
		}
	}

	public TaxiApplication getApp() {
		return (TaxiApplication) getApplicationContext();
	}

	@Override
	public void onDestroy() {
		if (isHeartStarted) {
			heartTimer.cancel();
			Log.d(HeartService.class.getSimpleName(), getApp().getPhoneNo() + "heartJump stoped: " + new Date());
		}
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	@Override
	public void onStart(Intent intent, int startid) {
		// The flag stops a second start from scheduling the same TimerTask again, which Timer
		// rejects with an IllegalStateException.
		if (!isHeartStarted) {
			heartTimer.schedule(heartTask, getHeartPeriod(), getHeartPeriod());
			isHeartStarted = true;
			Log.d(HeartService.class.getSimpleName(), getApp().getPhoneNo() + "heartJump started : " + new Date());
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	public long getHeartPeriod() {
		return heartPeriod;
	}

	/**
	 * Only takes effect if called before the first onStart, since the schedule is fixed once made.
	 */
	public void setHeartPeriod(long heartPeriod) {
		this.heartPeriod = heartPeriod;
	}

}
