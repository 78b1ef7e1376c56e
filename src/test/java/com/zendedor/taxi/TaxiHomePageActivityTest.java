/*
 * Opens the home page through HomeTestSupport, which logs in to the test dispatch server and waits
 * for the free-status toast, then checks the page against the server and the app's shared
 * settings. Counters are seeded into ConfigUtil preferences before opening. The status lines
 * follow the AppConfig network and location flags. Free and busy change only after a confirm
 * dialog, while server commands can force busy or sign out. The server's show command reports the
 * driver's working and carrying flags for comparison.
 */
package com.zendedor.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zendedor.taxi.service.HeartService;
import com.zendedor.taxi.service.LocateService;
import com.zendedor.taxi.util.AppConfig;
import com.zendedor.taxi.util.ConfigUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The home page, free/busy and balance, against the stand-in server. */
public class TaxiHomePageActivityTest extends HomeTestSupport {

	@Test
	public void signsOnAsFreeAndShowsCounters() {
		// Seeds today's line time as 135.7 minutes, shown as 2时15分 because 135 minutes is 2 h 15
		// min with the fraction dropped. It also seeds seven orders dated on a past day and
		// all-time totals that must appear unchanged.
		String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		ConfigUtil.getSpCount(app).edit().putString("day", today).putFloat("minu", 135.7f).commit();
		ConfigUtil.getOrderCount(app).edit().putString("day", "2000/01/01").putInt("orderCount", 7).commit();
		ConfigUtil.getAllCount(app).edit().putString("orderCount", "36").putString("recommend", "5")
				.putString("accessGood", "30").putString("accessBad", "1").putString("lineDay", "120").commit();
		// Carrying is set before login, yet the server must report carrying=false afterwards, so
		// signing on as free clears it.
		AppConfig.getInstance().setCarrying(true);
		TaxiHomePageActivity home = home(PHONE, PASSWORD);
		assertTrue(AppConfig.getInstance().isWorking());
		assertTrue(server.command("show " + PHONE).contains("working=true carrying=false"));
		assertEquals(home.getString(R.string.taxi_home_free), text(home, R.id.home_free_tv));
		// the counter timer's first tick comes 5 s after onStart
		waitFor(() -> "2时15分".equals(text(home, R.id.home_linetime)));
		assertEquals("0", text(home, R.id.home_ordercount)); // another day's orders are not today's
		assertEquals(today, ConfigUtil.getOrderCount(app).getString("day", ""));
		assertEquals("36 5 30 1 120", text(home, R.id.home_ordercount_all) + " " + text(home, R.id.home_recommend_all) + " "
				+ text(home, R.id.home_access_good_count) + " " + text(home, R.id.home_access_bad_count) + " " + text(home, R.id.line_day_all));
	}

	@Test
	public void comingBackToTheHomePageKeepsOneCounterTimer() {
		home(PHONE, PASSWORD);
		// Counts threads named Timer-, java.util.Timer's default thread names, before cycling the
		// screen three times. The count must fall back to no more than it was, so coming back does
		// not leave extra timers.
		int timers = timerThreads();
		for (int i = 0; i < 3; i++) {
			controller.pause().stop().restart().resume();
		}
		waitFor(() -> timerThreads() <= timers);
	}

