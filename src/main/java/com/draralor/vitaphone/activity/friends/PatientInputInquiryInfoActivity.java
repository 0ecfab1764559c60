/*
 * Lets the patient type consultation details for a friend, cache them as an active service record
 * and optionally reopen the chat with that friend. onCreate reads the intent extras first and then
 * wires the back button, the apply button and the example link to this activity's click handler.
 * The apply button builds a DoctorServerBean and stores it in the DoctorServerCache singleton
 * before leaving. The example link toggles a description panel and switches its own label to
 * match.
 */
package com.draralor.vitaphone.activity.friends;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.base.BaseControlActivity;
import com.draralor.vitaphone.bean.DoctorServerBean;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.measure.DoctorServerCache;

public class PatientInputInquiryInfoActivity extends BaseControlActivity implements View.OnClickListener {

    private static final String TAG = PatientInputInquiryInfoActivity.class.getSimpleName();
    private ImageView backView;
    private EditText inputEdit;
    private Button applyButton;
    private TextView exampleText;
    private View rightDescribeLayout;

    private FriendsInfoBean friendInfo;
    /**
     * When the caller omits the "isReStartChatActivity" extra this defaults to true, so
     * ChatActivity is opened unless the caller passes false.
     */
    private boolean restartChat;

    private void initIntentData() {
        Intent intent = getIntent();
        friendInfo = (FriendsInfoBean) intent.getSerializableExtra("data");
        restartChat = intent.getBooleanExtra("isReStartChatActivity", true);
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.iv_back);
        backView.setOnClickListener(this);

        applyButton = (Button) findViewById(R.id.btn_applay_server);
        applyButton.setOnClickListener(this);

        exampleText = (TextView) findViewById(R.id.tv_take_example);
        exampleText.setOnClickListener(this);

        rightDescribeLayout = findViewById(R.id.ll_right_describe);
        inputEdit = (EditText) findViewById(R.id.et_input);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_applay_server:
                //缓存问诊信息;
                DoctorServerBean doctorServerBean = new DoctorServerBean();
                // Surname and first name are joined with no separator, so "Li" and "Wei" give
                // "LiWei".
                doctorServerBean.setDoctorAccount(friendInfo.getSurname() + friendInfo.getFirstname());
                doctorServerBean.setServerIng(true);
                doctorServerBean.setServerStartTime(System.currentTimeMillis());
                // The record starts as in service at the current time, with a total count of 1 and
                // a remaining count of 0.
                doctorServerBean.setServerSurplusCount(0);
                doctorServerBean.setServerTotalCount(1);

                doctorServerBean.setConsultInfo(inputEdit.getText().toString());
                // The record is cached before ChatActivity is started, in both branches below.
                DoctorServerCache.getInstance().putDoctorServer(doctorServerBean);

                if (restartChat) {
                    Intent intent = new Intent(PatientInputInquiryInfoActivity.this, ChatActivity.class);
                    intent.putExtra("data", friendInfo);
                    startActivity(intent);
                }

                // The screen finishes whether or not the chat is reopened, so it never stays on
                // the back stack after applying.
                finish();
                break;
            case R.id.tv_take_example:
            {
                // The panel's starting visibility comes from the layout. Each tap flips it, and
                // the label shows the action the next tap will take: the cancel text while the
                // panel is shown, the take-example text while it is hidden.
                if (rightDescribeLayout.getVisibility() == View.GONE) {
                    rightDescribeLayout.setVisibility(View.VISIBLE);
                    exampleText.setText(R.string.patient_input_cancel_example);

                } else {
                    rightDescribeLayout.setVisibility(View.GONE);
                    exampleText.setText(R.string.patient_input_take_example);
                }
            }
                break;
        }
    }


    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_input_inquiry_info);
        initIntentData();
        initViews();


    }

}
