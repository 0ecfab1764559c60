/*
 * An activity for a user's family-history form with five toggle options, where the last one
 * excludes the other four. On creation it asks the server for the saved record, keyed by the
 * user's pid. The first parsed reply becomes the baseline shown on screen. Saving builds a new
 * table from the toggles. If it matches the baseline the activity just closes; otherwise the table
 * is uploaded. onResponse tells the load reply from the upload reply by the request id, and a
 * successful upload hands the table back to the caller.
 */
package com.draralor.vitaphone.activity.archives;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.JiaZuTable;
import com.draralor.vitaphone.dialog.BigBaseDialog;
import com.draralor.vitaphone.util.DialogUtils;

import org.json.JSONObject;

/**
 * 家族史
 */
public class JiaZuShiActivity extends BaseTitleActivity implements View.OnClickListener, ResponseCallback {

    /**
     * Source of the current user's info; the pid and account are read from it each time they are
     * needed.
     */
    private VitaPhoneApplication app;

    /**
     * Created with this activity as the ResponseCallback, so both the load reply and the upload
     * reply arrive in onResponse.
     */
    private UploadRequest recordApi;
    // 高血压
    private TextView gxyView;
    // 冠心病
    private TextView gxbView;
    // 糖尿病
    private TextView tnbView;
    // 脑卒中
    private TextView nczView;
    // 无
    private TextView qwView;

    /**
     * Copied onto each loaded table, since the parsed JSON does not carry it here.
     */
    private String account;

    /**
     * The first table loaded from the server; it stays null until a load reply is parsed. While it
     * is null, saveRecord always uploads.
     */
    private JiaZuTable originalTable;

    /**
     * Rebuilt on every save, and returned to the caller under "JIAZU" once the upload succeeds.
     */
    private JiaZuTable currentTable;

    /**
     * Confirmation dialog shown by the close button and by back. Only its yes button ends the
     * activity.
     */
    private BigBaseDialog cancelDialog;

    private Button yesButton;

