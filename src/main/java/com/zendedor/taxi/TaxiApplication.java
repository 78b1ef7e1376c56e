/*
 * Process-wide holder shared by the screens and services. onCreate copies the server host and port
 * from resources into AppConfig, activities register in a list that exit walks to finish them, and
 * login data lives in the "user" preferences file. Requests go out one at a time on a single
 * sender thread, and each write result becomes AppConfig's network flag. The speech synthesizer
 * and DBTaxi are created on first request.
 */
package com.zendedor.taxi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.zendedor.server.base.IRequest;
import com.zendedor.server.base.req.Online;
import com.zendedor.taxi.client.Order;
import com.zendedor.taxi.db.DBTaxi;
import com.zendedor.taxi.service.FloatWindowService;
import com.zendedor.taxi.service.HeartService;
import com.zendedor.taxi.service.LocateService;
import com.zendedor.taxi.service.ReceiveService;
import com.zendedor.taxi.util.AppConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 应用：已打开的界面、登录信息、发送请求、语音、数据库。
 */
public class TaxiApplication extends Application {
	/** 登录信息文件 */
	private static final String USER = "user";

	/** 已打开的界面 */
	private final List<Activity> startedActivities = new CopyOnWriteArrayList<Activity>();
	/** 请求按顺序在这个线程里发送，不占用主线程 */
	private final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
		// A daemon thread does not keep the JVM alive on its own, and having one worker means
		// requests are written in the order sendRequest was called.
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "taxi-sender");
			t.setDaemon(true);
			return t;
		}
	});
	private SpeechSynthesizer speaker;
	private final SpeechSynthesizerListener defaultListener = new SpeechSynthesizerAdapter() {
	};
	private DBTaxi dbtaxi;

	@Override
	public void onCreate() {
		super.onCreate();
		AppConfig.getInstance().setHost(getString(R.string.server_host));
		AppConfig.getInstance().setPort(getResources().getInteger(R.integer.server_port));
	}

	public void addStartedActivity(Activity activity) {
		startedActivities.add(activity);
	}

	public void removeActivity(Activity activity) {
		startedActivities.remove(activity);
	}

	public List<Activity> getStartedActivities() {
		return startedActivities;
	}

	/**
	 * Each login accessor below reads or writes this private "user" file. commit writes
	 * synchronously on the calling thread and returns whether the write succeeded, which only
	 * setAutoLogin passes back.
	 */
	private SharedPreferences user() {
		return getSharedPreferences(USER, Context.MODE_PRIVATE);
	}

	public String getPhoneNo() {
		return user().getString("phoneNo", "");
	}

	public void setPhoneNo(String phoneNo) {
		user().edit().putString("phoneNo", phoneNo).commit();
	}

	public String getPhonePwd() {
		return user().getString("phonePwd", "");
	}

	public void setPhonePwd(String phonePwd) {
		user().edit().putString("phonePwd", phonePwd).commit();
	}

	public boolean getSavePwd() {
		return user().getBoolean("savePwd", false);
	}

	public void setSavePwd(boolean savePwd) {
		user().edit().putBoolean("savePwd", savePwd).commit();
	}

	public boolean getAutoLogin() {
		return user().getBoolean("autoLogin", false);
	}

	/**
	 * @return 是否保存成功
	 */
	public boolean setAutoLogin(boolean autoLogin) {
		return user().edit().putBoolean("autoLogin", autoLogin).commit();
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both count as unavailable.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 请求前检查网络，不可用时提示
	 * 
	 * @return 可以发送请求时为true
	 */
	public boolean doRemoteBefore(Activity activity) {
		if (isNetworkAvailable()) {
			return true;
		}
		Toast.makeText(activity, R.string.networkwaring, Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * 登录：注册服务器地址并发送上线请求
	 */
	public void startService(String phone, String password) {
		// This overload, unlike Context.startService(Intent) used by locationClientWork, registers
		// the address on the calling thread, so the target is set before the Online request runs
		// on the sender thread.
		Order.regist(AppConfig.getInstance().getHost(), AppConfig.getInstance().getPort());
		sendRequest(new Online(phone, password));
	}

	/**
	 * 在发送线程里发送请求，并记录是否送达服务器
	 */
	public void sendRequest(final IRequest request) {
		sender.execute(new Runnable() {
			@Override
			public void run() {
				// Stays false when write throws, so a failed send clears the network flag.
				// setNetwork runs here on the sender thread, so any change listener is called on
				// that thread too.
				boolean written = false;
				try {
					written = Order.getInstance().write(request);
				} catch (Exception e) {
					Log.e(TaxiApplication.class.getSimpleName(), "send request error: " + request, e);
				}
				AppConfig.getInstance().setNetwork(written);
			}
		});
	}

	/** 开启定位 */
	public void locationClientWork() {
		startService(new Intent(this, LocateService.class));
	}

	/**
	 * 语音合成，第一次使用时初始化，发音人取菜单中保存的设置
	 */
	public SpeechSynthesizer getSpeaker() {
		// The speaker choice comes from the "location" preferences file under key "speaker",
		// defaulting to "0". It is set before initTts so the first initialization uses it.
		if (speaker == null) {
			speaker = SpeechSynthesizer.getInstance();
			speaker.setContext(this);
			speaker.setSpeechSynthesizerListener(defaultListener);
			String spk = getSharedPreferences("location", Context.MODE_PRIVATE).getString("speaker", "0");
			speaker.setParam(SpeechSynthesizer.PARAM_SPEAKER, spk);
			speaker.initTts(TtsMode.MIX);
		}
		return speaker;
	}

	/** 恢复默认的语音监听 */
	public void restoreDefaultListener() {
		// Does nothing if getSpeaker has never created the synthesizer.
		if (speaker != null) {
			speaker.setSpeechSynthesizerListener(defaultListener);
		}
	}

	public DBTaxi getDbtaxi() {
		if (dbtaxi == null) {
			dbtaxi = new DBTaxi();
		}
		return dbtaxi;
	}

	/**
	 * 退出：关闭所有界面，停止服务，断开连接
	 */
	public void exit() {
		// The copy-on-write list lets this loop run over a snapshot even if a screen removes
		// itself meanwhile; screens already finishing are skipped.
		for (Activity activity : startedActivities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		stopService(new Intent(this, ReceiveService.class));
		stopService(new Intent(this, HeartService.class));
		stopService(new Intent(this, LocateService.class));
		stopService(new Intent(this, FloatWindowService.class));
		Order.getInstance().close();
		// Only these three flags are cleared; the network and location flags keep their values.
		AppConfig.getInstance().setLogin(false);
		AppConfig.getInstance().setWorking(false);
		AppConfig.getInstance().setCarrying(false);
	}
}
