/*
 * Collects live heart-rate and ECG wave samples between startMeasure and finishMeasure, forwarding
 * each one to a DataListener. Along the way it keeps a running sum, count, minimum and maximum.
 * finishMeasure turns these into an average and a rate class and hands the listener one summary
 * bean. Samples that arrive while no measurement is started are dropped.
 */
package com.draralor.vitaphone.measure;

import com.draralor.vitaphone.bean.EcgDataBean;
import com.draralor.vitaphone.measure.record.DataListener;

import java.util.ArrayList;
import java.util.List;

public class EcgHrvCalculator {
    private List<Integer> hrList = new ArrayList<>();
    private long sumHr;
    private long hrCount;
    private int sampleCount;
    private int maxHr;
    private int minHr;

    private String startTimeText;
    private String stopTimeText;

    private boolean started;
    private DataListener listener;

    /**
     * One bean is reused for every live callback and cleared before each fill, so listeners get
     * the same object each time and must copy whatever they keep.
     */
    private EcgDataBean ecgBean;

    public EcgHrvCalculator() {
        ecgBean = new EcgDataBean();
    }

    public int getAverageHr() {
        if (hrCount <= 0) {
            return 0;
        }

        // This is integer division, so a sum of 151 over 2 readings gives 75.
        return (int) (sumHr / hrCount);
    }

    /**
     * The bands are based on the average: below 60 gives 3, above 100 gives 2, and otherwise ECG
     * mode gives 0 and the other mode gives 1. With no readings the average is 0, which gives 3.
     */
    public int getHrStatus(boolean ecgMode) {
        int averageHr = getAverageHr();
        if (averageHr < 60) {
            return 3;
        } else if (averageHr > 100) {
            return 2;
        } else {
            return ecgMode ? 0 : 1;
        }
    }

    public void addHeartRate(int hr) {
        if (!started) {
            return;
        }

        hrList.add(hr);
        if (listener != null) {
            ecgBean.cleanBeanData();
            ecgBean.setHr(hr);
            listener.onEcgWave(ecgBean);
        }

        // The minimum and maximum only count readings from 1 to 254, while the sum and count below
        // take every positive reading, including 255 and above.
        if (hr > 0 && hr < 255) {
            if (hr < minHr) {
                minHr = hr;
            }
        }

        if (hr > 0 && hr < 255) {
            if (hr > maxHr) {
                maxHr = hr;
            }
        }

        if (hr > 0) {
            sumHr += hr;
            hrCount++;
        }
    }

    public void addEcgWave(int ecgWave, int ehrWave) {
        if (!started) {
            return;
        }

        if (listener != null) {
            ecgBean.cleanBeanData();
            ecgBean.setEcgWave(ecgWave);
            ecgBean.setEhbWave(ehrWave);
            listener.onEcgWave(ecgBean);
        }
    }

    public void finishMeasure(long startTime, long stopTime, boolean valid) {
        this.startTimeText = "" + stopTime;
        this.stopTimeText = "" + startTime;

        started = false;
        if (valid) {
            int averageHr = getAverageHr();
            int hrStatus = getHrStatus(true);

            int isNormal = 0;
            int xlbq = 0;
            int dxxl = 0;
            int xdgs = 0;
            int xdgh = 0;
            int hrOutOfRange;
            // Status 0 sets isNormal and dxxl, status 1 sets xlbq, status 2 sets the value passed
            // to setXdgs, and any other status sets xdgh.
            if (hrStatus == 0) {
                isNormal = 1;
                dxxl = 1;
                hrOutOfRange = 0;
            } else if (hrStatus == 1) {
                xlbq = 1;
                hrOutOfRange = 0;
            } else if (hrStatus == 2) {
                hrOutOfRange = 1;
            } else {
                xdgh = 1;
                hrOutOfRange = 0;
            }

            EcgDataBean dataBean = new EcgDataBean();
            dataBean.setHr(averageHr);
            // If no reading fell between 1 and 254, these keep their start values of 255 and 0.
            dataBean.setHrMin(minHr);
            dataBean.setHrMax(maxHr);
            dataBean.setIsNormal(isNormal);
            dataBean.setDxxl(dxxl);
            dataBean.setXlbq(xlbq);
            dataBean.setXdgs(hrOutOfRange);
            dataBean.setXdgh(xdgh);
            dataBean.setStopTime(stopTime);
            dataBean.setStartTime(startTime);

            if (listener != null) {
                listener.onEcgResult(dataBean);
            }
        }
    }

    /**
     * Resets every statistic, starting minHr at 255 so the first valid reading replaces it; this
     * must be called before any sample is counted.
     */
    public void startMeasure(DataListener listener) {
        hrList.clear();
        started = true;
        sumHr = 0;
        hrCount = 0;
        sampleCount = 0;
        maxHr = 0;
        minHr = 255;
        this.listener = listener;
    }
}
