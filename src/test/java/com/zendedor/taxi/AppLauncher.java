package com.zendedor.taxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part, for trying the app by hand (not a test: surefire does not pick it up). Starts the
 * manifest's launcher activity with the app's Application, then each screen and service the app
 * starts in turn, printing each screen reached, each toast and each dialog. Lines on standard
 * input act for the user: show | type ID TEXT | click ID | menu N | yes | no | quit.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	private Activity screen;
	private int toasts;
	private AlertDialog dialog;

	@Test
	public void run() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		show(Robolectric.buildActivity(TaxiMainPageActivity.class).setup().get());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				if (isOurs(next)) {
					show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
				} else {
					System.out.println("intent: " + next.getAction() + " " + next.getData());
				}
			}
			while ((next = shadowOf(app).getNextStartedService()) != null) {
				Class<? extends Service> type = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
				ServiceController<? extends Service> service = services.get(type);
				if (service == null) {
					service = Robolectric.buildService(type, next).create();
					services.put(type, service);
					System.out.println("service: " + type.getSimpleName());
				}
				service.startCommand(0, 1);
			}
			if (toasts < ShadowToast.shownToastCount()) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast().replace('\n', ' '));
			}
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			if (latest != null && latest != dialog && latest.isShowing()) {
				dialog = latest;
				System.out.println("dialog: " + shadowOf(latest).getTitle() + " / " + shadowOf(latest).getMessage() + "  (yes | no)");
			}
			if (!in.ready()) {
				Thread.sleep(100);
				continue;
			}
			String[] line = in.readLine().trim().split(" ", 3);
			try {
				if ("quit".equals(line[0])) {
					return;
				} else if ("show".equals(line[0])) {
					print(screen.getWindow().getDecorView());
				} else if ("type".equals(line[0])) {
					((EditText) find(line[1])).setText(line.length > 2 ? line[2] : "");
				} else if ("click".equals(line[0])) {
					find(line[1]).performClick();
				} else if ("menu".equals(line[0])) {
					RoboMenu menu = new RoboMenu(screen);
					screen.onCreateOptionsMenu(menu);
					screen.onOptionsItemSelected(menu.getItem(Integer.parseInt(line[1])));
				} else if ("yes".equals(line[0]) || "no".equals(line[0])) {
					dialog.getButton("yes".equals(line[0]) ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
				}
			} catch (RuntimeException e) {
				System.out.println("? " + e);
			}
		}
	}

	private boolean isOurs(Intent intent) {
		return intent.getComponent() != null && intent.getComponent().getClassName().startsWith("com.zendedor.");
	}

	private void show(Activity activity) {
		screen = activity;
		System.out.println("screen: " + activity.getClass().getSimpleName());
	}

	private View find(String id) {
		return screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
	}

	/** Prints each shown text with its view's id, so the user knows what to type into or click. */
	private void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view.getId() != View.NO_ID && (view instanceof TextView || view.isClickable())) {
			String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
			System.out.println("  " + screen.getResources().getResourceEntryName(view.getId()) + ": " + text.replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
