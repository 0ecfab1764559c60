/*
 * Displays a blood pressure and heart rate result passed in the "MeasureResultBean" extra and, on
 * a fresh creation, stores it as a ResultTable row and uploads it. onCreate records whether saved
 * state exists before showMeasureResult reads the bean, fills the views and the NibpSquareView,
 * then calls saveMeasurement. saveMeasurement builds the row from the bean, the logged-in
 * UserInfo, the shared SessionInfo2 label, name and times, and the device firmware. It then saves
 * the row and passes it to uploadResult. The upload callback sets the stored row's upload flag
 * when the returned code is accepted.
 */
package com.draralor.vitaphone.activity.measure;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.bean.MeasureResultBean;
import com.draralor.vitaphone.bean.ResultTable;
import com.draralor.vitaphone.bean.UserInfo;
import com.draralor.vitaphone.measure.ResultUploader;
import com.draralor.vitaphone.measure.SessionInfo2;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.views.NibpSquareView;

/**
 * 测量得到的血压，心率的数字
 */
public class MeasuredValueActivity extends BaseTitleActivity {

    /**
     * True when the activity is recreated from saved state. It stops showMeasureResult from saving
     * and uploading the same result again.
     */
    private boolean mRestored;

    /**
     * The callback receives a result code. Only 0, 402 or 971 set the row's upload flag to 1,
     * looked up by its id. Any other code leaves the flag as saveMeasurement set it.
     */
    private void uploadResult(final ResultTable result) {
        ResultUploader ul = new ResultUploader(result);
        ul.addCallback(new ResultUploader.UploadCallback() {
            @Override
            public void onUploaded(int success) {
                if (success == 0 || success == 402 || success == 971) {
                    int is_upload = 1;
                    ResultTable.updateSuccessState(result.getId(), is_upload);
                }
            }
        });
        ul.upload();
    }

    private void saveMeasurement(UserInfo userinfo, int syncSys, int syncDia, int mSys, int mDia, int mHr) {
        // With no logged-in user, nothing is stored or uploaded.
        if (userinfo != null) {
            ResultTable result = new ResultTable();
            result.setAccount(userinfo.getAccount());
            result.setPid(userinfo.getPid());
            String label = SessionInfo2.getInstance().getLabel();
            result.setUuid(label);

            // Fields with no source in this flow get fixed zeros. The environmental readings below
            // get the string "-1000".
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

            result.setBptag(SessionInfo2.getInstance().getName());
            result.setCategory("enh");

            long start = SessionInfo2.getInstance().getStartTime();
            long stop = SessionInfo2.getInstance().getStopTime();
            result.setSts(start);
            result.setEts(stop);

            result.setHumidity("-1000");
            result.setTemperature("-1000");
            result.setFingertip("-1000");
            result.setAtoms("-1000");
            result.setFirmware(DeviceInfo.getInstance().getVersion());
            result.setSys(mSys);
            result.setDia(mDia);
            result.setHr(mHr);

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
            // A row with pid 0 is stored with the upload flag already set to 1, but uploadResult
            // is still called for it below.
            if (result.getPid() == 0) {
                result.setIsUploadSuccess(1);
            } else {
                result.setIsUploadSuccess(0);
            }
            // The row is saved before the upload starts, and the upload callback later updates it
            // through result.getId().
            result.save();
            uploadResult(result);
        }
    }

    @SuppressLint("ResourceAsColor")
	private void initTitle() {
        setTitle(R.string.measure_result);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
    }

    /**
     * 刷新界面
     */
    private void showMeasureResult() {
        TextView tvTime = (TextView) findViewById(R.id.tv_time);
        TextView tvHrValue = (TextView) findViewById(R.id.hr_value);
        TextView tvSysValue = (TextView) findViewById(R.id.tv_nibp_sys_value);
        TextView tvDiaValue = (TextView) findViewById(R.id.tv_nibp_dia_value);
        NibpSquareView nsvNibpSquareView = (NibpSquareView) findViewById(R.id.nibp_square_view);

        MeasureResultBean measureResult = (MeasureResultBean) getIntent().getSerializableExtra("MeasureResultBean");

        if (measureResult != null) {
            int mDia = measureResult.getDia();
            int mSys = measureResult.getSys();
            int mHr = measureResult.getHr();
            // The shown time comes from the SessionInfo2 session start, not from the bean.
            String strTime = DateUtil.formatDateTime(SessionInfo2.getInstance().getStartTime(), "yyyy-MM-dd HH:mm:ss");
            tvTime.setText(strTime);
            tvSysValue.setText(String.valueOf(mSys));
            tvDiaValue.setText(String.valueOf(mDia));
            tvHrValue.setText(String.valueOf(mHr));
            nsvNibpSquareView.setPressure(mSys, mDia);

            VitaPhoneApplication app = (VitaPhoneApplication) getApplication();
            UserInfo userinfo = app.getUserInfo();

            // Called from onCreate; a recreated activity only shows the measurement stored before.
            if (!mRestored) {
                saveMeasurement(userinfo, measureResult.getSyncSys(), measureResult.getSyncDia(), mSys, mDia, mHr);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measured_value);
        mRestored = savedInstanceState != null;
        initTitle();
        showMeasureResult();

    }
}
