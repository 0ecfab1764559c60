/*
 * Process-wide holder for the current calibration index and value, created on the first
 * getInstance call, so a value set in one place can be read anywhere until overwritten. caliIndex
 * reads 0 and caliValue null until they are set.
 */
package com.draralor.vitaphone.measure;

import com.draralor.vitaphone.bean.ChangeCaliValueBean;

/**
 * 
 * 保存校准值
 */
public class CaliValueHolder {

    private static CaliValueHolder inst;

    private int caliIndex;
    private ChangeCaliValueBean caliValue;

    private CaliValueHolder() {

    }

    public static CaliValueHolder getInstance() {
        if (inst == null) {
            inst = new CaliValueHolder();
        }
        return inst;
    }

    public void setCaliIndex(int caliIndex) {
        this.caliIndex = caliIndex;
    }

    public void setCaliValue(ChangeCaliValueBean caliValue) {
        this.caliValue = caliValue;
    }

    public int getCaliIndex() {
        return caliIndex;
    }

    public ChangeCaliValueBean getCaliValue() {
        return caliValue;
    }

}
