/*
 * Base activity that keeps the screen bright while it is visible and can download, verify and hand
 * an update package to the system installer. onStart acquires a wake lock and builds the Handler
 * that owns a shared progress dialog, and onStop releases the lock. updateVersion drives that
 * dialog only by posting message codes 3 (create and show), 4 (set maximum), 5 (set progress) and
 * 6 (dismiss), so the dialog is touched on the thread that ran onStart. The downloaded file is
 * installed only when its package name and signatures match those of the running app.
 */
package com.zendedor.taxi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zendedor.taxi.R;
import com.zendedor.taxi.TaxiApplication;
import com.zendedor.taxi.TaxiHomePageActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class NoDormantActivity extends Activity {
	/**
	 * Acquired in keepBright and set back to null in closeBright, so each onStart creates a fresh
	 * lock.
	 */
	private PowerManager.WakeLock wakeLock;
	public SharedPreferences preferences;
	/** 进度条 **/
	public static ProgressDialog prodl;
	/**
	 * Byte counts written by updateVersion and read by the Handler when messages 4 and 5 are
	 * handled, so the dialog shows the value current at handling time, not at sending time.
	 */
	public int max;
	public int total;

	/**
	 * 获取到APP
	 * 
	 * @return TaxiApplication
	 */
	public TaxiApplication getApp() {
		return (TaxiApplication) getApplication();
	}

	protected void onStart() {
		super.onStart();
		StatService.setDebugOn(false);
		final TextView tv_taxi_title = (TextView) this.findViewById(R.id.tv_taxi_title);
		preferences = getSharedPreferences("location", MODE_PRIVATE);
		// The empty default makes indexOf return -1 when no city is stored, so the title is left
		// unchanged.
		String city = preferences.getString("city", "");
		int index = city.indexOf("太原");
		if (-1 != index) {
			tv_taxi_title.setText("宝利出行1=1司机找活");
		}
		keepBright();
		// Built without a Looper argument, so it binds to the thread running onStart, and every
		// dialog operation below runs there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 3) {
					prodl = new ProgressDialog(NoDormantActivity.this);
					prodl.setProgressStyle(
							ProgressDialog.STYLE_HORIZONTAL);
					prodl.setTitle(getString(R.string.tishi3));
					prodl.setCanceledOnTouchOutside(false);
					prodl.setCancelable(false);
					prodl.show();
				} else if (msg.what == 4) {
					prodl.setMax(max);
				} else if (msg.what == 5) {
					prodl.setProgress(total);
				} else if (msg.what == 6) {
					prodl.dismiss();
				}
			}
		};
	}

	private Handler handler;

	// 下载APK文件
	public String updateVersion(String apkurl) {
		handler.sendEmptyMessage(3);
		String message = "";
		if (Environment.getExternalStorageState().equals( //判断存储卡是否可用，存储APK
				Environment.MEDIA_MOUNTED)) {
			if (!getApp().isNetworkAvailable()) {
				handler.sendEmptyMessage(6);
				message = getString(R.string.networkwaring);
				return message;
			}
			try {
				URL url = new URL(apkurl);
				File file = new File(
						Environment.getExternalStorageDirectory(),
						"updata.apk");
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(15000);
				// getContentLength gives -1 when the response has no length header, and that value
				// goes straight to setMax.
				max = conn.getContentLength();
				handler.sendEmptyMessage(4);
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(file);
				BufferedInputStream bis = new BufferedInputStream(is);
				byte[] buffer = new byte[1024];
				int len;
				// Reset before the loop so a second download starts its progress from zero; for
				// example, three 1024-byte reads and then a 500-byte read leave total at 3572.
				total = 0;
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					handler.sendEmptyMessage(5);
				}
				// Dismissed before the signature check, so a rejected file does not leave the
				// dialog showing.
				handler.sendEmptyMessage(6);
				fos.close();
				bis.close();
				is.close();
				// A file that fails the check is deleted and reported with the same message as a
				// read error.
				if (!hasSameSignature(file)) {
					file.delete();
					message = getString(R.string.datawaring);
					return message;
				}
				//安装APK文件
				installApk(file);
				message = getString(R.string.downsuccess);
				return message;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(6);
				message = getString(R.string.urlwaring);
				return message;
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(6);
				message = getString(R.string.datawaring);
				return message;
			}
		} else {
			handler.sendEmptyMessage(6);
			message = getString(R.string.cardwaring);
			return message;
		}
	}

	private boolean hasSameSignature(File file) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		// Rejects archives that cannot be parsed, carry no signatures, or belong to another
		// package name before any signatures are compared.
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals accepts the archive only when it has the same number of signatures in
			// the same order, each one equal.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 安装APK文件
	public void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);//执行动作
		intent.setDataAndType(Uri.fromFile(file), //执行的数据类型
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	protected void onStop() {
		super.onStop();
		closeBright();
	}

	/**
	 * 保持屏幕亮
	 */
	private void keepBright() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// ON_AFTER_RELEASE keeps the screen on for a short while after release instead of turning
		// it off at once.
		wakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE
				| PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
				TaxiHomePageActivity.class.getName());
		wakeLock.acquire();
	}

	/**
	 * 取消保持屏幕亮
	 */
	private void closeBright() {
		// The isHeld check makes a second onStop without a new onStart do nothing.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

}
