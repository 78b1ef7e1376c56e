/*
 * Robolectric tests of the order detail screen, driven through its buttons and dialogs against the
 * test server. Each test builds the screen on an order it has just pushed, and the helpers then
 * read views and the stored order's status from the screen field. Answers, complaints and second
 * answers come back asynchronously, so results are polled with waitFor. Server-side effects are
 * checked through text commands such as "orders", "acks" and "show".
 */
package com.zendedor.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.zendedor.server.base.error.ResponseError;
import com.zendedor.server.base.req.Contest;
import com.zendedor.server.base.req.Online;
import com.zendedor.server.base.sresponse.TwoTimeContestResponse;
import com.zendedor.taxi.codec.ClientCodecFactory;
import com.zendedor.taxi.db.DBTaxi;
import com.zendedor.taxi.util.AppConfig;
import com.zendedor.taxi.util.ConfigUtil;

import java.io.File;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The order detail screen: answer, lose, ignore, navigate, call, supervise, complain, cancel, second answer, voice. */
public class ToLiveDetailActivityTest extends OrderTestSupport {
	private ToLiveDetailActivity screen;

	/**
	 * phones is the comma-separated list of drivers the order is pushed to, for example PHONE +
	 * ",13900139000" in the two-driver test.
	 */
	private ToLiveDetailActivity open(String phones) {
		online(PHONE, PASSWORD);
		startReceiveService();
		return screen = Robolectric.buildActivity(ToLiveDetailActivity.class, pushOrder(phones)).setup().get();
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
	}

	private boolean shown(int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * The stored status changes only once the server's reply has been handled, which is why the
	 * tests compare it inside waitFor.
	 */
	private String status() {
		return stored().getStatus();
	}

	@Test
	public void winningAnswerShowsThePassengerWhoIsCalledNavigatedToAndCancelled() {
		open(PHONE);
		click(R.id.btn_detail_contest);
		waitFor(() -> DBTaxi.ToLiveStatus.HAS_CONTEST_SUCCESS.equals(status()));
		assertTrue(text(R.id.tv_detail_order_content).contains(passengerPhone));
		assertTrue(text(R.id.tv_detail_order_content).contains(passengerTel));
		// Winning the order also updates the daily count: orderCount becomes 1 and day holds
		// today's date as yyyy/MM/dd.
		assertEquals(1, ConfigUtil.getOrderCount(app).getInt("orderCount", 0));
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), ConfigUtil.getOrderCount(app).getString("day", ""));
		waitFor(() -> server.command("acks").contains(PHONE + " contest " + msgId + " matched=true"));

		click(R.id.contract_passanger);
		ShadowAlertDialog numbers = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The first dialog item is the labelled mobile number, and choosing it starts a dial
		// intent whose data is tel: followed by that number.
		assertEquals("手 机 号  ：" + passengerPhone, numbers.getItems()[0].toString());
		numbers.clickOnItem(0);
		assertEquals("tel:" + passengerPhone, shadowOf(screen).getNextStartedActivity().getDataString());

		// With no stored location the navigator only shows a toast. Once locLat and locLng are in
		// the location prefs, it launches the navigation stub, whose toast names the route from
		// (30.25,120.1) to the passenger at (30.27,120.15).
		click(R.id.btn_detail_navigator);
		assertEquals("暂时无法确定您的位置，请稍后再试", ShadowToast.getTextOfLatestToast());
		ConfigUtil.getLocation(app).edit().putString("locLat", "30.25").putString("locLng", "120.1").commit();
		click(R.id.btn_detail_navigator);
		assertEquals("导航：我的位置(30.25,120.1) → 乘客位置(30.27,120.15)", ShadowToast.getTextOfLatestToast());

