/*
 * Keeps one server record per doctor account in a lazily created singleton and answers whether
 * that doctor's service period is still active.
 */
package com.draralor.vitaphone.measure;

import com.draralor.vitaphone.bean.DoctorServerBean;

import java.util.HashMap;
import java.util.Map;

public class DoctorServerCache {
    private static DoctorServerCache instance;
    private Map<String, DoctorServerBean> doctorServers = new HashMap<>();

    public static DoctorServerCache getInstance() {
        if (instance == null) {
            instance = new DoctorServerCache();
        }

        return instance;
    }

    public void putDoctorServer(DoctorServerBean serverBean) {
        if (serverBean != null) {
            // Records are keyed by doctor account, so a later bean for the same account replaces
            // the earlier one, and a null bean is ignored.
            doctorServers.put(serverBean.getDoctorAccount(), serverBean);
        }
    }

    public boolean isServerRunning(String doctorAccount) {
        DoctorServerBean serverBean = doctorServers.get(doctorAccount);
        if (serverBean == null) {
            return false;
        }

        if (!serverBean.isServerIng()) {
            return false;
        }

        // Start 1000 plus duration 500 gives 1500; at now 1400 the difference 100 is positive, so
        // the result is true, and at exactly 1500 it is false.
        long totalTime = serverBean.getServerStartTime() + serverBean.getServerMillisTime();
        return totalTime - System.currentTimeMillis() > 0;
    }
}
