/*
 * Collects blood pressure readings between start and stop and averages them into one reusable
 * result bean. start resets the bean and the list and turns collection on. While collection is on,
 * addMeasurement records each reading and forwards it to the listener. stop turns collection off
 * and, when asked, reports the average through onNibpResult.
 */
package com.draralor.vitaphone.measure;

import com.draralor.vitaphone.bean.NibpDataBean;
import com.draralor.vitaphone.measure.record.DataListener;

import java.util.ArrayList;
import java.util.List;

public class NibpAverager {

    /**
     * Every computeAverage call returns this same instance, so callers share it and see later
     * changes to it.
     */
    private NibpDataBean averageBean = new NibpDataBean();
    private List<NibpDataBean> measurements = new ArrayList<>();

    private long startTime;
    private long endTime;

    private boolean addMeasurement;

    private DataListener listener;

    /**
     * 用于计算平均值
     */
    public NibpDataBean computeAverage() {
        int size = measurements.size();
        if (size <= 0) {
            return averageBean;
        }
        int sysSum = 0;
        int diaSum = 0;
        int num = 0;
        for (int i = 0; i < size; i++) {
            int sys = measurements.get(i).getSys();
            int dia = measurements.get(i).getDia();
            if (sys > 0 && dia > 0) {
                num++;
                sysSum += sys;
                diaSum += dia;
            }
        }
        if (num > 0) {
            averageBean.setSys(sysSum / num);
            averageBean.setDia(diaSum / num);
            averageBean.setStopTime(endTime);
            averageBean.setStartTime(startTime);
        }

        return averageBean;
    }

    /**
     * 最后一次测量值，没有时为null
     */
    public NibpDataBean getLastNibp() {
        return measurements.isEmpty() ? null : measurements.get(measurements.size() - 1);
    }

    /**
     * 添加测量值
     */
    public void addMeasurement(int sys, int dia) {
        // Readings that arrive before start or after stop are dropped.
        if (addMeasurement) {
            NibpDataBean dataBean = new NibpDataBean();
            dataBean.setSys(sys);
            dataBean.setDia(dia);
            measurements.add(dataBean);
            if (listener != null) {
                listener.onNibpWave(dataBean);
            }
        }
    }

    /**
     * 停止计算平均值
     * @param isCompute 测量平均值
     */
    public void stop(long startTime,long endTime,boolean isCompute) {
        this.addMeasurement = false;
        this.endTime = endTime;
        this.startTime = startTime;
        if (isCompute) {
            NibpDataBean nibpResultBean = computeAverage();
            if (listener != null) {
                listener.onNibpResult(nibpResultBean);
            }
        }
    }

    /**
     * 开始计算平均值
     */
    public void start(DataListener listener) {
        this.addMeasurement = true;
        this.listener = listener;
        averageBean.setDia(0);
        averageBean.setSys(0);
        measurements.clear();
    }
}
