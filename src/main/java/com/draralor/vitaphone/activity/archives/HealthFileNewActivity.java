/*
 * Hosts a five-tab health file editor whose fragments sit in a fixed order: general situation,
 * related disease history, family history, supplementary examination and laboratory sheet.
 * Fragments report unsaved edits through four setters. The title bar's right button triggers one
 * save, picked by which flags are set. The left button and the back key show a confirm dialog
 * while any flag is set. Creating the screen also refreshes the local medicine list from the
 * server, at most once per 24 hours. The helper methods reach fragments by list index, so they
 * depend on the order set in createTabFragments.
 */
package com.draralor.vitaphone.activity.archives;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.archives.fragment.FuZhuJianChaFragment;
import com.draralor.vitaphone.activity.archives.fragment.HuaYanDanFragment;
import com.draralor.vitaphone.activity.archives.fragment.JiaZuShiFragment;
import com.draralor.vitaphone.activity.archives.fragment.XiangGuanJiBingShiFragment;
import com.draralor.vitaphone.activity.archives.fragment.YiBanQingKuangFragment;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.base.BaseTabFragmentActivity;
import com.draralor.vitaphone.bean.FuzhuTable;
import com.draralor.vitaphone.bean.TotalMedicineTable;
import com.draralor.vitaphone.dialog.TwoButtonAlertDialog;
import com.draralor.vitaphone.util.BeanListParser;
import com.draralor.vitaphone.util.SettingUtils;
import com.bravitec.app.support.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 健康档案页面，分模块显示
 */
public class HealthFileNewActivity extends BaseTabFragmentActivity implements View.OnClickListener {
    private static final String TAG = HealthFileNewActivity.class.getSimpleName();

    /**
     * One unsaved-change flag per editable tab; the laboratory sheet tab has none. While any of
     * them is true, leaving goes through confirmDialog.
     */
    private boolean generalChanged, fzjcChanged, xgjbsChanged, jzsChanged;

    /**
     * Filled once in createTabFragments. Indices 0 to 3 are cast to specific fragment types
     * elsewhere, so reordering the adds breaks those casts.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Returned by getDefaultTabIndex; with the list order used here, index 2 is the family history
     * tab.
     */
    private int defaultTabIndex = 2;
    private ImageButton leftButton2;
    private Button rightButton2;
    /**
     * Its two buttons report to onClick, where btn1 finishes the screen and btn2 dismisses the
     * dialog.
     */
    private TwoButtonAlertDialog confirmDialog;

    private FuzhuTable fuzhuTable;


    /**
     * 数据初始化
     */
    private void initData() {
        generalChanged = false;
        fzjcChanged = false;
        xgjbsChanged = false;
        jzsChanged = false;
        // Created empty and handed out through getFuzhuTable; this class does not fill it itself.
        fuzhuTable = new FuzhuTable();
        initDialog();
        // The medicine sync starts once per creation, independent of the tabs.
        checkAndSyncMedicine();
    }

    /**
     * 初始化
     */
    private void initDialog() {
        confirmDialog = new TwoButtonAlertDialog(this, true);
        confirmDialog.setMessage(getString(R.string.health_file_is_not_save));
        confirmDialog.setFirstClickListener(this);
        confirmDialog.setSecondClickListener(this);
    }

    /**
     * 标题栏初始化
     */
    private void initTitleBar() {
        View rootview = getLayoutInflater().inflate(R.layout.title_dangan, null);
        setTitleView(rootview);
        leftButton2 = (ImageButton) rootview.findViewById(R.id.btn_healthfile_left);
        rightButton2 = (Button) rootview.findViewById(R.id.btn_healthfile_right);
        rightButton2.setOnClickListener(this);
        leftButton2.setOnClickListener(this);
        // The save button starts hidden and appears only when showRightButton is called.
        hideRightButton();
    }

    public void setGeneralChanged(boolean generalChanged) {
        this.generalChanged = generalChanged;
    }

