/*
 * Holds one process-wide set of the latest HRV, ECG, NIBP and pace beans. getInstance creates the
 * shared object on its first call and returns the same one afterwards. clear() sets all four slots
 * to null, so getEcgData and getNibpData then return null.
 */
package com.draralor.vitaphone.util;

import com.draralor.vitaphone.bean.EcgDataBean;
import com.draralor.vitaphone.bean.HrvDataBean;
import com.draralor.vitaphone.bean.NibpDataBean;
import com.draralor.vitaphone.bean.PaceBean;

public class CurrentData {
    
    private static CurrentData instance = null;

    private HrvDataBean hrvData;

    private EcgDataBean ecgData;

    private NibpDataBean nibpData;

    private PaceBean paceData;

    public static CurrentData getInstance() {
        if (instance == null) {
            instance = new CurrentData();
        }
        return instance;
    }

    public void clear() {
        hrvData = null;
        ecgData = null;
        nibpData = null;
        paceData = null;
    }

    public EcgDataBean getEcgData() {
        return ecgData;
    }

    public NibpDataBean getNibpData() {
        return nibpData;
    }

}
