/*
 * Lets the user edit a general health record covering high-salt diet, regular exercise, drinking
 * and smoking, with amounts for the last two. On create it sets up the title bar, the four
 * two-option selectors and a give-up dialog, then asks the server for the saved record. When the
 * query returns, that record becomes originalTable and fillForm maps its values back onto the
 * form. Saving builds currentTable with the same encoding: 0 or "0.0" for no, -1 or "-1.0" for yes
 * without an amount, otherwise the amount. If nothing differs from originalTable the screen just
 * closes; otherwise the table is uploaded and handed back to the caller on success.
 */
package com.draralor.vitaphone.activity.archives;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.GeneralTable;
import com.draralor.vitaphone.dialog.BigBaseDialog;
import com.draralor.vitaphone.util.DecimalInputFilter;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.views.TwoBtnMixedView;
import com.bravitec.app.support.Logger;

import org.json.JSONObject;

/**
 * 健康档案 常规信息
 */
public class YibanqingkuangActivity extends BaseTitleActivity implements View.OnClickListener, ResponseCallback {
    private static final String TAG = YibanqingkuangActivity.class.getSimpleName();
    private VitaPhoneApplication app;
    private UploadRequest apiClient;
    /**
     * originalTable stays null until a general_check response brings data. currentTable is rebuilt
     * on every save, and it is both what gets uploaded and what gets returned as the result.
     */
    private GeneralTable originalTable, currentTable;

    // 高盐饮食，常规运动
    private TwoBtnMixedView highSaltView, exerciseView;
    // 是否饮酒, 是否吸烟
    private TwoBtnMixedView alcoholView, smokeView;

    // 弹出取消填写界面
    private BigBaseDialog cancelDialog;
    private BigBaseDialog loadingDialog;
    private BigBaseDialog progressDialog;
    private Button yesButton, noButton;

    // 饮酒量
    private EditText alcoholInput;
    private TextView alcoholUnit;
    // 吸烟量
    private EditText smokeInput;
    private TextView smokeUnit;
    //是否饮酒layout
    private LinearLayout drinkLayout;
    //是否吸烟layout
    private LinearLayout drinkLayoutSmoke;
    private final int maxInputLength = 15;

    private int changeCount = 0;

