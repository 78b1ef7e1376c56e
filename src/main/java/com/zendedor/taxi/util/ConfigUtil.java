/*
 * Static helpers over five SharedPreferences files. "time", "day", "allCount" and "location" are
 * returned for callers to read and edit, while "config" is only reached through the typed setters
 * and getters here. setLocation writes only GPS or network fixes into "location", a file
 * TaxiApplication also reads for its "speaker" setting. Every write here uses commit, which blocks
 * until the data is saved.
 */
package com.zendedor.taxi.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;
import com.zendedor.taxi.TaxiApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 本地保存的配置和统计数据（SharedPreferences）。
 */
public class ConfigUtil {
	/** 配置文件：中心编号、客户编号、电话、导航状态 */
	private static final String CONFIG = "config";

	/** 在线时间计数：time（最后心跳回应）、day、minu */
	public static SharedPreferences getSpCount(Context context) {
		return context.getSharedPreferences("time", Context.MODE_PRIVATE);
	}

	/** 当天接单数：day、orderCount */
	public static SharedPreferences getOrderCount(Context context) {
		return context.getSharedPreferences("day", Context.MODE_PRIVATE);
	}

	/** 累计数据：orderCount、recommend、accessGood、accessBad、lineDay */
	public static SharedPreferences getAllCount(Context context) {
		return context.getSharedPreferences("allCount", Context.MODE_PRIVATE);
	}

	/** 最后定位：locTime、locLat、locLng、city */
	public static SharedPreferences getLocation(Context context) {
		return context.getSharedPreferences("location", Context.MODE_PRIVATE);
	}

	/**
	 * 保存定位结果；只保存成功的定位（GPS或网络），失败的定位不覆盖上次位置。
	 */
	public static void setLocation(Context context, BDLocation location) {
		int type = location.getLocType();
		// Any other location type returns without writing, so the last good position stays stored.
		if (type != BDLocation.TypeGpsLocation && type != BDLocation.TypeNetWorkLocation) {
			return;
		}
		String time = location.getTime();
		// A null or empty time from the fix is replaced with the device's current time in the
		// yyyy-MM-dd HH:mm:ss pattern; Locale.CHINA fixes the digit characters used.
		if (time == null || "".equals(time)) {
			time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		}
		// Coordinates are stored as decimal strings, e.g. a latitude of 39.9 becomes "39.9", so
		// readers must parse them back.
		SharedPreferences.Editor editor = getLocation(context).edit()
				.putString("locTime", time)
				.putString("locLat", String.valueOf(location.getLatitude()))
				.putString("locLng", String.valueOf(location.getLongitude()));
		// A null city leaves the previous city in place, so the stored city can come from an
		// earlier fix than the coordinates.
		if (location.getCity() != null) {
			editor.putString("city", location.getCity());
		}
		editor.commit();
	}

	/** 当前登录的手机号 */
	public static String getPhone(Context context) {
		// Casts the application context, so the process's Application must be TaxiApplication, or
		// a ClassCastException is thrown.
		return ((TaxiApplication) context.getApplicationContext()).getPhoneNo();
	}

	public static void setCenterCode(Context context, String centerCode) {
		putString(context, "centerCode", centerCode);
	}

	public static void setCustomerCode(Context context, String customerCode) {
		putString(context, "customerCode", customerCode);
	}

	/** 报警电话 */
	public static void setBjTel(Context context, String bjTel) {
		putString(context, "bjTel", bjTel);
	}

	public static String getBjTel(Context context) {
		return getString(context, "bjTel");
	}

	/** 客服电话 */
	public static void setKfTel(Context context, String kfTel) {
		putString(context, "kfTel", kfTel);
	}

	public static String getKfTel(Context context) {
		return getString(context, "kfTel");
	}

	/** 导航引擎是否初始化成功 */
	public static void setInitNaviSuccess(Context context, boolean success) {
		context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE).edit().putBoolean("initNaviSuccess", success).commit();
	}

	public static boolean isInitNaviSuccess(Context context) {
		return context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE).getBoolean("initNaviSuccess", false);
	}

	private static void putString(Context context, String key, String value) {
		context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	private static String getString(Context context, String key) {
		// A missing key reads as an empty string rather than null.
		return context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE).getString(key, "");
	}
}
