/*
 * Shows the detail records of one dynamic measurement as a list of swipeable rows, lets the user
 * delete records, and starts report printing once the measurement is complete. onCreate runs
 * initData, initTitle and initViews in that order. initViews asks DynamicDetailPresenter to load
 * the details for the UUID taken from the intent, and onResult copies them into detailList and
 * rebuilds reportItems, which the adapter shows. Deleting a row moves its record from detailList
 * to deletedDetailList. The create button runs several checks and then opens a TimePickerDialog
 * whose listener passes both lists, the table and the UUID to PrintReportActivity.
 */
package com.draralor.vitaphone.activity.measure;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.adapter.ReportListAdapter;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.ContinuousReportList;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.bean.DynamicDetailDateTable;
import com.draralor.vitaphone.bean.DynamicMeasureTable;
import com.draralor.vitaphone.bean.UserInfo;
import com.draralor.vitaphone.presenter.DynamicCallback;
import com.draralor.vitaphone.presenter.DynamicDetailPresenter;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.views.ListViewCompatContinuous;
import com.draralor.vitaphone.views.SlideLayout;
import com.draralor.vitaphone.views.TimePickerDialog;
import com.bravitec.app.support.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DynamicReportActivity extends BaseTitleActivity implements View.OnClickListener,
        ReportListAdapter.ItemDeleteListener, DynamicCallback<List<DynamicDetailDateTable>>,
        SlideLayout.OnSlideListener {
    private final String TAG = DynamicReportActivity.class.getSimpleName();

    private Button createButton;
    private List<ContinuousReportList> reportItems;

    private List<DynamicDetailDateTable> detailList;
    /**
     * Holds records deleted on this screen plus those the loader reports as deleted; onClick
     * counts them in havenum, so deleted points still count toward a complete import.
     */
    private List<DynamicDetailDateTable> deletedDetailList;

    private ReportListAdapter reportAdapter;
    private UserInfo userInfo;
    private DynamicMeasureTable measureTable;
    private DynamicDetailPresenter dataLoader;
    private VitaPhoneApplication app;

    private String measureUuid;

    private DynamicDetailDateTable selectedDetail;
    /**
     * The row currently swiped open, so that opening another row can collapse it first.
     */
    private SlideLayout openedSwipeView;

    /**
     * Builds the time as "day hour:minute", e.g. "05-12", "08", "30" gives "05-12 08:30". It
     * stores that time on measureTable and through updateGetTime before the print screen starts,
     * and onClick later hands getGetTime() to the next picker.
     */
    TimePickerDialog.OnTimeSelectedListener timeSelectListener = new TimePickerDialog.OnTimeSelectedListener() {
        @Override
        public void onTimeSelected(String day, String mHour, String mMinute) {
            Intent intent = new Intent(DynamicReportActivity.this, PrintReportActivity.class);
            String time = day + " " + mHour + ":" + mMinute;
            intent.putExtra("TIME", time);
            intent.putExtra("LIST", (Serializable) detailList);
            intent.putExtra("LISTDELETE", (Serializable) deletedDetailList);
            intent.putExtra("TABLE", measureTable);
            intent.putExtra("UUID", measureUuid);

            measureTable.setGetTime(time);
            DynamicMeasureTable.updateGetTime(measureUuid, time);

            startActivity(intent);
        }
    };

    /**
     * @Description 设置页面标题
     */
    private void initTitle() {
        setCenterTitle(app.getUserInfo().getAccount() + getResources().getString(R.string.who_is_report));
    }

    /**
     * @Description 初始化页面控件
     */
    private void initViews() {
        TextView textView = (TextView) findViewById(R.id.tv_hr);
        // H1 devices label the column as heart rate and D1 devices as pulse; any other type keeps
        // the layout's own text.
        if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_H1) {
            textView.setText(getResources().getString(R.string.hr));
        } else if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_D1) {
            textView.setText(getResources().getString(R.string.pulse));
        }
        createButton = (Button) findViewById(R.id.btn_create);
        ListViewCompatContinuous listView = (ListViewCompatContinuous) findViewById(R.id.lv_measure_report);
        createButton.setOnClickListener(this);

        reportAdapter = new ReportListAdapter(this, reportItems,
                R.layout.item_measure_continous, this, this);
        listView.setAdapter(reportAdapter);

        // Loading starts after the adapter exists, because onResult notifies reportAdapter.
        dataLoader.loadDynamicDetails(measureUuid);
    }

    /**
     * @Description 初始化界面变量数据
     */
    private void initData() {
        app = (VitaPhoneApplication) this.getApplication();
        userInfo = app.getUserInfo();
        measureUuid = getIntent().getStringExtra("UUID");
        Logger.info(TAG, measureUuid);
        measureTable = DynamicMeasureTable.findDateByMeaNumber(measureUuid);
        reportItems = new ArrayList<ContinuousReportList>();
        detailList = new ArrayList<DynamicDetailDateTable>();
        deletedDetailList = new ArrayList<DynamicDetailDateTable>();
        dataLoader = new DynamicDetailPresenter(this);
    }

    /**
     * Clears reportItems first so that a repeated onResult does not duplicate rows, then wraps
     * each detail record in list order.
     */
    private void buildReportItems() {
        reportItems.clear();
        for (int i = 0; i < detailList.size(); i++) {
            ContinuousReportList cup = new ContinuousReportList(this);
            cup.setContinuousMeasureTable(detailList.get(i));
            reportItems.add(cup);
        }
    }

    /**
     * Returns -1 when there is no table, when the span is under one day (86,400,000 ms), or when
     * parsing throws. nperiod is read as "HH:mm-HH:mm" and only the hours are used. Example:
     * "22:00-06:00" gives 6 + (24 - 22) = 8 hours and 16 other hours. With ninterval 30 and
     * dinterval 15 that is 8*2 + 16*4 = 80 points. Equal start and end hours count as 24 hours. An
     * interval of 0 throws and returns -1.
     */
    public int countMeasurePoints(long start, long end) {
        if (measureTable == null || end - start < 24 * 60 * 60 * 1000) {
            return -1;
        }
        try {
            String nperiod = measureTable.getNperiod();
            String[] timeArray = nperiod.split("-");
            String[] startTimeArray = timeArray[0].split(":");
            String[] endTimeArray = timeArray[1].split(":");
            int startHour = Integer.valueOf(startTimeArray[0]);
            int endHour = Integer.valueOf(endTimeArray[0]);
            int hour = endHour > startHour ? endHour - startHour : endHour + (24 - startHour);
            int day = 24 - hour;
            //判断非深夜和深夜的分钟数
            int nmin = 60 / Integer.valueOf(measureTable.getNinterval());
            int dmin = 60 / Integer.valueOf(measureTable.getDinterval());

            return hour * nmin + day * dmin;

        } catch (Exception e) {
        }

        return -1;
    }


    @Override
    public void onSlide(View view, int status) {
        // Collapses the previously open row only when a different row reports a slide.
        if (openedSwipeView != null && openedSwipeView != view) {
            openedSwipeView.collapse();
        }
        // Only status 2 records the view as the open row.
        if (status == 2) {
            openedSwipeView = (SlideLayout) view;
        }
    }

    @Override
    public void onItemDeleted(DynamicDetailDateTable item) {
        selectedDetail = item;
        DynamicDetailDateTable.deleteTable(selectedDetail);
        detailList.remove(selectedDetail);

        selectedDetail.setIsdelete(1);
        deletedDetailList.add(selectedDetail);

        // Rows are matched by record id, not by object identity, because each row wraps its record
        // in a ContinuousReportList.
        for (int i = 0; i < reportItems.size(); i++) {
            if (reportItems.get(i).getContinuousMeasureTable().getId() == selectedDetail
                    .getId()) {
                reportItems.remove(i);
            }
        }
        reportAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResult(List<DynamicDetailDateTable> list, List<DynamicDetailDateTable> deletedList) {
        detailList.clear();
        detailList.addAll(list);
        deletedDetailList.addAll(deletedList);
        buildReportItems();
        reportAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_create:
                if (measureTable == null) {
                    DialogUtils.showToast(this, getResources().getString(R.string.no_measurement_data));
                    return;
                }

                long start = measureTable.getStartTime();
                long end = measureTable.getStopTime();
                // Counts both kept and deleted records as points already received.
                int havenum = deletedDetailList.size() + detailList.size();
                //计算理论测量点数
                int total = countMeasurePoints(start, end);
                String getTime = measureTable.getGetTime();
                // A stop time of 0 is taken as a measurement still running.
                if (end == 0) {
                    DialogUtils.showToast(this, getResources().getString(R.string.measure_not_over));

                } else if (reportItems.size() < 1) {
                    DialogUtils.showToast(this, getResources().getString(R.string.no_measurement_data));

                } else if (measureTable.getSyncState() != DynamicMeasureTable.SYNC_STATE_COMPLETE_SYNC && havenum < total) {
                    //判断是否全部导入成功
                    DialogUtils.showToast(this, getResources().getString(R.string.produce_report_failed_because_of_data_no_sync_all));

                } else if (!measureTable.isMeasureStop()) {
                    DialogUtils.showToast(this, getResources().getString(R.string.produce_report_failed_because_of_data_no_sync_all));

                } else {
                    // The picker gets one "MM-dd" entry, or two when the start and stop fall on
                    // different days, e.g. 05-12 and 05-13.
                    String starttime = DateUtil.formatDateTime(start, "MM-dd");
                    String endtime = DateUtil.formatDateTime(end, "MM-dd");

                    ArrayList<String> title = new ArrayList<String>();
                    title.add(starttime);
                    if (!starttime.equals(endtime)) {
                        title.add(endtime);
                    }

                    TimePickerDialog timePickerDialog = new TimePickerDialog(this, timeSelectListener, title, getTime);
                    timePickerDialog.show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_report);
        // initData must run first. initTitle uses app, and initViews uses reportItems,
        // dataLoader and measureUuid.
        initData();
        initTitle();
        initViews();
    }

}
