/*
 * Owns one NIO socket connector and its current session. It builds the connector with an MDC,
 * codec and logging filter chain, opens the session on demand, writes requests with a bounded wait
 * and reconnects when a session ends. Closing through close records the session so the close
 * listener skips reconnecting for it. Any other close or destroy starts a daemon thread that
 * retries every five seconds against the configured default address until it connects and sends
 * one heartbeat. A failed explicit connect discards the connector and rebuilds it with the same
 * handler.
 */
package com.zendedor.taxi.client;

import android.util.Log;

import com.zendedor.server.base.IRequest;
import com.zendedor.server.base.req.HeartJump;
import com.zendedor.taxi.codec.ClientCodecFactory;
import com.zendedor.taxi.util.AppConfig;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

import org.apache.mina.core.future.CloseFuture;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.service.IoService;
import org.apache.mina.core.service.IoServiceListener;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.filter.logging.MdcInjectionFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * Socket连接支持类。
 * 
 */
public class ClientSupport {
	
	private NioSocketConnector connector;
	private IoSession session;
	/** 应用要求关闭的连接：它关闭后不重连 */
	private volatile IoSession closedSession;
	private IoHandler ioHandler;

	/**
	 * Milliseconds; used both as the session write timeout and as the wait in write.
	 */
	private static final int WRITE_TIME_OUT = 10*1000;
	private static final int CONNECT_TIME_OUT = 12*1000;

	public ClientSupport(IoHandler handler) {
		init(handler);
	}

