/*
 * Lets the user choose between two measurement modes, continuous and dynamic, stored through
 * DevicePrefs as 0 and 1. initViews reads the saved mode to decide which check icon starts
 * selected. onClick flips the icons and writes the new mode at once, with no separate save step.
 */
package com.draralor.vitaphone.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.util.DevicePrefs;

public class MeasureSelectShowActivity extends BaseTitleActivity implements View.OnClickListener {

    private ImageView continuousSelectedIcon;
    private ImageView dynamicSelectedIcon;

    private void initViews() {
        findViewById(R.id.rl_conutine_item).setOnClickListener(this);
        findViewById(R.id.rl_dynamic_item).setOnClickListener(this);
        continuousSelectedIcon = (ImageView) findViewById(R.id.iv_conutine_is_selected);
        dynamicSelectedIcon = (ImageView) findViewById(R.id.iv_dynamic_is_selected);
        // Any stored value other than 0 marks the dynamic option as chosen, so an unexpected mode
        // such as 2 still leaves exactly one icon selected.
        if (DevicePrefs.getMeasureMode() == 0) {
            continuousSelectedIcon.setSelected(true);
            dynamicSelectedIcon.setSelected(false);
        } else {
            continuousSelectedIcon.setSelected(false);
            dynamicSelectedIcon.setSelected(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.measure_type_setting);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
        setContentView(R.layout.activity_measure_select_show);
        initViews();
    }

    /**
     * The two icons are always set as a pair, so exactly one stays selected. Tapping the row that
     * is already chosen just rewrites the same value.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_conutine_item:
                continuousSelectedIcon.setSelected(true);
                dynamicSelectedIcon.setSelected(false);
                DevicePrefs.setMeasureMode(0);
                break;
            case R.id.rl_dynamic_item:
                continuousSelectedIcon.setSelected(false);
                dynamicSelectedIcon.setSelected(true);
                DevicePrefs.setMeasureMode(1);
                break;
            default:
                break;
        }
    }

}
