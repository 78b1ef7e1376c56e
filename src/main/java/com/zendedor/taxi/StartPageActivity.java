/*
 * Shows the login form and links its two checkboxes to the application's save-password and
 * auto-login settings. Each checkbox change is written to the application at once. On each start,
 * the phone field is filled from the application's stored number, or from the device's own line
 * number if none is stored, and both checkbox states are restored. The screen registers with the
 * application when created and removes itself when destroyed.
 */
package com.zendedor.taxi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;

public class StartPageActivity extends Activity {

	// UI element associated
	private EditText phoneEt;
	private CheckBox savePwdCb;
	private CheckBox autoLoginCb;
	
	/**
	 * Casts the shared application object that holds the stored phone and login flags.
	 */
	private TaxiApplication getApp() {
		return (TaxiApplication)getApplication();	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getApp().addStartedActivity(this);
		setContentView(R.layout.taxi_login);
		phoneEt = (EditText)findViewById(R.id.et_login_username);
		savePwdCb = (CheckBox)findViewById(R.id.cb_login_save_password);
		savePwdCb.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				getApp().setSavePwd(isChecked);
			}
			
		});
		autoLoginCb = (CheckBox)findViewById(R.id.cb_login_auto_login);
		autoLoginCb.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				getApp().setAutoLogin(isChecked);
			}
		});
		Button loginBtn = (Button)findViewById(R.id.btn_login_login);
		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		Button forgetBtn = (Button)findViewById(R.id.btn_login_forget);
		forgetBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Load the local saved phone no so as to update the EditText
		String filePhone = getApp().getPhoneNo();
		String localPhone = getLocalPhone();
		if(isEmpty(filePhone)) {
			if(!isEmpty(localPhone)) {// Getting from local
				phoneEt.setText(localPhone);
			}
		} else {// Getting from file
			phoneEt.setText(filePhone);
		}
		
		boolean savePwd = getApp().getSavePwd();
		// setChecked fires the change listener when the state differs, so the restored value is
		// written back to the application unchanged.
		savePwdCb.setChecked(savePwd);
		
		boolean autoLogin = getApp().getAutoLogin();
		autoLoginCb.setChecked(autoLogin);
	}

	// 读取本机的电话号码
	private String getLocalPhone() {
		TelephonyManager tm = 
			(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number can return null or an empty string, and isEmpty treats both as no number.
		String phoneNumber = tm.getLine1Number();
		return phoneNumber;
	}
	
	private boolean isEmpty(String value) {
		return ((value == null) || ("".equals(value)));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Removed from the application's activity list before the framework destroys it, undoing
		// the add in onCreate.
		getApp().removeActivity(this);
		super.onDestroy();
	}
}
