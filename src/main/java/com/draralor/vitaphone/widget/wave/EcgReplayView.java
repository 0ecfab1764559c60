/*
 * Replays a recorded list of EcgReplayBean samples into an AbEcgWaveView, with a seek bar, a
 * play/pause button and an elapsed-time label. setData loads the list and sizes the seek bar.
 * start posts message 1000, and handleMessage reposts it every tickDelay ms and calls tick, which
 * feeds 20 samples per tick. The field paused is true while ticks run and the button shows the
 * play icon. Seek bar callbacks move playIndex and stop and restart ticking around a drag. When
 * fewer than 20 samples remain, ticking stops, the wave view is reset and OnReplayListener is
 * told.
 */
package com.draralor.vitaphone.widget.wave;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.bean.EcgReplayBean;
import com.bravitec.app.support.Logger;

import java.util.List;
import java.util.Locale;

public class EcgReplayView extends LinearLayout implements Handler.Callback, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = EcgReplayView.class.getSimpleName();

    private SeekBar seekBar;
    private ImageButton pauseButton;
    private TextView timeText;

    private Handler handler;

    private boolean paused;
    /**
     * Index of the next sample to feed; tick advances it, and so does any seek bar progress
     * change.
     */
    private int playIndex;

    /**
     * Milliseconds between ticks; 40 ms covers 20 samples at 500 Hz.
     */
    private int tickDelay = 40;

    private List<EcgReplayBean> ecgData;
    /**
     * Whole seconds derived from the sample count in setData.
     */
    private long totalDuration;
    private int totalCount;

    private OnReplayListener listener;
    private AbEcgWaveView ecgWaveView;
    /**
     * While true, tick does nothing; true from construction until start, and again after release.
     */
    private volatile boolean stopped;

    private int sampleRate = 500;

    public EcgReplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        stopped = true;
        handler = new Handler(this);
        View view = View.inflate(context, R.layout.view_replay_ecg_wave, null);

        seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        pauseButton = (ImageButton) view.findViewById(R.id.ib_pause);
        pauseButton.setOnClickListener(this);
        timeText = (TextView) view.findViewById(R.id.tv_time);

        ecgWaveView = (AbEcgWaveView) view.findViewById(R.id.ab_ecg);
        ecgWaveView.setSampleRate(sampleRate);

        getLayoutParams();
        getLayoutParams();
        addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Pauses the wave view only when isPause is set and a tick was still pending, so calling this
     * while idle leaves the wave view as it is.
     */
    private void cancelTicks(boolean isPause) {
        if (handler != null && handler.hasMessages(1000)) {
            handler.removeMessages(1000);
            if (isPause && ecgWaveView != null) {
                ecgWaveView.pause();
            }
        }
    }

    private void tick() {
        if (stopped) return;
        if (ecgData == null) {
            cancelTicks(false);
            paused = false;
            if (pauseButton != null)
                pauseButton.setBackgroundResource(R.drawable.ic_wave_pause);
            if (seekBar != null)
                seekBar.setProgress(totalCount);

           if (listener != null) listener.onReplayFinished();
        } else {
            Logger.info(TAG, playIndex + "====20=====" + totalCount);
            // Finishes once fewer than 20 samples remain, e.g. totalCount 1000 and playIndex 990
            // gives 1010 > 1000, so those last 10 are not fed.
            if (playIndex + 20 > totalCount) {
                cancelTicks(false);
                paused = false;
                if (pauseButton != null)
                    pauseButton.setBackgroundResource(R.drawable.ic_wave_pause);
                if (seekBar != null)
                    seekBar.setProgress(totalCount);

                if (ecgWaveView != null) {
                    ecgWaveView.startDrawing();
                    ecgWaveView.clearWave();
                }
                updateTime();
                if (listener != null) listener.onReplayFinished();
            } else {
                if (seekBar != null)
                    seekBar.setProgress(playIndex);
                for (int i = 0; i < 20; i++) {
                    if (ecgData != null) {
                        int wave = ecgData.get(playIndex).getEcgWave();
                        if(ecgWaveView != null) {
                            ecgWaveView.addWaveData(wave);
                        }
                        playIndex++;
                    }
                }
            }
        }
    }

    /**
     * seekBar.setProgress(0) below also resets playIndex through onProgressChanged. The first tick
     * is posted with no delay.
     */
    public void start() {
        playIndex = 0;
        ecgWaveView.stopDrawing();
        if (handler == null) {
            handler = new Handler(this);
        }
        paused = true;
        if (pauseButton != null)
            pauseButton.setBackgroundResource(R.drawable.ic_wave_play);
        stopped = false;
        if (handler != null) {
            handler.sendEmptyMessage(1000);
        }
        if (seekBar != null)
            seekBar.setProgress(0);
    }

    /**
     * The list is kept by reference, not copied. E.g. 15000 samples at 500 Hz give totalDuration
     * 30 and a seek bar max of 15000.
     */
    public void setData(long totalDuration, List<EcgReplayBean> data) {
        this.ecgData = data;
        this.totalDuration = ecgData.size() / sampleRate;
        this.totalCount = ecgData.size();
        String mins = String.format(Locale.getDefault(), "%02d", 0);
        String secs = String.format(Locale.getDefault(), "%02d", 0);
        seekBar.setMax(data.size());
        seekBar.setProgress(0);
        timeText.setText(mins + ":" + secs);
    }

    /**
     * Clears the stored list itself, so a list the caller passed to setData is emptied too.
     */
    public void release() {
        stopped = true;
        cancelTicks(false);
        if (ecgData != null) {
            ecgData.clear();
            ecgData = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                // The next tick is posted before tick runs, so the cadence does not depend on
                // tick's duration. When tick finishes, its cancelTicks removes this just-posted
                // message.
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(1000, tickDelay);
                }
                tick();

                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_pause:

                // Toggling to true starts ticking and resumes the wave view; toggling to false
                // cancels ticks and pauses it.
                paused = !paused;
                if (paused) {
                    if (pauseButton != null) {
                        pauseButton.setBackgroundResource(R.drawable.ic_wave_play);
                    }
                    if (handler != null) {
                        handler.sendEmptyMessage(1000);
                    }
                    if (ecgWaveView != null)
                        ecgWaveView.resume();
                } else {
                    if (pauseButton != null) {
                        pauseButton.setBackgroundResource(R.drawable.ic_wave_pause);
                    }
                    cancelTicks(true);
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Fires for user drags and for setProgress calls from tick and start alike; a drag
            // sets where the next tick reads from.
            playIndex = progress;
            updateTime();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops ticking and blanks the wave while the thumb is dragged.
        cancelTicks(true);
        if (ecgWaveView != null) {
            ecgWaveView.clearWave();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Restarts ticking only if playback was running, that is, paused is true.
        if (paused) {
            if (handler != null) {
                handler.sendEmptyMessage(1000);
            }
            if (ecgWaveView != null)
                ecgWaveView.resume();
        }
    }

    private void updateTime() {
        // E.g. playIndex 37500 at 500 Hz is 75 s, shown as 01:15.
        String mins = String.format(Locale.getDefault(),"%02d", playIndex / sampleRate / 60);
        String secs = String.format(Locale.getDefault(),"%02d", (playIndex / sampleRate) % 60);
        if (timeText != null)
            timeText.setText(mins + ":" + secs);
    }

    public void setOnReplayEcgVaveListener(OnReplayListener listener) {
        this.listener = listener;
    }

    public void setSampleRate(int sampleRate) {
        // Zero or negative rates are ignored, keeping the previous delay and rate.
        if (sampleRate > 0) {
            // Multiplication by 20 happens before the division. 500 Hz gives 40 ms, and 300 Hz
            // gives 66 ms.
            tickDelay = 20 * 1000 / sampleRate;     //采样频率决定了 20个采样点所占的时间
            ecgWaveView.setSampleRate(sampleRate);
            this.sampleRate = sampleRate;
        }
    }

    /**
     * Called from tick on the thread whose looper the handler uses.
     */
    public interface OnReplayListener {
        void onReplayFinished();
    }
}
