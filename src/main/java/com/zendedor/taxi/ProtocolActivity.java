/*
 * Disclaimer screen: loads the page whose address is the protocol_url string resource into a
 * WebView and closes on the back button. It registers in the application's started list so exit
 * can finish it, and removes itself in onDestroy.
 */
package com.zendedor.taxi;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.zendedor.taxi.activity.NoDormantActivity;

/**
 * 免责协议
 */
public class ProtocolActivity extends NoDormantActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getApp().addStartedActivity(this);
		setContentView(R.layout.taxi_protocol);
		WebView protocolWv = (WebView) findViewById(R.id.wv_protocol);
		protocolWv.loadUrl(getString(R.string.protocol_url));
		Button backBtn = (Button) findViewById(R.id.btn_taxi_return_a);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		getApp().removeActivity(this);
		super.onDestroy();
	}
}
