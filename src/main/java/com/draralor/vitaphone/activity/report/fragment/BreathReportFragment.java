/*
 * Shows breathing and relax reports for the friend passed in the activity intent, or else for the
 * signed-in user, in two panes: trend charts for day, week, month and year, and a pull-to-refresh
 * list of relax records. The presenters created in initData post their results to a Handler built
 * on this fragment. handleMessage routes each result by msg.what, either into the record list or
 * into the cached trend data for one range. Clicking a range tab requests that range and disables
 * the tab until its message arrives, while the list, help and trend-title buttons switch panes.
 * initViews must run before initData, because initData sets the animator child and selects a tab
 * on views that initViews finds.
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
import com.draralor.vitaphone.activity.friends.bean.FriendInfobean;
import com.draralor.vitaphone.activity.report.HrHelpActivity;
import com.draralor.vitaphone.activity.report.presenter.BreathTrendPresenter;
import com.draralor.vitaphone.activity.report.presenter.RelaxHistoryPresenter;
import com.draralor.vitaphone.activity.report.presenter.TimeRangeLoader;
import com.draralor.vitaphone.base.BaseFragment;
import com.draralor.vitaphone.bean.RelaxBean;
import com.draralor.vitaphone.bean.reportbeans.BreathListAdapter;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.views.BreathTrendView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;
import java.util.List;

/**
 * Relax records live in relaxList, which the adapter renders directly, so every change to that
 * list is followed by notifyDataSetChanged.
 */
