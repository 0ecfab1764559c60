/*
 * Shows one user's ECG history in two switchable panels: a trend panel and a pull-to-refresh list
 * of records. The trend panel holds the latest measurement and a normal/abnormal pie chart for a
 * day, week, month or year window. initData picks the user and starts a paged history loader and a
 * statistics loader, and both report back through the Handler. handleMessage merges history
 * batches into ecgList, the same list the adapter draws, and caches each window's statistics.
 * After each batch, updateView redraws the latest-measurement block and button states from the
 * head of ecgList.
 */
package com.draralor.vitaphone.activity.report.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.measure.EcgWaveReplayActicity;
import com.draralor.vitaphone.activity.report.EcgHelpActivity;
import com.draralor.vitaphone.activity.report.presenter.EcgHistoryPresenter;
import com.draralor.vitaphone.activity.report.presenter.MeasureStatisticsPresenter;
import com.draralor.vitaphone.activity.report.presenter.PagedLoader;
import com.draralor.vitaphone.activity.report.presenter.TimeRangeLoader;
import com.draralor.vitaphone.base.BaseFragment;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.bean.MeasureDataStatisticsBean;
import com.draralor.vitaphone.bean.reportbeans.EcgDatabean;
import com.draralor.vitaphone.bean.reportbeans.EcgListAdapter;
import com.draralor.vitaphone.bean.reportbeans.ListViewEcgDataBean;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.TimeUtils;
import com.draralor.vitaphone.util.ValueFormatter;
import com.draralor.vitaphone.views.CirclePieView;
import com.bravitec.app.support.Logger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * 心电报告页面
 */
