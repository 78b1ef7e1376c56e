/*
 * Pushes orders from the dispatch server to a logged-in app with ReceiveService running, and
 * checks each effect on the app side. A text order must open ToLiveDetailActivity with its message
 * and order ids, be acknowledged to the server, be stored as NOT_CONTEST, and raise a
 * notification, a "bright" wake lock and spoken text. A voice order's bytes must be saved under
 * Taxi/ on external storage, named by its message id, and nothing is spoken. The push, the ids and
 * the readers of stored and spoken data come from OrderTestSupport.
 */
package com.zendedor.taxi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;

import com.zendedor.taxi.db.DBTaxi;
import com.zendedor.taxi.util.ContestBean;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

/** A dispatch order pushed by the server is acknowledged, stored, notified, spoken and opened; a voice order's file is saved. */
public class DispatchOrderTest extends OrderTestSupport {

	@Test
	public void orderIsAcknowledgedStoredSpokenAndOpened() {
		online(PHONE, PASSWORD);
		startReceiveService();
		Intent open = pushOrder(PHONE);
		assertEquals(ToLiveDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(msgId, open.getStringExtra("tolive_msgId"));
		// The order id arrives as a string and is passed to the screen as a long extra.
		assertEquals(Long.parseLong(orderId), open.getLongExtra("order_id", 0));
		assertTrue(open.getBooleanExtra("new_message", false));
		// The acknowledgement travels back over the socket, so the server's acks list is polled
		// until it holds this phone and message id.
		waitFor(() -> server.command("acks").contains(PHONE + " contest " + msgId + " matched=false"));
		ContestBean order = stored();
		assertEquals(DBTaxi.ToLiveStatus.NOT_CONTEST, order.getStatus());
		assertEquals("西湖到机场", order.getContent());
		assertEquals("30.27", order.getLat());
		assertEquals(1, app.getDbtaxi().getAllMessageContest(PHONE).size());
		List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals("预约", shown.get(shown.size() - 1).extras.getString(Notification.EXTRA_TITLE));
		// The latest wake lock must be the one tagged "bright".
		assertEquals("bright", shadowOf(ShadowPowerManager.getLatestWakeLock()).getTag());
		speechReady();
		// Spoken text is read only after speechReady; the expected text is the notification's
		// title, a comma and the order content.
		assertEquals("预约，西湖到机场", lastSpoken());
	}

	@Test
	public void voiceOrderSavesItsRecordingAndIsNotSpoken() throws Exception {
		online(PHONE, PASSWORD);
		startReceiveService();
		byte[] recording = "#!AMR\n voice of the passenger".getBytes("UTF-8");
		pushVoice(recording);
		File saved = new File(Environment.getExternalStorageDirectory(), "Taxi/" + msgId + ".amr");
		// The saved file must match the pushed bytes exactly.
		assertArrayEquals(recording, Files.readAllBytes(saved.toPath()));
		app.getSpeaker();
		speechReady();
		assertNull(lastSpoken());
	}
}
