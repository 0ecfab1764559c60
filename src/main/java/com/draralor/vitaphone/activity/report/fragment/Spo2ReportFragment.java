/*
 * Shows a user's blood-oxygen (SpO2) report: a pie of normal and abnormal counts for a chosen time
 * range, the latest reading, and a paged history list. initData must run before initViews, because
 * initViews hands handler and userPid to the presenter and fires the first page request through
 * dataLoader. Server replies arrive in onResponse, which posts each parsed list to handler with a
 * code for first load, append or prepend, and handleMessage applies it to dataList and the views.
 * pageOffset and noMoreData carry the paging state between pull-up loads, and a click on a row
 * with an uploaded file opens the ECG replay screen.
 */
package com.draralor.vitaphone.activity.report.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.measure.EcgWaveReplayActicity;
import com.draralor.vitaphone.activity.report.presenter.Spo2StatsPresenter;
import com.draralor.vitaphone.activity.view.callback.ItemListener;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.base.BaseFragment;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.bean.MeasureDataStatisticsBean;
import com.draralor.vitaphone.bean.reportbeans.ListViewSpo2DataBean;
import com.draralor.vitaphone.bean.reportbeans.Spo2Databean;
import com.draralor.vitaphone.bean.reportbeans.Spo2ListAdapter;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.UserUtils;
import com.draralor.vitaphone.views.CirclePieView;
import com.draralor.vitaphone.views.TempStatusView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

public class Spo2ReportFragment extends BaseFragment implements Handler.Callback, View.OnClickListener, AdapterView.OnItemClickListener, ResponseCallback, ItemListener<List<Spo2Databean>>, CirclePieView.OnPieClickListener, PullToRefreshBase.OnRefreshListener2 {
    static final String TAG = Spo2ReportFragment.class.getSimpleName();
    /**
     * 不再有更多数据
     */
    private boolean noMoreData = false;

    /**
     * 列表数据适配器
     */
    private Spo2ListAdapter adapter;

    /**
     * 数据
     */
    private LinkedList<ListViewSpo2DataBean> dataList;

    /**
     * 用户账号
     */
    private String userPid;


    /**
     * 已加载的数据偏移量
     */
    private int pageOffset;

    /**
     * 列表控件
     */
    private PullToRefreshListView listView;
    /**
     * 用于请求报告数据对象
     */
    private UploadRequest dataLoader;

    /**
     * 用于线程间通信
     */
    private Handler handler;


    /**
     * 查询时间
     */
    private long lastQueryTime;

    /**
     * 最新一笔数据时间
     */
    private long newestTime;

    /**
     * Container shown in list mode. It and trendContainer are always toggled together, so only one
     * of them is visible at a time.
     */
    private LinearLayout jvzhiLinearLayout;

    private LinearLayout trendContainer;

    /**
     * Titles are swapped with the mode: titleFirst goes with the trend view and titleSecond with
     * the list view.
     */
    private LinearLayout titleFirst;

    private LinearLayout titleSecond;
    /**
     * 没有数据布局
     */
    private LinearLayout noDataLayout;

    /**
     * 数据显示布局
     */
    private LinearLayout dataLayout;

    /**
     * Pie used both to show the counts and as the range picker; a tap reports an index that
     * onPieClick maps to day, week, month or year.
     */
    private CirclePieView circlePieView;

    /**
     * 当前时间范围显示
     */
    private TextView timeIntervalText;

    private TextView normalCountText;

    private TextView abnormalCountText;

    /**
     * Loads statistics for a range. Its results come back through handler, where codes 100000 to
     * 100003 all go to showStatistics.
     */
    private Spo2StatsPresenter timeController;

    private TextView dateText;
    private TextView numberText;

    /**
     * Gauge for the newest saturation value, set together with numberText when the first page
     * arrives.
     */
    private TempStatusView tempStatusView;

