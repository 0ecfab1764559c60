/*
 * Shows the app version and asks for permissions with code 209; once they are granted, it opens
 * the login screen after a two-second delay. Each return from a started activity asks for them
 * again. onResult opens the main screen for a login result of 0 and the login screen otherwise.
 */
package com.draralor.vitaphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.user.LoginActivity;
import com.draralor.vitaphone.base.BaseControlActivity;
import com.draralor.vitaphone.measure.LoginController;
import com.draralor.vitaphone.permission.PermissionUtil;
import com.bravitec.app.util.AppVersionUtil;

public class SplashActivity extends BaseControlActivity implements LoginController.LoginListener, PermissionUtil.PermissionCallback {

    private static final String TAG = SplashActivity.class.getSimpleName();
    private TextView versionView;
    private boolean isLaunching = false;
    private Handler handler = new Handler();

    /**
     * 延时打开登录界面，界面已在关闭时不再跳转。
     */
    class RunMain2Login implements Runnable {
        @Override
        public void run() {
            if (!SplashActivity.this.isFinishing()) {
                openLoginActivity();
                finish();
            }
        }
    }

    /**
     * Posts with a 2000 ms delay on the handler made with the activity; RunMain2Login skips the
     * jump if the activity is finishing by then.
     */
    private void scheduleLoginJump() {
        RunMain2Login runMain2Login = new RunMain2Login();
        handler.postDelayed(runMain2Login, 2000L);
    }

    private void openLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Result 0 opens MainActivity and any other value opens LoginActivity; this activity is not
     * finished here.
     */
    @Override
    public void onResult(int i, Object o, int loginSource) {
        if (i == 0) {
            openMainActivity();
        } else {
            openLoginActivity();
        }
    }

    @Override
    public void onGranted(int requestCode) {
        switch (requestCode) {
            case 209:
                scheduleLoginJump();
                break;
        }
    }

    @Override
    public void onDenied(int requestCode) {

    }

    /**
     * Asks again with code 209 whenever any started activity returns, before passing the result to
     * the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PermissionUtil.requestPermissionWithSettings(SplashActivity.this, 209, this);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        versionView = (TextView) findViewById(R.id.tv_version_name);
        String version = AppVersionUtil.getVersionName(this);
        versionView.setText(version);
        // Login is scheduled only from onGranted with this same code.
        PermissionUtil.requestPermissionWithSettings(SplashActivity.this, 209, this);
    }
}
