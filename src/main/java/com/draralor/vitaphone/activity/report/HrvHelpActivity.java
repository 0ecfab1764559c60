package com.draralor.vitaphone.activity.report;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.views.TempStatusView;

/**
 * hrv页面
 */
@SuppressLint("ResourceAsColor")
public class HrvHelpActivity extends BaseTitleActivity {

    /**
     * 疲劳 结果TextView
     */
    private TextView tiredValueText;
    /**
     * jsyl 结果TextView
     */
    private TextView jsylValueText;
    /**
     * ylzs 结果TextView
     */
    private TextView ylzsValueText;
    /**
     * kynl 结果TextView
     */
    private TextView kynlValueText;

    /**
     * 疲劳 结果状态view
     */
    private TempStatusView tiredStatusView;
    /**
     * jsyl 结果状态view
     */
    private TempStatusView jsylStatusView;
    /**
     * ylzs 结果状态view
     */
    private TempStatusView ylzsStatusView;
    /**
     * kynl 结果状态view
     */
    private TempStatusView kynlStatusView;

    /**
     * 初始化控件
     */
    private void initViews() {

        // 疲劳 结果TextView
        tiredValueText = (TextView) findViewById(R.id.tv_tired_value);
        // jsyl 结果TextView
        jsylValueText = (TextView) findViewById(R.id.tv_jsyl_value);
        // ylzs 结果TextView
        ylzsValueText = (TextView) findViewById(R.id.tv_ylzs_value);
        // kynl 结果TextView
        kynlValueText = (TextView) findViewById(R.id.tv_kynl_value);
        //疲劳 结果状态view
        tiredStatusView = (TempStatusView) findViewById(R.id.tired_status_view);
        //jsyl 结果状态view
        jsylStatusView = (TempStatusView) findViewById(R.id.jsyl_status_view);
        //ylzs 结果状态view
        ylzsStatusView = (TempStatusView) findViewById(R.id.ylzs_status_view);
        //kynl 结果状态view
        kynlStatusView = (TempStatusView) findViewById(R.id.kynl_status_view);

    }

    /**
     * Fills the help page with fixed sample scores. Each value goes both to its text and to its
     * status view, so the two always agree. The fields are assigned in initViews, which must
     * run first.
     */
    private void fillData() {
        int tired = 30;
        int jsyl = 60;
        int ylzs = 69;
        int kynl = 56;

        // The int is turned into a String first, because TextView.setText(int) would treat it as a
        // string resource id.
        tiredValueText.setText("" + tired);
        jsylValueText.setText("" + jsyl);
        ylzsValueText.setText("" + ylzs);
        kynlValueText.setText("" + kynl);
        tiredStatusView.setValue(tired);
        jsylStatusView.setValue(jsyl);
        ylzsStatusView.setValue(ylzs);
        kynlStatusView.setValue(kynl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hrv_help);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
        setTitleText(getResources().getString(R.string.hrv_help));
        // View lookup has to come before fillData, which writes into these fields.
        initViews();
        fillData();
    }
}
