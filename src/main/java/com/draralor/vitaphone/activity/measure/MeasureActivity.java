/*
 * Tab screen with two titled tabs and a title-bar button for adding a device. The button opens
 * ScanQRCodeTipActivity only when no device is bound; otherwise it shows a toast asking the user
 * to unbind first. createTabFragments supplies the tab pages and returns an empty list. The base
 * class is told to keep two pages off screen.
 */
package com.draralor.vitaphone.activity.measure;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.base.BaseTabFragmentActivity;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * measure
 */
public class MeasureActivity extends BaseTabFragmentActivity {
    static final String TAG = MeasureActivity.class.getSimpleName();

    private void buildTabs() {
        setRightButtonBackgroundResource(R.drawable.ic_add_device);
    }

	@SuppressLint("ResourceAsColor")
    private void initTitle() {
        setTitleText("我的测量");
    }

    @Override
    protected int getOffscreenPageLimit() {
        return 2;
    }

    @Override
    protected void onRightButtonClick() {
        boolean isBind = DeviceInfo.getInstance().isBind();
        if (!isBind) {
            Intent intent = new Intent(this, ScanQRCodeTipActivity.class);
            startActivity(intent);
        } else {
            DialogUtils.showToast(this, "已经绑定设备，请先去解绑设备");
        }
    }

    @Override
    protected String[] getTabTitles() {
        return new String[]{"马上测量", "设备管理"};
    }

    @Override
    protected List<Fragment> createTabFragments() {
        return new ArrayList<Fragment>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildTabs();
        initTitle();
    }

}
