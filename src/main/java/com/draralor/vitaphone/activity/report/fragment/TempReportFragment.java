/*
 * Shows a user's temperature history as a pull-to-refresh, load-more list, with trend charts and a
 * header card for the entry at the head of the list. Requests run through UploadRequest and come
 * back in onResponse. onResponse turns the mode it receives (1 first load, 2 load more, 3 refresh)
 * into message 10001, 10002 or 10003 on a Handler bound to this fragment. handleMessage then
 * rebinds, appends to or prepends to the shared dataList and redraws the header. startTime and
 * endTime track the time window that the next refresh asks for.
 */
package com.draralor.vitaphone.activity.report.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.activity.adapter.MeasureAdapter;
import com.draralor.vitaphone.activity.friends.bean.AccountProfile;
import com.draralor.vitaphone.activity.report.TempHelpActivity;
import com.draralor.vitaphone.activity.report.TempSingleMeasureActivity;
import com.draralor.vitaphone.base.BaseFragment;
import com.draralor.vitaphone.bean.TempDataBean;
import com.draralor.vitaphone.util.UserUtils;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.views.TempStatusView;
import com.draralor.vitaphone.views.TemptureTrendView;
import com.draralor.vitaphone.views.listview.PullAndLoadListView;
import com.draralor.vitaphone.views.listview.PullToRefreshListView;
import com.bravitec.app.support.Logger;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

