/*
 * Posts two kinds of notifications through one builder. A single ongoing notification under ID 1
 * is replaced by each showNotification call. Message notifications clear on click and take IDs
 * from a counter starting at 2, so each message stays its own entry. Each PendingIntent uses its
 * notification ID as request code, which keeps message intents apart instead of
 * FLAG_UPDATE_CURRENT overwriting one shared intent's extras.
 */
package com.zendedor.taxi.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zendedor.taxi.R;
import com.zendedor.taxi.TaxiHomePageActivity;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 通知栏工具
 */
public class NotificationUtil {
	private static final String CHANNEL_ID = "taxi";
	/** 常驻通知的编号 */
	private static final int ONGOING_ID = 1;
	/** 消息通知的编号，每条消息一个 */
	private static final AtomicInteger nextId = new AtomicInteger(ONGOING_ID + 1);

	/**
	 * 常驻通知，点击回到主页
	 */
	public static void showNotification(Context context, String text) {
		Intent intent = new Intent(context, TaxiHomePageActivity.class);
		// Marks the intent so the home page can tell it was opened from this notification.
		intent.putExtra("notification", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// FLAG_IMMUTABLE means the holder of the PendingIntent cannot change the intent built
		// here.
		PendingIntent pi = PendingIntent.getActivity(context, ONGOING_ID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = builder(context)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text)
				.setContentIntent(pi)
				.setOngoing(true)
				.build();
		manager(context).notify(ONGOING_ID, notification);
	}

	/**
	 * 消息通知，点击打开intent指定的界面
	 */
	public static void showNotiction(Context context, Intent intent, String title, String content) {
		int id = nextId.getAndIncrement();
		PendingIntent pi = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = builder(context)
				.setContentTitle(title)
				.setContentText(content)
				.setContentIntent(pi)
				.setAutoCancel(true)
				.build();
		manager(context).notify(id, notification);
	}

	private static NotificationManager manager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static Notification.Builder builder(Context context) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From API level O on, a channel must exist before posting; creating it again with the
			// same ID on every call does not make a second channel.
			manager(context).createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		return builder.setSmallIcon(R.drawable.ic_launcher).setWhen(System.currentTimeMillis());
	}
}
