/*
 * Implements a hold-to-talk recording button. Pressing starts a VoiceRecordManager recording and a
 * countdown capped at maxRecordSeconds; releasing stops the recording and reports through
 * RecordFinishListener; dragging upward cancels it. When the cap is reached, the countdown's
 * onFinish stops the recording itself and sets finished, so the later release does nothing. The
 * flags permitted, cancelled and finished are shared by onTouchEvent and the timer callbacks.
 */
package com.draralor.vitaphone.views;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.friends.util.VoiceRecordManager;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.permission.PermissionUtil;
import com.bravitec.app.support.Logger;

import java.io.File;

public class PressButton extends Button {
    private RecordFinishListener finishListener;
    /**
     * Also the divisor that turns the remaining milliseconds into whole seconds.
     */
    private final int TICK_INTERVAL_MS = 1000;
    private Context context;
    private CountDownTimer countDownTimer;
    private VoiceRecordManager recorder;
    /**
     * Threshold for the cancel gesture, read once in init and compared with the y of move events.
     */
    private int screenY;

    private int recordTime = 0;
    private long pressStartTime = 0;
    private boolean cancelled = false;
    /**
     * False after a press whose permission check or recorder start failed; the move and up events
     * that follow are then ignored.
     */
    private boolean permitted = true;
    /**
     * Set when the countdown expired and already delivered the recording, so the following release
     * does not finish it again.
     */
    private boolean finished = false;

    private int maxRecordSeconds = 60;

    public PressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public PressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public PressButton(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Runs from every constructor: it creates the recorder and makes sure both recording
     * directories exist.
     */
    private void init() {
        recorder = new VoiceRecordManager(context);
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        screenY = location[1];

        // 手动创建录音路径
        File file = new File("/mnt/sdcard/record");
        if (!file.exists()) {
            file.mkdirs();
        }

        File file2 = new File("/mnt/sdcard/record/recv");
        if (!file2.exists()) {
            file2.mkdirs();
        }
    }

    /**
     * Only in the last ten seconds does onTick pass the seconds left to the recorder. For example,
     * 9400 ms left gives 9.
     */
    private void startCountDown(long maxMInMillis) {

        countDownTimer = new CountDownTimer(maxMInMillis, TICK_INTERVAL_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished < 10000L) {
                    int secondsLeft = (int) (millisUntilFinished / TICK_INTERVAL_MS);
                    if (recorder != null) {
                        recorder.setVolumeLevel(secondsLeft);
                    }
                }
            }

            @Override
            public void onFinish() {
                if (!permitted) {
                    return;
                }
                setText(R.string.press_speek);
                setSelected(false);
                finished = true;
                if (!cancelled) {
                    cancelled = false;
                    recorder.hideRecording();
                    cancelCountDown();
                    finishAtMaxTime();
                }
                cancelled = false;
            }
        }.start();
    }

    /**
     * A stop reporting zero or fewer seconds counts as too short: the file is deleted and no
     * listener is called. Otherwise the listener must already be set through setOnFinishRecord.
     */
    private void finishRecording() {
        recordTime = recorder.stopAndGetSeconds();
        if (recordTime <= 0) {
            if (permitted) {
                Toast.makeText(context,
                        context.getString(R.string.time_too_short), Toast.LENGTH_SHORT)
                        .show();
            }

            File file = new File(recorder.getRecordName());
            file.delete();
        } else {
            setRecordTime(recordTime);
            finishListener.onRecordFinished();

        }
    }

    private void finishAtMaxTime() {
        recordTime = recorder.stopAndGetSeconds();
        // The reported length is the cap itself, for example 60, not the recorder's value.
        recordTime = maxRecordSeconds;

        setRecordTime(recordTime);
        finishListener.onRecordFinished();
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Nulling the field makes repeated calls harmless.
            countDownTimer = null;
        }
    }

    public String getAudioFullFile() {
        return recorder.getRecordName();
    }

    public String getRecordFile() {
        return recorder.getRecordPath();
    }


    public int getRecordTime() {
        return recordTime;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer so onFinish cannot run against a detached view.
        cancelCountDown();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {

            if (!PermissionUtil.isAudioUsable()) {
                DialogUtils.showToast(context, context.getString(R.string.get_audio_storage_permission_failed));
                permitted = false;
                return true;
            } else {
                permitted = true;
            }
            finished = false;
            try {
                recorder.startRecording();
            } catch (RuntimeException e) {
                Logger.info("audio", "1");
                e.printStackTrace();
                permitted = false;
                DialogUtils.showToast(context, context.getString(R.string.get_audio_storage_permission_failed));
                return true;
            } catch (Exception e) {
                Logger.info("audio", "1");
                e.printStackTrace();
                permitted = false;
                DialogUtils.showToast(context, "未知错误");
                return true;
            }

            Logger.info("Press", "down");
            setText(R.string.release_stop);
            setSelected(true);
            recorder.showRecording();

            pressStartTime = System.currentTimeMillis();

            // With the default cap this is 60000 ms.
            startCountDown(maxRecordSeconds * 1000);//最大值是60s
        } else if (action == MotionEvent.ACTION_UP) {
            // A cancelled gesture only clears the flag here; nothing is reported.
            if (!finished) {
                if (!permitted) {
                    return true;
                }
                Logger.info("Press", "up");
                setText(R.string.press_speek);
                setSelected(false);
                if (!cancelled) {
                    cancelled = false;
                    recorder.hideRecording();
                    cancelCountDown();
                    finishRecording();
                }
                cancelled = false;
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (!permitted) {
                return true;
            }
            Logger.info("Press", "move");
            Logger.info("MOVE", event.getY() + "====" + screenY);
            // Example: with screenY at 0, dragging above the button's top edge makes y negative
            // and cancels.
            if (event.getY() < screenY) {
                cancelled = true;
                setSelected(false);
                setText(R.string.press_speek);
                cancelCountDown();
                recorder.showCancelHint();
            }
        } else {
            Logger.info("Press", "leave");
            cancelled = false;
            setSelected(false);
            setText(R.string.press_speek);
            cancelCountDown();
            recorder.cancelRecording();
        }
        // super keeps the normal Button pressed-state and click handling.
        return super.onTouchEvent(event);
    }

    public void setOnFinishRecord(RecordFinishListener listener) {
        finishListener = listener;
    }

    public void setRecordTime(int time) {
        recordTime = time;
    }

    public interface RecordFinishListener {
        void onRecordFinished();
    }
}