    private Button noButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiazushi);
        app = (VitaPhoneApplication) getApplication();
        account = app.getUserInfo().getAccount();
        // Must exist before loadData, which issues the request through it.
        recordApi = new UploadRequest(this);
        initTitleBar();
        initViews();
        loadData();
    }

    /** 初始化页面控件 */
    private void initViews() {
        gxyView = (TextView) findViewById(R.id.tv_select_1);
        gxbView = (TextView) findViewById(R.id.tv_select_2);
        tnbView = (TextView) findViewById(R.id.tv_select_3);
        nczView = (TextView) findViewById(R.id.tv_select_4);
        qwView = (TextView) findViewById(R.id.tv_select_5);
        initCancelDialog();

        gxyView.setOnClickListener(this);
        gxbView.setOnClickListener(this);
        tnbView.setOnClickListener(this);
        nczView.setOnClickListener(this);
        qwView.setOnClickListener(this);
    }

    /** 初始化TitleBar */
    private void initTitleBar() {
        setLeftButtonBackgroundResource(R.drawable.iv_close);
        setTitleBarBackgroundResource(R.color.main_background_color_grey);
        hideTitleShadow();
        showRightTextButton();
        rightTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                saveRecord();
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                cancelDialog.show();
            }
        });
    }

    /** 加载家族史 */
    private void loadData() {
        // On the first call originalTable is still null, so the screen is only filled in later,
        // when onResponse receives the reply.
        if (originalTable != null) {
            refreshOptions();
        }
        recordApi.familyDisease(app.getUserInfo().getPid() + "");
    }

    /** 刷新界面控件状态 */
    private void refreshOptions() {
        // The four flags are checked in turn; any flag equal to 1 selects its view and clears
        // qwView. The qw check runs last, so it wins. For example, gxy=1 and qw=1 leaves only
        // qwView selected.
        if (originalTable.getGxy() == 1) {
            gxyView.setSelected(true);
            qwView.setSelected(false);
        } else {
            gxyView.setSelected(false);
        }
        if (originalTable.getGxb() == 1) {
            gxbView.setSelected(true);
            qwView.setSelected(false);
        } else {
            gxbView.setSelected(false);
        }
        if (originalTable.getTnb() == 1) {
            tnbView.setSelected(true);
            qwView.setSelected(false);
        } else {
            tnbView.setSelected(false);
        }
        if (originalTable.getNcz() == 1) {
            nczView.setSelected(true);
            qwView.setSelected(false);
        } else {
            nczView.setSelected(false);
        }
        if (originalTable.getQw() == 1) {
            qwView.setSelected(true);
            gxyView.setSelected(false);
            gxbView.setSelected(false);
            tnbView.setSelected(false);
            nczView.setSelected(false);
        } else {
            qwView.setSelected(false);
        }
    }

    /** 保存家族史信息 */
    private void saveRecord() {
        currentTable = new JiaZuTable();
        currentTable.setPid(app.getUserInfo().getPid());
        currentTable.setTs(System.currentTimeMillis());
        // With nothing selected, every flag is stored as 0. That is the same result the per-view
        // branch below gives.
        if (!gxyView.isSelected() && !gxbView.isSelected() && !tnbView.isSelected() && !nczView.isSelected() && !qwView.isSelected()) {
            currentTable.setGxy(0);
            currentTable.setGxb(0);
            currentTable.setTnb(0);
            currentTable.setNcz(0);
            currentTable.setQw(0);
        } else {
            if (gxyView.isSelected()) {
                currentTable.setGxy(1);
            } else {
                currentTable.setGxy(0);
            }
            if (gxbView.isSelected()) {
                currentTable.setGxb(1);
            } else {
                currentTable.setGxb(0);
            }
            if (tnbView.isSelected()) {
                currentTable.setTnb(1);
            } else {
                currentTable.setTnb(0);
            }
            if (nczView.isSelected()) {
                currentTable.setNcz(1);
            } else {
                currentTable.setNcz(0);
            }
            if (qwView.isSelected()) {
                currentTable.setQw(1);
            } else {
                currentTable.setQw(0);
            }
        }

        // Compares the five flags only; pid and ts are left out. A record that matches the
        // baseline closes the activity with no upload and no result set.
        if (originalTable != null && currentTable.getGxb() == originalTable.getGxb() && currentTable.getGxy() == originalTable.getGxy() && currentTable.getNcz() == originalTable.getNcz() && currentTable.getQw() == originalTable.getQw()
                && currentTable.getTnb() == originalTable.getTnb()) {
            finish();
        } else {
            // The loading dialog opened here is closed in onResponse's upload branch, whether the
            // upload succeeds or fails.
            DialogUtils.showLoadingDialog(this, getString(R.string.public_wait));
            recordApi.uploadFamilyDisease(currentTable);
        }
    }

    private void initCancelDialog() {
        cancelDialog = new BigBaseDialog(this, 0.9f, 0.5f);
        cancelDialog.setContentView(R.layout.dialog_cancel_measure_valure);

        // The buttons are looked up inside the dialog's own content, not the activity layout, so
        // setContentView must come first.
        yesButton = (Button) cancelDialog.findViewById(R.id.btn_yes);
        noButton = (Button) cancelDialog.findViewById(R.id.btn_no);
        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                cancelDialog.dismiss();
            }
        });
        TextView tvInfo = (TextView) cancelDialog.findViewById(R.id.tv_info);
        tvInfo.setText(getString(R.string.do_you_give_up));

        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                cancelDialog.dismiss();
                finish();
            }
        });
    }

    @Override
    public void onResponse(int errorcode, Object response, int request, int index) {
        // Only the load request carries this id. Every other request id falls to the else branch
        // and is treated as the upload reply.
        if (request == R.string.family_disease) {
            if (errorcode == 0) {
                // Any errorcode other than 0, or any index other than 1, leaves the screen
                // unchanged.
                if (index == 1) {
                    if (response != null && !response.equals(null)) {
                        // The response is cast to JSONObject, so this branch assumes the load
                        // reply carries a JSON object.
                        JiaZuTable table = JiaZuTable.getTableFromJson((JSONObject) response);
                        table.setAccount(account);
                        // Only the first parsed table becomes the baseline, so a later reply
                        // redraws the screen from that first table rather than from the new one.
                        if (originalTable == null) {
                            originalTable = table;
                        }
                        if (originalTable != null) {
                            refreshOptions();
                        }
                    }
                }
            }
        } else {
            DialogUtils.dismissLoadingDialog();
            if (errorcode == 0) {
                Intent intent = new Intent();
                // currentTable is null only if saveRecord has not run, in which case the result
                // carries no extra.
                if (currentTable != null) {
                    intent.putExtra("JIAZU", currentTable);
                }
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                // On failure the activity stays open, so the user can try the save again.
                DialogUtils.showToast(JiaZuShiActivity.this, "修改资料失败");
            }
        }

    }

    @Override
    protected boolean shouldInterceptBack() {
        // Returning true tells the base class that back was handled here, after the confirmation
        // dialog is shown.
        cancelDialog.show();
        return true;
    }

    @Override
    protected void onExit() {
        super.onExit();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the back key only opens the dialog and leaves
        // through its yes button.
        cancelDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Selecting any of the first four options clears qwView, and selecting qwView clears the
        // other four. The screen therefore never shows qwView together with another option.
        // Deselecting an option changes only that option.
        switch (v.getId()) {
        case R.id.tv_select_1:// 高血压
            if (gxyView.isSelected()) {
                gxyView.setSelected(false);
            } else {
                gxyView.setSelected(true);
                qwView.setSelected(false);
            }
            break;
        case R.id.tv_select_2:// 冠心病
            if (gxbView.isSelected()) {
                gxbView.setSelected(false);
            } else {
                gxbView.setSelected(true);
                qwView.setSelected(false);
            }
            break;
        case R.id.tv_select_3:// 糖尿病
            if (tnbView.isSelected()) {
                tnbView.setSelected(false);
            } else {
                tnbView.setSelected(true);
                qwView.setSelected(false);
            }
            break;
        case R.id.tv_select_4:// 脑卒中
            if (nczView.isSelected()) {
                nczView.setSelected(false);
            } else {
                nczView.setSelected(true);
                qwView.setSelected(false);
            }
            break;
        case R.id.tv_select_5:// 无
            if (qwView.isSelected()) {
                qwView.setSelected(false);
            } else {
                qwView.setSelected(true);
                gxyView.setSelected(false);
                gxbView.setSelected(false);
                tnbView.setSelected(false);
                nczView.setSelected(false);
            }
            break;
        default:
            break;

        }
    }

}
