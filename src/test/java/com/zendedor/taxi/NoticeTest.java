/*
 * Pushes notices with the server's notice command, whose answer begins with the new message id,
 * and waits until the app's database holds that id. One test follows a notice through the server's
 * acknowledgement list and the status-bar notification to the mail list and the detail screen,
 * which marks it read. The other deletes one of two notices by long press, then clears the rest
 * through the menu.
 */
package com.zendedor.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zendedor.taxi.db.DBTaxi;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Notices pushed by the server are acknowledged, stored, notified, listed, read, deleted and cleared. */
public class NoticeTest extends ServerTestSupport {

	/**
	 * Takes the first space-separated word of the server's answer as the message id. It returns
	 * only once that id is stored, so list and database counts taken afterwards include the
	 * notice.
	 */
	private String pushNotice(String title) {
		String id = server.command("notice " + PHONE + " " + title + " 明天西湖景区交通管制").split(" ")[0];
		waitFor(() -> app.getDbtaxi().getCommonMessage(id).getMsgID() != null);
		return id;
	}

	/**
	 * Runs the main looper after the click so that anything the click posted has run before the
	 * test reads the list or the database.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String row(ListView list, int position) {
		return list.getItemAtPosition(position).toString();
	}

	@Test
	public void noticeIsAcknowledgedStoredNotifiedListedAndRead() {
		online(PHONE, PASSWORD);
		startReceiveService();
		String id = pushNotice("交通管制");
		// The acks command lists what the server got acknowledged; a line for this phone and id
		// shows the client answered the push.
		waitFor(() -> server.command("acks").contains(PHONE + " notice " + id));
		assertEquals(1, app.getDbtaxi().getAllMessage(PHONE).size());
		List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("交通管制", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
		// The notification's content intent must carry the notice's id under mail_msgId.
		assertEquals(id, shadowOf(shown.get(0).contentIntent).getSavedIntent().getStringExtra("mail_msgId"));

		MailActivity mail = Robolectric.buildActivity(MailActivity.class).setup().get();
		ListView list = mail.findViewById(R.id.lv_mail_list);
		assertEquals(1, list.getCount());
		// The row text is passed as the failure message, so a mismatch shows the whole row.
		assertTrue(row(list, 0), row(list, 0).contains("状态:" + DBTaxi.ToLiveStatus.NOT_READ));
		// Clicking the row starts MailDetailActivity; building it from that intent must leave the
		// notice marked read in the database.
		shadowOf(list).performItemClick(0);
		MailDetailActivity detail = nextScreen(MailDetailActivity.class);
		assertEquals(mail.getString(R.string.tolive_title) + "交通管制",
				((TextView) detail.findViewById(R.id.tv_mail_detail_title)).getText().toString());
		assertEquals(DBTaxi.ToLiveStatus.HAS_READ, app.getDbtaxi().getCommonMessage(id).getStatus());
	}

	@Test
	public void noticesAreDeletedOneByOneAndCleared() {
		online(PHONE, PASSWORD);
		startReceiveService();
		pushNotice("一号通知");
		pushNotice("二号通知");
		MailActivity mail = Robolectric.buildActivity(MailActivity.class).setup().get();
		ListView list = mail.findViewById(R.id.lv_mail_list);
		assertEquals(2, list.getCount());
		// The listener is called directly with a null view and position 0, which opens the delete
		// dialog for the first row.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		confirm();
		assertEquals(1, list.getCount());
		assertEquals(1, app.getDbtaxi().getAllMessage(PHONE).size());
		// Menu item 1 asks to clear everything; once that is confirmed, the store for this phone
		// is empty and the mail screen finishes.
		shadowOf(mail).clickMenuItem(1);
		confirm();
		assertTrue(app.getDbtaxi().getAllMessage(PHONE).isEmpty());
		assertTrue(mail.isFinishing());
	}
}
