/*
 * Holds one shared instance of runtime state: host and port as plain fields, and five flags as
 * volatile fields so a write on one thread is seen on others. There is a single listener slot;
 * setListener replaces any earlier listener and notifies it at once. setNetwork and setLocation
 * notify only when the value actually flips, so setNetwork(false) on a false flag fires nothing,
 * while setNetwork(true) then fires once.
 */
package com.zendedor.taxi.util;

import com.zendedor.taxi.receiver.AppConfigChangeListener;

/**
 * 运行时配置：服务器地址，登录、上岗、载客、网络、定位状态。
 * 网络或定位状态真正改变时通知监听者，新的监听者先得到一次当前状态。
 */
public class AppConfig {
	private static final AppConfig instance = new AppConfig();

	private String host;
	private int port;
	private volatile boolean login;
	private volatile boolean working;
	private volatile boolean carrying;
	private volatile boolean network;
	private volatile boolean location;
	private AppConfigChangeListener listener;

	private AppConfig() {
	}

	public static AppConfig getInstance() {
		return instance;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public boolean isWorking() {
		return working;
	}

	public void setWorking(boolean working) {
		this.working = working;
	}

	public boolean isCarrying() {
		return carrying;
	}

	public void setCarrying(boolean carrying) {
		this.carrying = carrying;
	}

	public boolean isNetwork() {
		return network;
	}

	public void setNetwork(boolean network) {
		boolean changed = this.network != network;
		this.network = network;
		if (changed) {
			fireChanged();
		}
	}

	public boolean isLocation() {
		return location;
	}

	public void setLocation(boolean location) {
		boolean changed = this.location != location;
		this.location = location;
		if (changed) {
			fireChanged();
		}
	}

	public void setListener(AppConfigChangeListener listener) {
		this.listener = listener;
		fireChanged();
	}

	private void fireChanged() {
		// Reads the field once into a local, so the null check and the call use the same listener
		// even if setListener runs on another thread meanwhile.
		AppConfigChangeListener l = listener;
		if (l != null) {
			l.appConfigChanged();
		}
	}
}
