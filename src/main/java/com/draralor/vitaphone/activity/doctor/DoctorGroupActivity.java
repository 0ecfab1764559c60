/*
 * Doctor-group menu screen. The search row and the related-doctor and recommended-doctor buttons
 * each open their own list activity through one click handler that switches on the view id.
 * `onCreate` styles the title bar, sets the layout, and then wires the listeners.
 */
package com.draralor.vitaphone.activity.doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.base.BaseTitleActivity;

/**
 * 医生群组
 * 
 */
@SuppressLint("ResourceAsColor")
public class DoctorGroupActivity extends BaseTitleActivity implements View.OnClickListener {

    private View searchLayout;
    private Button relationDoctorBtn;
    private Button recommendDoctorBtn;    


    
    private void initViews() {
        searchLayout = findViewById(R.id.ll_search);
        searchLayout.setOnClickListener(this);
        relationDoctorBtn = (Button) findViewById(R.id.btn_relation_doctor);
        relationDoctorBtn.setOnClickListener(this);
        recommendDoctorBtn = (Button) findViewById(R.id.btn_recommend_doctor);
        recommendDoctorBtn.setOnClickListener(this);

       }

    @Override
    public void onClick(View v) {
        // Each case starts a new activity without finishing this one, so back returns here; any
        // other id does nothing.
        switch (v.getId()) {
            case R.id.ll_search:
            	startActivity(new Intent(this,DoctorSearchListActivity.class));
                break;
            case R.id.btn_relation_doctor:
            	startActivity(new Intent(this,RelationDoctorListActivity.class));
                break;
            case R.id.btn_recommend_doctor:
            	startActivity(new Intent(this,RecommendDoctorListActivity.class));

                break;
            default:
                break;
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.doctor_group);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);

        // Must come before `initViews`, whose `findViewById` calls need this layout inflated.
        setContentView(R.layout.activity_doctor_group);

        initViews();

    }

}
