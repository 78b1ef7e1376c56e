/*
 * Entry screen that sends the user to either the home page or the login page, depending on the
 * stored login state. It also starts two background services and closes itself once it leaves the
 * foreground.
 */
package com.zendedor.taxi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zendedor.taxi.service.FloatWindowService;
import com.zendedor.taxi.service.ReceiveService;
import com.zendedor.taxi.util.AppConfig;

public class TaxiMainPageActivity extends Activity {
    /** 已经重定向过：onCreate之后的onResume不再打开第二个界面 */
    private boolean redirected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getApp().addStartedActivity(this);
        // Redirect runs here and again from onResume. The flag set inside redirect makes the
        // second call return early, so each instance opens only one target screen.
        this.redirect();
        startService(new Intent(this, ReceiveService.class));
        startService(new Intent(this, FloatWindowService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.redirect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause removes this routing screen, so leaving the opened screen does not
        // come back here.
        finish();
        System.gc();
    }

    @Override
    protected void onDestroy() {
        this.getApp().removeActivity(this);
        super.onDestroy();
    }

    private TaxiApplication getApp() {
        return (TaxiApplication) this.getApplication();
    }

    private void redirect() {
        if (redirected) {
            return;
        }
        redirected = true;
        if (AppConfig.getInstance().isLogin()) {
            redirectHome();
        } else {
            redirectLogin();
        }
    }

    /** 重定向到登入界面 */
    private void redirectLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        this.startActivity(intent);
    }

    /** 重定向到主页 */
    private void redirectHome() {
        Intent intent = new Intent(this, TaxiHomePageActivity.class);
        this.startActivity(intent);
    }
}
