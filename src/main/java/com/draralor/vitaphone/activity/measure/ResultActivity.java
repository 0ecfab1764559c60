/*
 * Shows the result of a measurement in three fragment pages and stores it once as a ResultTable
 * row. The MeasureResultBean comes from the launching intent, or from saved state on recreation,
 * and buildDots hands out that same bean. saveMeasurement runs only on a first creation: it fills
 * the row from the bean, the user, SessionInfo2 and DeviceInfo, saves it, and starts a
 * ResultUploader whose callback marks the row as uploaded for certain status codes.
 */
package com.draralor.vitaphone.activity.measure;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.measure.fragment.EcgResultFragment;
import com.draralor.vitaphone.activity.measure.fragment.HrResultFragment;
import com.draralor.vitaphone.activity.measure.fragment.NibpResultFragment;
import com.draralor.vitaphone.base.BaseDotPagerExpenienceFragmentActivity;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.bean.MeasureResultBean;
import com.draralor.vitaphone.bean.ResultTable;
import com.draralor.vitaphone.bean.UserInfo;
import com.draralor.vitaphone.measure.MeasureSession;
import com.draralor.vitaphone.measure.ResultUploader;
import com.draralor.vitaphone.measure.SessionInfo2;
import com.bravitec.app.support.Logger;

import java.util.ArrayList;
import java.util.List;

public class ResultActivity extends BaseDotPagerExpenienceFragmentActivity {


    /**
     * Set from the intent extra "MeasureResultBean" in onCreate and replaced from "resultBean" in
     * onRestoreInstanceState; if it is null, saveMeasurement does nothing.
     */
    private MeasureResultBean measureResult;

    private void uploadResult(ResultTable result) {
        // Each call builds a new uploader for the row that was just saved.
        ResultUploader uploader = new ResultUploader(result);
        uploader.addCallback(new ResultUploader.UploadCallback() {

            @Override
            public void onUploaded(int status) {
                // Only statuses 0, 402 and 971 set the stored success flag to 1 by the row's id;
                // any other status leaves the value written at save time.
                if (status == 0 || status == 402 || status == 971) {
                    ResultTable.updateSuccessState(result.getId(), 1);
                }
            }
        });
        uploader.upload();
    }

    private void saveResult(UserInfo user, int syncSys, int syncDia, int sys, int dia, int hr) {
        // Without a user, no row is saved or uploaded.
        if (null != user) {
            ResultTable result = new ResultTable();
            result.setAccount(user.getAccount());
            result.setPid(user.getPid());
            // SessionInfo2's label and name become the row's uuid and bptag.
            result.setUuid(SessionInfo2.getInstance().getLabel());
            result.setMinHr(this.measureResult.getMinHr());
            result.setMaxHr(this.measureResult.getMaxHr());
            // Fields this screen has no source for are written as 0, here and further down.
            result.setnPid1(0);
            result.setNcsys1(0);
            result.setNcdia1(0);
            result.setNpid2(0);
            result.setNcsys2(0);
            result.setNcdia2(0);
            result.setPpt0(0);
            result.setStatus(1);
            result.setLocateId(17);
            result.setSyncsys(syncSys);
            result.setSyncdia(syncDia);
            String label = SessionInfo2.getInstance().getName();
            result.setBptag(label);
            result.setCategory("enhs");
            long ts1 = SessionInfo2.getInstance().getStartTime();
            long ts2 = SessionInfo2.getInstance().getStopTime();
            result.setSts(ts1);
            result.setEts(ts2);
            // These four string fields all get "-1000".
            result.setHumidity("-1000");
            result.setTemperature("-1000");
            result.setFingertip("-1000");
            result.setAtoms("-1000");
            String verison = DeviceInfo.getInstance().getVersion();
            result.setFirmware(verison);
            result.setSys(sys);
            result.setDia(dia);
            result.setHr(hr);
            result.setCsys(0);
            result.setCdia(0);
            result.setTea(0);
            result.setCoffee(0);
            result.setAlcohol(0);
            result.setSmoke(0);
            result.setSport(0);
            result.setNight(0);
            result.setNoon(0);
            result.setMposture(0);
            int device;
            // Device code: D1 gives 410, while H1 and any other type give 412.
            if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_H1) {
                device = 412;
                result.setDevice(String.valueOf(device));
            } else if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_D1) {
                device = 410;
                result.setDevice(String.valueOf(device));
            } else {
                device = 412;
                result.setDevice(String.valueOf(device));
            }

            result.setSpo2(measureResult.getSpo2());
            // A pid of 0 saves the row with the flag already 1; any other pid starts at 0 until
            // the upload callback changes it.
            if (result.getPid() == 0) {
                result.setIsUploadSuccess(1);
            } else {
                result.setIsUploadSuccess(0);
            }
            // Exactly one heart-rate flag is set: hr 55 sets xdgh, 110 sets xdgs, and 60 through
            // 100 (e.g. 72) set dxxl.
            if (hr < 60) {
                result.setXdgh(1);
            } else if (hr > 100) {
                result.setXdgs(1);
            } else {
                result.setDxxl(1);
            }
            result.setXlbq(0);
            // The upload starts only after the row is saved, and the callback updates that row
            // through getId().
            result.save();
            this.uploadResult(result);
        }
    }

    private void saveMeasurement() {
        if (this.measureResult != null) {
            int dia = this.measureResult.getDia();
            int sys = this.measureResult.getSys();
            int hr = this.measureResult.getHr();
            UserInfo user = ((VitaPhoneApplication) getApplication()).getUserInfo();
            saveResult(user, measureResult.getSyncSys(), measureResult.getSyncDia(), sys, dia, hr);
        }
    }

    /**
     * 第一步：初始化Title Bar
     */
    @SuppressLint("ResourceAsColor")
    private void initTitleBar() {
        setTitle(R.string.report_title);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
    }

    @Override
    protected List<Fragment> createTabFragments() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new NibpResultFragment());
        fragments.add(new HrResultFragment());
        fragments.add(new EcgResultFragment());
        return fragments;
    }

    /**
     * Returns the same bean that was saved, or null if no extra was sent.
     */
    public MeasureResultBean buildDots() {
        return measureResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        // Session mode 1 shows the hint text.
        int mode = MeasureSession.getInstance().getMode();
        if (mode == 1) {
            showHintText();
        }
        this.measureResult = (MeasureResultBean) getIntent().getSerializableExtra("MeasureResultBean");
        // Saving only when savedInstanceState is null stops a recreated screen, such as after a
        // rotation, from storing and uploading the same result again.
        if (savedInstanceState == null) {
            saveMeasurement();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info("ResultActivity", "\u8c03\u7528onDestroy");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so on recreation the saved bean replaces the one read from the
        // intent.
        this.measureResult = (MeasureResultBean) savedInstanceState.getSerializable("resultBean");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the bean under the key that onRestoreInstanceState reads back.
        savedInstanceState.putSerializable("resultBean", this.measureResult);
        super.onSaveInstanceState(savedInstanceState);
    }

}
