/*
 * Shows a person's report: a paged history list, a summary of the newest list entry's four values
 * and time, and day, week, month and year trend charts. onCreate builds the views, then loadData
 * picks the person from the launching intent's "data" extra or the logged-in user and starts a
 * paged history loader and a trend presenter. Both loaders report back through one Handler that
 * calls this fragment. handleMessage turns each result into list rows or chart data by message
 * code. The click handlers switch between the trend and list panes and request trends for a
 * period.
 */
package com.draralor.vitaphone.activity.report.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.report.HrvHelpActivity;
import com.draralor.vitaphone.activity.report.presenter.HrvTrendPresenter;
import com.draralor.vitaphone.activity.report.presenter.PagedLoader;
import com.draralor.vitaphone.activity.report.presenter.Spo2HistoryLoader;
import com.draralor.vitaphone.activity.report.presenter.TimeRangeLoader;
import com.draralor.vitaphone.base.BaseFragment;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.bean.reportbeans.HrvListAdapter;
import com.draralor.vitaphone.bean.reportbeans.ListViewHrvDataBean;
import com.draralor.vitaphone.bean.reportbeans.Spo2Databean;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.util.ValueFormatter;
import com.draralor.vitaphone.views.HrvTrendView;
import com.draralor.vitaphone.views.TempStatusView;
import com.bravitec.app.support.Logger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;
import java.util.List;

/**
 * Each interface feeds one path: Handler.Callback receives loader results, OnClickListener serves
 * the toolbar and period tabs, and OnRefreshListener2 turns list pulls into paged loads.
 */
