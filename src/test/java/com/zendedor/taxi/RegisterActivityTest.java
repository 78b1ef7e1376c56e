/*
 * Exercises RegisterActivity on its own, with no server. It covers the phone-check button, the
 * order of the form checks on submit, and the photo popup, with the camera, crop and gallery
 * results fed back by hand. Each test gets a fresh screen from open.
 */
package com.zendedor.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The register screen's phone check, field checks and photo popup. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	private RegisterActivity activity;

	@Before
	public void open() {
		activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Returns the latest toast from any source, not only one made by this click. A submit that
	 * shows nothing returns the earlier text, which is why fieldChecksInOrder counts toasts at the
	 * end instead.
	 */
	private String submit() {
		activity.findViewById(R.id.register_submit).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void phoneCheck() {
		// The first number is refused with phone_register and the input stays visible. The second
		// is accepted, which hides the input and the button and shows the number in the text view.
		type(R.id.register_phone_et, "15412345678");
		activity.findViewById(R.id.register_check_bt).performClick();
		assertEquals(activity.getString(R.string.phone_register), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.register_phone_et).getVisibility());
		type(R.id.register_phone_et, "13912345678");
		activity.findViewById(R.id.register_check_bt).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.register_phone_et).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.register_check_bt).getVisibility());
		assertEquals("13912345678", ((TextView) activity.findViewById(R.id.register_phone_tv)).getText().toString());
	}

	@Test
	public void fieldChecksInOrder() throws Exception {
		type(R.id.register_captcha_et, "8264");
		// The password "ab-123" fails later while "ab_123" passes, so the hyphen is what the
		// password check refuses.
		type(R.id.register_pass_et, "ab-123");
		// no captcha answer ever arrives, so the screen stops at the captcha message
		assertEquals(activity.getString(R.string.captcha_register), submit());
		// with an answer, each field is checked in turn and only the first fault is shown
		Field answer = RegisterActivity.class.getDeclaredField("captchaRes");
		// captchaRes is set by reflection, as if the screen held a captcha answer matching the
		// typed 8264.
		answer.setAccessible(true);
		answer.set(activity, "8264");
		assertEquals(activity.getString(R.string.pass_register), submit());
		type(R.id.register_pass_et, "ab_123");
		// A five-character name fails the name check and the two-character "张三" passes, after
		// which the company check is reached.
		type(R.id.register_name_et, "欧阳小明明");
		assertEquals(activity.getString(R.string.name_register), submit());
		type(R.id.register_name_et, "张三");
		assertEquals(activity.getString(R.string.company_register), submit());
		type(R.id.register_company_et, "杭州出租");
		assertEquals(activity.getString(R.string.carNum_register), submit());
		type(R.id.register_carnum_et, "浙A12345");
		assertEquals(activity.getString(R.string.driverNum_register), submit());
		type(R.id.register_drivernum_et, "330102198001011234");
		// With every field valid, submitting adds no toast and opens a dialog instead; the toast
		// count before and after proves nothing new was shown.
		int toasts = ShadowToast.shownToastCount();
		submit();
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** Opens the photo popup and clicks one of its buttons; answers whether the popup is still shown. */
	private boolean popupClick(int button) {
		// The popup is taken as the newest view in the window manager; its absence from the views
		// after the click shows it was dismissed.
		activity.findViewById(R.id.register_take).performClick();
		ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
		List<View> views = windows.getViews();
		View popup = views.get(views.size() - 1);
		popup.findViewById(button).performClick();
		return windows.getViews().contains(popup);
	}

	@Test
	public void photoPopupButtons() {
		assertFalse(popupClick(R.id.btn_take_photo));
		// Take photo must close the popup and start an image-capture request for a result.
		IntentForResult take = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.getAction());
		// the taken photo goes on to the crop
		shadowOf(activity).receiveResult(take.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// the cropped card is shown and saved
		Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertSame(photo, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.register_card)).getDrawable()).getBitmap());
		// The cropped bitmap is also written to tempResult.jpg under external storage, so the file
		// must not be empty.
		File saved = new File(Environment.getExternalStorageDirectory(), "tempResult.jpg");
		assertTrue(saved.length() > 0);
		// a card that can't be saved is still shown
		assertTrue(saved.delete() && saved.mkdir());
		Bitmap unsaved = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", unsaved));
		assertSame(unsaved, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.register_card)).getDrawable()).getBitmap());
		assertFalse(popupClick(R.id.btn_pick_photo));
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// Cancel closes the popup and starts nothing, so no request for a result is left waiting.
		assertFalse(popupClick(R.id.btn_cancel));
		assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
	}
}
