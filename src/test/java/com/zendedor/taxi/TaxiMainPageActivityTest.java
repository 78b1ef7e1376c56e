/*
 * Robolectric tests of the launcher activity's routing: a logged-out user is sent to LoginActivity
 * and a logged-in one to TaxiHomePageActivity. launch writes the login flag into the shared
 * AppConfig singleton before the activity is built, because the flag is read while the activity is
 * created. It returns the single activity intent the launcher started.
 */
package com.zendedor.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zendedor.taxi.service.FloatWindowService;
import com.zendedor.taxi.service.ReceiveService;
import com.zendedor.taxi.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher routes by login state and starts the receive and floating-window services. */
@RunWith(RobolectricTestRunner.class)
public class TaxiMainPageActivityTest {

	private Intent launch(boolean login) {
		AppConfig.getInstance().setLogin(login);
		// setup() drives the activity through create, start and resume, so every routing step has
		// run before the started intents are read.
		TaxiMainPageActivity activity = Robolectric.buildActivity(TaxiMainPageActivity.class).setup().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNull(shadowOf(activity).getNextStartedActivity()); // one screen, though onCreate and onResume both route
		return next;
	}

	@Test
	public void routesToLoginWhenLoggedOut() {
		assertEquals(LoginActivity.class.getName(), launch(false).getComponent().getClassName());
		// Started services are read from the application's shadow in start order, so
		// ReceiveService must come first and FloatWindowService second.
		assertEquals(ReceiveService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals(FloatWindowService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void routesHomeWhenLoggedIn() {
		assertEquals(TaxiHomePageActivity.class.getName(), launch(true).getComponent().getClassName());
	}
}
