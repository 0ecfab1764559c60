/*
 * Inflates a layout holding a wave view and a grid background, and exposes setters that forward to
 * them. Incoming samples go only to the wave view. setDataRange pushes the same bounds to both
 * views so the trace and its background share one range, and the constructor starts with 4096 to
 * 0.
 */
package com.draralor.vitaphone.widget.wave;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.draralor.vitaphone.R;

public class AbBpWaveView extends LinearLayout {

    private static final String TAG   = AbBpWaveView.class.getSimpleName();

    private AbWaveByEraseView   waveByEraseView;
    private AbWaveBgView        waveBgView;

    public AbBpWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    private void initView(Context context) {

        View waveView = View.inflate(context, R.layout.view_ab_bp_wave, null);
        waveByEraseView = (AbWaveByEraseView) waveView.findViewById(R.id.bp_wave);
        waveBgView = (AbWaveBgView) waveView.findViewById(R.id.bp_wave_bg);

        // Adds the inflated layout as the only child, wrapping content in both directions.
        addView(waveView, getLayoutParams().WRAP_CONTENT, getLayoutParams().WRAP_CONTENT);
        setDataRange(4096, 0);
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

    public void setSampleRate(int sampleRate) {
        waveByEraseView.setSampleRate(sampleRate);
    }

}
