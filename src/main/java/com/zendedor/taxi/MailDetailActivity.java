/*
 * Shows one stored message, looked up by the mail_msgId intent extra, and then marks it read in
 * the database. onStart runs refreshView before changeMailRead, and the update is posted to the UI
 * thread's handler. The update therefore runs after onStart returns, so the status shown is the
 * one stored before this visit.
 */
package com.zendedor.taxi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendedor.taxi.activity.NoDormantActivity;
import com.zendedor.taxi.db.DBTaxi;
import com.zendedor.taxi.util.ContestBean;

/**
 * 邮件详情界面
 * 
 */
public class MailDetailActivity extends NoDormantActivity {
	/** 时间文本框 **/
	private TextView timeTv;
	/** 状态文本框 **/
	private TextView statusTv;
	/** 标题文本框 **/
	private TextView titleTv;
	/** 内容文本框 **/
	private TextView contentTv;
	/** 获取意图类 **/
	private Intent in;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getApp().addStartedActivity(this);
		setContentView(R.layout.taxi_mail_detail);
		// The intent and the handler are created only when null, so they persist for the life of
		// the activity.
		if (in == null) {
			in = getIntent();
		}
		if (handler == null) {
			handler = new Handler();
		}
		statusTv = (TextView) findViewById(R.id.tv_mail_detail_status);
		timeTv = (TextView) findViewById(R.id.tv_mail_detail_time);// 时间
		titleTv = (TextView) findViewById(R.id.tv_mail_detail_title);// 标题

		contentTv = (TextView) findViewById(R.id.tv_mail_detail_content);// 内容

		Button backBtn = (Button) findViewById(R.id.btn_taxi_return_a);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 刷新界面
	 */
	private void refreshView() {
		// Lets long content scroll inside its text view.
		contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
		ContestBean msg = getApp().getDbtaxi().getCommonMessage(
				in.getStringExtra("mail_msgId"));
		// An unknown id leaves the views with their layout text.
		if (msg != null) {
			statusTv.setText(getString(R.string.tolive_status) + msg.getStatus());
			timeTv.setText(getString(R.string.tolive_time)
					+ DBTaxi.changeTime(msg.getTime()));
			titleTv.setText(getString(R.string.tolive_title) + msg.getTitle());
			contentTv.setText(getString(R.string.tolive_content)
					+ msg.getContent());
		}
		

	}

	/**
	 * 更改为已读状态
	 */
	private void changeMailRead() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				getApp().getDbtaxi().updateStatus(in.getStringExtra("mail_msgId"), "已读");
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshView();
		changeMailRead();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		getApp().removeActivity(this);
		super.onDestroy();
	}
}
