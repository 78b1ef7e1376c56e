/*
 * Robolectric test of the pending-order list screen. After logging in, the test pushes two orders
 * to this driver through the test server and checks that the list has two rows. Tapping a row
 * opens ToLiveDetailActivity with that row's msgId and order id. A long press plus confirm removes
 * one order from both the list and the database, and the first menu item plus confirm empties the
 * database and finishes the screen.
 */
package com.zendedor.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The order list opens an order's detail, deletes one order and clears them all. */
public class ToLiveActivityTest extends OrderTestSupport {

	@Test
	public void listOpensDeletesAndClears() {
		online(PHONE, PASSWORD);
		startReceiveService();
		// Each push's msgId is mapped to its orderId, so the test does not depend on row order;
		// the msgId in the opened intent selects the id that intent should carry.
		Map<String, String> orderIds = new HashMap<>();
		pushOrder(PHONE);
		orderIds.put(msgId, orderId);
		pushOrder(PHONE);
		orderIds.put(msgId, orderId);
		ToLiveActivity screen = Robolectric.buildActivity(ToLiveActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.lv_tolive_list);
		assertEquals(2, list.getCount());

		shadowOf(list).performItemClick(1);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(ToLiveDetailActivity.class.getName(), open.getComponent().getClassName());
		String opened = open.getStringExtra("tolive_msgId");
		assertEquals(Long.parseLong(orderIds.get(opened)), open.getLongExtra("order_id", 0));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		confirm();
		assertEquals(1, list.getCount());
		assertEquals(1, app.getDbtaxi().getAllMessageContest(PHONE).size());
		shadowOf(screen).clickMenuItem(Menu.FIRST);
		confirm();
		assertTrue(app.getDbtaxi().getAllMessageContest(PHONE).isEmpty());
		assertTrue(screen.isFinishing());
	}
}
