package com.zendedor.taxi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.zendedor.server.base.IToTerminalData;
import com.zendedor.taxi.client.ClientHandler;
import com.zendedor.taxi.client.ClientSupport;
import com.zendedor.taxi.client.Order;
import com.zendedor.taxi.client.ReceiveListener;
import com.zendedor.taxi.service.ReceiveService;
import com.zendedor.taxi.util.AppConfig;

import dispatch.DispatchServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Shared setup for the app's tests: a stand-in dispatch server per test class on the app's own
 * setting (127.0.0.1:8090, HTTP on 80), a mounted external storage, the app's singletons back to a
 * logged-out state, and a record of every message the client receives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestSupport {
	protected static final String PHONE = "13800138000";
	protected static final String PASSWORD = "123456";
	protected static DispatchServer server;
	protected TaxiApplication app;
	/** Every message the client received in this test, in order. */
	protected final List<IToTerminalData> received = new CopyOnWriteArrayList<>();
	/** The ReceiveService last started, so a test can end it as the host does. */
	protected ServiceController<ReceiveService> receiveService;

	@BeforeClass
	public static void startServer() {
		server = DispatchServer.start(8090, 80);
	}

	@AfterClass
	public static void stopServer() {
		Order.getInstance().close(); // as the app's exit does, so no reconnect loop outlives the class
		server.stop();
	}

	@Before
	public void resetApp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = (TaxiApplication) RuntimeEnvironment.getApplication();
		AppConfig config = AppConfig.getInstance();
		config.setLogin(false);
		config.setWorking(false);
		config.setCarrying(false);
		// Listeners of earlier tests' services would act on their old application.
		Field handler = Order.class.getDeclaredField("handler");
		handler.setAccessible(true);
		Field listeners = ClientHandler.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		listeners.set(handler.get(Order.getInstance()), null);
		Order.getInstance().registReceiceListener(new ReceiveListener() {
			@Override
			public void onReceive(IToTerminalData data) {
				received.add(data);
			}
		});
	}

	/** Starts ReceiveService, as TaxiMainPageActivity does, so received messages reach the screens. */
	protected void startReceiveService() {
		receiveService = Robolectric.buildService(ReceiveService.class).create().startCommand(0, 1);
	}

	/** Sends Online for the account as LoginActivity does and waits for the answer. */
	protected void online(String phone, String password) {
		app.setPhoneNo(phone);
		app.setPhonePwd(password);
		app.startService(phone, password);
		waitFor(() -> last(com.zendedor.server.base.sresponse.OnlineResponse.class) != null);
		AppConfig.getInstance().setLogin(true);
	}

	/** The app's connection to the server. */
	protected static ClientSupport client() throws Exception {
		Field client = Order.class.getDeclaredField("client");
		client.setAccessible(true);
		return (ClientSupport) client.get(Order.getInstance());
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The last received message of the type, or null. */
	protected <T> T last(Class<T> type) {
		T found = null;
		for (IToTerminalData data : received) {
			if (type.isInstance(data)) {
				found = type.cast(data);
			}
		}
		return found;
	}

	/** The next screen the app started, created as the host would; null when none was started. */
	protected <T extends Activity> T nextScreen(Class<T> type) {
		Intent next = shadowOf(app).getNextStartedActivity();
		return next == null ? null : Robolectric.buildActivity(type, next).setup().get();
	}

	/** Lets the text-to-speech engine report ready, so what the app speaks can be read. */
	protected static void speechReady() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
	}

	protected static String lastSpoken() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
	}
}
