package com.zendedor.taxi;

import android.widget.TextView;

import com.zendedor.server.base.error.ResponseSuccess;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The home page as the app opens it after logging in: online, ReceiveService, then the screen, signed on and free. */
public abstract class HomeTestSupport extends ServerTestSupport {
	protected ActivityController<TaxiHomePageActivity> controller;

	protected TaxiHomePageActivity home(String phone, String password) {
		startReceiveService();
		online(phone, password);
		controller = Robolectric.buildActivity(TaxiHomePageActivity.class).setup();
		waitFor(() -> ShadowToast.showedToast(ResponseSuccess.getMessage(ResponseSuccess.SUCCESS_FREE)));
		return controller.get();
	}

	/** Ends the screen so its timers stop. */
	@After
	public void closeHome() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	protected static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
