/*
 * Login screen for drivers: it validates an 11-digit phone number and a password, hands them to
 * the application object to start the remote session, and handles the OnlineResponse that arrives
 * through onReceive. onStart fills in the phone from the SIM or the last saved value, restores the
 * save-password and auto-login flags, may log in at once, and then checks the network. A
 * successful response saves the credentials and server settings, opens the home page, starts a
 * background fetch of the daily counts, and starts HeartService.
 */
package com.zendedor.taxi;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zendedor.server.base.IToTerminalData;
import com.zendedor.server.base.error.ResponseError;
import com.zendedor.server.base.error.ResponseSuccess;
import com.zendedor.server.base.sresponse.OnlineResponse;
import com.zendedor.taxi.activity.NoDormantActivity;
import com.zendedor.taxi.client.ReceiveListener;
import com.zendedor.taxi.service.HeartService;
import com.zendedor.taxi.util.AppConfig;
import com.zendedor.taxi.util.ConfigUtil;
import com.zendedor.taxi.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends NoDormantActivity implements ReceiveListener {
	/** 输入框 **/
	private EditText phoneEt, pwdEt;
	/** 帮助文本框,免责协议文本框 **/
	private TextView helpText, protocolText;
	/** 保存密码复选框 **/
	private CheckBox savePwdCb;
	/** 自动登录复选框 **/
	private CheckBox autoLoginCb;
	/** 手机号格式 **/
	private static final String REG_PHONE = "^1[\\d]{10}$";
	/** 注册按钮 **/
	private Button register;
	/** 进度条 **/
	private WaitingView waitingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getApp().addStartedActivity(this);
		setContentView(R.layout.taxi_login);
		// Created before any login path runs, so both the button and the auto-login in onStart can
		// start it, and onReceive can stop it.
		waitingView = new WaitingView();
		pwdEt = (EditText) findViewById(R.id.et_login_password);
		phoneEt = (EditText) findViewById(R.id.et_login_username);
		savePwdCb = (CheckBox) findViewById(R.id.cb_login_save_password);
		helpText = (TextView) findViewById(R.id.tv_help);
		protocolText = (TextView) findViewById(R.id.tv_protocol);
		
		protocolText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,ProtocolActivity.class));
			}
			
		});
		
		helpText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(getString(R.string.help_url));
				intent.setData(content_url);
				startActivity(intent);
			}
		});
		// The two checkbox listeners keep auto-login dependent on save-password: clearing
		// save-password clears auto-login, and ticking auto-login ticks save-password. Each cross
		// setChecked call re-enters the other listener only with a value that does not reach back,
		// so they do not loop.
		savePwdCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				getApp().setSavePwd(isChecked);
				/* 如果不保存密码 则不自动登陆 */
				if (!isChecked) {
					autoLoginCb.setChecked(false);
					getApp().setAutoLogin(false);
				}
			}
		});
		autoLoginCb = (CheckBox) findViewById(R.id.cb_login_auto_login);
		autoLoginCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				getApp().setAutoLogin(isChecked);
				if (isChecked) {
					if (!savePwdCb.isChecked()) {
						savePwdCb.setChecked(true);
						getApp().setSavePwd(true);
					}
				}
			}
		});
		/* 登录 */
		Button loginBtn = (Button) findViewById(R.id.btn_login_login);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = phoneEt.getText().toString();
				String pwd = pwdEt.getText().toString();
				// The phone is checked before the password, so only one toast appears per tap, and
				// login runs only when both checks pass.
				if (isEmpty(username) || !username.matches(REG_PHONE)) {
					infoToast("请输入11位有效的手机号!");
				} else if (isEmpty(pwd)) {
					infoToast("请输入密码!");
				} else {
					login(username, pwd);
				}

			}

		});
		/* 忘记密码 */
		Button forgetBtn = (Button) findViewById(R.id.btn_login_forget);
		forgetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dials the service number held by ConfigUtil, which a successful login updates
				// whenever the server sends a non-blank value.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ConfigUtil.getKfTel(getApplicationContext())));
				startActivity(intent);

			}

		});
		/*注册*/
		register = (Button) findViewById(R.id.btn_login_register);
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivity(in);
			}
		});
	}
	@Override
	protected void onStart() {
		super.onStart();
		/* 从sim卡读取手机号码 */
		String localPhone = getLocalPhone();
		/* 从文件读取上次使用的手机号码 */
		String filePhone = getApp().getPhoneNo();
		// The SIM number takes priority over the last saved phone; if both are empty the field
		// keeps its current text.
		if (!isEmpty(localPhone)) {
			phoneEt.setText(localPhone);
		} else if (!isEmpty(filePhone)) {
			phoneEt.setText(filePhone);
		}
		/* 获取上次的保存密码和自动登录状态 */
		boolean savePwd = getApp().getSavePwd();
		// setChecked fires the listeners set in onCreate when the state changes, so restoring
		// these flags can also write them back through getApp().
		savePwdCb.setChecked(savePwd);
		boolean autoLogin = getApp().getAutoLogin();
		autoLoginCb.setChecked(autoLogin);
		/* 如果保存密码 则显示在密码框 */
		if (savePwd) {
			pwdEt.setText(getApp().getPhonePwd());
		}
		/* 如果保存密码并启动自动登录 直接登录 */
         String loginUserName=phoneEt.getText().toString();
         String loginPWD=pwdEt.getText().toString();
		if (autoLogin && !isEmpty(loginUserName) && !isEmpty(loginPWD)) {
				login(loginUserName, loginPWD);
			
		}
		/* 检测网络是否打开了 */
          loginBefore();
	}

	/**
	 * 登录前提验证
	 */
	private void loginBefore() {
		// With no network, the dialog button tries to open the system wireless settings and then
		// exits the app; the launch exception is swallowed, so exit runs either way.
		boolean isCon = getApp().isNetworkAvailable();
		if (!isCon) {
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.taxi_all_view_title).setMessage("当前无网络,请设置网络连接可用!")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										Intent intent = new Intent(
												Settings.ACTION_WIRELESS_SETTINGS);
										ComponentName comp = new ComponentName(
												"com.android.settings",
												"com.android.settings.WirelessSettings");
										intent.setComponent(comp);
										startActivity(intent);
									} catch (Exception e) {
									}
									getApp().exit();
								}
							}).show();
		}
	}

	/**
	 * 获取本机号码
	 * 
	 * @return
	 */
	private String getLocalPhone() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String number = tm.getLine1Number();
		/* 只取最后11位 */
		if (!isEmpty(number) && number.length() >= 11) {
			number = number.substring(number.length() - 11, number.length());
		}
		return number;
	}

	private void infoToast(String info) {
		Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
	}

	private boolean isEmpty(String value) {
		return (value == null || "".equals(value));
	}

	/**
	 * 登录
	 * 
	 * @param username
	 * @param pwd
	 */
	private void login(String username, String pwd) {
		// Shows the waiting view before asking the application to start the session; onReceive
		// stops it when a reply arrives.
		waitingView.start(this, getApp().doRemoteBefore(this));
		getApp().startService(username, pwd);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with addStartedActivity in onCreate so the app's activity list drops this screen.
		getApp().removeActivity(this);
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sends the task to the background and exits the app instead of finishing only
			// this screen; returning true consumes the key.
			moveTaskToBack(true);
			getApp().exit();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onReceive(IToTerminalData data) {
		// Stops the waiting view for any data received, even types other than OnlineResponse,
		// which are otherwise ignored.
		waitingView.stop();

		if (data instanceof OnlineResponse) {
			OnlineResponse res = (OnlineResponse) data;
			if (res.isSuccess()) {
				// Credentials are read from the fields when the reply arrives and are saved only
				// on success.
				String username = phoneEt.getText().toString();
				String pwd = pwdEt.getText().toString();
				getApp().setPhoneNo(username);
				getApp().setPhonePwd(pwd);
				
				AppConfig.getInstance().setWorking(res.isWorking());
				AppConfig.getInstance().setCarrying(res.isCarring());
				ConfigUtil.setCenterCode(getApplicationContext(), res.getCenterCode());
				ConfigUtil.setCustomerCode(getApplicationContext(), res.getCustomerCode());
				// The alarm and service numbers are replaced only when the server sends a
				// non-blank value, so the previous ones survive an empty field.
				if(res.getBjTel() != null && !"".equals(res.getBjTel().trim())){
					ConfigUtil.setBjTel(getApplicationContext(), res.getBjTel());
				}
				if(res.getKfTel() != null && !"".equals(res.getKfTel().trim())){
					ConfigUtil.setKfTel(getApplicationContext(), res.getKfTel());
				}
				getApp().locationClientWork();
				infoToast(ResponseSuccess.getMessage(res.getResultStatus()));
				goMainPage();
				// The login flag is set only after the home page has been started.
				AppConfig.getInstance().setLogin(true);
				getApp().getSpeaker().speak("欢迎登录一等一司机找活平台");
				
				//获取每天统计数据
				SharedPreferences sp = ConfigUtil.getAllCount(getApplicationContext());
		    	// The daily counts are reset to "0" first, so they hold a value until
		    	// CountDataTask replaces them; if its reply cannot be parsed, they stay at zero.
		    	sp.edit().putString("orderCount","0")
		    	.putString("recommend", "0")
		    	.putString("accessGood","0")
		    	.putString("accessBad","0")
		    	.putString("lineDay","0")
		    	.commit();
		    	new CountDataTask().execute();
		    	startService(new Intent(this, HeartService.class));
			} else {
				infoToast(ResponseError.getMessage(res.getResultStatus()));
			}
		}
	}
 
	/**
	 * Fetches the driver's daily statistics over HTTP off the UI thread. It maps the reply keys
	 * orderNum, refNum, goodNum, badNum and onlineDays to the stored keys orderCount, recommend,
	 * accessGood, accessBad and lineDay.
	 */
	private class CountDataTask extends AsyncTask<Object,Object,String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// A missing key or a malformed body throws JSONException, which is logged; commit
				// is then never reached, so all five counts keep their earlier values.
				JSONObject jo = new JSONObject(result);
				SharedPreferences sp = ConfigUtil.getAllCount(getApplicationContext());
				sp.edit().putString("orderCount",jo.getString("orderNum"))
				.putString("recommend", jo.getString("refNum"))
				.putString("accessGood",jo.getString("goodNum"))
				.putString("accessBad",jo.getString("badNum"))
				.putString("lineDay",jo.getString("onlineDays"))
				.commit();
				} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(Object... params) {
				// Posts an empty JSON object; the driver is identified only by the terminalCode
				// query parameter, which is the saved phone number.
				JSONObject jo = new JSONObject();	 
				return HttpUtil.getHttpPostResultForUrl(
						"http://"+AppConfig.getInstance().getHost()+"/taxi-call/AskServiceCtrl" +
						"/getDriverInfo.do?terminalCode="+getApp().getPhoneNo(),
						jo.toString());
			}
				}

	/**
	 * 跳转到主界面
	 */
	private void goMainPage() {
		Intent mainInt = new Intent();
		mainInt.setClass(this, TaxiHomePageActivity.class);
		LoginActivity.this.startActivity(mainInt);
	}
}
