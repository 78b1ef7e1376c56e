/*
 * Shows the service status, the fund account status and the balance passed in through the caller's
 * intent extras, with a back button that finishes the screen.
 */
package com.zendedor.taxi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendedor.taxi.activity.NoDormantActivity;

/**
 * 查看余额
 * 
 */
public class LookUpBalanceActivity extends NoDormantActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getApp().addStartedActivity(this);
		setContentView(R.layout.taxi_balance);
		Intent in = getIntent();
		// A missing balance extra shows as 0.0 and missing string extras are concatenated as the
		// text "null". The balance uses Double's default text, so 12.5 prints as 12.5 with no
		// fixed decimals.
		double balance = in.getDoubleExtra("balanceMoney", 0.00);
		String serviceType = in.getStringExtra("serviceType");
		String fundAccountStatus = in.getStringExtra("fundAccountStatus");
		/* 服务状态 */
		TextView serverTv=(TextView)findViewById(R.id.tv_balance_server_status);
		serverTv.setText(getString(R.string.taxi_balance_server_status)+serviceType);
		/* 资金账户状态 */
		TextView moneyTv=(TextView)findViewById(R.id.tv_balance_money_status);
		moneyTv.setText(getString(R.string.taxi_balance_money_status)+fundAccountStatus);
		/* 账户余额 */
		TextView balanceTv=(TextView)findViewById(R.id.tv_balance_show_balance);
		balanceTv.setText(getString(R.string.taxi_balance_show_balance)+""+balance);
		
		Button backBtn=(Button) findViewById(R.id.btn_taxi_return_a);
		backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
				
			}});
	}
	

	@Override
	protected void onDestroy() {
		getApp().removeActivity(this);
		super.onDestroy();
	}

}
