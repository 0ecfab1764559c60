/*
 * Drives a voice recording session. AudioFileRecorder writes the file and reports volume levels
 * through a Handler whose callback is this object, while AudioSpeakDialog shows the recording
 * state. Callers show the dialog, call startRecording, and end with stopAndGetSeconds,
 * cancelRecording or showCancelHint, each of which stops the recorder.
 */
package com.draralor.vitaphone.activity.friends.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.audio.AudioFileRecorder;
import com.draralor.vitaphone.dialog.AudioSpeakDialog;

import java.io.IOException;

/**
 * 内容描述：录音管理类
 *
 */
public class VoiceRecordManager implements Handler.Callback {
    private AudioSpeakDialog indicator;
    private AudioFileRecorder recorder;
    /**
     * Handler(Callback) binds to the Looper of the thread that constructs this object, so it must
     * be built on a thread that has one, and level updates are handled on that thread.
     */
    private Handler handler = new Handler(this);
    private AudioManager.OnAudioFocusChangeListener focusListener = null;

    public VoiceRecordManager(Context context) {
        indicator = new AudioSpeakDialog(context);
        String audioRootPath = context.getString(R.string.audio_file_root_path);
        recorder = new AudioFileRecorder(handler, audioRootPath);
        indicator.initDialog();
    }

    private void requestAudioFocus() {
        // Requests AUDIOFOCUS_GAIN on the music stream. A failed request only returns early and
        // does not keep recording from starting.
        if (Build.VERSION.SDK_INT > 7) {
            AudioManager audioManager = (AudioManager) VitaPhoneApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                final int requestCode =
                        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                if (requestCode == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                    return;
                }
            }
        }
    }

    public String getRecordPath() {
        return recorder.getFilePath();
    }

    public void setVolumeLevel(int level) {
        // Forwards the level to the dialog's time text.
        indicator.setTimeText(level);
    }


    /**
     * Returns the same value as getRecordPath.
     */
    public String getRecordName() {
        return recorder.getFilePath();
    }


    public void showRecording() {
        indicator.showDialog();
    }

    public void hideRecording() {
        indicator.dismissDialog();
    }

    public void startRecording() throws IOException {
        requestAudioFocus();
        if (Build.VERSION.SDK_INT > 7) {
            focusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(final int focusChange) {
                    //Do nothing
                }
            };
        }
        recorder.start3();
    }

    public void showCancelHint() {
        // Stops the recorder at once. After 200 ms it shows the drop icon and cancel text, and at
        // 1000 ms it closes the dialog, so the hint is visible for about 0.8 s.
        recorder.stop();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                indicator.setVolumeIcon(R.drawable.ic_audio_drop);
                indicator.setTipText(R.string.cancel_send);
            }
        }, 200L);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                indicator.dismissDialog();
            }
        }, 1000L);
    }

    public void cancelRecording() {
        // Unlike showCancelHint, this closes the dialog immediately and shows no hint.
        recorder.stop();
        indicator.dismissDialog();
    }

    // PressButton reads this when the press ends: it stops the recording and gives its seconds.
    public int stopAndGetSeconds() {
        return recorder.stop();
    }

    // 按录音器发来的音量等级切换图标
    @Override
    public boolean handleMessage(Message msg) {
        // Levels 0 to 3 each select an icon, and other values leave the icon unchanged. Returning
        // false lets the Handler's own handleMessage run as well.
        switch (msg.what) {
            case 0:
                indicator.setVolumeIcon(R.drawable.ic_audio0);
                break;
            case 1:
                indicator.setVolumeIcon(R.drawable.ic_audio1);
                break;
            case 2:
                indicator.setVolumeIcon(R.drawable.ic_audio2);
                break;
            case 3:
                indicator.setVolumeIcon(R.drawable.ic_audio3);
                break;
        }
        return false;
    }

}