    /**
     * The three action buttons start dimmed to 0.3 alpha and are raised to full alpha only when
     * the first page holds at least one record.
     */
    private View listButton;
    private View shareButton;
    private View helpButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.fragment_spo2);
        initData();
        initViews();
    }

    private void initViews() {
        listView = (PullToRefreshListView) findContentView(R.id.lv_spo2_report);
        // PULL_FROM_END mode lets only a pull-up at the bottom start a refresh, so history is
        // loaded through onPullUpToRefresh.
        listView.setPullToRefreshOverScrollEnabled(false);
        listView.setOnRefreshListener(this);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnItemClickListener(this);

        listButton = findContentView(R.id.ll_spo2_list);
        listButton.setOnClickListener(this);
        shareButton = findContentView(R.id.ll_spo2_share);
        shareButton.setOnClickListener(this);
        helpButton = findContentView(R.id.ll_spo2_help);
        helpButton.setOnClickListener(this);

        jvzhiLinearLayout = (LinearLayout) findContentView(R.id.ll_spo2_list_view);
        trendContainer = (LinearLayout) findContentView(R.id.ll_spo2_trend_view);

        jvzhiLinearLayout.setVisibility(View.GONE);
        trendContainer.setVisibility(View.VISIBLE);


        // dataList is the same list object the adapter reads, so every append or prepend must be
        // followed by notifyDataSetChanged.
        dataList = new LinkedList<>();
        adapter = new Spo2ListAdapter(getActivity(), dataList);
        listView.setAdapter(adapter);
        titleFirst = (LinearLayout) findContentView(R.id.ll_title_first);
        titleSecond = (LinearLayout) findContentView(R.id.ll_title_second);
        titleFirst.setVisibility(View.VISIBLE);
        titleSecond.setVisibility(View.GONE);

        findContentView(R.id.ll_spo2_trend).setOnClickListener(this);
        findContentView(R.id.ll_spo2_search).setOnClickListener(this);

        circlePieView = (CirclePieView) findContentView(R.id.circle_pie_view);
        circlePieView.setOnPieClickListener(this);
        // Index 2 is the month range, which matches the loadMonth call and the range text set
        // below.
        circlePieView.setValuesWithLabel(0, 0, 2);

        normalCountText = (TextView) findContentView(R.id.tv_ecg_normal_count);
        abnormalCountText = (TextView) findContentView(R.id.tv_ecg_abnormal_count);

        dateText = (TextView) findContentView(R.id.tv_date);
        numberText = (TextView) findContentView(R.id.tv_number);


        noDataLayout = (LinearLayout) findContentView(R.id.ll_no_data);
        dataLayout = (LinearLayout) findContentView(R.id.ll_data);

        tempStatusView = (TempStatusView) findContentView(R.id.view_spo2);

        timeIntervalText = (TextView) findContentView(R.id.tv_time_interval);

        // The initial range text runs from the month start given by getStartTime up to now,
        // matching the pie label set just before.
        long currentTime = System.currentTimeMillis();
        long startTime = Spo2StatsPresenter.getStartTime(currentTime, 2);
        timeIntervalText.setText(Spo2StatsPresenter.formatRange(startTime, currentTime, 2));
        circlePieView.setValuesWithLabel(0, 0, 2);


        listButton.setAlpha(0.3f);
        shareButton.setAlpha(0.3f);
        helpButton.setAlpha(0.3f);


        // handler and userPid come from initData, which onCreate runs before initViews, so both are
        // already set here.
        timeController = new Spo2StatsPresenter(handler, userPid);
        timeController.loadMonth();
        /** 发起查询 **/
        lastQueryTime = System.currentTimeMillis();
        // The first page asks for 10 records from offset 0 with index 1, which onResponse
        // treats as the first load.
        dataLoader.sendReportWithTime(userPid, "spo2", lastQueryTime, pageOffset, 10, 1);

    }

    /**
     * Builds a list row from a server bean and returns null for a null input. Both the measurement
     * time and sts take getSts, and the measurement time is what onPullUpToRefresh later uses as
     * the cursor for the next page.
     */
    private ListViewSpo2DataBean convertToListBean(Spo2Databean spo2Databean) {
        ListViewSpo2DataBean listItem = null;
        if (spo2Databean == null) {
            listItem = null;
        } else {
            listItem = new ListViewSpo2DataBean();
            listItem.setCeliangshijian(spo2Databean.getSts());
            listItem.setDeviceType(spo2Databean.getDeviceType());
            listItem.setSaturation(spo2Databean.getSaturation());
            listItem.setFid(spo2Databean.getFid());
            listItem.setEts(spo2Databean.getEts());
            listItem.setSts(spo2Databean.getSts());


        }
        return listItem;
    }


    /**
     * Creates the request object with this fragment as its response callback, and a Handler bound
     * to the looper of the calling thread, onCreate's, so handleMessage runs there. The account
     * comes from the FriendsInfoBean passed as the "data" intent extra when viewing a family
     * member, otherwise from the logged-in user; both are turned into a String by concatenation.
     */
    private void initData() {
        dataLoader = new UploadRequest(this);
        handler = new Handler(this);

        FriendsInfoBean family = (FriendsInfoBean) getActivity().getIntent().getSerializableExtra("data");
        if (family != null) {
            userPid = "" + family.getPid();
        } else {
            userPid = "" + UserUtils.getPid();
        }
        if (TextUtils.isEmpty(userPid)) {
        }
    }


    /**
     * A null bean resets the pie to zero without touching the count texts. Otherwise the pie gets
     * the counts cast to int and the texts show them unchanged.
     */
    private void showStatistics(MeasureDataStatisticsBean statistics) {
        if (statistics != null) {
            circlePieView.setValues((int) statistics.getNormal(), (int) statistics.getAbnormal(), true);
            normalCountText.setText("" + statistics.getNormal());
            abnormalCountText.setText("" + statistics.getAbnormal());

        } else {
            circlePieView.setValues(0, 0, true);
        }
    }


    /**
     * 在下方追加数据,用于上拉时加载更多的历史记录
     *
     * @param beanList 结果
     */
    private void appendData(List<Spo2Databean> beanList) {

        // An empty or null page changes nothing, so pageOffset does not advance and noMoreData
        // keeps its old value.
        if (beanList == null || beanList.size() == 0 || beanList == null || beanList.size() < 1) {
            return;
        }

        // The offset advances by the fixed page size of 10, not by the number of rows received.
        pageOffset = pageOffset + 10;

        // A short page marks the end. Example: a first page of 10 rows gives pageOffset 10 and
        // noMoreData false; a next page of 4 rows gives pageOffset 20 and noMoreData true, after
        // which a pull-up only closes the refresh indicator.
        if (beanList.size() < 10) {
            /** 服务器返回的数据数量小于每页请求的数量,表示已到没有更多的数据 **/
            noMoreData = true;
        } else {
            /** 还有更多数据 **/
            noMoreData = false;
        }
        int size = beanList.size();
        for (int i = 0; i < size; i++) {
            ListViewSpo2DataBean listItem = convertToListBean(beanList.get(i));
            dataList.add(listItem);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 在顶部插入数据
     *
     * @param beanList 结果
     */
    private void prependData(List<Spo2Databean> beanList) {
        pageOffset = pageOffset + 10;


        if (beanList.size() < 10) {
            /** 服务器返回的数据数量小于每页请求的数量,表示已到没有更多的数据 **/
            noMoreData = true;
        } else {
            /** 还有更多数据 **/
            noMoreData = false;
        }


        if (beanList == null || beanList.size() == 0) {
            return;
        }
        int size = beanList.size();

        // Walking the page backwards with addFirst keeps server order at the top of the list: for
        // [a, b, c] it inserts c, then b, then a, giving a, b, c before the older rows.
        for (int i = size - 1; i >= 0; i--) {
            ListViewSpo2DataBean listItem = convertToListBean(beanList.get(i));
            dataList.addFirst(listItem);
        }

        if (size > 0) {
            lastQueryTime = newestTime;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Only replies with the history_report request code are handled. The index echoed back selects
     * the path: 1 is the first load, 2 a pull-up append, any other value a prepend. Parsed lists
     * are handed to handler so dataList and the adapter are changed only in handleMessage.
     */
    @Override
    public void onResponse(int err, Object data, int requestcode, int index) {
        if (requestcode == R.string.history_report) {
            if (err == 0) {

                if (index == 1) {
                    LinkedList<Spo2Databean> beanList = Spo2Databean.createListFromJSONOArray((JSONArray) data);

                    // Button brightness is decided from the first page alone; later appends do not
                    // change it.
                    if (beanList != null && beanList.size() >= 1) {
                        listButton.setAlpha(1f);
                        shareButton.setAlpha(1f);
                        helpButton.setAlpha(1f);
                    } else {
                        listButton.setAlpha(0.3f);
                        shareButton.setAlpha(0.3f);
                        helpButton.setAlpha(0.3f);
                    }

                    handler.obtainMessage(10001, beanList).sendToTarget();
                } else if (index == 2) {
                    /** 追加更多历史记录 **/
                    LinkedList<Spo2Databean> beanList = Spo2Databean.createListFromJSONOArray((JSONArray) data);
                    handler.obtainMessage(10002, beanList).sendToTarget();
                } else {
                    LinkedList<Spo2Databean> beanList = Spo2Databean.createListFromJSONOArray((JSONArray) data);
                    handler.obtainMessage(10003, beanList).sendToTarget();
                }

            } else {
                // On an error the same message codes are sent with no list, so handleMessage
                // treats a failure like an empty result, showing the no-data layout or just
                // closing the refresh indicator.
                if (index == 1) {
                    handler.obtainMessage(10001).sendToTarget();
                } else if (index == 2) {
                    /** 追加更多历史记录 **/
                    handler.obtainMessage(10002, null).sendToTarget();
                } else {
                    handler.obtainMessage(10003, null).sendToTarget();
                }
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {

    }

    /**
     * When the end has been reached the indicator is closed straight away. Otherwise a background
     * thread waits one second and then asks for the next 10 records with index 2.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
        if (noMoreData) {
            listView.onRefreshComplete();

        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // With nothing loaded there is no cursor time, so an empty append is posted
                    // only to close the refresh indicator.
                    if (dataList == null || dataList.size() == 0) {
                        handler.obtainMessage(10002, null).sendToTarget();
                        return;
                    }

                    if (dataLoader != null) {
                        /** 发起数据中上一次查询的数据 **/

                        long time = dataList.get(dataList.size() - 1).getCeliangshijian();
                        dataLoader.sendReportWithTime(userPid, "spo2", time, pageOffset, 10, 2);
                    }
                }
            }).start();
        }
    }


    @Override
    public void onLoadFailed(int statusCode) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    @Override
    public void onPieClick(int circleIndex) {
        long currentTime = System.currentTimeMillis();
        long startTime = Spo2StatsPresenter.getStartTime(currentTime, circleIndex);
        timeIntervalText.setText(Spo2StatsPresenter.formatRange(startTime, currentTime, circleIndex));
        // circleIndex 0 is day, 1 week, 2 month and 3 year. The range text is computed from the
        // same index before the query is sent.
        switch (circleIndex) {
            case 0:
                timeController.loadDay();
                break;
            case 1:
                timeController.loadWeek();
                break;
            case 2:
                timeController.loadMonth();
                break;
            case 3:
                timeController.loadYear();
                break;
            default:
                break;

        }
    }

    /**
     * Runs on the handler's looper and applies the message posted by onResponse, onPullUpToRefresh
     * or the presenter. It returns false after every code.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 10001: //历史记录最新数据
                // The first element is taken as the newest record: it fills the date, number and
                // gauge, and the whole page, that element included, is then appended to the list.
                List<Spo2Databean> list = (List<Spo2Databean>) msg.obj;
                if (list == null || list.size() == 0) {
                    dataLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);

                } else {
                    dataLayout.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);

                    Spo2Databean bean = list.get(0);
                    dateText.setText(DateUtil.formatDateTime(bean.getSts(), "yyyy-MM-dd "+"HH:mm"));
                    numberText.setText("" + bean.getSaturation());
                    tempStatusView.setValue(bean.getSaturation());

                }
                appendData(list);
                break;
            case 10002://历史追加记录
                // Appending before onRefreshComplete means the indicator closes only after the new
                // rows are in the adapter.
                appendData((List<Spo2Databean>) msg.obj);
                listView.onRefreshComplete();
                break;
            case 10003:
                prependData((List<Spo2Databean>) msg.obj);
                listView.onRefreshComplete();
                break;

            // The four statistics codes share one handler, so the pie shows whichever range
            // answered last.
            case 100000:
                showStatistics((MeasureDataStatisticsBean) msg.obj);
                break;
            case 100001:
                showStatistics((MeasureDataStatisticsBean) msg.obj);
                break;
            case 100002:
                showStatistics((MeasureDataStatisticsBean) msg.obj);
                break;
            case 100003:
                showStatistics((MeasureDataStatisticsBean) msg.obj);
                break;

            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The list button toggles between list and trend mode, while the trend button always
        // returns to trend mode; other registered buttons fall to the default branch.
        switch (v.getId()) {
            case R.id.ll_spo2_list:
                if (jvzhiLinearLayout.getVisibility() == View.GONE) {
                    jvzhiLinearLayout.setVisibility(View.VISIBLE);
                    trendContainer.setVisibility(View.GONE);
                    titleFirst.setVisibility(View.GONE);
                    titleSecond.setVisibility(View.VISIBLE);
                } else {
                    jvzhiLinearLayout.setVisibility(View.GONE);
                    trendContainer.setVisibility(View.VISIBLE);
                    titleFirst.setVisibility(View.VISIBLE);
                    titleSecond.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_spo2_trend:
                jvzhiLinearLayout.setVisibility(View.GONE);
                trendContainer.setVisibility(View.VISIBLE);
                titleFirst.setVisibility(View.VISIBLE);
                titleSecond.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position is reduced by one to reach the matching element of dataList.
        ListViewSpo2DataBean bean = dataList.get(position - 1);
        if (bean != null) {
            // A positive fid means a recording file exists, and the replay screen gets its id, the
            // start and stop times, and the account as both a String and a parsed long. Rows
            // without one only show a toast.
            if (bean.getFid() > 0) {
                Intent intent = new Intent(getActivity(), EcgWaveReplayActicity.class);
                intent.putExtra("file_fid", bean.getFid());
                intent.putExtra("start_time", bean.getSts());
                intent.putExtra("stop_time", bean.getEts());
                intent.putExtra("user_account", userPid);
                intent.putExtra("user_pid", Long.parseLong(userPid));
                startActivity(intent);
            } else {
                DialogUtils.showToast(getActivity(), getString(R.string.ecg_data_is_not_uploaded_and_cannot_be_replayed));
            }
        }
    }

    @Override
    public void onLoaded(List<Spo2Databean> pBeans) {

    }
}
