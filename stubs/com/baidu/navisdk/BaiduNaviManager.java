// Stand-in for the Baidu navigation SDK's BaiduNaviManager. The engine inits at once; the key
// check, which needs the SDK's licence server, always refuses; launching navigation only shows a
// Toast naming the route.
package com.baidu.navisdk;

import android.app.Activity;
import android.widget.Toast;

import com.baidu.navisdk.util.verify.BNKeyVerifyListener;

public class BaiduNaviManager {
	private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

	public static BaiduNaviManager getInstance() {
		return INSTANCE;
	}

	/** Calls engineInitStart() then engineInitSuccess(), then keyListener.onVerifyFailed(-1, ...). */
	public void initEngine(Activity activity, String sdcardDir, BNaviEngineManager.NaviEngineInitListener listener,
			String key, BNKeyVerifyListener keyListener) {
		if (listener != null) {
			listener.engineInitStart();
			listener.engineInitSuccess();
		}
		if (keyListener != null) {
			keyListener.onVerifyFailed(-1, "key check refused: no licence server");
		}
	}

	public void launchNavigator(Activity activity, double startLat, double startLng, String startName,
			double endLat, double endLng, String endName) {
		Toast.makeText(activity, "导航：" + startName + "(" + startLat + "," + startLng + ") → "
				+ endName + "(" + endLat + "," + endLng + ")", Toast.LENGTH_LONG).show();
	}
}