@SuppressLint("CutPasteId")
public class HrvReportFragment extends BaseFragment implements Handler.Callback, View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

    /**
     * Tag for the log line that handleMessage writes for every message it receives.
     */
    static final String logTag = HrvReportFragment.class.getSimpleName();

    private PullToRefreshListView listView;

    private HrvListAdapter adapter;

    /**
     * Backing list shared with the adapter. Its head entry is what showLatestData displays;
     * appendData adds at the tail and prependData at the head, and each then calls
     * notifyDataSetChanged.
     */
    private LinkedList<ListViewHrvDataBean> hrvDataList;

    /**
     * Created in loadData with this fragment as callback and handed to both loaders, so their
     * results come back through handleMessage.
     */
    private Handler handler;

    private String userName;

    private VitaPhoneApplication app;

    /**
     * Person id, passed to both loaders as a decimal string.
     */
    private long pid;

    /**
     * Paged history source, built with a page size of 20; it stays null when loadData finds no
     * user name.
     */
    private PagedLoader hrvLoader;

    /**
     * Trend source for the four periods; it stays null when no user name is found, which is why
     * onClick ignores period taps in that case.
     */
    private TimeRangeLoader periodController;

    private TextView yearText;

    private TextView monthText;

    private TextView weekText;

    private TextView dayText;

    private TextView datetimeText;

    private TextView tiredValueText;

    private TextView ylzsValueText;

    private TextView jsylValueText;

    private TextView kynlValueText;

    private TempStatusView tiredStatusView;

    private TempStatusView ylzsStatusView;

    private TempStatusView jsylStatusView;

    private TempStatusView kynlStatusView;

    /**
     * Holds the four trend views; children 0 to 3 are day, week, month and year, the indices used
     * by both handleMessage and onClick.
     */
    private ViewAnimator viewAnimator;

    /**
     * Last non-empty trend list received for this period; the other three fields do the same for
     * week, month and year.
     */
    private List<HrvTrendView.TrendData> dayTrendDatas;

    private List<HrvTrendView.TrendData> weekTrendDatas;

    private List<HrvTrendView.TrendData> monthTrendDatas;

    private List<HrvTrendView.TrendData> yearTrendDatas;

    /**
     * Swapped with noDataLayout by both showLatestData and setHasData.
     */
    private LinearLayout hasDataLayout;

    private LinearLayout noDataLayout;

    private TextView noDataText;

    private HrvTrendView dayTrendView;

    private HrvTrendView weekTrendView;

    private HrvTrendView monthTrendView;

    private HrvTrendView yearTrendView;

    private LinearLayout listViewLayout;

    private LinearLayout trendViewLayout;

    private LinearLayout listLayout;

    private LinearLayout shareLayout;

    private LinearLayout helpLayout;

    private View trendChartView;

    private LinearLayout titleFirstLayout;

    /**
     * Shown in place of titleFirstLayout while the list pane is visible.
     */
    private LinearLayout titleSecondLayout;

    /**
     * Looks up and wires every view, and puts the screen in its empty state: trend pane shown,
     * list hidden, values at 0 and "--", no-data layout and text visible, chart hidden. It must
     * run before loadData, which uses viewAnimator and the period tabs.
     */
    private void initViews() {

        listView = (PullToRefreshListView) findContentView(R.id.lv_hrv_report);

        // PULL_FROM_END lets the list be pulled only at its bottom, which is the gesture that
        // reaches onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        listView.setOnItemClickListener(this);

        listView.setPullToRefreshOverScrollEnabled(false);

        listView.setOnRefreshListener(this);

        trendViewLayout = (LinearLayout) findContentView(R.id.ll_hrv_trend_view);

        listViewLayout = (LinearLayout) findContentView(R.id.ll_hrv_list_view);

        trendViewLayout.setVisibility(View.VISIBLE);

        listViewLayout.setVisibility(View.GONE);

        trendChartView = findContentView(R.id.ll_hrv_trend_chart);

        listLayout = (LinearLayout) findContentView(R.id.ll_hrv_list);

        listLayout.setOnClickListener(this);

        shareLayout = (LinearLayout) findContentView(R.id.ll_hrv_share);

        shareLayout.setOnClickListener(this);

        helpLayout = (LinearLayout) findContentView(R.id.ll_hrv_help);

        helpLayout.setOnClickListener(this);

        hrvDataList = new LinkedList<ListViewHrvDataBean>();

        adapter = new HrvListAdapter(getActivity(), 0, hrvDataList);

        listView.setAdapter(adapter);

        titleFirstLayout = (LinearLayout) findContentView(R.id.ll_title_first);

        titleSecondLayout = (LinearLayout) findContentView(R.id.ll_title_second);

        titleFirstLayout.setVisibility(View.VISIBLE);

        titleSecondLayout.setVisibility(View.GONE);

        //初始化趋势和列表的切换控件
        findContentView(R.id.ll_hrv_trend).setOnClickListener(this);

        findContentView(R.id.ll_hrv_search).setOnClickListener(this);

        //初始化各项指标的数值和状态显示
        tiredStatusView = (TempStatusView) findContentView(R.id.tired_status_view);

        ylzsStatusView = (TempStatusView) findContentView(R.id.ylzs_status_view);

        jsylStatusView = (TempStatusView) findContentView(R.id.jsyl_status_view);

        kynlStatusView = (TempStatusView) findContentView(R.id.kynl_status_view);

        tiredValueText = (TextView) findContentView(R.id.tv_tired_value);

        jsylValueText = (TextView) findContentView(R.id.tv_jsyl_value);

        ylzsValueText = (TextView) findContentView(R.id.tv_ylzs_value);

        kynlValueText = (TextView) findContentView(R.id.tv_kynl_value);

        // Neutral start values until a page arrives and showLatestData replaces them.
        tiredStatusView.setValue(0.f);

        ylzsStatusView.setValue(0.f);

        jsylStatusView.setValue(0.f);

        kynlStatusView.setValue(0.f);

        tiredValueText.setText("--");

        jsylValueText.setText("--");

        ylzsValueText.setText("--");

        kynlValueText.setText("--");

        datetimeText = (TextView) findContentView(R.id.tv_datetime);

        yearText = (TextView) findContentView(R.id.hrv_year);

        monthText = (TextView) findContentView(R.id.hrv_month);

        weekText = (TextView) findContentView(R.id.hrv_week);

        dayText = (TextView) findContentView(R.id.hrv_day);

        yearText.setOnClickListener(this);

        monthText.setOnClickListener(this);

        weekText.setOnClickListener(this);

        dayText.setOnClickListener(this);

        viewAnimator = (ViewAnimator) findContentView(R.id.animator_view_hrv);

        dayTrendView = (HrvTrendView) findContentView(R.id.hrv_day_trend_view);

        weekTrendView = (HrvTrendView) findContentView(R.id.hrv_week_trend_view);

        monthTrendView = (HrvTrendView) findContentView(R.id.hrv_month_trend_view);

        yearTrendView = (HrvTrendView) findContentView(R.id.hrv_year_trend_view);

        hasDataLayout = (LinearLayout) findContentView(R.id.ll_has_data);

        noDataLayout = (LinearLayout) findContentView(R.id.ll_no_data);

        noDataLayout.setVisibility(View.VISIBLE);

        hasDataLayout.setVisibility(View.GONE);

        noDataText = (TextView) findContentView(R.id.tv_no_hrv_data);

        noDataText.setVisibility(View.VISIBLE);

        viewAnimator.setVisibility(View.GONE);

    }

    /**
     * Fills the summary area from the head of hrvDataList, formatting each value with
     * ValueFormatter and sts with a 24-hour "yyyy-MM-dd HH:mm" pattern. With no rows it only swaps
     * to the no-data layout and leaves the value fields as they were.
     */
    private void showLatestData() {

        if (null == hrvDataList || hrvDataList.size() == 0) {

            noDataLayout.setVisibility(View.VISIBLE);

            hasDataLayout.setVisibility(View.GONE);

            return;

        }

        noDataLayout.setVisibility(View.GONE);

        hasDataLayout.setVisibility(View.VISIBLE);

        // Index 0 is the head: after prependData it is the first entry of the newest prepended
        // page, while appends at the tail leave it unchanged.
        ListViewHrvDataBean vo = hrvDataList.get(0);

        int jsyl = vo.getRelax();

        int ylzs = vo.getJsyl();

        int kynl = vo.getYlzs();

        int tired = vo.getKynl();

        long ts = vo.getSts();

        String jsylStr = ValueFormatter.formatValue(jsyl);

        tiredValueText.setText(jsylStr);

        String ylzsStr = ValueFormatter.formatValue(ylzs);

        jsylValueText.setText(ylzsStr);

        String kynlStr = ValueFormatter.formatValue(kynl);

        ylzsValueText.setText(kynlStr);

        String tiredStr = ValueFormatter.formatValue(tired);

        kynlValueText.setText(tiredStr);

        tiredStatusView.setValue(jsyl);

        jsylStatusView.setValue(ylzs);

        ylzsStatusView.setValue(kynl);

        kynlStatusView.setValue(tired);

        String time = DateUtil.formatDateTime(ts, "yyyy-MM-dd HH:mm");

        datetimeText.setText(time);

    }

    /**
     * Copies the nine fields the list needs from a loader record into a row bean, and returns null
     * for a null record so callers can skip it.
     */
    private com.draralor.vitaphone.bean.reportbeans.ListViewHrvDataBean toListBean(Spo2Databean vo) {

        if (vo == null) return null;

        ListViewHrvDataBean bean = new ListViewHrvDataBean();

        bean.setEts(vo.getEts());

        bean.setSts(vo.getSts());

        bean.setDeviceType(vo.getDeviceType());

        bean.setJsyl(vo.getJsyl());

        bean.setKynl(vo.getKynl());

        bean.setRelax(vo.getRelax());

        bean.setYlzs(vo.getYlzs());

        bean.setRtFile(vo.getRtFile());

        bean.setFid(vo.getFid());

        return bean;

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

        // When the loader is at its start, the pull only calls listView.onRefreshComplete() and nothing is loaded.
        if (hrvLoader.isLoaded()) {

            listView.onRefreshComplete();

        } else {

            // Otherwise asks for newer records; handleMessage's case 3 is the path that places
            // rows at the head and closes the refresh indicator.
            hrvLoader.loadNewer();

        }

    }

    /**
     * With no older pages left, the indicator is closed at once and the list is marked as
     * finished. Otherwise the next older page is requested, and case 2 in handleMessage appends
     * rows and closes the indicator.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

        if (hrvLoader.isEnded()) {

            listView.onRefreshComplete();

            listView.setIsDownOver(true);

        } else {

            hrvLoader.loadOlder();

        }

    }

    /**
     * Dispatches loader results by msg.what and casts msg.obj to the list type that each code
     * carries. Returning false lets Handler also run its own handleMessage, which does nothing for
     * a plain Handler.
     */
    @Override
    public boolean handleMessage(Message msg) {

        Logger.info(logTag, "msg = " + msg);

        List<Spo2Databean> data = null;

        // 1：首次加载；2：追加到末尾；3：插到最前；10000~10003：日/周/月/年趋势
        switch (msg.what) {

            // First page: rows go to the tail as in case 2, but the pull indicator is not closed
            // because no pull started this load.
            case 1:

                data = (List<Spo2Databean>) msg.obj;

                appendData(data);

                // Only a non-empty first page enables the toolbar. An empty one leaves the faded
                // state set in onCreate.
                if (data != null && data.size() != 0) {

                    setHasData(true);

                }

                showLatestData();

                break;

            case 2:

                appendData((List<Spo2Databean>) msg.obj);

                listView.onRefreshComplete();

                showLatestData();

                break;

            case 3:

                prependData((List<Spo2Databean>) msg.obj);

                listView.onRefreshComplete();

                showLatestData();

                break;

            case 10000:

                List<HrvTrendView.TrendData> trendDatas = (List<HrvTrendView.TrendData>) msg.obj;

                // A null or empty reply keeps the cached list. With no earlier data, for example a
                // first empty day reply, dayTrendDatas stays null and setChartVisible(false) shows
                // the no-data text.
                if (trendDatas != null && trendDatas.size() != 0) {

                    dayTrendDatas = trendDatas;

                }

                // Visibility follows the cache, not the reply, so an empty reply after an earlier
                // full one still shows the earlier chart.
                setChartVisible(dayTrendDatas != null && dayTrendDatas.size() != 0 ? true : false);

                dayTrendView.setDatas(dayTrendDatas);

                viewAnimator.setDisplayedChild(0);

                // Re-enables the tab that onClick disabled when the request went out; each trend
                // case ends the same way for its own tab.
                dayText.setEnabled(true);

                break;

            case 10001:

                trendDatas = (List<HrvTrendView.TrendData>) msg.obj;

                if (trendDatas != null && trendDatas.size() != 0) {

                    weekTrendDatas = trendDatas;

                }

                setChartVisible(weekTrendDatas != null && weekTrendDatas.size() != 0 ? true : false);

                weekTrendView.setDatas(weekTrendDatas);

                viewAnimator.setDisplayedChild(1);

                weekText.setEnabled(true);

                break;

            case 10002:

                trendDatas = (List<HrvTrendView.TrendData>) msg.obj;

                if (trendDatas != null && trendDatas.size() != 0) {

                    monthTrendDatas = trendDatas;

                }

                setChartVisible(monthTrendDatas != null && monthTrendDatas.size() != 0 ? true : false);

                monthTrendView.setDatas(monthTrendDatas);

                viewAnimator.setDisplayedChild(2);

                monthText.setEnabled(true);

                break;

            case 10003:

                trendDatas = (List<HrvTrendView.TrendData>) msg.obj;

                if (trendDatas != null && trendDatas.size() != 0) {

                    yearTrendDatas = trendDatas;

                }

                setChartVisible(yearTrendDatas != null && yearTrendDatas.size() != 0 ? true : false);

                yearTrendView.setDatas(yearTrendDatas);

                viewAnimator.setDisplayedChild(3);

                yearText.setEnabled(true);

                break;

        }

        return false;

    }

    /**
     * Chooses the person and starts both loads. A FriendsInfoBean in the intent's "data" extra is
     * used first; otherwise the app's logged-in account and pid are used. With an empty user name
     * nothing is requested and both loaders stay null. The month trend is requested and shown
     * first, matching the highlighted month tab, but unlike a month tap the tab is not disabled
     * here.
     */
    private void loadData() {

        app = (VitaPhoneApplication) getActivity().getApplication();

        handler = new Handler(this);

        FriendsInfoBean userInfo = (FriendsInfoBean) getActivity().getIntent().getSerializableExtra("data");

        if (userInfo != null) {

            userName = userInfo.getUsername();

            pid = userInfo.getPid();

        } else {

            userName = app.getUserInfo().getAccount();

            pid = app.getUserInfo().getPid();

        }

        if (!TextUtils.isEmpty(userName)) {

            // 20 rows per page; pid goes in as its decimal string, so 42 becomes "42".
            hrvLoader = new Spo2HistoryLoader(pid + "", 20, handler);

            hrvLoader.loadLatest();

            periodController = new HrvTrendPresenter(handler, pid + "");

            periodController.loadMonth();

            viewAnimator.setDisplayedChild(2);

            highlightPeriodTab(R.id.hrv_month);

        }

    }

    /**
     * Converts each record and adds it at the tail in the given order, skipping records that
     * convert to null. A null or empty page changes nothing and skips the adapter refresh.
     */
    private void appendData(List<Spo2Databean> data) {

        if (data == null || data.size() == 0) return;

        int size = data.size();

        ListViewHrvDataBean bean;

        for (int i = 0; i < size; i++) {

            bean = toListBean(data.get(i));

            if (bean != null) {

                hrvDataList.add(bean);

            }

        }

        adapter.notifyDataSetChanged();

    }

    /**
     * Switches between the data and no-data layouts. It either fades the list, share and help
     * buttons to 30% opacity and disables them, or restores full opacity and enables them.
     * View.setAlpha needs API level 11, hence the NewApi suppression.
     */
    @SuppressLint("NewApi")
    private void setHasData(boolean b) {

        if (b) {

            noDataLayout.setVisibility(View.GONE);

            hasDataLayout.setVisibility(View.VISIBLE);

            listLayout.setAlpha(1.f);

            shareLayout.setAlpha(1.f);

            helpLayout.setAlpha(1.f);

            listLayout.setEnabled(true);

            shareLayout.setEnabled(true);

            helpLayout.setEnabled(true);

        } else {

            noDataLayout.setVisibility(View.VISIBLE);

            hasDataLayout.setVisibility(View.GONE);

            listLayout.setAlpha(0.3f);

            shareLayout.setAlpha(0.3f);

            helpLayout.setAlpha(0.3f);

            listLayout.setEnabled(false);

            shareLayout.setEnabled(false);

            helpLayout.setEnabled(false);

        }

    }

    /**
     * Walks the page from its end and adds each row at the head, so the page keeps its own order
     * in front of the existing rows. With rows [C] and page [A, B], addFirst(B) gives [B, C] and
     * then addFirst(A) gives [A, B, C].
     */
    private void prependData(List<Spo2Databean> data) {

        if (data == null || data.size() == 0) return;

        ListViewHrvDataBean bean;

        for (int i = data.size() - 1; i >= 0; i--) {

            bean = toListBean(data.get(i));

            if (null != bean) {

                hrvDataList.addFirst(bean);

            }

        }

        adapter.notifyDataSetChanged();

    }

    /**
     * Order matters: the layout must be set before initViews looks up views, and initViews must
     * run before loadData. setHasData(false) then fades the toolbar, and a non-empty case-1
     * message handled later undoes that.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.fragment_hrv);

        initViews();

        loadData();

        setHasData(false);

    }

    /**
     * Clears selection on all four tabs and paints them 0xb2000000, which is black at about 70%
     * opacity (0xb2 is 178 of 255). It then selects the tab with the given id and paints it opaque
     * white; any other id leaves all four unselected.
     */
    private void highlightPeriodTab(int resId) {

        dayText.setSelected(false);

        weekText.setSelected(false);

        monthText.setSelected(false);

        yearText.setSelected(false);

        dayText.setTextColor(0xb2000000);

        weekText.setTextColor(0xb2000000);

        monthText.setTextColor(0xb2000000);

        yearText.setTextColor(0xb2000000);

        switch (resId) {

            case R.id.hrv_day:

                dayText.setSelected(true);

                dayText.setTextColor(0xffffffff);

                break;

            case R.id.hrv_week:

                weekText.setSelected(true);

                weekText.setTextColor(0xffffffff);

                break;

            case R.id.hrv_month:

                monthText.setSelected(true);

                monthText.setTextColor(0xffffffff);

                break;

            case R.id.hrv_year:

                yearText.setSelected(true);

                yearText.setTextColor(0xffffffff);

                break;

        }

    }

    /**
     * Shows either the trend animator or the no-data text, never both.
     */
    private void setChartVisible(boolean hasData) {

        if (hasData) {

            noDataText.setVisibility(View.GONE);

            viewAnimator.setVisibility(View.VISIBLE);

        } else {

            noDataText.setVisibility(View.VISIBLE);

            viewAnimator.setVisibility(View.GONE);

        }

    }

    /**
     * Handles the toolbar and the period tabs. ll_hrv_list toggles between the trend and list
     * panes together with their title bars, while ll_hrv_trend always returns to the trend pane.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Period taps need the trend loader, which loadData leaves null without a user name; taps
        // on other views go on to the switch.
        if (periodController == null && (id == R.id.hrv_day || id == R.id.hrv_week || id == R.id.hrv_month || id == R.id.hrv_year)) return;

        switch (id) {

            case R.id.ll_hrv_list:

                if (trendViewLayout.getVisibility() == View.GONE) {

                    trendViewLayout.setVisibility(View.VISIBLE);

                    listViewLayout.setVisibility(View.GONE);

                    titleFirstLayout.setVisibility(View.VISIBLE);

                    titleSecondLayout.setVisibility(View.GONE);

                } else {

                    trendViewLayout.setVisibility(View.GONE);

                    listViewLayout.setVisibility(View.VISIBLE);

                    titleFirstLayout.setVisibility(View.GONE);

                    titleSecondLayout.setVisibility(View.VISIBLE);

                }

                break;

            case R.id.ll_hrv_help:

                Intent intent = new Intent(getActivity(), HrvHelpActivity.class);

                startActivity(intent);

                break;

            case R.id.ll_hrv_trend:

                trendViewLayout.setVisibility(View.VISIBLE);

                listViewLayout.setVisibility(View.GONE);

                titleFirstLayout.setVisibility(View.VISIBLE);

                titleSecondLayout.setVisibility(View.GONE);

                break;

            // A period tap requests that range and shows its chart child at once, with whatever
            // that period cached before. It disables the tab until the matching trend message
            // (10000 for day through 10003 for year) re-enables it, so the tab cannot be tapped
            // again meanwhile.
            case R.id.hrv_day:

                periodController.loadDay();

                viewAnimator.setDisplayedChild(0);

                dayText.setEnabled(false);

                highlightPeriodTab(id);

                break;

            case R.id.hrv_week:

                periodController.loadWeek();

                viewAnimator.setDisplayedChild(1);

                weekText.setEnabled(false);

                highlightPeriodTab(id);

                break;

            case R.id.hrv_month:

                periodController.loadMonth();

                viewAnimator.setDisplayedChild(2);

                monthText.setEnabled(false);

                highlightPeriodTab(id);

                break;

            case R.id.hrv_year:

                periodController.loadYear();

                viewAnimator.setDisplayedChild(3);

                yearText.setEnabled(false);

                highlightPeriodTab(id);

                break;

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}

}