public class TempReportFragment extends BaseFragment implements Handler.Callback, View.OnClickListener,
        AdapterView.OnItemClickListener, ResponseCallback, PullAndLoadListView.OnLoadMoreListener,
        PullToRefreshListView.OnRefreshListener {
    /**
     * 标记
     */
    private final static String tag = TempReportFragment.class.getSimpleName();

    /**
     * 子界面的ViewAnimator
     */
    private ViewAnimator viewAnimator;

    /**
     * 列表布局
     */
    private LinearLayout listLayout;

    /**
     * 趋势布局
     */
    private LinearLayout trendLayout;

    /**
     * 温度值集合
     */
    private LinkedList<TempDataBean> dataList = new LinkedList<TempDataBean>();

    /**
     * Only case 10001 of handleMessage creates this adapter; cases 10002 and 10003 call
     * notifyDataSetChanged on it, so they rely on 10001 having been handled first.
     */
    private MeasureAdapter adapter;

    /**
     * 温度趋势图
     */
    private TemptureTrendView dayTrendView;

    /**
     * 温度趋势图
     */
    private TemptureTrendView weekTrendView;

    /**
     * 温度趋势图
     */
    private TemptureTrendView monthTrendView;

    /**
     * 温度趋势图
     */
    private TemptureTrendView yearTrendView;

    /**
     * 历史数据
     */
    private UploadRequest reportApi;

    /**
     * 消息
     */
    private Handler handler;

    /**
     * 用户名
     */
    private String username;

    /**
     * 开始时间
     */
    private long startTime;

    /**
     * 结束时间
     */
    private long endTime;

    /**
     * 标题
     */
    private LinearLayout titleListLayout;

    /**
     * 标题
     */
    private LinearLayout titleTrendLayout;

    /**
     * ListView
     */
    private PullAndLoadListView listView;

    /**
     * 天
     */
    private TextView dayText;

    /**
     * 周
     */
    private TextView weekText;

    /**
     * 月
     */
    private TextView monthText;

    /**
     * 年
     */
    private TextView yearText;

    /**
     * 温度状态
     */
    private TempStatusView statusView;

    /**
     * 日期时间
     */
    private TextView dateTimeText;

    /**
     * 温度
     */
    private TextView tempValueText;

    /**
     * Runs on the thread that created handler, so list and view updates happen there even when
     * onResponse is called from elsewhere.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 10001:
            // A new adapter is built because a first load replaces the dataList reference, and an
            // adapter holding the old list would not see the new entries.
            adapter = new MeasureAdapter(getActivity(), dataList, R.layout.list_item_temp);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            refreshLatestTemp();
            break;
        case 10002:
            List<TempDataBean> datas = (List<TempDataBean>) msg.obj;
            if (datas != null && datas.size() > 0) {
                for (int i = 0; i < datas.size(); i++) {
                    // Older entries go to the tail in the order received; a null or empty page
                    // adds nothing, but the load-more footer is still completed below.
                    dataList.addLast(datas.get(i));
                }
            }
            adapter.notifyDataSetChanged();
            listView.onLoadMoreComplete();
            refreshLatestTemp();
            break;
        case 10003:
            List<TempDataBean> newData = (List<TempDataBean>) msg.obj;
            if (newData != null && newData.size() > 0) {
                for (int i = 0; i < newData.size(); i++) {
                    // Each addFirst puts the item at the head, so a page [a, b, c] ends up as c,
                    // b, a ahead of the old entries.
                    dataList.addFirst(newData.get(i));
                }
                // The next refresh window starts where this one ended; after an empty refresh
                // startTime is kept, so the window keeps growing until data arrives.
                startTime = endTime;
            }
            adapter.notifyDataSetChanged();
            listView.onRefreshComplete();
            refreshLatestTemp();
            break;
        default:
            break;
        }
        // Returning false lets Handler's own handleMessage run as well, which does nothing unless
        // it is overridden.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.fragment_report_temp);

        // The request goes out before the views exist; this is fine because replies reach the
        // views only through handler messages, which are handled after onCreate returns on the
        // same thread.
        loadInitialData();
        initViews();

        // When dataList is still empty here, showLatestTemp returns without touching any view.
        showLatestTemp();
    }

    private void refreshLatestTemp() {
        showLatestTemp();
    }

    private void showLatestTemp() {
        // With no entries the header keeps whatever values it already shows.
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        // The head of the list is shown as the latest measurement, because refreshes prepend newer
        // entries.
        TempDataBean newData = dataList.getFirst();
        long stopTime = newData.getStopTime();
        dateTimeText.setText(DateUtil.formatDateTime(stopTime, "yyyy-MM-dd HH:mm"));

        // The stored value is in tenths of a degree, so a raw 365 shows as 36.5.
        float tempValue = newData.getTemp() / 10f;
        statusView.setValue(tempValue);
        tempValueText.setText(tempValue + "");

    }

    private void initViews() {
        listView = (PullAndLoadListView) findContentView(R.id.lv_temp_report);
        listView.setOnLoadMoreListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);

        findContentView(R.id.ll_temp_list).setOnClickListener(this);
        findContentView(R.id.ll_temp_help).setOnClickListener(this);
        findContentView(R.id.ll_temp_share).setOnClickListener(this);

        listLayout = (LinearLayout) findContentView(R.id.ll_temp_list_view);
        trendLayout = (LinearLayout) findContentView(R.id.ll_temp_trend_view);

        listLayout.setVisibility(View.GONE);
        // The trend panel and its title are shown first; the list panel stays hidden until
        // ll_temp_list is clicked.
        trendLayout.setVisibility(View.VISIBLE);

        titleListLayout = (LinearLayout) findContentView(R.id.ll_title_list_view);
        titleTrendLayout = (LinearLayout) findContentView(R.id.ll_title_trend_view);

        titleTrendLayout.setVisibility(View.VISIBLE);
        titleListLayout.setVisibility(View.GONE);

        findContentView(R.id.ll_temp_trend).setOnClickListener(this);
        findContentView(R.id.ll_temp_search).setOnClickListener(this);

        dayText = (TextView) findContentView(com.draralor.vitaphone.R.id.temp_day);
        weekText = (TextView) findContentView(com.draralor.vitaphone.R.id.temp_week);
        monthText = (TextView) findContentView(com.draralor.vitaphone.R.id.temp_month);
        yearText = (TextView) findContentView(com.draralor.vitaphone.R.id.temp_year);

        dayText.setOnClickListener(this);
        weekText.setOnClickListener(this);
        monthText.setOnClickListener(this);
        yearText.setOnClickListener(this);

        viewAnimator = (ViewAnimator) findContentView(com.draralor.vitaphone.R.id.animator_view);
        dayTrendView = (TemptureTrendView) findContentView(com.draralor.vitaphone.R.id.ttv_day);
        // Only the day chart is filled here; the week, month and year charts are filled when their
        // tabs are clicked.
        dayTrendView.loadSampleData();

        weekTrendView = (TemptureTrendView) findContentView(com.draralor.vitaphone.R.id.ttv_week);
        monthTrendView = (TemptureTrendView) findContentView(com.draralor.vitaphone.R.id.ttv_month);
        yearTrendView = (TemptureTrendView) findContentView(com.draralor.vitaphone.R.id.ttv_year);

        statusView = (TempStatusView) findContentView(R.id.temp_status_view);
        dateTimeText = (TextView) findContentView(R.id.tv_date_time);
        tempValueText = (TextView) findContentView(R.id.tv_temp_value);
    }

    private void loadInitialData() {
        reportApi = new UploadRequest(this);

        handler = new Handler(this);

        // An AccountProfile passed as the "data" extra picks whose report is shown; without one,
        // the saved account of the current user is used.
        AccountProfile profile = (AccountProfile) getActivity().getIntent().getSerializableExtra("data");
        if (profile != null) {
            username = profile.getUsername();
            Logger.info(tag, username);
        } else {
            username = UserUtils.getSavedAccount();
        }

        // startTime starts at the current time; the final argument 1 is the mode that onResponse
        // treats as the first load.
        startTime = System.currentTimeMillis();
        reportApi.sendReportWithTime(username, "temp", startTime, 20, 1, 1);
    }

    @Override
    public void onLoadMore() {
        // The request runs on a new thread after a one-second sleep; if the sleep is interrupted,
        // the trace is printed and the request is still sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (reportApi != null) {
                    // The next page is requested from the stop time of the last entry in the list,
                    // or from startTime when the list is empty.
                    long time = (dataList == null || dataList.isEmpty()) ? startTime
                            : dataList.getLast().getStopTime();
                    // Mode 2 sends the reply to the append branch of handleMessage.
                    reportApi.sendReportWithTime(username, "temp", time, 20, 1, 2);
                }
            }
        }).start();
    }

    @Override
    public void onRefresh() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (reportApi != null) {
                    // The refresh asks for the window from startTime to now with mode 3, and
                    // endTime is kept so that handleMessage can move startTime forward once data
                    // arrives.
                    endTime = System.currentTimeMillis();
                    Logger.info(tag, "start:" + DateUtil.formatDateTime(startTime, "yyyy-MM-dd HH:mm:ss"));
                    Logger.info(tag, "stop:" + DateUtil.formatDateTime(endTime, "yyyy-MM-dd HH:mm:ss"));
                    reportApi.noopVisit(username, "temp", startTime, endTime, 1, 3);
                }
            }
        }).start();
    }

    // mode: 1 首次加载, 2 加载更多, 3 下拉刷新
    @Override
    public void onResponse(int status, Object data, int type, int mode) {
        // The first load and load more come back as R.string.history_report, the refresh as
        // R.string.history; others are ignored.
        if (type == R.string.history_report || type == R.string.history) {
            // Status 0 is treated as success; any other status still sends the mode's message,
            // with no data.
            if (status == 0) {
                if (mode == 1) {
                    // A first load replaces the whole list instead of merging into it.
                    dataList = TempDataBean.createListFromJSONOArray((JSONArray) data);
                    if (dataList == null || dataList.size() == 0) {
                        // A null or empty result is replaced by a new empty list, so later
                        // addFirst, addLast and size calls always have a list to work on.
                        dataList = new LinkedList<TempDataBean>();
                        handler.obtainMessage(10001).sendToTarget();
                        return;
                    }
                    for (int i = 0; i < dataList.size(); i++) {
                        Logger.info(tag, dataList.get(i).toString());
                    }
                    handler.obtainMessage(10001).sendToTarget();
                } else if (mode == 2) {
                    List<TempDataBean> datas = TempDataBean.createListFromJSONOArray((JSONArray) data);
                    handler.obtainMessage(10002, datas).sendToTarget();
                } else {
                    List<TempDataBean> newDatas = TempDataBean.createListFromJSONOArray((JSONArray) data);
                    handler.obtainMessage(10003, newDatas).sendToTarget();
                }
            } else {
                // On failure the same messages are sent, so the adapter is still bound on a first
                // load and the refresh or load-more indicator is still completed.
                if (mode == 1) {
                    handler.obtainMessage(10001).sendToTarget();
                } else if (mode == 2) {
                    handler.obtainMessage(10002, null).sendToTarget();
                } else {
                    handler.obtainMessage(10003, null).sendToTarget();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_temp_list:
            // ll_temp_list toggles between the list panel and the trend panel, switching the
            // matching title bar each time.
            if (listLayout.getVisibility() == View.GONE) {
                listLayout.setVisibility(View.VISIBLE);
                trendLayout.setVisibility(View.GONE);
                titleTrendLayout.setVisibility(View.GONE);
                titleListLayout.setVisibility(View.VISIBLE);
            } else {
                listLayout.setVisibility(View.GONE);
                trendLayout.setVisibility(View.VISIBLE);
                titleTrendLayout.setVisibility(View.VISIBLE);
                titleListLayout.setVisibility(View.GONE);
            }

            break;

        case R.id.ll_temp_trend:
            // ll_temp_trend always returns to the trend panel, whatever is showing.
            titleTrendLayout.setVisibility(View.VISIBLE);
            titleListLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
            trendLayout.setVisibility(View.VISIBLE);
            break;

        case R.id.ll_temp_help:
            startActivity(new Intent(getActivity(), TempHelpActivity.class));
            break;

        case R.id.temp_day:
            // Children 0 to 3 of the ViewAnimator are shown for day, week, month and year, in that
            // order.
            viewAnimator.setDisplayedChild(0);
            break;
        case R.id.temp_week:
            // The week, month and year charts reload their sample data on every click; the day
            // chart was loaded once in initViews.
            weekTrendView.loadSampleData();
            viewAnimator.setDisplayedChild(1);
            break;
        case R.id.temp_month:
            monthTrendView.loadSampleData();
            viewAnimator.setDisplayedChild(2);
            break;
        case R.id.temp_year:
            yearTrendView.loadSampleData();
            viewAnimator.setDisplayedChild(3);
            break;

        default:
            break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //传递一条数据到详细信息页面
        TempDataBean temp = dataList.get(position - 1);
        if (temp != null) {
            // Only the stop time and the raw tenths value are copied into the Serializable
            // snapshot sent to the detail screen.
            TempSnapshot tempsnap = new TempSnapshot(temp.getStopTime(), temp.getTemp());
            Intent intent = new Intent(getActivity(), TempSingleMeasureActivity.class);
            intent.putExtra("TempSingleBean", tempsnap);
            startActivity(intent);
        }
    }
    /**
     * A small Serializable holder, so one measurement can be passed as an Intent extra under the
     * key "TempSingleBean".
     */
    public static class TempSnapshot implements Serializable{
       private long stopTime ; // 此次测试结束的时间
        private int temp;// 温度

        public TempSnapshot(long stopTime, int temp) {
            this.stopTime = stopTime;
            this.temp = temp;
        }

        public long getStopTime2() {
            return stopTime;
        }

        public int getTemp() {
            return temp;
        }
    }

}
