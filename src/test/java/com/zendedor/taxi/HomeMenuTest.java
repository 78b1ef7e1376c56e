/*
 * Drives the home page's options menu one item at a time, building a new RoboMenu for each lookup
 * so titles show the current state. It checks the auto login and voice toggles against the app's
 * settings and the speech engine's pitch. It changes a password with a wrong and then the right
 * old password and reads the result back from the server. It checks for updates with no newer
 * version, with a newer unsigned package and with several failing downloads, and follows exit
 * through the confirm dialog to a fresh start. Server state is changed and read through
 * server.command, and a changed version is put back in finally.
 */
package com.zendedor.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.widget.EditText;

import com.zendedor.server.base.error.ResponseError;
import com.zendedor.taxi.activity.NoDormantActivity;
import com.zendedor.taxi.service.FloatWindowService;
import com.zendedor.taxi.service.HeartService;
import com.zendedor.taxi.service.LocateService;
import com.zendedor.taxi.service.ReceiveService;
import com.zendedor.taxi.util.AppConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The home page's menu (items 0 auto login, 1 password, 2 voice, 3 update, 4 exit). */
public class HomeMenuTest extends HomeTestSupport {

	private static MenuItem item(TaxiHomePageActivity home, int index) {
		// Titles are set in onCreateOptionsMenu, so each call builds a fresh menu to get titles
		// for the current state.
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		return menu.getItem(index);
	}

	@Test
	public void togglesAutoLoginAndVoice() throws Exception {
		TaxiHomePageActivity home = home(PHONE, PASSWORD);
		MenuItem auto = item(home, 0);
		assertEquals(home.getString(R.string.taxi_home_page_auto_login), auto.getTitle().toString());
		home.onOptionsItemSelected(auto);
		assertTrue(app.getAutoLogin() && app.getSavePwd()); // auto login needs the saved password
		assertEquals(home.getString(R.string.taxi_home_page_cancel_login), item(home, 0).getTitle().toString());
		home.onOptionsItemSelected(auto);
		assertFalse(app.getAutoLogin());
		assertEquals("您已经取消自动登录,程序将不再自动登录!", ShadowToast.getTextOfLatestToast());

		home.onOptionsItemSelected(item(home, 2));
		// Choosing the voice item stores speaker "3" with pitch 80; choosing it again stores "0"
		// with pitch 120.
		assertEquals("3", app.getSharedPreferences("location", 0).getString("speaker", ""));
		assertEquals(80, pitch());
		assertEquals("已设置为" + home.getString(R.string.taxi_man_tv), ShadowToast.getTextOfLatestToast());
		MenuItem voice = item(home, 2);
		assertEquals(home.getString(R.string.taxi_man_tv), voice.getTitle().toString());
		home.onOptionsItemSelected(voice);
		assertEquals("0", app.getSharedPreferences("location", 0).getString("speaker", ""));
		assertEquals(120, pitch());
	}

	/** The speaker setting as it reached the speech engine: woman 120, man 80. */
	private static int pitch() throws Exception {
		// TextToSpeech's private mParams bundle, read from the last engine created; with no engine
		// yet, the reflective get on a null target throws.
		Field params = TextToSpeech.class.getDeclaredField("mParams");
		params.setAccessible(true);
		return ((Bundle) params.get(ShadowTextToSpeech.getLastTextToSpeechInstance())).getInt("pitch");
	}

	@Test
	public void changesPasswordOnlyWithTheRightOldOne() {
		TaxiHomePageActivity home = home("13900139000", "654321");
		home.onOptionsItemSelected(item(home, 1));
		ModifyActivity modify = nextScreen(ModifyActivity.class);
		// The wrong old password 111111 must leave the stored password at 654321; only the right
		// one changes it, both in the app and in the server's record.
		modify(modify, "111111", "abc123");
		waitFor(() -> ShadowToast.showedToast(ResponseError.getMessage(ResponseError.OLD_PASSWORD_NOT_SAME)));
		assertEquals("654321", app.getPhonePwd());
		modify(modify, "654321", "abc123");
		waitFor(modify::isFinishing);
		assertEquals("abc123", app.getPhonePwd());
		assertTrue(server.command("show 13900139000").contains("pwd=abc123"));
	}

	private static void modify(ModifyActivity modify, String old, String pwd) {
		((EditText) modify.findViewById(R.id.et_update_pwd_old_pwd_value)).setText(old);
		((EditText) modify.findViewById(R.id.et_update_pwd_new_pwd_value)).setText(pwd);
		((EditText) modify.findViewById(R.id.et_update_pwd_new_pwd_again_value)).setText(pwd);
		modify.findViewById(R.id.btn_update_pwd_modify).performClick();
	}

