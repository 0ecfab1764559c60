/*
 * Process-wide session that ties one measurement's recorders together. setMode picks which
 * recorder startMeasure creates for the given file path and sample rate. That DataListener is
 * handed to both the NibpAverager and the EcgHrvCalculator. stopMeasure stamps the end time and
 * finishes both with the start and end times, so setMode must come before startMeasure and
 * startMeasure before stopMeasure.
 */
package com.draralor.vitaphone.measure;

import com.draralor.vitaphone.measure.record.DataListener;
import com.draralor.vitaphone.measure.record.EcgNibpRecorder;
import com.draralor.vitaphone.measure.record.EcgRecorder;
import com.draralor.vitaphone.measure.record.NibpRecorder;

/**
 * 测量中独立处理环境
 */
public class MeasureSession {
    private static MeasureSession inst;
    private String userAccount;
    private long startTime;
    private long endTime;

    private NibpAverager sampleRecorder = new NibpAverager();
    private EcgHrvCalculator eventRecorder = new EcgHrvCalculator();
    private HrvCalculator statusRecorder = new HrvCalculator();
    private DataListener measureTask;
    private int mode;

    public static MeasureSession getInstance() {
        if (inst == null) {
            inst = new MeasureSession();
        }
        return inst;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public void startMeasure(String filePath, String sampleRate) {
        // The account is cleared on every start, so setUserAccount only takes effect if it is
        // called after startMeasure.
        userAccount = "";
        startTime = System.currentTimeMillis();
        endTime = 0;
        // Mode 2 uses EcgRecorder, mode 3 NibpRecorder, and every other value, including the
        // default 0, EcgNibpRecorder.
        if (mode == 2) {
            measureTask = new EcgRecorder(filePath, startTime, sampleRate);
        } else if (mode == 3) {
            measureTask = new NibpRecorder(filePath, startTime, sampleRate);
        } else {
            measureTask = new EcgNibpRecorder(filePath, startTime, sampleRate);
        }
        sampleRecorder.start(measureTask);
        eventRecorder.startMeasure(measureTask);
    }

    public void stopMeasure(boolean isSave) {
        endTime = System.currentTimeMillis();
        sampleRecorder.stop(startTime, endTime, isSave);
        eventRecorder.finishMeasure(startTime, endTime, isSave);
        // When isSave is true the recorder is not stopped here.
        if (!isSave && measureTask != null) {
            measureTask.stop(); // 如果不像保存数据，则停止
        }
    }

    public int getMode() {
        return mode;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public NibpAverager getSampleRecorder() {
        return sampleRecorder;
    }

    public EcgHrvCalculator getEventRecorder() {
        return eventRecorder;
    }

}
