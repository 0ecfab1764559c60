/*
 * Builds a report screen with seven tabs, pairing each title in getTabTitles with the fragment at
 * the same index in createTabFragments, and keeps an offscreen page limit of 2. onCreate first
 * builds a display name from an optional FriendsInfoBean "data" extra. It then sets the title to
 * that name's report, or to my_report when the name is empty, and may swap the left button icon.
 */
package com.draralor.vitaphone.activity.report;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.report.fragment.CompreReportFragment;
import com.draralor.vitaphone.activity.report.fragment.DynamicReportFragment;
import com.draralor.vitaphone.activity.report.fragment.EcgReportFragment;
import com.draralor.vitaphone.activity.report.fragment.HrReportFragment;
import com.draralor.vitaphone.activity.report.fragment.HrvReportFragment;
import com.draralor.vitaphone.activity.report.fragment.NibpReportFragment;
import com.draralor.vitaphone.activity.report.fragment.Spo2ReportFragment;
import com.draralor.vitaphone.base.BaseTabFragmentActivity;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.bravitec.app.support.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心报告类
 * 包括所有类型体征数据
 */
public class MyReportActivity extends BaseTabFragmentActivity {

    /**
     * Used as the log tag for the built name.
     */
    static final String TAG = MyReportActivity.class.getSimpleName();

    private String userName = "";

    @Override
    protected int getOffscreenPageLimit() {
        // Two pages on each side of the current tab stay in memory.
        return 2;
    }

    /**
     * Tab 标题
     */
    @Override
    protected String[] getTabTitles() {
        // Titles pair with fragments by index, so this order must match the list in
        // createTabFragments.
        return new String[]{
                getString(R.string.comprehensive_report),
                getString(R.string.single_nibp),
                getString(R.string.hr),
                getString(R.string.ecg),
                getString(R.string.public_spo2),
                "HRV",
                getString(R.string.dynamic_nibp)
        };
    }

    /**
     * Tab 对应的 Fragment 列表
     */
    @Override
    protected List<Fragment> createTabFragments() {

        // Seven fragments, whose order must match the seven titles in getTabTitles.
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new CompreReportFragment());
        fragments.add(new NibpReportFragment());
        fragments.add(new HrReportFragment());
        fragments.add(new EcgReportFragment());
        fragments.add(new Spo2ReportFragment());
        fragments.add(new HrvReportFragment());
        fragments.add(new DynamicReportFragment());

        return fragments;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildTabs();
        createPopup();
    }

    /**
     * Despite its name, this only builds userName, with surname first and then first name. A part
     * that is empty or the literal text "null" is skipped. For example, surname "null" and first
     * name "A" give "A".
     */
    private void buildTabs() {
        // 获取到数据
        FriendsInfoBean data = (FriendsInfoBean) getIntent().getSerializableExtra("data");
        // Without the extra, userName stays "" and the title becomes my_report.
        if (data == null) {
            return;
        }

        if (!TextUtils.isEmpty(data.getSurname()) && !"null".equals(data.getSurname())) {
            userName = data.getSurname();
        } else {
            userName = "";
        }

        if (!TextUtils.isEmpty(data.getFirstname()) && !"null".equals(data.getFirstname())) {
            userName += data.getFirstname();
        }

        Logger.info(TAG, userName);
    }

    /**
     * Must run after buildTabs, because the title depends on the userName built there.
     */
    private void createPopup() {
        bindLeftButton();

        if (!userName.equals("")) {
            setTitleText(userName + getString(R.string.who_is_report));
        } else {
            setTitleText(getString(R.string.my_report));
        }
        boolean isLeftMyHome = getIntent().getBooleanExtra("isLeftMyHome", false);
        if (isLeftMyHome) {
            setLeftButtonBackgroundResource(R.drawable.ic_main_meun);
        }
    }
}
