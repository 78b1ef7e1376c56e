package com.zendedor.taxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, for trying the app by hand (not a test: surefire does not pick it up). Starts the
 * manifest's launcher activity with the app's Application, then each screen and service the app
 * starts in turn, printing each screen reached, each toast, each dialog and what is spoken. Lines on
 * standard input act for the user: show | type ID TEXT | click ID | menu N | yes | no | launch | quit.
 * Like the host, it creates only the screen that ends on top of those started together, hands a
 * singleTop screen's own intent to it, pauses and stops the screen beneath, returns to it when
 * the top one finishes, and destroys a stopped service. The first use of each class is slow
 * (Robolectric instruments it then), so give a login some seconds before quit.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
	private Activity screen;
	private int toasts;
	private AlertDialog dialog;
	private TextToSpeech tts;
	private int spoken;

	@Test
	public void run() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		screens.push(Robolectric.buildActivity(TaxiMainPageActivity.class).setup());
		show();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next, top = null;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				if (isOurs(next)) {
					top = next;
				} else {
					System.out.println("intent: " + next.getAction() + " " + next.getData());
				}
			}
			if (top != null) {
				open(top);
			}
			closeFinished();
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
			while ((next = shadowOf(app).getNextStoppedService()) != null) {
				ServiceController<? extends Service> service = services.remove(Class.forName(next.getComponent().getClassName()));
				if (service != null) {
					service.destroy();
					System.out.println("service stopped: " + service.get().getClass().getSimpleName());
				}
			}
			for (; toasts < ShadowToast.shownToastCount(); toasts++) {
				String text = ReflectionHelpers.getField(shadowOf(shadowOf(app).getShownToasts().get(toasts)), "text");
				System.out.println("toast: " + text.replace('\n', ' '));
			}
			if (ShadowTextToSpeech.getLastTextToSpeechInstance() != tts) {
				// The engine reports ready, as a device's would.
				tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
				spoken = 0;
				shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
			}
			for (; tts != null && spoken < shadowOf(tts).getSpokenTextList().size(); spoken++) {
				System.out.println("speech: " + shadowOf(tts).getSpokenTextList().get(spoken));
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
				} else if ("launch".equals(line[0])) {
					open(new Intent(app, TaxiMainPageActivity.class));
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

	private void show() {
		screen = screens.peek().get();
		System.out.println("screen: " + screen.getClass().getSimpleName());
	}

	private void open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> below = screens.peek();
		if (below != null && below.get().getClass() == type
				&& screen.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
			below.newIntent(intent);
			System.out.println("screen: " + type.getSimpleName() + " (new intent)");
			return;
		}
		if (below != null) {
			below.pause();
		}
		screens.push(Robolectric.buildActivity(type, intent).setup());
		show();
		if (below != null) {
			below.stop();
		}
	}

	/** Destroys finished screens; when the top one finished, the one beneath comes back. */
	private void closeFinished() {
		ActivityController<? extends Activity> top = screens.peek();
		boolean topGone = top != null && top.get().isFinishing();
		if (topGone) {
			top.pause();
		}
		for (Iterator<ActivityController<? extends Activity>> it = screens.iterator(); it.hasNext();) {
			ActivityController<? extends Activity> controller = it.next();
			if (controller.get().isFinishing()) {
				if (controller != top) {
					controller.destroy();
				}
				it.remove();
			}
		}
		if (topGone) {
			if (screens.isEmpty()) {
				System.out.println("screen: none (the app has closed)");
			} else {
				screens.peek().restart().resume();
				show();
			}
			top.stop().destroy();
		}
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
