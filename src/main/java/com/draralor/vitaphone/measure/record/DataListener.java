/*
 * Callbacks for streamed ECG and NIBP wave samples and their final results, plus stop, which each
 * recorder here uses to discard its file.
 */
package com.draralor.vitaphone.measure.record;

import com.draralor.vitaphone.bean.EcgDataBean;
import com.draralor.vitaphone.bean.NibpDataBean;

public interface DataListener {
    void onEcgWave(EcgDataBean ecgData);
    void onEcgResult(EcgDataBean ecgData);
    void onNibpWave(NibpDataBean nibpData);
    void onNibpResult(NibpDataBean nibpData);
    void stop();
}
