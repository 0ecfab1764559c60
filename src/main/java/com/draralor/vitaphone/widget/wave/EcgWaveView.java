/*
 * Combines a WaveBgView grid and a WaveByEraseView trace with labels for survey time, gain and
 * heart rate. Samples go to the trace through addData. setDataRange and setGain pass the same
 * range and scale to both views, so the grid and the trace use one mapping. Each release of the
 * gain button moves gain to the next of four steps, updates the label and tells
 * OnGainChangeListener the step as an index 0 to 3.
 */
package com.draralor.vitaphone.widget.wave;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.util.DateUtil;
import com.bravitec.app.support.Logger;

public class EcgWaveView extends LinearLayout implements View.OnTouchListener {
    private static final String TAG = EcgWaveView.class.getSimpleName();
    private WaveBgView bgView;
    private WaveByEraseView eraseWave;
    private TextView surveyTimeText;
    private TextView gainText;
    private Button gainButton;
    private View hrLayout;
    private TextView hrText;
    /**
     * Indexed by gain - 1, so entry i matches multiplier step i + 1.
     */
    private String[] gainString = new String[]{"×0.5", "×1", "×2", "×4"};
    /**
     * One-based step 1 to 4. The starting value 2 matches the "×1" label set in initView.
     */
    private int gain = 2;
    private OnGainChangeListener onGainChangeListener;

    public EcgWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.view_ecg_wave, null);
        bgView = (WaveBgView) view.findViewById(R.id.ecg_wave_bg);
        eraseWave = (WaveByEraseView) view.findViewById(R.id.ecg_wave);
        surveyTimeText = (TextView) view.findViewById(R.id.survey_time);
        gainText = (TextView) view.findViewById(R.id.tv_gain);
        gainButton = (Button) view.findViewById(R.id.btn_change_gain);
        gainButton.setOnTouchListener(this);
        hrLayout = view.findViewById(R.id.ll_view_hr);
        hrText = (TextView) view.findViewById(R.id.tv_hr);
        hrLayout.setVisibility(GONE);
        gainText.setText(gainString[1]);

        getLayoutParams();
        getLayoutParams();
        addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setDataRange(4096, 0);
        gainButton.performClick();
    }

    /**
     * Wraps 4 to 0 before incrementing, so steps cycle 2, 3, 4, 1, 2 and give multipliers 1, 2, 4,
     * 0.5, 1. The listener and gainString both use gain - 1.
     */
    private void nextGain() {
        if (gain >= 4) {
            gain = 0;
        }
        gain++;
        float gain1 = 0;
        switch (gain) {
            case 1:
                gain1 = 0.5f;
                break;
            case 2:
                gain1 = 1;
                break;
            case 3:
                gain1 = 2;
                break;
            case 4:
                gain1 = 4;
                break;
        }

        Logger.info(TAG, "gain = " + gain);
        if (onGainChangeListener != null) {
            onGainChangeListener.onGainChanged(gain - 1);
        }
        gainText.setText(gainString[gain - 1]);
        setGain(gain1);
    }

    public void refresh() {
        // Redraws the grid and wipes the trace.
        bgView.invalidate();

        eraseWave.clearWave();
        eraseWave.invalidate();
    }

    public void addData(int data) {
        eraseWave.addData(data);
    }

    public void setDataRange(int max, int min) {
        bgView.setMaxData(max);
        bgView.setMinData(min);
        eraseWave.setMaxData(max);
        eraseWave.setMinData(min);
    }

    public void clear() {
        eraseWave.clearWave();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (event.getAction() == MotionEvent.ACTION_DOWN && id == R.id.btn_change_gain) {
            gainButton.setAlpha(0.5f);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && id == R.id.btn_change_gain) {
            gainButton.setAlpha(1f);
            nextGain();
        }
        return false;
    }

    public void setCurrentTime(long time) {
        String format = DateUtil.formatDateTime(time, "yyyy-MM-dd HH:mm");
        surveyTimeText.setText(format);
    }

    public void setGain(float gain) {
        // Both views get the new scale, and the trace is wiped because points already drawn used
        // the old scale.
        bgView.setScale(gain);
        bgView.invalidate();

        eraseWave.setScale(gain);
        eraseWave.clearWave();
    }

    public void setHr(String hr) {
        // String concatenation turns a null hr into the text "null".
        hrText.setText("" + hr);
        Logger.info(TAG, "hr = " + hr);
    }

    public interface OnGainChangeListener {
        void onGainChanged(int gain);
    }

    public void setOnChangeGainListener(OnGainChangeListener listener) {
        onGainChangeListener = listener;
    }

    public void setVisibilityHr(int visibilityHr) {
        hrLayout.setVisibility(visibilityHr);
    }
}
