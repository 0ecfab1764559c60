/*
 * Records microphone audio to a timestamped file in the given directory and reports a live
 * loudness level to a Handler. start3 builds a fresh MediaRecorder and polling thread through
 * setupRecorder, then starts both; the thread posts a 0-3 level about every 100 ms until stop ends
 * it. stop and getVolumeLevel share one lock, so the poller never reads a recorder that stop is
 * releasing. delete2 stops the recording and then removes the file.
 */
package com.draralor.vitaphone.audio;

import android.media.MediaRecorder;
import android.os.Handler;

import com.bravitec.app.support.Logger;

import java.io.File;
import java.io.IOException;

public class AudioFileRecorder {

    private String saveDir; // 音频文件存放目录

    private MediaRecorder recorder;

    private Handler handler;// 音量大小显示

    private String fileName = "";
    private String filePath = "";
    /**
     * Set once per recording in setupRecorder; it becomes part of the file name and is the base
     * for the duration that stop returns.
     */
    private long startTime;
    private final Object lock = new Object();// just for mutex
    private RecordingThread recordingThread;

    /**
     * 构造方法
     *
     * @param saveDir 指定的文件保存路径
     */
    public AudioFileRecorder(Handler handler, String saveDir) {
        this.handler = handler;
        this.saveDir = saveDir;
    }

    private void setupRecorder() {
        // A Thread can be started only once, so every recording gets a new poller.
        recordingThread = new RecordingThread();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setAudioChannels(1);
        recorder.setAudioEncodingBitRate(4000);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        startTime = System.currentTimeMillis();
        fileName = startTime + "audio.wav";
        filePath = saveDir + File.separator + fileName;

        recorder.setOutputFile(filePath);
    }

    /**
     * 获取音量等级 0-3
     *
     * @return 音量
     */
    private int getVolumeLevel() {
        int decibel = 0;// 分贝
        synchronized (lock) {
            if (recorder != null) {
                int ratio = recorder.getMaxAmplitude();
                if (ratio != 0)
                    decibel = (int) (10 * Math.log(ratio) / Math.log(10));
                if (decibel >= 26 && decibel < 32) {
                    decibel = 1;
                } else if (decibel >= 32 && decibel < 38) {
                    decibel = 2;
                } else if (decibel >= 38) {
                    decibel = 3;
                } else {
                    decibel = 0;
                }
            }
        }
        // With a null recorder, as after stop, the result is 0.
        return decibel;
    }

    //***************************************获取音量大小******************************************//
    private class RecordingThread extends Thread {
        private boolean running;

        public RecordingThread() {
            running = false;
        }

        /**
         * Setting the flag ends the loop in run after its current pass, so one more message may
         * still be posted.
         */
        public void requestStop() {
            running = true;
        }

        public void startThread() {
            running = false;
            start();
        }

        @Override
        public void run() {
            while (!running) {
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int volume = getVolumeLevel();
                android.os.Message message = new android.os.Message();
                message.what = volume;
                // message.what carries the level 0-3; how it is shown is left to the handler's
                // owner.
                handler.sendMessage(message);
            }

        }
    }

    /**
     * 获取文件名
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * 获取文件路径(带文件名)
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * 开始录音, 使用amr格式
     *
     * @throws IOException
     */
    public void start3() throws IOException {
        setupRecorder();
        try {
            // An IOException from prepare reaches the caller. An IllegalStateException from
            // prepare or start is only printed, and the poller is then never started.
            recorder.prepare();
            recorder.start();
            recordingThread.startThread();

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * 删除
     */
    public void delete2() {
        // Stopping first releases the recorder before its output file is removed.
        stop();

        File file = new File(filePath);
        file.delete();
    }

    /**
     * 停止录制
     */
    public int stop() {
        synchronized (lock) {
            int duration = 0; // 录制时间
            try {
                // The poller is told to stop while this block holds the lock, so its next level
                // read waits here and then finds a null recorder.
                recordingThread.requestStop();
                if (recorder != null) {
                    // Whole seconds since setupRecorder, truncated; for example, 12,500 ms gives
                    // 12.
                    duration = (int) (System.currentTimeMillis() - startTime) / 1000;
                    try {
                        // Release and nulling sit in finally so the recorder is freed even if stop
                        // throws, as MediaRecorder does when nothing valid was recorded. The
                        // exception is then caught below and the computed duration is still
                        // returned.
                        recorder.stop();
                    } finally {
                        recorder.release();// 释放资源
                        recorder = null;
                    }
                }
            } catch (IllegalStateException e) {
                Logger.info("audio", "2");
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return duration;
        }
    }
}
