/*
 * Shows the doctor service rules page, whose single confirm button opens DoctorGroupActivity.
 * onCreate styles the title bar, sets the layout and then binds the button.
 */
package com.draralor.vitaphone.activity.doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.base.BaseTitleActivity;

@SuppressLint("ResourceAsColor")
public class DoctorServerRuleActivity extends BaseTitleActivity implements View.OnClickListener {

    private Button confirmBtn;

    /**
     * 初始化控件
     */
    private void initViews() {
        // This only binds the confirm button. It must run after setContentView or the lookup
        // finds nothing.
        confirmBtn = (Button) findViewById(R.id.btn_know);
        confirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_know:
                // Each tap starts a new DoctorGroupActivity, and this page is not finished, so
                // pressing back returns to it.
                Intent it = new Intent(DoctorServerRuleActivity.this,
                        DoctorGroupActivity.class);
                startActivity(it);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title comes from a string fetched here and passed as text, not as a resource id.
        setTitleText(getString(R.string.doctor_server_rule));
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);

        setContentView(R.layout.activity_doctor_server_rule);

        initViews();
    }
}