    public void setFzjcChanged(boolean fzjcChanged) {
        this.fzjcChanged = fzjcChanged;
    }

    public void setJzsChanged(boolean jzsChanged) {
        this.jzsChanged = jzsChanged;
    }

    public void refreshGeneralFragment() {
        // Index 0 is the general situation fragment; saveData runs that fragment's own save.
        YiBanQingKuangFragment fragment = (YiBanQingKuangFragment) fragments.get(0);
        fragment.saveData();
    }

    public void setXgjbsChanged(boolean xgjbsChanged) {
        this.xgjbsChanged = xgjbsChanged;
    }

    public void refreshRelatedDiseaseFragment() {
        // Index 1 is the related disease fragment.
        XiangGuanJiBingShiFragment fragment = (XiangGuanJiBingShiFragment) fragments.get(1);
        fragment.saveHistory();
    }

    @Override
    protected int getOffscreenPageLimit() {
        // Equals the number of tabs created below.
        return 5;
    }

    @Override
    protected String[] getTabTitles() {
        // The order of these titles must match the order of the fragments in createTabFragments.
        return new String[]{getString(R.string.health_general_situation),
                getString(R.string.health_related_disease_history),
                getString(R.string.health_family_history),
                getString(R.string.health_supplementary_examination),
                getString(R.string.health_laboratory_sheet)};
    }

    /**
     * 显示5个Fragment
     *
     * @return
     */
    @Override
    protected List<Fragment> createTabFragments() {
        YiBanQingKuangFragment yibanqingkuangFragment = new YiBanQingKuangFragment();
        fragments.add(yibanqingkuangFragment);
        XiangGuanJiBingShiFragment xgjbsFragment = new XiangGuanJiBingShiFragment();
        fragments.add(xgjbsFragment);
        JiaZuShiFragment jzsFragment = new JiaZuShiFragment();
        fragments.add(jzsFragment);
        FuZhuJianChaFragment fzjcFragment = new FuZhuJianChaFragment();
        fragments.add(fzjcFragment);
        HuaYanDanFragment hydFragment = new HuaYanDanFragment();
        fragments.add(hydFragment);

        return fragments;
    }

    public void buildTabs() {
        // Saves the family history fragment at index 2; this method is called from the save button
        // when only jzsChanged is set.
        JiaZuShiFragment jzsFragment = (JiaZuShiFragment) fragments.get(2);
        jzsFragment.saveFamilyHistory();
    }

    public void createPopup() {
        // Saves the supplementary examination fragment at index 3.
        FuZhuJianChaFragment fzjcFrage = (FuZhuJianChaFragment) fragments.get(3);
        fzjcFrage.save();
    }

    public void showRightButton() {
        // Once the activity is finishing, the button is left as it is.
        if (!isFinishing()) {
            rightButton2.setVisibility(View.VISIBLE);
        }
    }

    public void hideRightButton() {
        if (!isFinishing()) {
            rightButton2.setVisibility(View.GONE);
        }
    }

    public FuzhuTable getFuzhuTable() {
        return fuzhuTable;
    }

