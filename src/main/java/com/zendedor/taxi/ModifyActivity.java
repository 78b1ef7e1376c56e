/*
 * Password change screen. Tapping modify checks the three fields, remembers the new password,
 * queues a Modify request on the application's sender and starts the waiting view. The server's
 * ModifyResponse later reaches onReceive, which stops the waiting view and, on success, stores the
 * new password in the login preferences and closes the screen. The activity adds itself to the
 * application's started list in onCreate and removes itself in onDestroy, so exit can finish it.
 */
package com.zendedor.taxi;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zendedor.server.base.IToTerminalData;
import com.zendedor.server.base.error.ResponseError;
import com.zendedor.server.base.error.ResponseSuccess;
import com.zendedor.server.base.req.Modify;
import com.zendedor.server.base.sresponse.ModifyResponse;
import com.zendedor.taxi.activity.NoDormantActivity;
import com.zendedor.taxi.client.ReceiveListener;

/**
 * 修改密码
 */
public class ModifyActivity extends NoDormantActivity implements ReceiveListener {
	/** 原密码、新密码、确认新密码 **/
	private EditText oldPwdEt, newPwdEt, newPwdAgainEt;
	/** 进度条 **/
	private WaitingView waitingView;
	/** 已提交的新密码，修改成功后保存 **/
	private String newPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getApp().addStartedActivity(this);
		setContentView(R.layout.taxi_update_pwd);
		waitingView = new WaitingView();
		oldPwdEt = (EditText) findViewById(R.id.et_update_pwd_old_pwd_value);
		newPwdEt = (EditText) findViewById(R.id.et_update_pwd_new_pwd_value);
		newPwdAgainEt = (EditText) findViewById(R.id.et_update_pwd_new_pwd_again_value);
		Button modifyBtn = (Button) findViewById(R.id.btn_update_pwd_modify);
		modifyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldPwd = oldPwdEt.getText().toString();
				String pwd = newPwdEt.getText().toString();
				String pwdAgain = newPwdAgainEt.getText().toString();
				// Checks run in this order and stop at the first failure. An empty confirmation
				// with a filled new password is caught by the mismatch check, e.g. "abc" against
				// "".
				if ("".equals(oldPwd)) {
					info("请输入原密码!");
				} else if ("".equals(pwd)) {
					info("请输入新密码!");
				} else if (!pwd.equals(pwdAgain)) {
					info("两次输入的新密码不一致!");
				} else {
					// Kept in a field because the response handler needs the submitted password,
					// and the response is only read for its status.
					newPwd = pwd;
					getApp().sendRequest(new Modify(getApp().getPhoneNo(), oldPwd, pwd));
					waitingView.start(ModifyActivity.this, getApp().doRemoteBefore(ModifyActivity.this));
				}
			}
		});
		Button backBtn = (Button) findViewById(R.id.btn_taxi_return_a);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onReceive(IToTerminalData data) {
		// Any other data delivered to this listener is ignored and leaves the waiting view
		// running.
		if (data instanceof ModifyResponse) {
			waitingView.stop();
			ModifyResponse res = (ModifyResponse) data;
			if (res.isSuccess()) {
				getApp().setPhonePwd(newPwd);
				info(ResponseSuccess.getMessage(res.getResultStatus()));
				finish();
			} else {
				info(ResponseError.getMessage(res.getResultStatus()));
			}
		}
	}

	private void info(String info) {
		Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		getApp().removeActivity(this);
		super.onDestroy();
	}
}
