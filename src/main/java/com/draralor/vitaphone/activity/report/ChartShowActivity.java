/*
 * Settings screen with four toggle rows (HRV, HR, NIBP, ECG) that choose which data charts are
 * shown. onCreate styles the title bar and binds the rows, then loadSettings copies the stored
 * flags into the selected state of the four check images. Taps only flip those images and mark the
 * screen changed. Nothing is stored until the user leaves through a back path, which writes all
 * four flags, commits them once and sets result code 10001 for the caller.
 */
package com.draralor.vitaphone.activity.report;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.reportbeans.ChartShowSettingAbstract;
import com.draralor.vitaphone.bean.reportbeans.ChartShowSettingImp;

/**
 * 描述: 数据表显示设置界面<br>
 **/
@SuppressLint("ResourceAsColor")
public class ChartShowActivity extends BaseTitleActivity implements View.OnClickListener {

    private RelativeLayout rlHrvItem;

    private RelativeLayout rlHrItem;

    private RelativeLayout rlNibpItem;

    private RelativeLayout rlEcgItem;

    private ImageView ivHrvSelected;

    private ImageView ivHrSelected;

    private ImageView ivNibpSelected;

    private ImageView ivEcgSelected;

    /**
     * Created in loadSettings, so it exists only after onCreate has run; both back paths write
     * through it.
     */
    private ChartShowSettingAbstract settings;

    /**
     * Set by any tap, so the back handlers skip saving when nothing was toggled. It is cleared
     * before saving, so the save runs only once even if both back paths fire.
     */
    private boolean changed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_show);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
        setTitle(R.string.chart_display);
        initViews();
        loadSettings();
    }

    /**
     * The images' selected state doubles as the pending edit: it starts from the stored flags and
     * is read back on exit.
     */
    private void loadSettings() {
        settings = new ChartShowSettingImp(this);
        ivHrvSelected.setSelected(settings.isHrvSelect());
        ivHrSelected.setSelected(settings.isHrSelect());
        ivNibpSelected.setSelected(settings.isNibpSelect());
        ivEcgSelected.setSelected(settings.isEcgSelect());
    }

    private void initViews() {
        rlHrvItem = (RelativeLayout) findViewById(R.id.rl_hrv_item);
        rlHrItem = (RelativeLayout) findViewById(R.id.rl_hr_item);
        rlNibpItem = (RelativeLayout) findViewById(R.id.rl_nibp_item);
        rlEcgItem = (RelativeLayout) findViewById(R.id.rl_ecg_item);

        rlHrvItem.setOnClickListener(this);
        rlHrItem.setOnClickListener(this);
        rlNibpItem.setOnClickListener(this);
        rlEcgItem.setOnClickListener(this);

        ivHrvSelected = (ImageView) findViewById(R.id.iv_hrv_is_selected);
        ivHrSelected = (ImageView) findViewById(R.id.iv_hr_is_selected);
        ivNibpSelected = (ImageView) findViewById(R.id.iv_nibp_is_selected);
        ivEcgSelected = (ImageView) findViewById(R.id.iv_ecg_is_selected);
    }

    /**
     * When something was toggled, each setter is given the image's current state with false as the
     * second argument, and one commit follows. Result 10001 is set only in this case, so the
     * caller sees it only after a change.
     */
    @Override
    protected boolean shouldInterceptBack() {
        if (changed) {
            changed = false;
            settings.setHrvSelect(ivHrvSelected.isSelected(), false);
            settings.setHrSelect(ivHrSelected.isSelected(), false);
            settings.setNibpSelect(ivNibpSelected.isSelected(), false);
            settings.setEcgSelect(ivEcgSelected.isSelected(), false);
            settings.commit();
            setResult(10001);
        }
        return super.shouldInterceptBack();
    }

    /**
     * Same save as shouldInterceptBack, for the system back key. After saving it calls finish(),
     * and super.onBackPressed() still runs afterwards.
     */
    @Override
    public void onBackPressed() {
        if (changed) {
            changed = false;
            settings.setHrvSelect(ivHrvSelected.isSelected(), false);
            settings.setHrSelect(ivHrSelected.isSelected(), false);
            settings.setNibpSelect(ivNibpSelected.isSelected(), false);
            settings.setEcgSelect(ivEcgSelected.isSelected(), false);
            settings.commit();
            setResult(10001);
            finish();
        }
        super.onBackPressed();
    }

    /**
     * Each row flips only its own image, so an unselected HRV image becomes selected and a second
     * tap restores it. Only the changed flag records that an edit happened.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_hrv_item:

                changed = true;
                if (ivHrvSelected.isSelected()) {
                    ivHrvSelected.setSelected(false);
                } else {
                    ivHrvSelected.setSelected(true);
                }
                break;
            case R.id.rl_hr_item:

                changed = true;
                if (ivHrSelected.isSelected()) {
                    ivHrSelected.setSelected(false);
                } else {
                    ivHrSelected.setSelected(true);
                }
                break;
            case R.id.rl_nibp_item:

                changed = true;
                if (ivNibpSelected.isSelected()) {
                    ivNibpSelected.setSelected(false);
                } else {
                    ivNibpSelected.setSelected(true);
                }
                break;
            case R.id.rl_ecg_item:

                changed = true;
                if (ivEcgSelected.isSelected()) {
                    ivEcgSelected.setSelected(false);
                } else {
                    ivEcgSelected.setSelected(true);
                }
                break;
        }

    }

}