    private void initTitleBar() {
        setLeftButtonBackgroundResource(R.drawable.iv_close);
        setTitleBarBackgroundResource(R.color.main_background_color_grey);
        hideTitleShadow();
        showRightTextButton();
        // The right text button is the only save trigger here. saveRecord either finishes at once
        // or waits for the upload response in onResponse.
        rightTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 保存数据
                saveRecord();
            }
        });
    }

    private void initViews() {
        highSaltView = (TwoBtnMixedView) findViewById(R.id.ll_gaoyanyinshi);
        exerciseView = (TwoBtnMixedView) findViewById(R.id.ll_jingchangyundong);
        alcoholView = (TwoBtnMixedView) findViewById(R.id.ll_shifouyinjiu);
        smokeView = (TwoBtnMixedView) findViewById(R.id.ll_shifouxiyan);
        alcoholInput = (EditText) findViewById(R.id.et_yinjiu_input);
        alcoholUnit = (TextView) findViewById(R.id.tv_yinjiu_unit);
        // The alcohol amount is kept as text and may be a decimal, so it gets a
        // DecimalInputFilter. The smoke amount gets no filter here and is later read with
        // Integer.parseInt.
        alcoholInput.setFilters(new InputFilter[] {new DecimalInputFilter(3, 1)});
        smokeInput = (EditText) findViewById(R.id.et_xiyan_input);
        smokeUnit = (TextView) findViewById(R.id.tv_xiyan_unit);
        drinkLayout = (LinearLayout) findViewById(R.id.ll_drink);
        drinkLayoutSmoke = (LinearLayout) findViewById(R.id.ll_smoke);
        // The dialog is built here because onBackPressed shows cancelDialog without a null check.
        initCancelDialog();
        // Each selector passes its own layout and input, so one shared toggleListener can show or
        // clear the right pair.
        alcoholView.setListener(toggleListener, drinkLayout, alcoholInput);
        smokeView.setListener(toggleListener, drinkLayoutSmoke, smokeInput);
    }

    /**
     * flag 为 1 时显示输入布局，否则隐藏并清空输入
     */
    TwoBtnMixedView.OnSelectListener toggleListener = new TwoBtnMixedView.OnSelectListener() {

        @Override
        public void onSelected(LinearLayout layout, EditText input, int flag) {
            // Flag 1 means yes. Any other flag hides the amount row.
            if (flag == 1) {
                layout.setVisibility(View.VISIBLE);
            } else {
                layout.setVisibility(View.GONE);
                // Clearing matters because saveRecord reads the input whether or not it is
                // visible. For example, choosing no after typing 3 leaves the field empty, so
                // "0.0" is saved instead of 3.
                input.setText("");
            }
        }
    };

    private void initCancelDialog() {
        cancelDialog = new BigBaseDialog(YibanqingkuangActivity.this, 0.9f, 0.5f);
        cancelDialog.setContentView(R.layout.dialog_cancel_measure_valure);
        yesButton = (Button) cancelDialog.findViewById(R.id.btn_yes);
        noButton = (Button) cancelDialog.findViewById(R.id.btn_no);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelDialog.dismiss();
            }
        });
        TextView contentInfo = (TextView) cancelDialog.findViewById(R.id.tv_info);
        contentInfo.setText(getString(R.string.do_you_give_up));
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelDialog.dismiss();
                finish();
            }
        });
    }

    private void initData() {
        highSaltView.setTv_head(getString(R.string.high_salt_diet));
        exerciseView.setTv_head(getString(R.string.regular_exercise));
        alcoholView.setTv_head(getString(R.string.is_drink_alcohol));
        smokeView.setTv_head(getString(R.string.is_smoking));
        // apiClient is created here, after the title bar's save button is wired. That is fine
        // because a click can only arrive once onCreate has returned.
        apiClient = new UploadRequest(this);
        // 填充表格
        if (originalTable != null)
            fillForm();
        // 查询数据
        apiClient.generalCheck(app.getUserInfo().getPid() + "");
    }

    //保存数据
    private void saveRecord() {
        // A fresh table is made on each save, stamped with the current time and the user's pid.
        currentTable = new GeneralTable();
        currentTable.setTs(System.currentTimeMillis());
        currentTable.setPid(app.getUserInfo().getPid());
        // 高盐饮食
        if (highSaltView.getFlag() != 0) {
            currentTable.setHighsalt(highSaltView.getFlag());
            changeCount++;
        } else {
            currentTable.setHighsalt(0);
            changeCount++;
        }
        // 常规运动
        if (exerciseView.getFlag() != 0) {
            currentTable.setExercise(exerciseView.getFlag());
            changeCount++;
        } else {
            currentTable.setExercise(0);
            changeCount++;
        }
        // 是否饮酒
        if (alcoholView.getFlag() != 0) {
            changeCount++;
        } else {
            changeCount++;
        }
        // 饮酒量
        String alcohol;
        alcohol = alcoholInput.getText().toString();
        // Trace: "2.5" is stored as "2.5". Typing "0" or "0.0" stores "-1.0", the same as yes with
        // no amount. An empty field stores "-1.0" if yes was chosen, otherwise "0.0".
        if (!TextUtils.isEmpty(alcohol)) {
            changeCount++;
            if (alcohol.equals("0") || alcohol.equals("0.0")) {
                currentTable.setAlcohol("-1.0");
            } else {
                currentTable.setAlcohol(alcohol);
            }
            Logger.info(TAG, "饮酒量：" + alcohol);
        } else {
            changeCount++;
            if (alcoholView.getFlag() == 1) {
                currentTable.setAlcohol("-1.0");
            } else {
                currentTable.setAlcohol("0.0");
            }
        }
        // 是否吸烟
        if (smokeView.getFlag() != 0) {
            changeCount++;
        } else {
            changeCount++;
        }
        // 吸烟量
        String smoke = smokeInput.getText().toString();
        String smokeCount = smokeUnit.getText().toString();
        // Same scheme as integers: "10" stores 10, "0" stores -1, and an empty field stores -1 for
        // yes and 0 otherwise. The text must be a plain integer for parseInt.
        if (!TextUtils.isEmpty(smoke)) {
            changeCount++;
            if (smoke.equals("0")) {
                currentTable.setSmoke(-1);
            } else {
                currentTable.setSmoke(Integer.parseInt(smoke));
            }
            Logger.info(TAG, "吸烟量：" + smoke);
        } else {
            if (smokeView.getFlag() == 1) {
                currentTable.setSmoke(-1);
            } else {
                currentTable.setSmoke(0);
            }
        }
        // 文字内容和原始值比较,上传新数据
        if (originalTable != null) {
            // Only the four health fields are compared; ts and pid are ignored. Alcohol is
            // compared as text, so a stored "0" against the form's "0.0" counts as a change and
            // triggers an upload.
            if (currentTable.getSmoke() == originalTable.getSmoke() && currentTable.getAlcohol().equals(originalTable.getAlcohol()) && currentTable.getExercise() == originalTable.getExercise() && currentTable.getHighsalt() == originalTable.getHighsalt()) {
                finish();
            } else {
                // This loading dialog is dismissed in the upload branch of onResponse.
                DialogUtils.showLoadingDialog(YibanqingkuangActivity.this, getString(R.string.public_wait));
                apiClient.uploadGeneral(currentTable);
            }
        } else {
            // With no server copy yet, every save uploads.
            DialogUtils.showLoadingDialog(YibanqingkuangActivity.this, getString(R.string.public_wait));
            apiClient.uploadGeneral(currentTable);
        }
    }

    /**
     * Reverse of saveRecord's encoding, and getAlcohol must be non-null. Alcohol "0.0" or "0"
     * means no and hides the row; "-1.0" means yes with an empty amount; anything else means yes
     * and fills the amount. Smoke maps 0, -1 and other values the same way.
     */
    private void fillForm() {
        highSaltView.setFlag(originalTable.getHighsalt());
        exerciseView.setFlag(originalTable.getExercise());
        if (originalTable.getAlcohol().equals("0.0") || originalTable.getAlcohol().equals("0")) {
            alcoholView.setFlag(2);
            drinkLayout.setVisibility(View.GONE);
        } else {
            if (originalTable.getAlcohol().equals("-1.0")) {
                alcoholView.setFlag(1);
                drinkLayout.setVisibility(View.VISIBLE);
            } else {
                alcoholView.setFlag(1);
                alcoholInput.setText(originalTable.getAlcohol() + "");
                drinkLayout.setVisibility(View.VISIBLE);
            }
        }
        if (originalTable.getSmoke() == 0) {
            smokeView.setFlag(2);
            drinkLayoutSmoke.setVisibility(View.GONE);
        } else {
            if (originalTable.getSmoke() == -1) {
                smokeView.setFlag(1);
                drinkLayoutSmoke.setVisibility(View.VISIBLE);
            } else {
                smokeView.setFlag(1);
                smokeInput.setText(originalTable.getSmoke() + "");
                drinkLayoutSmoke.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResponse(int code, Object result, int request, int action) {
        // check general
        if (request == R.string.general_check) {
            if (action == 1) {
                // The equals(null) test also rejects org.json's NULL sentinel, whose equals
                // returns true for null.
                if (code == 0 && result != null && !result.equals(null)) {
                    JSONObject jobj = (JSONObject) result;
                    GeneralTable table = GeneralTable.getTableFromJson(jobj);
                    // Only the first server copy is kept. A later check response refills the form
                    // from it rather than replacing it.
                    if (originalTable == null)
                        originalTable = table;
                    if (originalTable != null) {
                        fillForm();
                    }
                }
            }
        } else {
            DialogUtils.dismissLoadingDialog();
            if (code == 0) {
                Intent intent = new Intent();
                // The caller gets the saved table under "GENERAL" with RESULT_OK. On failure the
                // screen stays open so the user can retry.
                intent.putExtra("GENERAL", currentTable);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                DialogUtils.showToast(YibanqingkuangActivity.this, getString(R.string.failed_to_modify_data));
            }
        }
    }

    @Override
    protected boolean shouldInterceptBack() {
        // Returns true once the give-up dialog is shown. Together with onBackPressed, this sends
        // both back paths through the confirmation.
        cancelDialog.show();
        return true;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; only the dialog's yes
        // button finishes it.
        cancelDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the layout must exist before initViews looks views up, and initViews
        // builds the dialog and selectors that initData fills and that the back handlers use.
        setContentView(R.layout.activity_yibanqingkuang);
        app = (VitaPhoneApplication) getApplication();
        initTitleBar();
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        originalTable = null;
        apiClient = null;
        if (loadingDialog != null) {
            loadingDialog = null;
        }
        if (progressDialog != null) {
            progressDialog = null;
        }
    }
}