	/**
	 * 支持类初使化
	 */
	private void init(IoHandler handler) {
		this.ioHandler = handler;
		connector = new NioSocketConnector();
		connector.setConnectTimeoutMillis(CONNECT_TIME_OUT);
		connector.getSessionConfig().setWriteTimeout(WRITE_TIME_OUT); // 设置写超时时间
		// Reader idle time in seconds; after 120 seconds without incoming data the handler's
		// sessionIdle closes the session.
		connector.getSessionConfig().setReaderIdleTime(120);

		connector.getFilterChain().addLast("mdc", new MdcInjectionFilter());
		// Order matters: the codec sits before the logger, so the logging filter sees decoded
		// objects in both directions rather than raw bytes.
		connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new ClientCodecFactory()));
		connector.getFilterChain().addLast("logger", new LoggingFilter());

		connector.setHandler(handler);

		// This default address is the one the reconnect loop uses; connect takes its address from
		// the caller instead.
		connector.setDefaultRemoteAddress(new InetSocketAddress(AppConfig.getInstance().getHost(),AppConfig.getInstance().getPort()));
		connector.addListener(new IoServiceListener() {

			@Override
			public void serviceActivated(IoService service) throws Exception {
				
			}

			@Override
			public void serviceIdle(IoService service, IdleStatus idleStatus)
					throws Exception {
				
			}

			@Override
			public void serviceDeactivated(IoService service) throws Exception {
				
			}

			@Override
			public void sessionCreated(IoSession session) throws Exception {
				
			}

			// Both closed and destroyed events start the reconnect loop in a thread of its own,
			// unless the app asked for the close.
			@Override
			public void sessionClosed(IoSession session) throws Exception {
				reconnect(session);
				
			}

			@Override
			public void sessionDestroyed(IoSession session) throws Exception {
				reconnect(session);
			}
			
		});
	}
	
	/**
	 * 不在通知的I/O线程里重连：那个线程等待时，分到它的新连接永远打不开
	 */
	private void reconnect(final IoSession session) {
		// Identity comparison: only the exact session handed to close is skipped, and any other
		// ending session triggers a retry.
		if (session == closedSession) {
			return;
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					retryConnect(session);
				} catch (InterruptedException e) {
					Log.d(ClientSupport.class.getName(), "重连中断");
				}
			}
		}, "reconnect");
		// Daemon, so a retry loop that never succeeds does not keep the process alive.
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * 断线后每5秒尝试重连，成功后发送一次心跳
	 */
	private void retryConnect(IoSession session) throws InterruptedException {
		int i = 0;
		while (true) {
			// The sleep comes before each attempt, so the first try happens five seconds after the
			// loss; an interrupt during the sleep ends the loop.
			Thread.sleep(5000);
			System.out.println(connector.getDefaultRemoteAddress().getAddress().getHostAddress());
			ConnectFuture future = connector.connect();
			System.out.println("断线2");
			future.awaitUninterruptibly();
			System.out.println("断线3");
			if (future.isConnected()) {
				// The new session replaces the field so that isConnected and write use it.
				session = this.session = future.getSession();
				System.out.println("断线4");
				if (session != null && session.isConnected()) {
					System.out.println("断线5");
					 System.out.println("断线重连["+((InetSocketAddress)session.getRemoteAddress()).getAddress().getHostAddress()+":"+((InetSocketAddress)session.getRemoteAddress()).getPort()+"]成功");
					 
					 HeartJump heartJump = new HeartJump();
					 // The heartbeat carries a fixed terminal code rather than one taken from the
					 // lost session.
					 heartJump.setFromTerminalCode("1234567890");
					 session.write(heartJump);
					 
					return;
				}
				System.out.println("断线重连失败---->" + i + "次");
			}
		}
	}
	
	/**
	 * Synchronized so concurrent callers cannot open two sessions. Returns true without connecting
	 * when already connected. On failure, the connector is disposed and init builds a fresh one
	 * with the same handler before false is returned.
	 */
	public synchronized boolean connect(SocketAddress address) {
		boolean success = true;
		if (!isConnected()) {
			try {
				Log.d(ClientSupport.class.getName(), "开始连接服务器:" + address.toString());
				ConnectFuture future = connector.connect(address);
				future.awaitUninterruptibly();
				if (!future.isConnected()) {
					Log.d(ClientSupport.class.getName(), "连接失败:" + address.toString());
					connector.dispose();
					this.init(this.ioHandler);
					success = false;
				} else {
					session = future.getSession();
					Log.d(ClientSupport.class.getName(), "恭喜，您已经成功连接服务器！" + session.getId());
				}
			} catch (Exception e) {
				Log.d(ClientSupport.class.getName(), "连接失败:" + address.toString());
				Log.e(ClientSupport.class.getName(), e.getMessage(), e.getCause());
				connector.dispose();
				this.init(this.ioHandler);
				success = false;
			}
		}
		return success;
	}

	/**
	 * 关闭连接
	 */
	public void close() {
		if (isConnected()) {
			Log.d(ClientSupport.class.getName(), "关闭连接！" + session.getId());
			// Recorded before closing so the close listener, which can fire during the wait,
			// recognises this session and does not reconnect.
			closedSession = session;
			CloseFuture cf = session.closeNow();
			cf.awaitUninterruptibly();
		}
	}

	/**
	 * 发送数据
	 * @param cmd 请求命令
	 * @return true 发送成功；false 发送失败
	 */
	public boolean write(Object cmd) {
		boolean written = false;
		// A command that is not an IRequest fails at the cast below, and a write that does not
		// finish within WRITE_TIME_OUT returns false.
		if (session.isConnected()) {
			WriteFuture future = session.write((IRequest) cmd);
			future.awaitUninterruptibly(WRITE_TIME_OUT);
			written = future.isWritten();
		}
		return written;
	}

	/**
	 * 连接否
	 *
	 * @return 会话处于活动且已连接时为true
	 */
	public boolean isConnected() {
		boolean connection = true;
		// A session counts as connected only when it exists, is not closing, and is both active
		// and connected.
		if (session == null || session.isClosing()) {
			connection = false;
		} else {
			boolean active = session.isActive();
			boolean connected = session.isConnected();
			Log.d("IoSession", "active:" + active + ", connected:" + connected);
			connection = connected;
			if (!active) {
				connection = false;
			}
		}
		return connection;
	}
}
