/*
 * Feeds raw ECG or pulse values into the HRV algorithm while running, then after finish() polls
 * for its result on the Handler's thread and reports it once to a listener. Mode 1 selects the ECG
 * routine and any other value selects the pulse routine. The last mode fed also decides which
 * routine finish() calls.
 */
package com.draralor.vitaphone.measure;

import android.os.Handler;

import com.draralor.vitaphone.arithmetic.HRVArithmetic;
import com.bravitec.app.support.Logger;

import java.util.ArrayList;
import java.util.List;

public class HrvCalculator {
    private static final String TAG = HrvCalculator.class.getSimpleName();
    private HRVArithmetic arithmetic;
    private int mode;
    private List<Integer> hrvResults;
    private Handler handler;
    private boolean running;
    private HrvResultListener listener;
    private int pollCount;

    public interface HrvResultListener {
        void onHrvResult(boolean valid, int hrv, int averageHr, int tfHf, int averageXdg);
    }

    public HrvCalculator() {
        arithmetic = new HRVArithmetic();
        arithmetic.HRVInitArthm();
        // Handler() binds to the looper of the constructing thread, so construction needs a thread
        // with a looper, and polling and listener calls run on that thread.
        handler = new Handler();
        hrvResults = new ArrayList<>();
        running = true;
        pollCount = 0;
    }

    public void finish() {
        running = false;
        if (mode == 1) {
            // -1 goes to the routine for the last mode fed, or to the pulse routine if nothing was
            // fed, and the first poll runs 200 ms later.
            arithmetic.HRVProcForECG(-1);
        } else {
            arithmetic.HRVProcForPulse(-1);
        }
        handler.postDelayed(pollRunnable, 200);
    }

    public void feedData(int mode, int value) {
        if (!running) {
            return;
        }

        this.mode = mode;
        int hrvResult;
        if (mode == 1) {
            hrvResult = arithmetic.HRVProcForECG(value);
        } else {
            hrvResult = arithmetic.HRVProcForPulse(value);
        }

        // Only positive results are kept.
        if (hrvResult > 0) {
            hrvResults.add(hrvResult);
        }
    }

    public void setListener(HrvResultListener listener) {
        this.listener = listener;
    }

    public void reset() {
        running = false;

        if (hrvResults != null) {
            hrvResults.clear();
        }
    }

    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (arithmetic.GetHRVResult(0) > 0) {
                // The level is clamped to 10..98 and subtracted from 100, which gives 2..90: 5
                // becomes 90, 40 becomes 60, and 120 becomes 2.
                int StressLevel_int = arithmetic.GetHRVResult(1);

                // clamp the level to 10..98 before inverting it
                int awarenessValue = 100 - (StressLevel_int >= 10 ? (StressLevel_int > 98 ? 98 : StressLevel_int) : 10);
                int hrvLfEnergy = arithmetic.GetHRVResult(2);
                int hrvHfEnergy = arithmetic.GetHRVResult(3);
                int averageHrv = arithmetic.GetHRVResult(4);
                if (listener != null) {
                    // The arguments are the awareness value followed by results 2, 3 and 4, in
                    // that order.
                    listener.onHrvResult(true, awarenessValue, hrvLfEnergy, hrvHfEnergy, averageHrv);
                }
            } else {
                Logger.info(TAG, "hrvCalCount = " + pollCount);
                // Each miss retries after 50 ms while pollCount is at most 100, so 102 checks
                // (about 200 + 101 × 50 = 5250 ms) pass before valid=false is sent with zeros.
                // pollCount is set to 0 only in the constructor.
                if (pollCount <= 100) {
                    handler.postDelayed(pollRunnable, 50);
                    pollCount++;
                } else {
                    if (listener != null) {
                        listener.onHrvResult(false, 0, 0, 0, 0);
                    }
                }
            }
        }
    };
}
