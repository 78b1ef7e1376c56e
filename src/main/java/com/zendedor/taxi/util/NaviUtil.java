/*
 * getSdcardDir returns the external storage path only while it is mounted, else null.
 * launchNavigator checks the navigation init flag in the "config" preferences, which defaults to
 * false, so until setInitNaviSuccess(true) is stored it only shows a toast. The start and end
 * labels are fixed.
 */
package com.zendedor.taxi.util;

import android.app.Activity;
import android.os.Environment;
import android.widget.Toast;

import com.baidu.navisdk.BaiduNaviManager;
import com.zendedor.taxi.R;

/**
 * 导航工具
 */
public class NaviUtil {

	/**
	 * SD卡根目录，未挂载时为null
	 */
	public static String getSdcardDir() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	/**
	 * 从我的位置导航到乘客位置；导航引擎未初始化成功时只提示
	 */
	public static void launchNavigator(Activity activity, double startLat, double startLng, double endLat, double endLng) {
		if (ConfigUtil.isInitNaviSuccess(activity)) {
			BaiduNaviManager.getInstance().launchNavigator(activity, startLat, startLng, "我的位置", endLat, endLng, "乘客位置");
		} else {
			Toast.makeText(activity, R.string.init_navigator, Toast.LENGTH_LONG).show();
		}
	}
}