	private static int timerThreads() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			n += t.getName().startsWith("Timer-") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void showsStatusLinesDayTopAndCalls() {
		AppConfig config = AppConfig.getInstance();
		config.setLocation(false); // no fix yet
		TaxiHomePageActivity home = home(PHONE, PASSWORD);
		// the network flag turned true at login, before the page listened: both lines show from the start
		assertEquals("网络正常 定位失败", text(home, R.id.tv_net_info) + " " + text(home, R.id.tv_loc_info));
		config.setNetwork(true);
		config.setLocation(true);
		// Reads off the services started so far, so the list taken after the flags turn false
		// holds only the restarts.
		startedServices();
		config.setNetwork(false);
		config.setLocation(false);
		// Both flags going false must change the lines to network error and location failed, and
		// must start HeartService and LocateService again.
		waitFor(() -> "网络异常".equals(text(home, R.id.tv_net_info)) && "定位失败".equals(text(home, R.id.tv_loc_info)));
		List<String> restarted = startedServices();
		assertTrue(restarted.contains(HeartService.class.getName()) && restarted.contains(LocateService.class.getName()));
		config.setNetwork(true);
		config.setLocation(true);
		waitFor(() -> "网络正常".equals(text(home, R.id.tv_net_info)) && "定位成功".equals(text(home, R.id.tv_loc_info)));

		// The top background must be the day drawable for hours 7 through 19 and the night one
		// otherwise; at 19:30, for example, hour is 19 and day is expected.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		assertEquals(hour >= 7 && hour <= 19 ? R.drawable.day : R.drawable.night,
				shadowOf(home.findViewById(R.id.home_top_bg).getBackground()).getCreatedFromResId());

		// The call buttons dial the numbers saved at click time: the service line and the safety
		// line.
		ConfigUtil.setKfTel(app, "4008001234");
		ConfigUtil.setBjTel(app, "110");
		home.findViewById(R.id.home_call_service_ll).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008001234", call.getDataString());
		home.findViewById(R.id.home_safe_call_ll).performClick();
		assertEquals("tel:110", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void togglesBusyAndFreeAfterConfirm() {
		TaxiHomePageActivity home = home(PHONE, PASSWORD);
		// speechReady before toggling lets the confirmation phrases be read through lastSpoken.
		speechReady();
		toggle(home, "您确认设置当前状态为忙碌吗?");
		waitFor(() -> home.getString(R.string.taxi_home_busy).equals(text(home, R.id.home_free_tv)));
		assertTrue(AppConfig.getInstance().isCarrying());
		assertTrue(server.command("show " + PHONE).contains("carrying=true"));
		assertEquals("设置“忙碌”成功！", lastSpoken());
		toggle(home, "您确认设置当前状态为空闲吗?");
		waitFor(() -> home.getString(R.string.taxi_home_free).equals(text(home, R.id.home_free_tv)));
		assertEquals("设置“空闲”成功！", lastSpoken());
	}

	@Test
	public void followsServerAutoBusyAndSignOut() {
		TaxiHomePageActivity home = home(PHONE, PASSWORD);
		// The server's busy command switches the page to busy with no dialog; signout must show
		// the server's text and end working.
		server.command("busy " + PHONE);
		waitFor(() -> home.getString(R.string.taxi_home_busy).equals(text(home, R.id.home_free_tv)));
		server.command("signout " + PHONE + " 今日服务已结束");
		waitFor(() -> ShadowToast.showedToast("今日服务已结束") && !AppConfig.getInstance().isWorking());
	}

	@Test
	public void showsBalanceFromServer() {
		// The waitFor covers the server round trip before the balance screen is built. The values
		// 128.5, 开通 and 正常 come from the server's account and follow each label.
		TaxiHomePageActivity home = home(PHONE, PASSWORD);
		home.findViewById(R.id.home_balance_ll).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		LookUpBalanceActivity balance = nextScreen(LookUpBalanceActivity.class);
		assertEquals(home.getString(R.string.taxi_balance_show_balance) + "128.5", text(balance, R.id.tv_balance_show_balance));
		assertEquals(home.getString(R.string.taxi_balance_server_status) + "开通", text(balance, R.id.tv_balance_server_status));
		assertEquals(home.getString(R.string.taxi_balance_money_status) + "正常", text(balance, R.id.tv_balance_money_status));
	}

	/**
	 * Clicks the free/busy area, checks that the dialog's question names the state about to be
	 * set, then answers yes.
	 */
	private static void toggle(TaxiHomePageActivity home, String question) {
		home.findViewById(R.id.home_free_ll).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Class names of the services started since the last call. */
	private List<String> startedServices() {
		List<String> names = new ArrayList<>();
		// getNextStartedService removes each intent it returns, so the list holds only the
		// services started since the previous call.
		for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;) {
			names.add(service.getComponent().getClassName());
		}
		return names;
	}
}
