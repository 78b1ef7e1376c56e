// Stand-in for the Baidu statistics SDK's StatService: every call does nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static void setDebugOn(boolean on) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
