/*
 * Shows a help menu of four rows, each opening its own explanation screen: heart rate,
 * electrocardiogram, blood pressure and HRV. onCreate styles the title bar, inflates the layout,
 * then binds the rows. The activity itself is the one click listener for all four rows, so onClick
 * routes each tap by view id to the matching activity.
 */
package com.draralor.vitaphone.activity.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.report.EcgStudyActivity;
import com.draralor.vitaphone.activity.report.HrStudyActivity;
import com.draralor.vitaphone.activity.report.HrvHelpActivity;
import com.draralor.vitaphone.activity.report.NibpStudyActivity;
import com.draralor.vitaphone.base.BaseTitleActivity;

@SuppressLint("ResourceAsColor")
public class HelpActivity extends BaseTitleActivity implements View.OnClickListener {
    private View heartRateView;
    private View ecgView;
    private View bloodPressureView;
    private View hrvView;

    /**
     * Sets the title text, colour, back-button image and bar background, the same four-call
     * styling the other setting sub-screens use.
     */
    private void initTitle() {
        setTitleText(getString(R.string.setting_help));
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
    }

    /**
     * Must run after setContentView, because findViewById returns null before the layout is
     * inflated and the setOnClickListener calls would then throw.
     */
    private void initViews(){
        hrvView = findViewById(R.id.help_comprehend_hrv);
        heartRateView = findViewById(R.id.help_comprehend_heart_rate);
        ecgView = findViewById(R.id.help_comprehend_electrocardiogram);
        bloodPressureView = findViewById(R.id.help_comprehend_blood_pressure);
        hrvView.setOnClickListener(this);
        heartRateView.setOnClickListener(this);
        ecgView.setOnClickListener(this);
        bloodPressureView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the four registered rows reach here, and any other id falls to default and does
        // nothing. Each tap starts a new activity without finishing this one, so Back returns to
        // this menu.
        switch (v.getId()) {
            case R.id.help_comprehend_heart_rate:

                startActivity(new Intent(this, HrStudyActivity.class));
                break;

            case R.id.help_comprehend_electrocardiogram:
                startActivity(new Intent(this, EcgStudyActivity.class));
                break;

            case R.id.help_comprehend_blood_pressure:
                startActivity(new Intent(this, NibpStudyActivity.class));
                break;

            case R.id.help_comprehend_hrv:
                startActivity(new Intent(this, HrvHelpActivity.class));
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        setContentView(R.layout.activity_help);
        initViews();
    }

}
