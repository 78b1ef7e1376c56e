/*
 * Opens a fresh StartPageActivity on each call to open and reads its phone field and two
 * checkboxes, so each check sees what the screen loads from the application's settings and from
 * the telephony service.
 */
package com.zendedor.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start page fills in the saved phone (or the SIM's) and keeps the two checkboxes. */
@RunWith(RobolectricTestRunner.class)
public class StartPageActivityTest {
	private final TaxiApplication app = (TaxiApplication) RuntimeEnvironment.getApplication();

	private StartPageActivity open() {
		return Robolectric.buildActivity(StartPageActivity.class).setup().get();
	}

	private static String phone(StartPageActivity page) {
		return ((EditText) page.findViewById(R.id.et_login_username)).getText().toString();
	}

	@Test
	public void savedPhoneWinsOverSim() {
		// With no saved phone, the SIM's line number fills the field; once a phone is saved, that
		// phone is shown instead.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13900139000");
		assertEquals("13900139000", phone(open()));
		app.setPhoneNo("13800138000");
		assertEquals("13800138000", phone(open()));
	}

	@Test
	public void checkboxesKeepTheirStates() {
		// Save-password on and auto-login off are shown as set. Both boxes are then clicked, and a
		// new screen must show the flipped states, which proves the clicks were stored.
		app.setSavePwd(true);
		StartPageActivity page = open();
		CheckBox save = page.findViewById(R.id.cb_login_save_password);
		CheckBox auto = page.findViewById(R.id.cb_login_auto_login);
		assertTrue(save.isChecked());
		assertFalse(auto.isChecked());
		save.performClick();
		auto.performClick();
		page = open();
		assertFalse(((CheckBox) page.findViewById(R.id.cb_login_save_password)).isChecked());
		assertTrue(((CheckBox) page.findViewById(R.id.cb_login_auto_login)).isChecked());
	}
}