		// Back-order plus confirm cancels the order. Locally it becomes HAS_CONTEST_FAIL with the
		// DATA_IS_OVERDUE message, and the server lists it as cancelled with this driver as
		// winner.
		click(R.id.btn_back_order);
		confirm();
		waitFor(() -> DBTaxi.ToLiveStatus.HAS_CONTEST_FAIL.equals(status()));
		assertEquals(ResponseError.getMessage(ResponseError.DATA_IS_OVERDUE), text(R.id.tv_detail_order_content));
		assertTrue(server.command("orders").contains(orderId + " to [" + PHONE + "] winner " + PHONE + " cancelled"));
	}

	@Test
	public void answerAfterAnotherDriverLosesAndTheWinnerIsSupervisedAndComplainedOf() throws Exception {
		NioSocketConnector other = new NioSocketConnector();
		other.getFilterChain().addLast("codec", new ProtocolCodecFilter(new ClientCodecFactory("UTF-8")));
		other.setHandler(new IoHandlerAdapter());
		try {
			IoSession driver = other.connect(new InetSocketAddress("127.0.0.1", 8090)).awaitUninterruptibly().getSession();
			driver.write(new Online("13900139000", "654321"));
			waitFor(() -> server.command("show 13900139000").contains("connected=true"));
			open(PHONE + ",13900139000");
			Contest first = new Contest();
			first.setFromTerminalCode("13900139000");
			first.setId(Long.parseLong(msgId));
			driver.write(first);
			waitFor(() -> server.command("orders").contains("winner 13900139000"));
		} finally {
			other.dispose();
		}
		// This driver's answer now comes second, so the order fails with the
		// MESSAGE_HAS_OTHER_CONTEST message.
		click(R.id.btn_detail_contest);
		waitFor(() -> DBTaxi.ToLiveStatus.HAS_CONTEST_FAIL.equals(status()));
		assertEquals(ResponseError.getMessage(ResponseError.MESSAGE_HAS_OTHER_CONTEST), text(R.id.tv_detail_order_content));

		assertTrue(shown(R.id.btn_supervise));
		click(R.id.btn_supervise);
		waitFor(() -> shown(R.id.taxi_bdmap_rl));
		// The regex replaces the newline and everything up to the last @ on the next line, turning
		// "plate\n...@phone" into "plate@phone". On failure, the collected titles are the
		// assertion message.
		List<String> titles = new ArrayList<>();
		for (Marker m : ((MapView) screen.findViewById(R.id.taxi_bmapView)).getMap().getMarkers()) {
			titles.add(m.getTitle().replaceAll("\n.*@", "@"));
		}
		assertTrue(titles.toString(), titles.contains("浙A67890@13900139000") && titles.contains("浙A12345@" + PHONE));

		// A confirmed complaint is recorded by the server against the winning driver's identity
		// number.
		click(R.id.taxi_bmap_jb_btn);
		confirm();
		waitFor(() -> "投诉成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.command("orders").contains("by " + PHONE + " against 330102198502022345"));
		// The failure case points the shared AppConfig host elsewhere. The host is restored in
		// finally so that later tests reading the singleton still reach the test server.
		AppConfig config = AppConfig.getInstance();
		String host = config.getHost();
		config.setHost(host + ":1"); // nothing serves there
		try {
			click(R.id.taxi_bmap_jb_btn);
			confirm();
			waitFor(() -> "投诉失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			config.setHost(host);
		}
	}

	@Test
	public void ignoringMarksTheOrderAndCloses() {
		open(PHONE);
		// The ignore status is set synchronously after confirm, so it is asserted without waitFor.
		click(R.id.btn_detail_ignore);
		confirm();
		assertEquals(DBTaxi.ToLiveStatus.HAS_IGNORE, status());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void secondAnswerAskedByTheServerShowsTheDriversAndIsSent() {
		open(PHONE);
		// The "twice" command makes the server ask this driver for a second answer; the pane with
		// the other drivers' map appears asynchronously.
		server.command("twice " + PHONE);
		waitFor(() -> shown(R.id.taxi_two_bmapView));
		assertTrue(shown(R.id.taxi_two_bdmap_rl));
		BaiduMap drivers = ((MapView) screen.findViewById(R.id.taxi_two_bmapView)).getMap();
		assertEquals("浙A12345", drivers.getMarkers().get(0).getTitle());

		// Sending the second answer hides the pane at once. The pane shows again after a
		// TwoTimeContestResponse has been received, and the server records the answer as
		// "(twice)".
		click(R.id.taxi_two_bmap_jb_btn);
		assertFalse(shown(R.id.taxi_two_bdmap_rl));
		waitFor(() -> last(TwoTimeContestResponse.class) != null && shown(R.id.taxi_two_bdmap_rl));
		assertTrue(server.command("orders").contains("answers " + PHONE + "(twice)"));
	}

	@Test
	public void secondAnswerWithoutTheDriversClosesItsPaneAndTellsSo() {
		online(PHONE, PASSWORD);
		startReceiveService();
		// ORDER_ID 1 overrides the pushed order's id, so the second-answer request has no drivers
		// to show. The map pane stays hidden, the detail scroll stays visible and the failure tip
		// appears.
		Intent unknown = pushOrder(PHONE).putExtra(ToLiveDetailActivity.ORDER_ID, 1L);
		screen = Robolectric.buildActivity(ToLiveDetailActivity.class, unknown).setup().get();
		server.command("twice " + PHONE);
		waitFor(() -> shown(R.id.taxi_supervise_tip_ll));
		assertFalse(shown(R.id.taxi_two_bdmap_rl));
		assertTrue(shown(R.id.taxi_tolivedetail_scroll));
		assertEquals(screen.getString(R.string.taxi_fail_tip_w_tv), text(R.id.taxi_supervise_tip_tv));
	}

	@Test
	public void voiceOrderIsAnnouncedAndItsRecordingToggled() throws Exception {
		online(PHONE, PASSWORD);
		startReceiveService();
		Intent intent = pushVoice("#!AMR\n voice".getBytes("UTF-8"));
		File saved = new File(Environment.getExternalStorageDirectory(), "Taxi/" + msgId + ".amr");
		// The voice bytes are saved as Taxi/<msgId>.amr on external storage. ShadowMediaPlayer
		// gets media info for exactly that path: 3000 ms long with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		screen = Robolectric.buildActivity(ToLiveDetailActivity.class, intent).setup().get();
		assertTrue(shown(R.id.ll_detail_sound));
		assertFalse(screen.findViewById(R.id.btn_detail_contest).isEnabled());
		// The announcement is spoken only after speechReady(), in line with the TTS stub, which
		// holds the last request until its engine reports ready.
		speechReady();
		assertEquals("留言！留言！", lastSpoken());

		ImageView play = screen.findViewById(R.id.iv_detaile_play);
		// Each tap toggles playback, swapping the icon between soundstop while playing and
		// soundstart when stopped.
		click(R.id.iv_detaile_play);
		assertEquals(R.drawable.soundstop, shadowOf(play.getDrawable()).getCreatedFromResId());
		click(R.id.iv_detaile_play);
		assertEquals(R.drawable.soundstart, shadowOf(play.getDrawable()).getCreatedFromResId());
	}
}
