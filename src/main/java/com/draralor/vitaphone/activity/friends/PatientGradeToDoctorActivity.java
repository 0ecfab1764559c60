/*
 * Collects a star rating and a written evaluation for a finished consultation, sends them through
 * the presenter, and on success stores them as a local remark message that is handed back to the
 * caller. onCreate sets up the title bar and views, then reads the intent extras and creates the
 * presenter. The finish button shows a loading dialog and calls requestSave with the conversation
 * id, visit id, text and score. The activity is passed to the presenter, and its onSaved and
 * onSaveFailed callbacks each close that dialog. onSaved then builds and saves the message and
 * ends the activity with RESULT_OK. The presenter is detached in onDestroy.
 */
package com.draralor.vitaphone.activity.friends;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.gson.Gson;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.view.callback.TabListener;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.bean.MessageBean;
import com.draralor.vitaphone.presenter.HealthPresenter;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.ErrorMessages2;
import com.bravitec.app.support.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 问诊服务完成界面;
 */

public class PatientGradeToDoctorActivity extends BaseTitleActivity implements View.OnClickListener, TabListener {

    private static final String TAG = PatientGradeToDoctorActivity.class.getSimpleName();
    private EditText evaluateEdit;
    private Button finishButton;
    private FriendsInfoBean friendInfo;
    private HealthPresenter evaluator;
    private long visitId;
    private RatingBar ratingBar;
    /**
     * Whole stars taken from the rating bar; it stays 0 if the user never touches the bar.
     */
    private int score;

    private void initIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            friendInfo = (FriendsInfoBean) intent.getSerializableExtra("data");
            // The visit id falls back to 0 when the "vid" extra is absent.
            visitId = intent.getLongExtra("vid", 0L);
        }
        evaluator = new HealthPresenter(this);
    }

    @SuppressLint("ResourceAsColor")
    private void initTitleBar() {
        setTitle(R.string.doctor_score_title);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
    }

    private void initViews() {
        ratingBar = (RatingBar) findViewById(R.id.ratingBar_big);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The cast drops any fraction, so a rating of 4.5 is sent as 4.
                score = (int) rating;

            }
        });

        finishButton = (Button) findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(this);
        evaluateEdit = (EditText) findViewById(R.id.et_evaluate);
    }


    @Override
    public void onSaveFailed(int errorCode) {
        DialogUtils.dismissLoadingDialog();
        DialogUtils.showToast(this, ErrorMessages2.getErrorMessage(errorCode, null));
    }

    @Override
    public void onSaved() {
        DialogUtils.dismissLoadingDialog();
        // The text is read again here rather than reused from the request, so the stored remark
        // holds whatever the field contains when the save succeeds.
        String content = evaluateEdit.getText().toString();
        //保存评论数据
        Map<String, String> extra = new HashMap<>();
        // Both values are stored as strings, so a rating of 4 with the text "good" becomes a JSON
        // object whose "context" is "good" and whose "score" is "4".
        extra.put("context", content);
        extra.put("score", score + "");

        String extraData = new Gson().toJson(extra);
        MessageBean messageBean = new MessageBean();
        long messageTime = System.currentTimeMillis();
        // The sender comes from getSelfaid and the receiver from getAid of the same friend record,
        // both turned into strings.
        messageBean.setMessageFrom(friendInfo.getSelfaid() + "");
        messageBean.setMessageTo(friendInfo.getAid() + "");
        messageBean.setMessageBody(extraData);
        messageBean.setMessageTime(messageTime);
        messageBean.setConversation_id(friendInfo.getConversation_id());
        messageBean.setMessageStatus(MessageBean.MESSAGE_STATUS_SUCCESS);
        messageBean.setMessageType(MessageBean.MESSAGE_TYPE_REMARK);
        // The remark is written locally with success status and remark type before the result is
        // returned.
        messageBean.save();
        Intent intent = new Intent();
        intent.putExtra("data", extraData);
        intent.putExtra("message", messageBean);
        // The caller receives the JSON string under "data" and the saved MessageBean under
        // "message".
        setResult(RESULT_OK, intent);
        finish();

        Logger.info(TAG, "评论内容:" + extraData);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_finish:
                DialogUtils.showLoadingDialog(this, getString(R.string.being_evaluated));
                // The loading dialog opened here is closed in onSaved and onSaveFailed.
                evaluator.requestSave(friendInfo.getConversation_id(), visitId, evaluateEdit.getText().toString(), score);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interrogate_finish);
        initTitleBar();
        initViews();
        initIntentData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching stops the presenter from holding on to this finished activity.
        evaluator.detach();
    }
}