@SuppressLint("CutPasteId")
public class BreathReportFragment extends BaseFragment implements Handler.Callback, View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

    static final String TAG = HrReportFragment.class.getSimpleName();

    private LinearLayout trendViewLayout;
    private LinearLayout listViewLayout;

    private TextView dateTimeText;
    private ViewAnimator animatorView;

    private BreathTrendView dayTrendView;
    private BreathTrendView weekTrendView;
    private BreathTrendView monthTrendView;
    private BreathTrendView yearTrendView;

    private TextView yearText;
    private TextView monthText;
    private TextView weekText;
    private TextView dayText;

    private LinearLayout titleTrendLayout;
    private LinearLayout titleListLayout;

    private LinearLayout hasDataLayout;
    private LinearLayout noDataLayout;
    private TextView noDataText;

    private LinearLayout listButton;
    private LinearLayout shareButton;
    private LinearLayout helpButton;

    /**
     * Each field keeps the last non-empty trend list for its range; a later null or empty reply
     * leaves the earlier list, and so the earlier chart, in place.
     */
    private List<BreathTrendView.TrendItem> yearData;
    private List<BreathTrendView.TrendItem> dayData;
    private List<BreathTrendView.TrendItem> weekData;
    private List<BreathTrendView.TrendItem> monthData;

    private BreathListAdapter adapter;
    /**
     * Kept in on-screen order; the header date in updateDateView comes from its first element.
     */
    private LinkedList<RelaxBean> relaxList;

    private RelaxHistoryPresenter dataLoader;

    private TimeRangeLoader trendLoader;
    private Handler handler;
    private PullToRefreshListView listView;
    /**
     * pid and account choose whose data is loaded; both are set once in initData from the friend
     * extra or from the signed-in user.
     */
    private long pid;
    private String account;
    private VitaPhoneApplication app;

    private void initViews() {
        listView = (PullToRefreshListView) findContentView(R.id.lv_breath_report);
        // Only pulling from the end of the list is enabled, so more records are fetched from the
        // bottom; over-scroll pulling is turned off.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnItemClickListener(this);
        listView.setPullToRefreshOverScrollEnabled(false);
        listView.setOnRefreshListener(this);

        listViewLayout = (LinearLayout) findContentView(R.id.ll_breath_list_view);
        trendViewLayout = (LinearLayout) findContentView(R.id.ll_breath_trend_view);

        // The trend pane starts visible and the list pane hidden; onClick swaps them.
        listViewLayout.setVisibility(View.GONE);
        trendViewLayout.setVisibility(View.VISIBLE);

        listButton = (LinearLayout) findContentView(R.id.ll_hr_list);
        listButton.setOnClickListener(this);

        shareButton = (LinearLayout) findContentView(R.id.ll_hr_share);
        shareButton.setOnClickListener(this);

        helpButton = (LinearLayout) findContentView(R.id.ll_hr_help);
        helpButton.setOnClickListener(this);

        // The adapter holds this same LinkedList, so the append and prepend helpers change it in
        // place and only need to notify the adapter.
        relaxList = new LinkedList<>();
        adapter = new BreathListAdapter(getActivity(), relaxList);
        listView.setAdapter(adapter);

        titleTrendLayout = (LinearLayout) findContentView(R.id.ll_title_trend_view);
        titleListLayout = (LinearLayout) findContentView(R.id.ll_title_list_view);

        titleTrendLayout.setVisibility(View.VISIBLE);
        titleListLayout.setVisibility(View.GONE);

        View title = findContentView(R.id.ll_hr_trend);
        title.setOnClickListener(this);

        dateTimeText = (TextView) findContentView(R.id.tv_date_time);

        dayTrendView = (BreathTrendView) findContentView(R.id.tcv_day);
        weekTrendView = (BreathTrendView) findContentView(R.id.tcv_week);
        monthTrendView = (BreathTrendView) findContentView(R.id.tcv_month);
        yearTrendView = (BreathTrendView) findContentView(R.id.tcv_year);

        animatorView = (ViewAnimator) findContentView(R.id.animator_view_hr);

        yearText = (TextView) findContentView(R.id.hr_year);
        monthText = (TextView) findContentView(R.id.hr_month);
        weekText = (TextView) findContentView(R.id.hr_week);
        dayText = (TextView) findContentView(R.id.hr_day);

        yearText.setOnClickListener(this);
        monthText.setOnClickListener(this);
        weekText.setOnClickListener(this);
        dayText.setOnClickListener(this);

        hasDataLayout = (LinearLayout) findContentView(R.id.ll_has_data);
        noDataLayout = (LinearLayout) findContentView(R.id.ll_no_data);
        // Both no-data states start shown; updateDateView and setContentVisible reveal the content
        // once records or trend items arrive.
        noDataLayout.setVisibility(View.VISIBLE);
        hasDataLayout.setVisibility(View.GONE);

        noDataText = (TextView) findContentView(R.id.tv_no_hr_data);

        noDataText.setVisibility(View.VISIBLE);
        animatorView.setVisibility(View.GONE);
    }

    /**
     * Chooses between the no-data and data layouts by the size of relaxList; when there are
     * records, the header shows the first record's sts formatted by DateUtil as yyyy-MM-dd HH:mm.
     */
    private void updateDateView() {
        if (relaxList == null || relaxList.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
            hasDataLayout.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            hasDataLayout.setVisibility(View.VISIBLE);
            long sts = relaxList.get(0).getSts();
            dateTimeText.setText(DateUtil.formatDateTime(sts, "yyyy-MM-dd HH:mm"));
        }
    }

    private void initData() {
        app = (VitaPhoneApplication) getActivity().getApplication();
        handler = new Handler(this);
        // A FriendInfobean under the "data" extra switches the whole report to that friend;
        // without it, the signed-in user's account and pid are used.
        FriendInfobean info = (FriendInfobean) getActivity().getIntent().getSerializableExtra("data");
        if (info != null) {
            account = info.getUserName();
            pid = info.getPid();
        } else {
            account = app.getUserInfo().getAccount();
            pid = app.getUserInfo().getPid();
        }
        // The loaders are created only for a non-empty account; otherwise trendLoader stays null
        // and the range tabs in onClick do nothing.
        if (!TextUtils.isEmpty(account)) {
            // Both presenters take the pid as a string and report back through handler, so their
            // results are handled in handleMessage on the thread that created the handler in
            // onCreate.
            dataLoader = new RelaxHistoryPresenter(pid+"", 20, handler);
            dataLoader.loadLatest();
            trendLoader = new BreathTrendPresenter(handler,pid+"");
            // Month is the starting range: its request, animator child 2 and selected tab are set
            // together, so the chart and the tab agree before any data arrives.
            trendLoader.loadMonth();
            animatorView.setDisplayedChild(2);
            selectTab(R.id.hr_month);
        }
    }

    /**
     * Adds a page to the end of relaxList in its given order; a null or empty page is ignored and
     * the adapter is not notified.
     */
    private void appendRelaxList(List<RelaxBean> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        int n = list.size();
        for (int i = 0; i < n; ++i) {
            relaxList.add(list.get(i));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Dims and disables the list, share and help buttons together; when they are enabled, share
     * keeps a lower alpha of 0.7 than the other two.
     */
    @SuppressLint("NewApi")
    private void setButtonsEnabled(boolean enabled) {
        if (enabled) {
            listButton.setAlpha(1);
            shareButton.setAlpha(0.7f);
            helpButton.setAlpha(1);

            listButton.setEnabled(true);
            shareButton.setEnabled(true);
            helpButton.setEnabled(true);
        } else {
            listButton.setAlpha(0.3f);
            shareButton.setAlpha(0.3f);
            helpButton.setAlpha(0.3f);

            listButton.setEnabled(false);
            shareButton.setEnabled(false);
            helpButton.setEnabled(false);
        }
    }

    /**
     * Inserts a page at the head and keeps its order by walking it backwards with addFirst: page
     * [a,b,c] added onto [x] gives [c,x], then [b,c,x], then [a,b,c,x].
     */
    private void prependRelaxList(List<RelaxBean> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        for (int i = list.size() - 1; i >= 0; --i) {
            relaxList.addFirst(list.get(i));
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Resets all four tabs to unselected with partly transparent black text, then selects the tab
     * whose id matches and colours it opaque white; an unknown id leaves all four unselected.
     */
    private void selectTab(int resId) {
        dayText.setSelected(false);
        weekText.setSelected(false);
        monthText.setSelected(false);
        yearText.setSelected(false);

        dayText.setTextColor(0xb2000000);
        weekText.setTextColor(0xb2000000);
        monthText.setTextColor(0xb2000000);
        yearText.setTextColor(0xb2000000);

        switch (resId) {
            case R.id.hr_day:
                dayText.setSelected(true);
                dayText.setTextColor(0xffffffff);
                break;
            case R.id.hr_week:
                weekText.setSelected(true);
                weekText.setTextColor(0xffffffff);
                break;
            case R.id.hr_month:
                monthText.setSelected(true);
                monthText.setTextColor(0xffffffff);
                break;
            case R.id.hr_year:
                yearText.setSelected(true);
                yearText.setTextColor(0xffffffff);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the chart animator only when the current range has data; otherwise the no-data text
     * takes its place.
     */
    private void setContentVisible(boolean visible) {
        if (visible) {
            noDataText.setVisibility(View.GONE);
            animatorView.setVisibility(View.VISIBLE);
        } else {
            noDataText.setVisibility(View.VISIBLE);
            animatorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // When the presenter reports it is loaded, no request is sent, so the refresh indicator is
        // closed here rather than in handleMessage.
        if (dataLoader.isLoaded()) {
            listView.onRefreshComplete();
            return;
        }
        dataLoader.loadNewer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.breath_fragment);
        initViews();
        initData();

        // The buttons start disabled, and only the first non-empty page delivered in message 1
        // enables them.
        setButtonsEnabled(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Once the presenter reports the end of older records, the refresh is closed at once and
        // the list is marked with setIsDownOver(true) instead of sending another request.
        if (dataLoader.isEnded()) {
            listView.onRefreshComplete();
            listView.setIsDownOver(true);
            return;
        }
        dataLoader.loadOlder();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 1-3: relax records; 20000-20003: day, week, month and year trend data
        switch (msg.what) {
            // Message 1 is the only one that enables the buttons, and only when its page has
            // records.
            case 1: {
                @SuppressWarnings("unchecked")
                List<RelaxBean> list = (List<RelaxBean>) msg.obj;
                appendRelaxList(list);
                if (list != null && list.size() != 0) {
                    setButtonsEnabled(true);
                }
                updateDateView();
                break;
            }
            // A null or empty page still refreshes the header and calls listView.onRefreshComplete().
            case 2: {
                @SuppressWarnings("unchecked")
                List<RelaxBean> list = (List<RelaxBean>) msg.obj;
                appendRelaxList(list);
                listView.onRefreshComplete();
                updateDateView();
                break;
            }
            case 3: {
                @SuppressWarnings("unchecked")
                List<RelaxBean> list = (List<RelaxBean>) msg.obj;
                prependRelaxList(list);
                listView.onRefreshComplete();
                updateDateView();
                break;
            }
            // A null or empty reply keeps the cached dayData, and the chart shows only if a
            // non-empty day list has ever arrived: an empty first reply hides it, while an empty
            // reply after real data keeps the old chart. The tab is re-enabled here after onClick
            // disabled it.
            case 20000: {
                @SuppressWarnings("unchecked")
                List<BreathTrendView.TrendItem> list = (List<BreathTrendView.TrendItem>) msg.obj;
                if (list != null && list.size() != 0) {
                    dayData = list;
                }
                setContentVisible(dayData == null ? false : (dayData.size() == 0 ? false : true));
                dayTrendView.setDatas(dayData);
                animatorView.setDisplayedChild(0);
                dayText.setEnabled(true);
                break;
            }
            // Handled the same way as the day case, for week data on animator child 1.
            case 20001: {
                @SuppressWarnings("unchecked")
                List<BreathTrendView.TrendItem> list = (List<BreathTrendView.TrendItem>) msg.obj;
                if (list != null && list.size() != 0) {
                    weekData = list;
                }
                setContentVisible(weekData == null ? false : (weekData.size() == 0 ? false : true));
                weekTrendView.setDatas(weekData);
                animatorView.setDisplayedChild(1);
                weekText.setEnabled(true);
                break;
            }
            // Handled the same way as the day case, for month data on animator child 2.
            case 20002: {
                @SuppressWarnings("unchecked")
                List<BreathTrendView.TrendItem> list = (List<BreathTrendView.TrendItem>) msg.obj;
                if (list != null && list.size() != 0) {
                    monthData = list;
                }
                setContentVisible(monthData == null ? false : (monthData.size() == 0 ? false : true));
                monthTrendView.setDatas(monthData);
                animatorView.setDisplayedChild(2);
                monthText.setEnabled(true);
                break;
            }
            // Handled the same way as the day case, for year data on animator child 3.
            case 20003: {
                @SuppressWarnings("unchecked")
                List<BreathTrendView.TrendItem> list = (List<BreathTrendView.TrendItem>) msg.obj;
                if (list != null && list.size() != 0) {
                    yearData = list;
                }
                setContentVisible(yearData == null ? false : (yearData.size() == 0 ? false : true));
                yearTrendView.setDatas(yearData);
                animatorView.setDisplayedChild(3);
                yearText.setEnabled(true);
                break;
            }
            default:
                break;
        }
        // Returning false lets the Handler run its own handleMessage after this callback, as
        // Handler.Callback defines.
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            // Toggles between the list and trend panes based on the list pane's current
            // visibility, and switches the matching title layout with it.
            case R.id.ll_hr_list: {
                if (listViewLayout.getVisibility() == View.GONE) {
                    listViewLayout.setVisibility(View.VISIBLE);
                    trendViewLayout.setVisibility(View.GONE);
                    titleTrendLayout.setVisibility(View.GONE);
                    titleListLayout.setVisibility(View.VISIBLE);
                } else {
                    listViewLayout.setVisibility(View.GONE);
                    trendViewLayout.setVisibility(View.VISIBLE);
                    titleTrendLayout.setVisibility(View.VISIBLE);
                    titleListLayout.setVisibility(View.GONE);
                }
                break;
            }
            case R.id.ll_hr_help: {
                Intent intent = new Intent(getActivity(), HrHelpActivity.class);
                startActivity(intent);
                break;
            }
            // Always returns to the trend pane, unlike the toggle above.
            case R.id.ll_hr_trend: {
                titleTrendLayout.setVisibility(View.VISIBLE);
                titleListLayout.setVisibility(View.GONE);
                listViewLayout.setVisibility(View.GONE);
                trendViewLayout.setVisibility(View.VISIBLE);
                break;
            }
            // Each range tab requests its data, shows its animator child at once and disables
            // itself until the matching trend message re-enables it; if trendLoader is null
            // because the account was empty, nothing happens.
            case R.id.hr_day: {
                if (trendLoader == null) break;
                trendLoader.loadDay();
                animatorView.setDisplayedChild(0);
                dayText.setEnabled(false);
                selectTab(id);
                break;
            }
            case R.id.hr_week: {
                if (trendLoader == null) break;
                trendLoader.loadWeek();
                animatorView.setDisplayedChild(1);
                weekText.setEnabled(false);
                selectTab(id);
                break;
            }
            case R.id.hr_month: {
                if (trendLoader == null) break;
                trendLoader.loadMonth();
                animatorView.setDisplayedChild(2);
                monthText.setEnabled(false);
                selectTab(id);
                break;
            }
            case R.id.hr_year: {
                if (trendLoader == null) break;
                trendLoader.loadYear();
                animatorView.setDisplayedChild(3);
                yearText.setEnabled(false);
                selectTab(id);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every item click shows the same toast, whatever the position.
        DialogUtils.showToast(getActivity(), getString(R.string.measure_result_file_not_exist));
    }
}
