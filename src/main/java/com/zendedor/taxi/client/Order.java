/*
 * Process-wide entry point that pairs one ClientHandler with one ClientSupport and exposes them
 * through Processor. regist must be called first to set the static server address, and write
 * connects on demand before sending.
 */
package com.zendedor.taxi.client;

import android.util.Log;

import java.net.InetSocketAddress;

/**
 * 服务员类。
 * 
 */
public class Order implements Processor {
	private ClientHandler handler;
	private ClientSupport client;

	private static String host;
	private static Integer port;
	private static InetSocketAddress address;
	
	private static Order order = null;
	
	private Order() {
		handler = new ClientHandler();
		client = new ClientSupport(handler);
	}
	
	public static Order getInstance() {
		if(order == null) {
			order = new Order();
		}
		return order;
	}
	
	public static void regist(String host, int port) {
		Order.host = host;
		Order.port = port;
		address = new InetSocketAddress(host, port);
	}
	
	/**
	 * 需要使用regist(String host, int port)方法注册信息，才能调这个方法
	 * @return 成功true，失败false。
	 */
	public boolean connect() {
		// Both checks pass once regist has run, since regist sets host, port and address together.
		if(host == null && port == null) {
			throw new NullPointerException("The host or port is not null!");
		}
		if(address == null) {
			throw new NullPointerException("The InetSocketAddress is not null!");
		}
		Log.d(Order.class.getName(), "client is " + client);
		return client.connect(address);
	}
	
	public void close() {
		if(client != null) {
			client.close();
		}
	}

	@Override
	public boolean write(Object cmd) {
		// A failed connect returns false without sending; a successful one falls through to the
		// write.
		if (!client.isConnected()) {
			if(!client.connect(address)) {
				Log.i(Order.class.getName(), "服务器不能连接，请检查网络");
				return false;
			}
		}
		Log.i(Order.class.getName(), "write发送数据：" + cmd);
		return client.write(cmd);
	}
	
	@Override
	public void registReceiceListener(ReceiveListener listener) {
		handler.registReceiceListener(listener);
	}

	@Override
	public void removeReceiceListener(ReceiveListener listener) {
		handler.removeReceiceListener(listener);
	}
}
