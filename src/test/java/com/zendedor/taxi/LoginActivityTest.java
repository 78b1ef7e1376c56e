package com.zendedor.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.zendedor.server.base.error.ResponseError;
import com.zendedor.server.base.sresponse.OnlineResponse;
import com.zendedor.taxi.service.HeartService;
import com.zendedor.taxi.util.AppConfig;
import com.zendedor.taxi.util.ConfigUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J2: logging in against the stand-in server. */
public class LoginActivityTest extends ServerTestSupport {

	private LoginActivity login(String phone, String password) {
		startReceiveService();
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_login_username)).setText(phone);
		((EditText) activity.findViewById(R.id.et_login_password)).setText(password);
		activity.findViewById(R.id.btn_login_login).performClick();
		waitFor(() -> last(OnlineResponse.class) != null);
		return activity;
	}

	@Test
	public void goodPasswordReachesHome() {
		LoginActivity activity = login(PHONE, PASSWORD);
		waitFor(() -> !"0".equals(ConfigUtil.getAllCount(app).getString("lineDay", "0")));
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(TaxiHomePageActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(AppConfig.getInstance().isLogin());
		assertEquals(PHONE, app.getPhoneNo());
		assertEquals(PASSWORD, app.getPhonePwd());
		assertEquals("4008001234", ConfigUtil.getKfTel(app));
		boolean heart = false;
		for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;) {
			heart |= HeartService.class.getName().equals(service.getComponent().getClassName());
		}
		assertTrue(heart);
	}

	@Test
	public void wrongPasswordShowsServerError() {
		login(PHONE, "000000");
		assertEquals(ResponseError.getMessage(last(OnlineResponse.class).getResultStatus()), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}
}