    /**
     * 地址修改后结果返回
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The requestCode is not checked: every OK result passes city_info and street_info to the
        // general fragment and DRUG to the related disease fragment.
        if (resultCode == RESULT_OK) {
            String city = data.getStringExtra("city_info");
            String street = data.getStringExtra("street_info");
            YiBanQingKuangFragment ybqkFragment = (YiBanQingKuangFragment) fragments.get(0);
            ybqkFragment.updateLocationAndAddress(city, street);
            XiangGuanJiBingShiFragment xgfrag = (XiangGuanJiBingShiFragment) fragments.get(1);
            String drugName = data.getStringExtra("DRUG");
            xgfrag.addDrugByName(drugName);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_healthfile_left:
                // Any pending change shows the dialog instead of leaving. In the else branch every
                // flag is false, so handleBack returns false and finish runs.
                if (generalChanged || xgjbsChanged || fzjcChanged || jzsChanged) {
                    if (confirmDialog != null && !confirmDialog.isShowing()) {
                        confirmDialog.show();
                    }
                } else {
                    if (!handleBack()) {
                        finish();
                    }
                }
                break;
            case R.id.btn_healthfile_right:
                Logger.info(TAG, "ybqkFrag:change=" + generalChanged);
                Logger.info(TAG, "fzjcFrag:change=" + fzjcChanged);
                Logger.info(TAG, "xgjbsFrag:change=" + xgjbsChanged);
                Logger.info(TAG, "jzsFrag:change=" + jzsChanged);
                XiangGuanJiBingShiFragment xgjbsFrag = (XiangGuanJiBingShiFragment) fragments.get(1);
                // A failed pressure check in the related disease tab blocks saving, even when only
                // another tab changed.
                if (!xgjbsFrag.isPressureValid()) {
                    Toast.makeText(this, R.string.sys_cannot_be_less_than_dia, Toast.LENGTH_SHORT).show();
                } else {
                    // At most one save runs per click, in priority order: general, then
                    // supplementary or related, then family. If general and family are both
                    // changed, this click saves only general.
                    if (generalChanged) {
                        refreshGeneralFragment();
                    } else if (fzjcChanged || xgjbsChanged) {
                        // Either flag sets both to true, and then only the supplementary
                        // fragment's save is called. Neither flag is cleared here, so it stays
                        // true until a setter resets it.
                        fzjcChanged = true;
                        xgjbsChanged = true;
                        createPopup();
                    } else if (jzsChanged) {
                        buildTabs();
                    }
                    // Runs after any save branch once the pressure check passes, including when no
                    // flag was set.
                    hideRightButton();
                }
                break;
            case R.id.btn1:
                // Leaves without saving and discards pending changes.
                finish();
                break;
            case R.id.btn2:
                if (confirmDialog != null && confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is the back key. While the dialog asks about unsaved changes the screen stays open.
        if (keyCode == 4 && handleBack()) {
            // Returning true consumes the key, so the default back handling does not close the
            // screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the unsaved-change dialog when a tab holds changes.
     *
     * @return true when the dialog took the back press
     */
    private boolean handleBack() {
        // Same condition as the left title button, so the key and the button behave alike.
        if (generalChanged || xgjbsChanged || fzjcChanged || jzsChanged) {
            if (confirmDialog != null && !confirmDialog.isShowing()) {
                confirmDialog.show();
            }
            return true;
        }
        return false;
    }

    public boolean isGeneralChanged() {
        return generalChanged;
    }

    public int getDefaultTabIndex() {
        return defaultTabIndex;
    }

    public boolean isFzjcChanged() {
        return fzjcChanged;
    }

    public boolean isJzsChanged() {
        return jzsChanged;
    }

    public boolean isXgjbsChanged() {
        return xgjbsChanged;
    }

    public void checkAndSyncMedicine() {
        // Captured once, so the stored update time is the moment the request began, not when the
        // response arrived.
        final long now = System.currentTimeMillis();

        // 距上次更新超过一天才重新获取药品列表
        if (now - SettingUtils.getMedicineUpdateTime() >= 24 * 60 * 60 * 1000) {
            // 24 * 60 * 60 * 1000 = 86,400,000 ms. A last update 23 hours ago gives 82,800,000,
            // which is below the limit, so no request is made.
            new UploadRequest(new ResponseCallback() {

                @Override
                public void onResponse(int code, Object data, int urlId, int index) {
                    // Code 0 is the only success case. The update time is saved only then, so a
                    // failed request is retried the next time the screen is created. On success,
                    // data is treated as a JSONArray, parsed into medicines and passed to
                    // TotalMedicineTable.updateAndDelete.
                    if (code == 0) {
                        // 保存更新日期
                        SettingUtils.setMedicineUpdateTime(now);
                        TotalMedicineTable.updateAndDelete(BeanListParser.parseMedicines(((JSONArray) data).toString()));
                    }
                }
            }).uploadMedicine();
        }
    }
}
