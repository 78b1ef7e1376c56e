/*
 * Started service that inflates a small overlay window on creation, adds it to the window manager,
 * and removes it again on destruction; tapping the window brings TaxiHomePageActivity forward.
 * smallWindow is set only after addView succeeds, so onDestroy removes only a window that was
 * actually added.
 */
package com.zendedor.taxi.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.zendedor.taxi.R;
import com.zendedor.taxi.TaxiHomePageActivity;

/**
 * 悬浮小窗口：服务运行时显示，点击回到主页
 */
public class FloatWindowService extends Service {
	private WindowManager windowManager;
	private View smallWindow;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can be started but not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		View view = LayoutInflater.from(this).inflate(R.layout.float_window_small, null);
		view.findViewById(R.id.small_window_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FloatWindowService.this, TaxiHomePageActivity.class);
				// NEW_TASK is needed to start an activity from a service context, and
				// REORDER_TO_FRONT brings an existing instance to the front instead of stacking a
				// new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
		// Overlay type depends on the platform level: TYPE_APPLICATION_OVERLAY from API level O
		// on, TYPE_PHONE below it.
		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		// FLAG_NOT_FOCUSABLE leaves key input to the windows underneath; the gravity below pins
		// the window to the top-left corner.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.START | Gravity.TOP;
		try {
			windowManager.addView(view, params);
			smallWindow = view;
		} catch (RuntimeException e) {
			// 没有悬浮窗权限时不显示
			Log.e(FloatWindowService.class.getSimpleName(), "can not show float window", e);
		}
	}

	@Override
	public void onDestroy() {
		if (smallWindow != null) {
			windowManager.removeView(smallWindow);
			smallWindow = null;
		}
		super.onDestroy();
	}
}
