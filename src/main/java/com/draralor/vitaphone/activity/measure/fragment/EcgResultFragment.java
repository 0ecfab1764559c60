/*
 * Shows one measurement result taken from the hosting ResultActivity. It sets the start time, a
 * normal or abnormal verdict, the average and maximum/minimum heart rate, one highlighted rhythm
 * label, and the SpO2 value with its status view. The verdict and the highlighted label both come
 * from classifyHeartRate, applied to the same average heart rate. onCreate sets the layout, binds
 * the views, then fills them, so showResult relies on bindViews having run. Tapping the help text
 * opens EcgStudyActivity.
 */
package com.draralor.vitaphone.activity.measure.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.measure.ResultActivity;
import com.draralor.vitaphone.activity.report.EcgStudyActivity;
import com.draralor.vitaphone.base.BaseFragment;
import com.draralor.vitaphone.bean.MeasureResultBean;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.util.ValueFormatter;
import com.draralor.vitaphone.views.TempStatusView;

/**
 * @类名 ：EcgResultFragment
 */
public class EcgResultFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = EcgResultFragment.class.getSimpleName();
    private TextView ecgResultText, hrAveText, hrMaxMinText, spo2Text, rhythmLabel, tagLabel,
            impressionLabel, reportNoLabel, resultTime;
    private TextView helpText;
    private TempStatusView spo2Status;
    private Button replayButton;

    private void prepare() {


    }

    private void bindViews() {
        ecgResultText = (TextView) findContentView(R.id.tv_ecg_result);

        hrAveText = (TextView) findContentView(R.id.tv_hr_ave);
        hrMaxMinText = (TextView) findContentView(R.id.tv_hr_max_min);

        rhythmLabel = (TextView) findContentView(R.id.tv_dxxl);

        impressionLabel = (TextView) findContentView(R.id.tv_xdgs);

        tagLabel = (TextView) findContentView(R.id.tv_xlbq);

        reportNoLabel = (TextView) findContentView(R.id.tv_xdgh);

        helpText = (TextView) findContentView(R.id.tv_ecg_help);

        resultTime = (TextView) findContentView(R.id.tv_reslut_time);
        // The help text is routed to onClick through this fragment, which matches it by the id
        // tv_ecg_help.
        helpText.setOnClickListener(this);

        replayButton = (Button) findContentView(R.id.btn_ecg_replay);
        replayButton.setOnClickListener(this);

        spo2Text = (TextView) findContentView(R.id.tv_spo2);
        spo2Status = (TempStatusView) findContentView(R.id.view_spo2);
    }

    /**
     * Codes 0 to 3 each select one label; any other code selects none. This method only sets
     * selection and never clears a label selected earlier.
     */
    private void highlightStatus(int status) {
        switch (status) {
            case 0: // 节律
                rhythmLabel.setSelected(true);
                break;
            case 1: // 心率不齐
                tagLabel.setSelected(true);
                break;
            case 2: // 窦性心动过速
                impressionLabel.setSelected(true);
                break;
            case 3: // 窦性心动过缓
                reportNoLabel.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * @param type 0 正常 / 异常 1
     * @return 0 节律 1 心率不齐 2窦性心动过速 3窦性心动过缓
     */
    public int classifyHeartRate(boolean type, int hr) {
        if (hr < 60) {
            return 3;
        } else if (hr > 100) {
            return 2;
        } else {
            return type ? 0 : 1;
        }
    }

    public void showResult() {
        // The host must be a ResultActivity, and its buildDots supplies every value shown below.
        MeasureResultBean result = ((ResultActivity) getActivity()).buildDots();
        resultTime.setText(DateUtil.formatDateTime(result.getStartTime(), "yyyy-MM-dd HH:mm:ss"));
        String ecgResultStr;
        // The flag is true, so the result is 0 exactly when 60 <= hr <= 100. A rate of 72 gives
        // the normal text; 110 or 55 gives the abnormal text.
        if (classifyHeartRate(true, result.getHr()) == 0) {
            ecgResultStr = getResources().getString(R.string.result_ecg_normal);
        } else {
            ecgResultStr = getResources().getString(R.string.result_ecg_abnormal);
        }
        ecgResultText.setText(ecgResultStr);

        int hrAve = result.getHr();
        int hrMax = result.getMaxHr();
        int hrMin = result.getMinHr();

        String hrAveStr = ValueFormatter.formatValueBelow250(hrAve);
        String hrMaxStr = ValueFormatter.formatValueBelow250(hrMax);
        String hrMinStr = ValueFormatter.formatValueBelow250(hrMin);

        hrAveText.setText("" + hrAveStr);
        hrMaxMinText.setText(hrMaxStr + "/" + hrMinStr);

        // The flag is true here as well, so code 1 is never produced and its label is never
        // selected from this call.
        highlightStatus(classifyHeartRate(true, hrAve));

        // The text goes through ValueFormatter, while the status view receives the raw SpO2 value.
        spo2Text.setText(ValueFormatter.formatValueNotOff127(result.getSpo2()));
        spo2Status.setValue(result.getSpo2());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.fragment_ecg_result);
        prepare();
        bindViews();
        showResult();
    }

    /**
     * The switch has a case only for the help text's id.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_ecg_help:
                intent = new Intent(getActivity(), EcgStudyActivity.class);
                startActivity(intent);
                break;
        }
    }

}
