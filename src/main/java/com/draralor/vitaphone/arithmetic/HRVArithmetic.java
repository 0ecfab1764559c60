/*
 * Binds to the native library "hrv", which is loaded once when the class initializes; every method
 * is implemented natively.
 */
package com.draralor.vitaphone.arithmetic;

public class HRVArithmetic {

    static {
        System.loadLibrary("hrv");
    }

    public native void HRVInitArthm();

    public native int HRVProcForECG(int rr_value);

    public native int HRVProcForPulse(int rr_value);


    public native int GetHRVResult(int method);
}
