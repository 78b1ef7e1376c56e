/*
 * Drives LoginActivity against the test dispatch server that ServerTestSupport starts. It types
 * the phone and password into the screen's fields, clicks login, then waits on the
 * received-message record for the Online answer. Tests check where a good or a bad password leads,
 * which forms are refused before anything is sent, and how the save-password and auto-login boxes
 * depend on each other. They also cover auto-login from saved settings, the no-network dialog and
 * the screen's links. ReceiveService is started before the screen in the login tests so that
 * answers reach it.
 */
package com.zendedor.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zendedor.server.base.error.ResponseError;
import com.zendedor.server.base.sresponse.OnlineResponse;
import com.zendedor.taxi.service.HeartService;
import com.zendedor.taxi.util.AppConfig;
import com.zendedor.taxi.util.ConfigUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in against the stand-in server, and the login screen's extras. */
public class LoginActivityTest extends ServerTestSupport {

	/**
	 * Starts ReceiveService first so the server's answer is passed on to the screen. Returns once
	 * any OnlineResponse has arrived, whether it reports success or an error, and leaves the test
	 * to check which.
	 */
	private LoginActivity login(String phone, String password) {
		startReceiveService();
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		submit(activity, phone, password);
		waitFor(() -> last(OnlineResponse.class) != null);
		return activity;
	}

	private static void submit(LoginActivity activity, String phone, String password) {
		((EditText) activity.findViewById(R.id.et_login_username)).setText(phone);
		((EditText) activity.findViewById(R.id.et_login_password)).setText(password);
		activity.findViewById(R.id.btn_login_login).performClick();
	}

	@Test
	public void goodPasswordReachesHome() {
		LoginActivity activity = login(PHONE, PASSWORD);
		// Waits until the all-time lineDay counter differs from its default "0"; only after that
		// are the started screen and the stored account checked.
		waitFor(() -> !"0".equals(ConfigUtil.getAllCount(app).getString("lineDay", "0")));
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(TaxiHomePageActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(AppConfig.getInstance().isLogin());
		assertEquals(PHONE, app.getPhoneNo());
		assertEquals(PASSWORD, app.getPhonePwd());
		assertEquals("4008001234", ConfigUtil.getKfTel(app));
		boolean heart = false;
		// Reads every started service and records whether any of them was HeartService, so the
		// order in which the app starts its services does not matter.
		for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;) {
			heart |= HeartService.class.getName().equals(service.getComponent().getClassName());
		}
		assertTrue(heart);
		// speechReady lets the engine report ready, so the welcome phrase can then be read back
		// through lastSpoken.
		speechReady();
		assertEquals("欢迎登录一等一司机找活平台", lastSpoken());
	}

	@Test
	public void wrongPasswordShowsServerError() {
		// With the wrong password "000000", the toast must be the error text for whatever status
		// the server returned, and no screen may be started.
		login(PHONE, "000000");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(ResponseError.getMessage(last(OnlineResponse.class).getResultStatus()), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void badPhoneOrEmptyPasswordSendsNothing() {
		startReceiveService();
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A 10-digit phone is refused by a toast on the screen itself; the count check below shows
		// that no Online request went out for it.
		submit(activity, "1380013800", PASSWORD);
		assertEquals("请输入11位有效的手机号!", ShadowToast.getTextOfLatestToast());
		submit(activity, PHONE, "");
		assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
		submit(activity, PHONE, PASSWORD);
		waitFor(() -> last(OnlineResponse.class) != null);
		// Requests go out in order on one connection: an answer to a refused form would come first.
		assertEquals(1, received.stream().filter(OnlineResponse.class::isInstance).count());
		assertTrue(last(OnlineResponse.class).isSuccess());
	}

	@Test
	public void autoLoginNeedsSavedPassword() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		CheckBox save = activity.findViewById(R.id.cb_login_save_password);
		CheckBox auto = activity.findViewById(R.id.cb_login_auto_login);
		auto.performClick();
		assertTrue(save.isChecked());
		assertTrue(app.getSavePwd() && app.getAutoLogin());
		save.performClick();
		assertFalse(auto.isChecked());
		assertFalse(app.getSavePwd() || app.getAutoLogin());
	}

	@Test
	public void savedAccountIsShownAndLogsInOnStart() {
		// With the account saved and both flags set, the screen fills the password field and logs
		// in by itself at start, with no click.
		app.setPhoneNo(PHONE);
		app.setPhonePwd(PASSWORD);
		app.setSavePwd(true);
		app.setAutoLogin(true);
		startReceiveService();
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(PASSWORD, ((EditText) activity.findViewById(R.id.et_login_password)).getText().toString());
		waitFor(() -> last(OnlineResponse.class) != null);
		assertTrue(last(OnlineResponse.class).isSuccess());
		assertEquals(TaxiHomePageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noNetworkDialogExits() {
		// Clearing the active network makes the screen open a dialog during setup; its positive
		// button must finish the activity.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(activity::isFinishing);
	}

	@Test
	public void linksCallServiceOpenHelpRegisterAndProtocol() {
		LoginActivity activity = login(PHONE, PASSWORD);
		// Drops the screens started by the login, so each following read belongs to the link just
		// clicked.
		shadowOf(app).clearNextStartedActivities();
		// The forget button places a call to the same service number that goodPasswordReachesHome
		// finds stored after login.
		activity.findViewById(R.id.btn_login_forget).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008001234", call.getDataString());
		activity.findViewById(R.id.tv_help).performClick();
		Intent help = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals(app.getString(R.string.help_url), help.getDataString());
		activity.findViewById(R.id.btn_login_register).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.tv_protocol).performClick();
		// The protocol screen is built from the started intent and must load the protocol_url
		// resource into its WebView.
		WebView page = nextScreen(ProtocolActivity.class).findViewById(R.id.wv_protocol);
		assertEquals(app.getString(R.string.protocol_url), shadowOf(page).getLastLoadedUrl());
	}
}
