/*
 * Robolectric tests of the screen where a driver publishes which order kinds they want, opened
 * from the publish tile on the home page. Checking the common and return boxes and confirming
 * sends both kinds, which the server shows as match=[1, 6]. With no box checked, a toast asks for
 * a kind and no confirm dialog opens.
 */
package com.zendedor.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.zendedor.server.base.error.ResponseSuccess;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Publishing the kinds of order wanted, opened from the home page. */
public class WillOrderActivityTest extends HomeTestSupport {

	private WillOrderActivity open() {
		home(PHONE, PASSWORD).findViewById(R.id.home_publish_order_ll).performClick();
		return nextScreen(WillOrderActivity.class);
	}

	@Test
	public void publishesTheCheckedKinds() {
		WillOrderActivity will = open();
		((CheckBox) will.findViewById(R.id.cb_will_common)).setChecked(true);
		((CheckBox) will.findViewById(R.id.cb_will_return)).setChecked(true);
		will.findViewById(R.id.btn_will_publish).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The screen finishes only after the server's reply, so the test polls before it reads the
		// success toast.
		waitFor(will::isFinishing);
		assertTrue(ShadowToast.showedToast(ResponseSuccess.getMessage(ResponseSuccess.SUCCESS_PUBLISH_ORDER)));
		assertTrue(server.command("show " + PHONE).contains("match=[1, 6]"));
	}

	@Test
	public void sendsNothingWithNoKindChecked() {
		WillOrderActivity will = open();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		will.findViewById(R.id.btn_will_publish).performClick();
		assertEquals("请选择意愿类型！", ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog()); // no confirm, so no request
	}
}
