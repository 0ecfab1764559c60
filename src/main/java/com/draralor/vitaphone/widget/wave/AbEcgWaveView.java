/*
 * Builds an ECG panel: a wave over a grid background, a measurement time label, a heart-rate row
 * hidden at start, and a gain button. Samples go to the wave view. Releasing a touch on the gain
 * button steps gainIndex through 1..4, applies the matching factor to the wave and to the grid's
 * calibration marker, tells an optional listener and updates the label. The data range starts at
 * 4096 to 0, and the grid draws its marker.
 */
package com.draralor.vitaphone.widget.wave;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.util.DateUtil;

public class AbEcgWaveView extends LinearLayout implements android.view.View.OnTouchListener {

    private static final String     TAG             = AbEcgWaveView.class.getSimpleName();

    private AbWaveByEraseView       waveByEraseView;
    private TextView                timeDisplay;
    private TextView                gainTextView;
    private Button                  gainButton;
    private AbWaveBgView            waveBgView;
    /**
     * Labels are indexed by gainIndex - 1, and their order matches the factors chosen in
     * switchGain.
     */
    private String[]                gainNames       = { "×0.5", "×1", "×2", "×4" };
    /**
     * One-based position in the gain cycle. Starting at 2 means the first release on the button
     * moves to 3, the ×2 step.
     */
    private int                     gainIndex       = 2;
    private OnChangeGainListener    gainChangeListner;
    private View                    hrView;
    private TextView                hrTextView;
    private boolean                 mDrawing;

    public AbEcgWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    private void initView(Context context) {

        View waveView = View.inflate(context, R.layout.view_ab_ecg_wave, null);
        waveBgView = (AbWaveBgView) waveView.findViewById(R.id.ecg_wave_bg);
        waveByEraseView = (AbWaveByEraseView) waveView.findViewById(R.id.ecg_wave);
        timeDisplay = (TextView) waveView.findViewById(R.id.survey_time);

        gainTextView = (TextView) waveView.findViewById(R.id.tv_gain);
        gainButton = (Button) waveView.findViewById(R.id.btn_change_gain);
        gainButton.setOnTouchListener(this);
        hrView = waveView.findViewById(R.id.ll_view_hr);
        hrTextView = (TextView) waveView.findViewById(R.id.tv_hr);
        hrView.setVisibility(View.GONE);
        gainTextView.setText(gainNames[1]);

        addView(waveView, getLayoutParams().WRAP_CONTENT, getLayoutParams().WRAP_CONTENT);

        waveBgView.setIsDrawScale(true);
        setDataRange(4096, 0);
        gainButton.performClick();

    }

    /**
     * Wraps 4 back to 0 before incrementing, so the index cycles 1, 2, 3, 4, 1. For example, from
     * 4 it becomes 1, gain 0.5, and the listener receives 0, because the listener gets a
     * zero-based index rather than the factor.
     */
    private void switchGain() {
        if (gainIndex >= 4) {
            gainIndex = 0;
        }
        gainIndex++;
        float gain = 0.0f;
        switch (gainIndex) {
        case 1:
            gain = 0.5f;
            break;
        case 2:
            gain = 1.0f;
            break;
        case 3:
            gain = 2.0f;
            break;
        case 4:
            gain = 4.0f;
            break;
        default:
            break;
        }
        if (gainChangeListner != null) {
            gainChangeListner.onGainChanged(gainIndex - 1);
        }
        gainTextView.setText(gainNames[gainIndex - 1]);
        setGain(gain);
    }

    public void clearWave() {
        waveByEraseView.clear();
    }

    public void addWaveData(int data) {
        waveByEraseView.addData(data);
    }

    public void setDataRange(int max, int min) {
        waveBgView.setMaxData(max);
        waveBgView.setMinData(min);
        waveByEraseView.setMaxData(max);
        waveByEraseView.setMinData(min);
    }

    public void pause() {
        waveByEraseView.setPause(true);
    }

    public void resume() {
        waveByEraseView.setPause(false);
    }

    /**
     * Calls stop on the wave view and sets mDrawing. stopDrawing reverses this only while mDrawing
     * is set, so stopDrawing without an earlier startDrawing does nothing.
     */
    public void startDrawing() {

        waveByEraseView.stop();
        mDrawing = true;
    }

    public void stopDrawing() {

        if (mDrawing) {
            waveByEraseView.start();
            mDrawing = false;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_DOWN dims the button, and ACTION_UP restores it and switches gain. The button is
        // then disabled for 500 ms so quick repeat taps are ignored. Returning false leaves the
        // event unconsumed.
        int viewId = v.getId();
        if (event.getAction() == MotionEvent.ACTION_DOWN && viewId == R.id.btn_change_gain) {
            gainButton.setAlpha(0.5f);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && viewId == R.id.btn_change_gain) {
            gainButton.setAlpha(1.0f);
            switchGain();
            gainButton.setEnabled(false);
            gainButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gainButton.setEnabled(true);
                }
            }, 500);
        }
        return false;
    }

    /**
     * Shows the time as yyyy-MM-dd HH:mm by way of DateUtil.
     */
    public void setCurrentTime(long timeMillis) {
        String timeDate = DateUtil.formatDateTime(timeMillis, "yyyy-MM-dd HH:mm");
        timeDisplay.setText(timeDate);
    }

    /**
     * Both views take the same factor; on the grid it scales only the calibration marker.
     */
    public void setGain(float gain) {
        waveBgView.setScale(gain);
        waveBgView.invalidate();
        waveByEraseView.setScale(gain);
    }

    public void setHr(String hr) {
        hrTextView.setText(hr);
    }

    public void setOnChangeGainListener(OnChangeGainListener listner) {
        gainChangeListner = listner;
    }

    public interface OnChangeGainListener {

        public void onGainChanged(int gain);
    }

    public void setSampleRate(int sampleRate) {
        waveByEraseView.setSampleRate(sampleRate);
    }

    /**
     * state is a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setVisibilityHr(int state) {
        hrView.setVisibility(state);
    }
}
