/*
 * Shows the current user's measurement reports in a list that loads pages from the end.
 * MeasureReportPresenter loads each page and reports back through the DataListener methods.
 * pageOffset grows by pageSize after each loaded page. Pulling up asks for the next page until a
 * short page sets noMoreData. Tapping a row opens ECG wave replay. A long press opens
 * MeasureItemReportActivity, and label edits there return through the "action.Report.Adapter"
 * broadcast, which updates the matching row. The receiver is registered in initViews and
 * unregistered in onDestroy.
 */
package com.draralor.vitaphone.activity.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.adapter.MeasureReportAdapter;
import com.draralor.vitaphone.activity.measure.EcgWaveReplayActicity;
import com.draralor.vitaphone.activity.view.callback.DataListener;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.MeasureReportBean;
import com.draralor.vitaphone.bean.UserInfo;
import com.draralor.vitaphone.presenter.MeasureReportPresenter;
import com.draralor.vitaphone.util.DialogUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 测量报告列表页面
 * <p>
 * 用户名为空时标题显示"我的报告", 否则显示该用户的报告
 */
public class MeasureReportActivity extends BaseTitleActivity
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DataListener<List<MeasureReportBean>>,
        PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * 测量报告列表
     */
    private List<MeasureReportBean> reportList;

    /**
     * 测量报告适配器
     */
    private MeasureReportAdapter reportAdapter;

    /**
     * Set once in initTitle. Supplies the title name, the pid for report requests and the account
     * passed to the next screens.
     */
    private UserInfo userInfo;

    /**
     * 测量报告显示列表
     */
    private PullToRefreshListView pullListView;

    /**
     * 报告偏移量
     */
    private int pageOffset;

    /**
     * 每次请求的报告数量
     */
    private int pageSize = 10;

    /**
     * 是否没有更多数据
     */
    private boolean noMoreData = false;

    /**
     * 报告列表加载
     */
    private MeasureReportPresenter reportLoader;

    /**
     * 有数据时显示的布局
     */
    private View hasDataLayout;

    /**
     * 进度条
     */
    private ProgressBar progressBar;

    /**
     * Surname followed by first name. When it is empty, the title falls back to my_report.
     */
    private String userName = "";

    /**
     * 标签更新广播
     */
    private BroadcastReceiver labelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rejects a missing list or an index out of range, including after onDestroy has set
            // reportList to null. A missing POSITION reads as 0.
            if (intent.getAction().equals("action.Report.Adapter")) {
                int position = intent.getIntExtra("POSITION", 0);
                if (reportList == null || position < 0 || position >= reportList.size()) {
                    return;
                }
                String label = intent.getStringExtra("LABEL");
                MeasureReportBean reportVo = reportList.get(position);
                reportVo.setLabel(label);

                reportAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 初始化标题
     */
    private void initTitle() {

        // Must run before requestReports, which reads userInfo.getPid.
        userInfo = ((VitaPhoneApplication) getApplication()).getUserInfo();
        userName = userInfo.getSurname() + userInfo.getFirstname();

        bindLeftButton();

        if (!userName.equals("")) {
            setTitleText(userName + getString(R.string.who_is_report));
        } else {
            setTitleText(getString(R.string.my_report));
        }
        boolean isLeftMyHome = getIntent().getBooleanExtra("isLeftMyHome", false);
        if (isLeftMyHome) {
            setLeftButtonBackgroundResource(R.drawable.ic_main_meun);
        }

    }

    /**
     * 初始化控件
     */
    private void initViews() {

        hasDataLayout = findViewById(R.id.ll_has_data);
        // Stays hidden until onListLoaded has put at least one report in the list.
        hasDataLayout.setVisibility(View.GONE);

        pullListView = (PullToRefreshListView) findViewById(R.id.lv_measure_report);
        reportList = new ArrayList<MeasureReportBean>();
        reportAdapter = new MeasureReportAdapter(this, reportList, R.layout.list_item_measure_report);
        pullListView.setAdapter(reportAdapter);
        pullListView.setPullToRefreshOverScrollEnabled(false);
        pullListView.setOnRefreshListener(this);
        // The list only loads from the end, which is why onPullDownToRefresh is empty.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullListView.setOnItemClickListener(this);
        // The long-click listener is set on the inner ListView returned by getRefreshableView.
        pullListView.getRefreshableView().setOnItemLongClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progress);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.Report.Adapter");
        // The receiver registered here must be unregistered in onDestroy.
        registerReceiver(labelReceiver, intentFilter);

        // 测量报告列表加载
        reportLoader = new MeasureReportPresenter(this);
    }

    /**
     * 请求测量报告列表
     */
    private void requestReports() {
        // Asks for pageSize reports starting at pageOffset. The offset advances only in
        // onListLoaded.
        reportLoader.loadReports(userInfo.getPid() + "", pageOffset, pageSize);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure_report);
        initTitle();
        initViews();
        // The first request starts at offset 0.
        requestReports();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver and onListLoaded both check for a finished state, so a late callback does
        // not touch the list.
        reportList = null;
        // Detaches the presenter from this activity.
        reportLoader.detach();
        unregisterReceiver(labelReceiver);
    }

    @Override
    public void onLoadStarted() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadFinished() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadFailed(int status, List<MeasureReportBean> data) {

        // pageOffset does not change on failure, so the next pull asks for the same page again.
        DialogUtils.showToast(this,
                getString(R.string.load_fail));
        pullListView.onRefreshComplete();
    }

    @Override
    public void onListLoaded(List<MeasureReportBean> data) {
        if (isFinishing()) {
            return;
        }
        // With pageSize 10, a first page of 10 moves the offset to 10 and leaves noMoreData false.
        // A next page of 4 moves it to 20 and sets noMoreData, after which pulls only close the
        // spinner.
        pageOffset += pageSize;
        if (data.size() < pageSize) {
            noMoreData = true;
        } else {
            noMoreData = false;
        }
        reportList.addAll(data);
        // Reaching this point with only empty pages keeps the data layout hidden.
        if (!reportList.isEmpty()) {
            hasDataLayout.setVisibility(View.VISIBLE);
        }

        pullListView.onRefreshComplete();
        reportAdapter.notifyDataSetChanged();

    }

    @Override
    public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
        // Once noMoreData is set, no request is made and the spinner is only closed.
        if (noMoreData) {
            pullListView.onRefreshComplete();
        } else {
            requestReports();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Row positions here are one higher than reportList indexes, because the list counts a
        // leading header row, so 1 is subtracted.
        MeasureReportBean report = reportList.get(position - 1);
        Intent intent = new Intent(MeasureReportActivity.this, EcgWaveReplayActicity.class);
        intent.putExtra("file_fid", report.getFid());
        intent.putExtra("start_time", report.getSts());
        intent.putExtra("stop_time", report.getEts());
        intent.putExtra("user_account", userInfo.getAccount());
        intent.putExtra("user_pid", userInfo.getPid());

        startActivity(intent);
    }

    /**
     * A long press opens the measured values and the label of the row; the label comes back by the
     * broadcast above, under the same POSITION.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        MeasureReportBean report = reportList.get(position - 1);
        Intent intent = new Intent(this, MeasureItemReportActivity.class);
        intent.putExtra("ACCOUNT", userInfo.getAccount());
        intent.putExtra("NURSE_SYS_1", report.getNcsys1());
        intent.putExtra("NURSE_DIA_1", report.getNcdia1());
        intent.putExtra("NURSE_SYS_2", report.getNcsys2());
        intent.putExtra("NURSE_DIA_2", report.getNcdia2());
        intent.putExtra("MEASURE_SYS", report.getSys());
        intent.putExtra("MEASURE_DIA", report.getDia());
        intent.putExtra("MEASURE_HR", report.getHr());
        intent.putExtra("CALIBRATE_SYS", report.getSyncsys());
        intent.putExtra("CALIBRATE_DIA", report.getSyncdia());
        intent.putExtra("TEMPERATURE", report.getTemperature());
        // The item screen reads all four environment values with getString. Humidity and fingertip
        // are converted to String here, and temperature and atmos are passed unconverted.
        intent.putExtra("UMIDITY", String.valueOf(report.getHumidity()));
        intent.putExtra("HAND_TEMP", String.valueOf(report.getFingertip()));
        intent.putExtra("AIR", report.getAtmos());
        intent.putExtra("LABEL", report.getLabel());
        intent.putExtra("STS", report.getSts());
        intent.putExtra("ETS", report.getEts());
        intent.putExtra("FILE_NAME", report.getFilePath());
        intent.putExtra("MID", report.getMid());
        // The zero-based index is sent here and comes back in the label broadcast, where
        // labelReceiver uses it to find the row.
        intent.putExtra("POSITION", position - 1);
        intent.putExtra("MEASURE_POSTURE", report.getMposture());
        startActivity(intent);
        return true;
    }
}
