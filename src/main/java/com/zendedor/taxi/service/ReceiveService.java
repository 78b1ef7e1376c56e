/*
 * Registers a listener with the Order singleton on create and removes it on destroy, and reposts
 * each incoming IToTerminalData onto the main handler. There, comment replies are saved to the
 * database and shown as a notification and toast. Dispatch messages are saved, any attachment is
 * written to external storage as an .amr file, the screen is woken, a notification is shown, the
 * text may be spoken, and ToLiveDetailActivity is started. Heartbeat responses stamp the "time"
 * that HeartService's online counter checks, and every message of any type is then forwarded to
 * started activities implementing ReceiveListener.
 */
package com.zendedor.taxi.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.widget.Toast;

import com.zendedor.server.base.IToTerminalData;
import com.zendedor.server.base.msg.CommentMessage;
import com.zendedor.server.base.msg.ContestMessage;
import com.zendedor.server.base.sresponse.HeartJumpResponse;
import com.zendedor.taxi.MailDetailActivity;
import com.zendedor.taxi.TaxiApplication;
import com.zendedor.taxi.ToLiveDetailActivity;
import com.zendedor.taxi.client.Order;
import com.zendedor.taxi.client.ReceiveListener;
import com.zendedor.taxi.util.ConfigUtil;
import com.zendedor.taxi.util.MessageUtil;
import com.zendedor.taxi.util.NotificationUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReceiveService extends Service {
	private ReceiveListener receiveListener = null;
	private Order processorOrder;

	/**
	 * Bound to the looper of the thread that initializes this class; services are created on the
	 * main thread, so posted runnables run there, where toasts and activity starts are made.
	 */
	private static Handler mainHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

	public TaxiApplication getApp() {
		return (TaxiApplication) getApplicationContext();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		receiveListener = new MyReceiveListener();
		processorOrder = Order.getInstance();
		processorOrder.registReceiceListener(receiveListener);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Unregistering keeps Order from calling back into a destroyed service.
		processorOrder.removeReceiceListener(receiveListener);
		super.onDestroy();
	}


	/**
	 * 点亮屏幕
	 * 
	 * @param context
	 */
	public static void wakeUpAndUnlock(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire; releasing at once lets it time out
		// normally.
		WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
		wl.acquire();
		wl.release();
	}

	private class MyReceiveListener implements ReceiveListener {
		@Override
		public void onReceive(final IToTerminalData res) {
			Log.d(TaxiApplication.class.getName(), "TaxiService.receiveListener:" + res.getToTerminalCode());
			// res is final so the posted runnable can read it; all handling below happens on the
			// handler's thread.
			mainHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (res instanceof CommentMessage) { // 申告回复
						CommentMessage commentMessage = (CommentMessage) res;
						String title = commentMessage.getTitle();
						String content = commentMessage.getContent();
						// Stored under the message's own terminal code and msgID, which the detail
						// activity receives as the "mail_msgId" extra.
						getApp().getDbtaxi().addMessage(commentMessage.getToTerminalCode(), title, content, commentMessage.getTime(), commentMessage.getMsgID());

						Intent intent = new Intent();
						intent.putExtra("mail_msgId", commentMessage.getMsgID());
						intent.setClass(ReceiveService.this, MailDetailActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						NotificationUtil.showNotiction(getApplicationContext(), intent, title, content);
						Toast.makeText(ReceiveService.this, "您有一条新消息:" + title, Toast.LENGTH_LONG).show();
					} else if (res instanceof ContestMessage) {// 调度消息
						// res passed instanceof and is therefore non-null, and processMessage
						// returns true for any non-null message, so this branch is always taken.
						if (processMessage((ContestMessage) res)) {
							ContestMessage message = (ContestMessage) res;
							if (message.getAttachment() != null) {
								// Without mounted external storage the attachment is dropped, but
								// the notification and activity still follow.
								if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
									String path = Environment.getExternalStorageDirectory() + "/Taxi/";
									File file = new File(path);
									if (!file.exists()) {
										// mkdir creates only the last directory, under the
										// external storage root.
										file.mkdir();
									}
									// Named by message ID, so a repeated ID overwrites the earlier
									// file.
									File voiceFile = new File(file, message.getMsgID() + ".amr");
									FileOutputStream fos;
									try {
										fos = new FileOutputStream(voiceFile);
										BufferedOutputStream bos = new BufferedOutputStream(fos);
										bos.write(message.getAttachment());
										// Closing the buffered stream also closes fos; an
										// IOException is only logged and processing continues.
										bos.close();
										fos.close();
									} catch (IOException e) {
										Log.e(TaxiApplication.class.getSimpleName(), e.toString());
										e.printStackTrace();
									}
								}
							}
							wakeUpAndUnlock(ReceiveService.this);// 唤醒屏幕
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), ToLiveDetailActivity.class);
							intent.putExtra(ToLiveDetailActivity.TOLIVE_MSG_ID, message.getMsgID());
							intent.putExtra(ToLiveDetailActivity.ORDER_ID, message.getPassengerOrderId());
							intent.putExtra(ToLiveDetailActivity.NEW_MESSAGE, true);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							NotificationUtil.showNotiction(getApplicationContext(), intent, message.getTitle(), message.getContent());
							// Speaks only when a start latitude is present and nonzero; null or 0
							// gives a silent alert.
							if (message.getStartLatitude() != null && 0 != message.getStartLatitude()) {
								getApp().getSpeaker().speak(MessageUtil.getSpeakerContent(message.getTitle(), message.getContent()));
							}
							startActivity(intent);
						}
					} else if (res instanceof HeartJumpResponse) {
						// Receipt time in milliseconds; HeartService counts online minutes only
						// while this is under two minutes old.
						ConfigUtil.getSpCount(ReceiveService.this).edit().putLong("time", new Date().getTime()).commit();
					}
					// Runs for every message type, including ones not handled above.
					dispatchResponse(res);
				}
			});
		}
	}

	public void dispatchResponse(IToTerminalData res) {
		// Forwards to each started activity that implements ReceiveListener and is not finishing,
		// on the caller's thread.
		for (Activity activity : getApp().getStartedActivities()) {
			if (activity instanceof ReceiveListener && activity != null && !activity.isFinishing()) {
				((ReceiveListener) activity).onReceive(res);
			}
		}
	}

	private boolean processMessage(ContestMessage message) {
		boolean successFlag = false;
		if (message != null) {
			// Saved under the app's own phone number, unlike comment replies; coordinates are
			// stored as strings, empty when null.
			getApp().getDbtaxi().addContestMessage(getApp().getPhoneNo(), message.getTitle(), message.getContent(), message.getTime(), message.getMsgID(), message.getPassengerOrderId(),
					message.getStartLatitude() != null ? message.getStartLatitude().toString() : "", message.getStartLongitude() != null ? message.getStartLongitude().toString() : "");
			successFlag = true;
		}
		return successFlag;
	}

}