public class EcgReportFragment extends BaseFragment implements Handler.Callback,
        View.OnClickListener, AdapterView.OnItemClickListener,CirclePieView.OnPieClickListener,PullToRefreshBase.OnRefreshListener2 {

    /**
     * Log tag; calcStartMillis uses it to log the year, zero-based month and day it truncates to.
     */
    private static final String TAG = EcgReportFragment.class.getSimpleName();

    /* 趋势 */
    private View trendPageLayout;

    /* 上次心电 */
    private View notDataLayout;// 没有数据
    private View existDataLayout;// 有数据
    private TextView lastTimeText;
    private TextView ecgResultText;
    private TextView hrAveText, hrMaxMinText;
    private TextView dxxlText, xdgsText, xlbqText, xdghText;
    private TextView timeIntervalText;

    // 圆形统计图
    private CirclePieView circlePieView;

    private TextView normalCountText, abnormalCountText;

    /**
     * Last non-null statistics received for each window, kept so a later message with a null
     * payload still redraws the previous counts instead of clearing them.
     */
    private MeasureDataStatisticsBean dayStatistics;
    private MeasureDataStatisticsBean weekStatistics;
    private MeasureDataStatisticsBean monthStatistics;
    private MeasureDataStatisticsBean yearStatistics;
    /**
     * Paged ECG history source, created in initData only when the account is non-empty; its
     * results come back as messages 1, 2 and 3.
     */
    private PagedLoader ecgDataLoader;
    /**
     * Per-window statistics source, also created only for a non-empty account; its results come
     * back as messages 100000 to 100003.
     */
    private TimeRangeLoader statisticsLoader;

    /**
     * Resolved once in initData so updateView can label the latest record without repeated
     * resource lookups.
     */
    private String normalText;
    private String abnormalText;
    /* 心电列表 */
    private View listPageLayout;// 心电列表页
    private PullToRefreshListView listView;
    private EcgListAdapter listAdapter;
    /**
     * The same list instance is handed to the adapter, so every mutation must be followed by
     * notifyDataSetChanged; the head is treated as the latest measurement.
     */
    private LinkedList<ListViewEcgDataBean> ecgList;
    /* 按钮 */
    private View ecgListLayout;
    private View shareLayout;
    private View helpLayout;
    private View trendLayout;
    private View searchLayout;

    /**
     * Created in onCreate on the calling thread's looper, so loader results are handled on that
     * thread, where views may be touched.
     */
    private Handler handler;
    private VitaPhoneApplication app;
    private String userAccount;
    /**
     * Identity of the user whose data is shown: the friend passed in the launching intent, or else
     * the app's own user; it is also forwarded to the replay screen.
     */
    private long userPid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: initData must set the handler, strings and loaders first, initViews
        // must bind every view updateView touches, and the first updateView sees an empty list, so
        // it draws the no-data state.
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.fragment_ecg_report);
        initData();
        initViews();
        updateView();

    }

    private void initViews() {
        // 趋势页面
        trendPageLayout = findContentView(R.id.ll_report_trend_page);
        // 列表页面
        listPageLayout = findContentView(R.id.ll_report_list_page);
        listView = (PullToRefreshListView) findContentView(R.id.lv_ecg_report);
        // Only pulling from the bottom is enabled, which drives onPullUpToRefresh to fetch older
        // pages.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnItemClickListener(this);
        listView.setPullToRefreshOverScrollEnabled(false);
        listView.setOnRefreshListener(this);

        // 按钮
        ecgListLayout = findContentView(R.id.ll_ecg_list);
        shareLayout = findContentView(R.id.ll_ecg_share);
        helpLayout = findContentView(R.id.ll_ecg_help);
        trendLayout = findContentView(R.id.ll_ecg_trend);
        searchLayout = findContentView(R.id.ll_ecg_search);

        ecgListLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        trendLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        // 上次心电模块
        notDataLayout = findContentView(R.id.ll_last_not_data);
        existDataLayout = findContentView(R.id.ll_last_exist_data);
        lastTimeText = (TextView) findContentView(R.id.tv_last_time);
        ecgResultText = (TextView) findContentView(R.id.tv_ecg_result);
        hrAveText = (TextView) findContentView(R.id.tv_hr_ave);
        hrMaxMinText = (TextView) findContentView(R.id.tv_hr_max_min);
        dxxlText = (TextView) findContentView(R.id.tv_dxxl);
        xdgsText = (TextView) findContentView(R.id.tv_xdgs);
        xlbqText = (TextView) findContentView(R.id.tv_xlbq);
        xdghText = (TextView) findContentView(R.id.tv_xdgh);

        // 时间间隔
        timeIntervalText = (TextView) findContentView(R.id.tv_time_interval);
        // 正常/异常数量
        normalCountText = (TextView) findContentView(R.id.tv_ecg_normal_count);
        abnormalCountText = (TextView) findContentView(R.id.tv_ecg_abnormal_count);

        // 圆形统计图
        circlePieView = (CirclePieView) findContentView(R.id.circle_pie_view);
        // 设置点击监听
        circlePieView.setOnPieClickListener(this);

        // 列表适配器
        ecgList = new LinkedList<ListViewEcgDataBean>();
        // The adapter shares ecgList rather than copying it, so later appends and prepends become
        // visible after notifyDataSetChanged.
        listAdapter = new EcgListAdapter(getActivity(), ecgList);
        listView.setAdapter(listAdapter);
        // 页面默认为趋势页面
        trendPageLayout.setVisibility(View.VISIBLE);
        // The trend panel is shown first; onClick flips between the two panels by swapping these
        // two visibilities.
        listPageLayout.setVisibility(View.GONE);

    }

    /**
     * 更新数据和UI
     */
    private void updateView() {
        // A non-empty list enables the buttons and fills the latest-measurement block from the
        // first element; an empty or null list dims and disables them and shows the month window
        // with zero counts.
        if (null != ecgList && ecgList.size() > 0) {
            // 更新按钮
            ecgListLayout.setAlpha(1.0f);
            ecgListLayout.setEnabled(true);
            shareLayout.setAlpha(0.7f);
            shareLayout.setEnabled(true);
            helpLayout.setAlpha(1.0f);
            helpLayout.setEnabled(true);
            // 更新上次心电
            notDataLayout.setVisibility(View.GONE);
            existDataLayout.setVisibility(View.VISIBLE);
            // The head is used because prependEcgData inserts batches at the front while
            // appendEcgData adds to the back.
            ListViewEcgDataBean lastEcg = ecgList.getFirst();
            /* 时间 */
            long lastTime = lastEcg.getCeliangshijian();
            // celiangshijian is copied from sts in toListViewBean, so this shows the record's
            // start time.
            lastTimeText.setText(DateUtil.formatDateTime(lastTime, "yyyy-MM-dd HH:mm"));
            /* 结果 */
            String result = lastEcg.getIsnormal() == 1 ? normalText
                    : abnormalText;
            ecgResultText.setText(result);

            /* 心率 */
            String hrAve = ValueFormatter.formatValueBelow250(lastEcg.getHr());
            String hrMax = ValueFormatter.formatValueBelow250(lastEcg.getMaxHr());
            String hrMin = ValueFormatter.formatValueBelow250(lastEcg.getMinHr());
            hrAveText.setText(hrAve + "");
            hrMaxMinText.setText(hrMax + "/" + hrMin);
            // 疾病
            if (lastEcg.getDxxl() == 1) {
                dxxlText.setSelected(true);
            }
            if (lastEcg.getXdgs() == 1) {
                xdgsText.setSelected(true);
            }
            if (lastEcg.getXlbq() == 1) {
                xlbqText.setSelected(true);
            }
            if (lastEcg.getXdgh() == 1) {
                xdghText.setSelected(true);
            }
            if (lastEcg.getDxxl() == 0 && lastEcg.getXdgs() == 0
                    && lastEcg.getXlbq() == 0 && lastEcg.getXdgh() == 0) {
                dxxlText.setSelected(true);
            }

        } else {
            // 更新按钮
            ecgListLayout.setAlpha(0.3f);
            ecgListLayout.setEnabled(false);
            shareLayout.setAlpha(0.3f);
            shareLayout.setEnabled(false);
            helpLayout.setAlpha(0.3f);
            helpLayout.setEnabled(false);

            // 更新上次心电
            notDataLayout.setVisibility(View.VISIBLE);
            existDataLayout.setVisibility(View.GONE);
            // 更新时间间隔
            long nowSt = System.currentTimeMillis();
            // Type 2 is the month window, matching the loadMonth request made in initData, so the
            // label agrees with the statistics first requested.
            long start = calcStartMillis(nowSt, 2);
            timeIntervalText.setText(formatDateRange(start, nowSt, 2));
            // 更新正常/异常数量
            circlePieView.setValuesWithLabel(0, 0, 2);
        }
    }

    /**
     * Returns local midnight of now's day, moved back by the window: type 0 keeps today, 1 goes
     * back six days so the range covers seven calendar days, 2 goes back one month and 3 one year.
     * For example, day 15 at 14:30 with type 1 gives day 9 at 00:00, and with type 2 it gives day
     * 15 of the previous month at 00:00.
     */
    private long calcStartMillis(long now, int type) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH);
        int d = c.get(Calendar.DAY_OF_MONTH);
        Logger.info(TAG, y + "," + m + "," + d);
        // clear() zeroes the hour, minute, second and millisecond fields, so the set below yields
        // exactly midnight and not a time carried over from now.
        c.clear();
        c.set(y, m, d);
        if (type == 1) {
            c.add(Calendar.DAY_OF_MONTH, -6);
        } else if (type == 2) {
            c.add(Calendar.MONTH, -1);
        } else if (type == 3) {
            c.add(Calendar.YEAR, -1);
        }
        return c.getTimeInMillis();
    }

    /**
     * Maps a downloaded record to a list row; returns null for a null record or for one whose hr
     * is outside 1..255, and callers drop those, so such records never reach the list.
     */
    private ListViewEcgDataBean toListViewBean(EcgDatabean ecgFileMetaRocord) {
        ListViewEcgDataBean ecgBean = null;
        if (ecgFileMetaRocord != null) {
            ecgBean = new ListViewEcgDataBean();
            ecgBean.setCeliangshijian(ecgFileMetaRocord.getSts());
            ecgBean.setDeviceType(ecgFileMetaRocord.getDeviceType());
            ecgBean.setIsnormal(ecgFileMetaRocord.getIsnormal());
            ecgBean.setResultFile(ecgFileMetaRocord.getResultFile());
            ecgBean.setRtFile(ecgFileMetaRocord.getRtFile());
            ecgBean.setSts(ecgFileMetaRocord.getSts());
            ecgBean.setEts(ecgFileMetaRocord.getEts());

            int hr = ecgFileMetaRocord.getHr();
            // Heart rate, the four flags and fid are copied only inside this range; for example,
            // an hr of 0 or 300 discards the whole record, not just the value.
            if (hr > 0 && hr <= 255) {
                ecgBean.setHr(hr);
                ecgBean.setMaxHr(ecgFileMetaRocord.getMaxHr());
                ecgBean.setMinHr(ecgFileMetaRocord.getMinHr());
                ecgBean.setDxxl(ecgFileMetaRocord.getDxxl());
                ecgBean.setXdgh(ecgFileMetaRocord.getXdgh());
                ecgBean.setXdgs(ecgFileMetaRocord.getXdgs());
                ecgBean.setXlbq(ecgFileMetaRocord.getXlbq());
                ecgBean.setFid(ecgFileMetaRocord.getFid());

            } else {
                ecgBean = null;
            }
        }
        return ecgBean;
    }

    /**
     * @param type  0 day, 1 week, 2 month, 3 year
     */
    private String formatDateRange(long start, long now, int type) {
        // A day window shows a single date, and the other windows show "start~now". For example,
        // type 1 on day 15 shows day 9 through day 15.
        if (type == 0) {
            return DateUtil.formatDateTime(start, "yyyy/MM/dd");
        } else {
            return DateUtil.formatDateTime(start, "yyyy/MM/dd")
                    + "~"
                    + DateUtil.formatDateTime(now, "yyyy/MM/dd");
        }
    }

    private void initData() {
        app = (VitaPhoneApplication) getActivity().getApplication();
        handler = new Handler(this);
        normalText = getResources().getString(R.string.result_ecg_normal);
        abnormalText = getResources().getString(R.string.result_ecg_abnormal);

        // A FriendsInfoBean under the "data" extra switches the page to that friend's account and
        // pid; without one, the logged-in user from the application is used.
        FriendsInfoBean friend = (FriendsInfoBean) getActivity()
                .getIntent().getSerializableExtra("data");
        if (friend != null) {
            userAccount = friend.getUsername();
            userPid = friend.getPid();
        } else {
            userAccount = app.getUserInfo().getAccount();
            userPid = app.getUserInfo().getPid();
        }
        // Without an account neither loader exists, so no history or statistics arrive and the
        // page stays in its empty state.
        if (!TextUtils.isEmpty(userAccount)) {
            ecgDataLoader = new EcgHistoryPresenter("" + userPid, 20, handler);
            ecgDataLoader.loadLatest();
            // The first statistics request is the month window, which matches the window labelled
            // in the empty branch of updateView.
            statisticsLoader = new MeasureStatisticsPresenter(handler, ""
                    + userPid);
            statisticsLoader.loadMonth();
        }

    }

    /**
     * A null bean resets the chart to zero but leaves the count texts as they were; the long
     * counts are narrowed to int before display.
     */
    private void updateStatistics(MeasureDataStatisticsBean statistics, int type) {
        if (statistics != null) {
            int normalCount = (int) statistics.getNormal();
            int abnormalCount = (int) statistics.getAbnormal();
            circlePieView.setValues(normalCount, abnormalCount, true);
            normalCountText.setText(normalCount + "");
            abnormalCountText.setText(abnormalCount + "");
        } else {
            circlePieView.setValues(0, 0, true);
        }
    }

    /**
     * Converts each record in order and adds the valid ones to the tail; an empty or null batch
     * leaves the list and adapter untouched.
     */
    private void appendEcgData(List<EcgDatabean> records) {
        if (records != null && records.size() != 0) {
            for (int i = 0, size = records.size(); i < size; i++) {
                ListViewEcgDataBean ecg = toListViewBean(records.get(i));
                if (ecg != null) {
                    ecgList.add(ecg);
                }
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    private void prependEcgData(List<EcgDatabean> records) {
        if (records != null && records.size() != 0) {
            // Walking the batch backwards while inserting at the head keeps its order. For [a, b,
            // c] the inserts are c, then b, then a, leaving the list as a, b, c, followed by the
            // older rows.
            for (int i = records.size() - 1; i >= 0; i--) {
                ListViewEcgDataBean ecg = toListViewBean(records.get(i));
                if (ecg != null) {
                    ecgList.addFirst(ecg);
                }
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Once the loader reports itself loaded, the spinner is closed without issuing another
        // request.
        if (ecgDataLoader.isLoaded()) {
            listView.onRefreshComplete();
            return;
        }
        ecgDataLoader.loadNewer();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // When the loader reports no older pages, the spinner is closed and the list is told the
        // bottom is reached instead of requesting again.
        if (ecgDataLoader.isEnded()) {
            listView.onRefreshComplete();
            listView.setIsDownOver(true);
            return;
        }
        ecgDataLoader.loadOlder();
    }

    @Override
    public void onPieClick(int type) {
        long now= TimeUtils.getCurrentTimeMillis();
        long start = calcStartMillis(now, type);
        timeIntervalText.setText(formatDateRange(start, now, type));
        // 时间统计
        if (statisticsLoader == null) {
            return;
        }
        switch (type) {
            case 0:
                statisticsLoader.loadDay();
                break;
            case 1:
                statisticsLoader.loadWeek();
                break;
            case 2:
                statisticsLoader.loadMonth();
                break;
            case 3:
                statisticsLoader.loadYear();
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean handleMessage(Message msg) {
        // Codes 1 to 3 carry lists of EcgDatabean: 1 and 2 append at the tail, 3 prepends at the
        // head, and 2 and 3 also end the pull-to-refresh spinner. Codes 100000 to 100003 carry
        // statistics for the day, week, month and year windows.
        switch (msg.what) {
            case 1:
                appendEcgData((List<EcgDatabean>) msg.obj);
                updateView();
                break;
            case 2:
                appendEcgData((List<EcgDatabean>) msg.obj);
                listView.onRefreshComplete();
                updateView();
                break;
            case 3:
                prependEcgData((List<EcgDatabean>) msg.obj);
                listView.onRefreshComplete();
                updateView();
                break;

            case 100000:
                MeasureDataStatisticsBean dayEcgStatistics = (MeasureDataStatisticsBean) msg.obj;
                if (dayEcgStatistics != null) {
                    // A null payload keeps the cached bean, so the chart redraws the last known
                    // day counts.
                    dayStatistics = dayEcgStatistics;
                }
                updateStatistics(dayStatistics, 0);
                break;
            case 100001:
                MeasureDataStatisticsBean weekEcgStatistics = (MeasureDataStatisticsBean) msg.obj;
                if (weekEcgStatistics != null) {
                    weekStatistics = weekEcgStatistics;
                }
                updateStatistics(weekStatistics, 1);
                break;
            case 100002:
                MeasureDataStatisticsBean monthEcgStatistics = (MeasureDataStatisticsBean) msg.obj;
                if (monthEcgStatistics != null) {
                    monthStatistics = monthEcgStatistics;
                }
                updateStatistics(monthStatistics, 2);
                break;
            case 100003:
                MeasureDataStatisticsBean yearEcgStatistics = (MeasureDataStatisticsBean) msg.obj;
                if (yearEcgStatistics != null) {
                    yearStatistics = yearEcgStatistics;
                }
                updateStatistics(yearStatistics, 3);
                break;
        }
        // Returning false lets Handler also run its own handleMessage after this callback.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_ecg_list: // 切换到列表
                // The visibility checks make repeated taps on an already-active panel do nothing.
                if (listPageLayout.getVisibility() == View.GONE) {
                    trendPageLayout.setVisibility(View.GONE);
                    listPageLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ll_ecg_help:// 帮助页面
                startActivity(new Intent(getActivity(),
                        EcgHelpActivity.class));
                break;
            case R.id.ll_ecg_trend: // 切换到趋势
                if (trendPageLayout.getVisibility() == View.GONE) {
                    trendPageLayout.setVisibility(View.VISIBLE);
                    listPageLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The pull-to-refresh list counts its own header row, so row positions start at 1;
        // subtracting one maps them onto ecgList.
        ListViewEcgDataBean data = ecgList.get(position - 1);
        if (data != null) {
            // Only a record with a positive fid has a file to replay; the replay screen receives
            // the fid, the record's start and end times and the shown user's identity, and other
            // records show a toast instead.
            if (data.getFid() > 0) {
                Intent intent = new Intent(getActivity(),
                        EcgWaveReplayActicity.class);
                intent.putExtra("file_fid", data.getFid());
                intent.putExtra("start_time", data.getSts());
                intent.putExtra("stop_time", data.getEts());
                intent.putExtra("user_account", userAccount);
                intent.putExtra("user_pid", userPid);
                startActivity(intent);
            } else {
                DialogUtils.showToast(getActivity(), getString(R.string.ecg_data_is_not_uploaded_and_cannot_be_replayed));
            }
        }
    }
}
