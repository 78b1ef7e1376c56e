/*
 * Runs the app's background services under Robolectric against a running DispatchServer, checking
 * what the server records and what the app stores. Heartbeat answers are counted in the received
 * list, and online minutes are read from the getSpCount preferences. A location fix is fed through
 * the shadow LocationManager and looked for with the server's show command. Stopping and
 * restarting the server checks the reconnect, a connect to a closed port checks the connector's
 * disposal, and the floating window is found among the window manager's views and clicked.
 */
package com.zendedor.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.zendedor.server.base.req.HeartJump;
import com.zendedor.server.base.sresponse.HeartJumpResponse;
import com.zendedor.taxi.client.ClientHandler;
import com.zendedor.taxi.client.ClientSupport;
import com.zendedor.taxi.service.FloatWindowService;
import com.zendedor.taxi.service.HeartService;
import com.zendedor.taxi.service.LocateService;
import com.zendedor.taxi.util.AppConfig;
import com.zendedor.taxi.util.ConfigUtil;

import dispatch.DispatchServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.apache.mina.transport.socket.nio.NioSocketConnector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Heartbeat and online minutes, location reports, reconnect after a drop, floating window. */
public class BackgroundServicesTest extends ServerTestSupport {

	/**
	 * isInstance counts subclasses of type as well.
	 */
	private int count(Class<?> type) {
		int n = 0;
		for (Object data : received) {
			n += type.isInstance(data) ? 1 : 0;
		}
		return n;
	}

	private float minutes() {
		// The float stored under "minu", or 0 before anything has been stored.
		return ConfigUtil.getSpCount(app).getFloat("minu", 0);
	}

	@Test
	public void heartbeatAnswerCountsMinutes() {
		online(PHONE, PASSWORD);
		ServiceController<HeartService> heart = Robolectric.buildService(HeartService.class).create();
		// A shortened period, so two answers arrive within waitFor's wait.
		heart.get().setHeartPeriod(200);
		heart.startCommand(0, 1);
		try {
			// answers arrive, but without ReceiveService nobody stores their time: no minute counts
			waitFor(() -> count(HeartJumpResponse.class) >= 2);
			assertEquals(0, minutes(), 0);
			startReceiveService();
			// With ReceiveService running, the times of the answers are stored and the count
			// reaches a minute.
			waitFor(() -> minutes() >= 1);
		} finally {
			heart.destroy();
		}
	}

	private static Location fix(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// Stamped with the current time, so the fix is recent when the service reads it.
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void fixIsStoredAndReportedOnlyWhileWorking() {
		online(PHONE, PASSWORD);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(30.5, 120.5));
		app.locationClientWork();
		// locationClientWork queues a start of LocateService; the test builds the service from
		// that intent, because Robolectric only records started services and does not run them.
		Intent intent = shadowOf(app).getNextStartedService();
		ServiceController<LocateService> locate = Robolectric.buildService(LocateService.class, intent).create().startCommand(0, 1);
		try {
			// Running the main looper lets the service read the last known fix and store it.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("30.5", ConfigUtil.getLocation(app).getString("locLat", ""));
			assertTrue(AppConfig.getInstance().isLocation());
			// not working: requests go out in order, so once a later heartbeat is answered the fix would have arrived
			HeartJump beat = new HeartJump();
			beat.setFromTerminalCode(PHONE);
			app.sendRequest(beat);
			waitFor(() -> last(HeartJumpResponse.class) != null);
			assertFalse(server.command("show " + PHONE).contains("pos=30.5,"));
			AppConfig.getInstance().setWorking(true);
			shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(30.6, 120.6));
			// With working set and a new fix, 30 s of looper time lets the service report, and the
			// server's record must then hold the new position.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
			waitFor(() -> server.command("show " + PHONE).contains("pos=30.6,120.6"));
		} finally {
			locate.destroy();
		}
	}

	@Test
	public void clientConnectsAgainAfterServerDrop() throws Exception {
		online(PHONE, PASSWORD);
		try {
			server.stop();
		} finally {
			// The server is restarted in finally on the same port, so later steps have a server
			// even if stop throws.
			server = DispatchServer.start(8090, 80);
		}
		// the reconnect loop waits 5 s, connects and sends a heartbeat of its own
		waitFor(() -> last(HeartJumpResponse.class) != null);
		assertTrue(client().isConnected());
	}

	@Test
	public void failedConnectReleasesItsConnector() throws Exception {
		ClientSupport support = new ClientSupport(new ClientHandler());
		Field connector = ClientSupport.class.getDeclaredField("connector");
		connector.setAccessible(true);
		// The connector is read before connect, so failed is the one the failed attempt used, and
		// it must be disposing afterwards.
		NioSocketConnector failed = (NioSocketConnector) connector.get(support);
		assertFalse(support.connect(new InetSocketAddress(AppConfig.getInstance().getHost(), 1))); // nothing serves there
		assertTrue(failed.isDisposing());
		((NioSocketConnector) connector.get(support)).dispose();
	}

	@Test
	public void floatingWindowShowsAndOpensHome() {
		ServiceController<FloatWindowService> floating = Robolectric.buildService(FloatWindowService.class).create();
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		// The floating window is the last view added to the window manager.
		View window = windows.getViews().get(windows.getViews().size() - 1);
		assertTrue(window.getId() == R.id.small_window_layout);
		window.performClick();
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(TaxiHomePageActivity.class.getName(), home.getComponent().getClassName());
		// The reorder-to-front flag brings an existing home screen forward instead of stacking a
		// new one.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		floating.destroy();
		// Destroying the service must remove its view from the window manager.
		assertFalse(windows.getViews().contains(window));
	}
}
