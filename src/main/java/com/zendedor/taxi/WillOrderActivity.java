/*
 * Lets the user pick one or more order preference types with checkboxes and, after confirmation,
 * publishes them to the server as a PublishOrder request. The click handler builds the match
 * array, sends the request and starts the waiting dialog. onReceive later gets the
 * PublishOrderResponse, stops the dialog, shows the result message and closes the screen on the
 * main thread.
 */
package com.zendedor.taxi;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.zendedor.server.base.IToTerminalData;
import com.zendedor.server.base.error.ResponseError;
import com.zendedor.server.base.error.ResponseSuccess;
import com.zendedor.server.base.req.PublishOrder;
import com.zendedor.server.base.sresponse.PublishOrderResponse;
import com.zendedor.taxi.activity.NoDormantActivity;
import com.zendedor.taxi.client.ReceiveListener;
import com.zendedor.taxi.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 意愿发布信息功能
 */
public class WillOrderActivity extends NoDormantActivity implements ReceiveListener {
	/** Button对象 */
	private Button willBtn;
    /** 异步任务执行类 */
    private Handler handler;
    /** 源生进度条 */
    private WaitingView waitingView;
    /** 存储复选框选中的状态 */
    private CheckBox commonCb, otherCityCb, specialCb, returnCb, engrossCb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		waitingView = new WaitingView();
		this.getApp().addStartedActivity(this);
		this.setContentView(R.layout.taxi_willing);
		// Created on the main thread in onCreate, so runnables posted to it run on the main
		// thread, whatever thread onReceive is called on.
		handler = new Handler();
		willBtn = (Button) this.findViewById(R.id.btn_will_publish);
		commonCb = (CheckBox) this.findViewById(R.id.cb_will_common);
		otherCityCb = (CheckBox) this.findViewById(R.id.cb_will_other_city);
		specialCb = (CheckBox)this.findViewById(R.id.cb_will_special);
		returnCb = (CheckBox)this.findViewById(R.id.cb_will_return);
		engrossCb = (CheckBox)this.findViewById(R.id.cb_will_engross);
		
		willBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Codes are added in a fixed order: common, special line, other city, engross,
				// return. For example, checking only special and return gives [MATCH_SPECIAL_LINE,
				// MATCH_RETURN_CITY].
				final List<Integer> match = new ArrayList<Integer>();
				if(checked(commonCb)){
					match.add(PublishOrder.Match.MATCH_COMMON);
				}
				if(checked(specialCb)){
					match.add(PublishOrder.Match.MATCH_SPECIAL_LINE);
				}
				if(checked(otherCityCb)){
					match.add(PublishOrder.Match.MATCH_OTHER_CITY_LONG);
				}
				if(checked(engrossCb)){
					match.add(PublishOrder.Match.MATCH_ENGROSS);
				}
				if(checked(returnCb)){
					match.add(PublishOrder.Match.MATCH_RETURN_CITY);
				}
                // Copied into a primitive array because setMatch takes int[]. It is final so the
                // dialog callback can use it.
                final int[] array = new int[match.size()];
                for (int i = 0; i < match.size(); i++) {
                    array[i] = match.get(i);
                }

				// With nothing checked, only a toast is shown and no request is sent.
				if(match.isEmpty()){
					Toast toast=Toast.makeText(WillOrderActivity.this, "请选择意愿类型！", Toast.LENGTH_SHORT);
					toast.show();
				}else{
					// 对话框确认
					DialogUtil.confirm(WillOrderActivity.this, "您确认要提交吗?", new DialogUtil.Confirm() {
						@Override
						public void confirm(boolean yes) {
							if(yes){
								PublishOrder cmd = new PublishOrder();
								cmd.setFromTerminalCode(getApp().getPhoneNo());
								cmd.setMatch(array);
								getApp().sendRequest(cmd);
								// The dialog is shown and the timeout armed only when
								// doRemoteBefore returns true; otherwise start just prepares the
								// dialog.
								waitingView.start(WillOrderActivity.this,getApp().doRemoteBefore(WillOrderActivity.this));
							}else{
								// Declining the confirmation clears every checkbox, so the user
								// starts a new selection.
								setInit(commonCb);
								setInit(specialCb);
								setInit(otherCityCb);
								setInit(engrossCb);
								setInit(returnCb);
							}
						}
					});
				}
			}
		});
	}
	
	@Override
	public void onReceive(final IToTerminalData res) {
		// Other response types are ignored here.
		if(res instanceof PublishOrderResponse){
			// 关闭进度条
			waitingView.stop();
			// 提示信息
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PublishOrderResponse orderRes = (PublishOrderResponse) res;
                    if (orderRes.isSuccess()) {
                        info(ResponseSuccess.getMessage(orderRes.getResultStatus()));
                    } else {
                        info(ResponseError.getMessage(orderRes.getResultStatus()));
                    }
                    // The screen closes after either outcome.
                    finish();
                }
            });
		}
	}
	
	/** 弹出提示信息 */
	private void info(String info){
		Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		this.getApp().removeActivity(this);
		super.onDestroy();
	}
	
	// 判断checkbox系列是否被选中
	private boolean checked(CheckBox cb){
		return cb.isChecked();
	}
	
	// 将checkbox重置为未被选中状态
	private void setInit(CheckBox cb){
		cb.setChecked(false);
	}
}