	@Test
	public void checksUpdateAndRefusesAnUnsignedPackage() {
		TaxiHomePageActivity home = home(PHONE, PASSWORD);
		String none = ResponseError.getMessage(ResponseError.NOT_UPGRADE);
		assertTrue(ShadowToast.showedToast(none)); // asked on create already
		// The same text may have been shown already, so the test waits for the toast count to grow
		// before reading the latest toast.
		int toasts = ShadowToast.shownToastCount();
		home.onOptionsItemSelected(item(home, 3));
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(none, ShadowToast.getTextOfLatestToast());

		// A higher server version makes an update available; finally sets it back for the other
		// tests.
		server.command("version 2");
		try {
			home.onOptionsItemSelected(item(home, 3));
			waitFor(() -> "在Wifi网络下更新，有助于节省您的流量！".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			File apk = new File(Environment.getExternalStorageDirectory(), "updata.apk");
			// total above 0 shows the download got bytes; a closed progress dialog and no
			// updata.apk on storage show the package was dropped after download.
			waitFor(() -> home.total > 0 && NoDormantActivity.prodl != null && !NoDormantActivity.prodl.isShowing() && !apk.exists());
			assertNull(shadowOf(app).getNextStartedActivity()); // no installer
		} finally {
			server.command("version 1");
		}
	}

	@Test
	public void failedUpdateClosesItsProgressDialog() {
		TaxiHomePageActivity home = home(PHONE, PASSWORD);
		String server = "http://" + AppConfig.getInstance().getHost();
		// A missing file gives urlwaring and an unreachable port gives datawaring.
		assertEquals(home.getString(R.string.urlwaring), update(home, server + "/taxi-call/no-such.apk"));
		assertEquals(home.getString(R.string.datawaring), update(home, server + ":1/taxi-call/download/taxi-update.apk"));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The network stays off for the last call too, so cardwaring there shows the storage
		// check's message is the one given when both fail.
		assertEquals(home.getString(R.string.networkwaring), update(home, server + "/taxi-call/download/taxi-update.apk"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(home.getString(R.string.cardwaring), update(home, server + "/taxi-call/download/taxi-update.apk"));
	}

	/** Downloads as the update dialog's button does; its progress dialog is gone afterwards. */
	private static String update(TaxiHomePageActivity home, String url) {
		// Cleared first, so the check below sees the dialog this download made, and throws if none
		// was made.
		NoDormantActivity.prodl = null;
		String message = home.updateVersion(url);
		// Running the main looper lets the dialog's dismissal run before isShowing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(NoDormantActivity.prodl.isShowing());
		return message;
	}

	@Test
	public void exitFinishesScreensStopsServicesAndDisconnects() throws Exception {
		TaxiHomePageActivity home = home(PHONE, PASSWORD);
		home.onOptionsItemSelected(item(home, 4));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定退出吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(home::isFinishing);
		List<String> stopped = new ArrayList<>();
		// Drains every stop recorded during exit, and all four services must be among them.
		for (Intent service; (service = shadowOf(app).getNextStoppedService()) != null;) {
			stopped.add(service.getComponent().getClassName());
		}
		assertTrue(stopped.containsAll(Arrays.asList(ReceiveService.class.getName(), HeartService.class.getName(),
				LocateService.class.getName(), FloatWindowService.class.getName())));
		waitFor(() -> server.command("show " + PHONE).contains("connected=false"));
		receiveService.destroy(); // the host ends the stopped service
		// the reconnect loop would have connected again 5 s after a drop
		Thread.sleep(6000);
		// Still disconnected after the reconnect delay, so the exit also ended the reconnect loop.
		assertFalse(client().isConnected());

		// the next start opens the login screen, and each message is handled once
		shadowOf(app).clearNextStartedActivities();
		Robolectric.buildActivity(TaxiMainPageActivity.class).create();
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		startReceiveService();
		received.clear();
		online(PHONE, PASSWORD);
		int toasts = ShadowToast.shownToastCount();
		// The first word of the notice command's reply is the new message id.
		String id = server.command("notice " + PHONE + " 通知 明天检车").split(" ")[0];
		waitFor(() -> app.getDbtaxi().getCommonMessage(id).getMsgID() != null);
		// Exactly one new toast for the single notice.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
	}

}
