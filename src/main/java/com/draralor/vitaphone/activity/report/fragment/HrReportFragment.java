/*
 * Shows a user's heart-rate report either as a summary of one record with day, week, month and
 * year trend charts, or as a pull-to-refresh history list. onCreate finds the views, picks the
 * user from the launching intent or the application, and starts a history loader and a trend
 * presenter. Both reply through one Handler, whose handleMessage receives codes 1 to 3 for list
 * pages and 100 to 103 for trend ranges. List results are converted and stored in hrDataList,
 * which the adapter shares, and the head of that list fills the summary views. Tapping a row that
 * has an uploaded file opens the ECG replay screen for that record's time span.
 */
package com.draralor.vitaphone.activity.report.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.measure.EcgWaveReplayActicity;
import com.draralor.vitaphone.activity.report.HrHelpActivity;
import com.draralor.vitaphone.activity.report.presenter.HrHistoryLoader;
import com.draralor.vitaphone.activity.report.presenter.HrTrendPresenter;
import com.draralor.vitaphone.activity.report.presenter.TimeRangeLoader;
import com.draralor.vitaphone.base.BaseFragment;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.bean.reportbeans.HeartRateListAdapter;
import com.draralor.vitaphone.bean.reportbeans.HrDatabean;
import com.draralor.vitaphone.bean.reportbeans.ListViewHrDataBean;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.ValueFormatter;
import com.draralor.vitaphone.views.TempStatusView;
import com.draralor.vitaphone.views.TrendChartView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Description:实时心率报告界面
 */
public class HrReportFragment extends BaseFragment implements Handler.Callback,View.OnClickListener,AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>{
    static final String TAG = HrReportFragment.class.getSimpleName();
    private PullToRefreshListView listView;
    /**
     * Backing list shared by reference with the adapter; every change goes through appendHrData or
     * prependHrData, which call notifyDataSetChanged so the ListView redraws.
     */
    private LinkedList<ListViewHrDataBean> hrDataList;
    private HeartRateListAdapter adapter;
    private Handler handler;
    private HrHistoryLoader hrListLoader;
    private TimeRangeLoader trendDataRequest;
    private LinearLayout listViewLayout,trendViewLayout,titleTrendLayout,titleListLayout;
    private TempStatusView hrStatusView;
    private TextView hrValueText,maxHrText,minHrText,dateTimeText;
    private TextView yearText,monthText,weekText,dayText;
    private LinearLayout hasDataLayout,noDataLayout,listButtonLayout,shareButtonLayout,helpButtonLayout;
    private TextView noHrDataText;
    private ViewAnimator animatorView;
    private TrendChartView dayChart, weekChart, monthChart,yearChart;
    private VitaPhoneApplication app;
    /**
     * Last non-empty result for each range; an empty or null reply leaves the previous list in
     * place, so the chart keeps showing it.
     */
    private List<TrendChartView.TrendItem> trendDayDatas,trendWeekDatas,trendMonthDatas,trendYearDatas;
    /**
     * Identify whose records are loaded; set in initData and forwarded to the replay screen on row
     * clicks.
     */
    private String userAccount;
    private long userPid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, and initViews must run before initData and
        // setButtonsEnabled, since both use views that initViews looks up.
        setContentLayout(R.layout.fragment_heartrate_of_pulseulse);
        initViews();
        initData();
        // Buttons stay dimmed and disabled until the first list result carries at least one
        // record.
        setButtonsEnabled(false);
    }

    @SuppressLint("NewApi")
    private void setButtonsEnabled(boolean isEnabled) {
        if(isEnabled){
            listButtonLayout.setAlpha(1);
            shareButtonLayout.setAlpha((float) 0.7);
            helpButtonLayout.setAlpha(1);
            listButtonLayout.setEnabled(true);
            shareButtonLayout.setEnabled(true);
            helpButtonLayout.setEnabled(true);
        }else{
            listButtonLayout.setAlpha((float) 0.3);
            shareButtonLayout.setAlpha((float) 0.3);
            helpButtonLayout.setAlpha((float) 0.3);
            listButtonLayout.setEnabled(false);
            shareButtonLayout.setEnabled(false);
            helpButtonLayout.setEnabled(false);
        }
    }

    private void initViews() {
        listView = (PullToRefreshListView) findContentView(R.id.lv_hr_report);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);// 设置模式
        listView.setOnItemClickListener(this);
        listView.setPullToRefreshOverScrollEnabled(false);
        listView.setOnRefreshListener(this);
        listViewLayout = (LinearLayout) findContentView(R.id.ll_hr_list_view);
        trendViewLayout = (LinearLayout) findContentView(R.id.ll_hr_trend_view);
        // The trend view and its title are shown first; the list pair stays hidden until the list
        // button toggles it.
        listViewLayout.setVisibility(View.GONE);
        trendViewLayout.setVisibility(View.VISIBLE);

        listButtonLayout = (LinearLayout) findContentView(R.id.ll_hr_list);
        listButtonLayout.setOnClickListener(this);
        shareButtonLayout = (LinearLayout) findContentView(R.id.ll_hr_share);
        shareButtonLayout.setOnClickListener(this);
        helpButtonLayout = (LinearLayout) findContentView(R.id.ll_hr_help);
        helpButtonLayout.setOnClickListener(this);

        // The adapter gets this same list object, so later in-place changes to hrDataList are what
        // it displays.
        hrDataList = new LinkedList<ListViewHrDataBean>();
        adapter = new HeartRateListAdapter(getActivity(), hrDataList);
        listView.setAdapter(adapter);

        titleTrendLayout = (LinearLayout) findContentView(R.id.ll_title_trend_view);
        titleListLayout = (LinearLayout) findContentView(R.id.ll_title_list_view);
        titleTrendLayout.setVisibility(View.VISIBLE);
        titleListLayout.setVisibility(View.GONE);
        findContentView(R.id.ll_hr_trend).setOnClickListener(this);


        hrStatusView = (TempStatusView) findContentView(R.id.hr_status_view);
        hrValueText = (TextView) findContentView(R.id.tv_hr_value);
        maxHrText = (TextView) findContentView(R.id.tv_max_hr);
        minHrText = (TextView) findContentView(R.id.tv_min_hr);
        dateTimeText =  (TextView) findContentView(R.id.tv_date_time);

        dayChart = (TrendChartView) findContentView(R.id.tcv_day);
        weekChart = (TrendChartView) findContentView(R.id.tcv_week);
        monthChart = (TrendChartView) findContentView(R.id.tcv_month);
        yearChart = (TrendChartView) findContentView(R.id.tcv_year);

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

        // The summary and the chart area both start in their no-data state; updateHrViews and
        // setChartVisible switch them once results arrive.
        noDataLayout.setVisibility(View.VISIBLE);
        hasDataLayout.setVisibility(View.GONE);

        noHrDataText = (TextView) findContentView(R.id.tv_no_hr_data);
        noHrDataText.setVisibility(View.VISIBLE);
        animatorView.setVisibility(View.GONE);
    }

    private void initData() {
        app = (VitaPhoneApplication) getActivity().getApplication();

        handler = new Handler(this);

        // An intent extra selects another record set through the bean's username and pid; without
        // it, the signed-in account from the application is used.
        Serializable data = getActivity().getIntent().getSerializableExtra("data");
        if(data!=null){
            FriendsInfoBean bean = (FriendsInfoBean)data;
            userAccount = bean.getUsername();
            userPid = bean.getPid();
        }else{
            userAccount = app.getUserInfo().getAccount();
            userPid = app.getUserInfo().getPid();
        }

        // With no account the method stops here and leaves hrListLoader and trendDataRequest null;
        // onClick checks trendDataRequest for this case, and because no data arrives the no-data
        // views remain.
        if (TextUtils.isEmpty(userAccount)) {
            return;
        }

        // The pid is turned into a string by concatenation; results come back to this fragment
        // through handler.
        hrListLoader = new HrHistoryLoader(userPid + "", 20, handler);
        hrListLoader.loadLatest();

        trendDataRequest = new HrTrendPresenter(handler,userPid + "");
        trendDataRequest.loadMonth();

        // Child index 2 is the month chart, matching the month range requested above, so the chart
        // and the selected tab agree before the reply arrives.
        animatorView.setDisplayedChild(2);
        selectTimeTab(R.id.hr_month);

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // When the loader reports isLoaded, the spinner is closed at once; otherwise loadNewer
        // answers with code 3, whose branch closes it.
        if(hrListLoader.isLoaded()){
            listView.onRefreshComplete();
        }else{
            hrListLoader.loadNewer();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // An ended loader closes the spinner and marks the list as having reached its bottom;
        // otherwise loadOlder answers with code 2.
        if(hrListLoader.isEnded()){
            listView.onRefreshComplete();
            listView.setIsDownOver(true);
        }else{
            hrListLoader.loadOlder();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Codes 1 to 3 update the history list and then the summary; codes 100 to 103 map to
        // ViewAnimator children 0 to 3.
        switch (msg.what) {
            // 初始化列表列表结果
            case 1:
                // Only a non-empty first page enables the buttons; an empty or null one leaves
                // them disabled.
                List<HrDatabean> initList = (List<HrDatabean>) msg.obj;
                appendHrData(initList);
                if (initList != null && initList.size() != 0) {
                    setButtonsEnabled(true);
                }
                updateHrViews();
                break;
            // 加载更早列表结果
            case 2:
                // Older pages go to the tail and newer ones to the head through prependHrData, so
                // the list keeps one order across pages.
                appendHrData((List<HrDatabean>) msg.obj);
                listView.onRefreshComplete();
                updateHrViews();
                break;
            // 加载最新列表结果
            case 3:
                prependHrData((List<HrDatabean>) msg.obj);
                listView.onRefreshComplete();
                updateHrViews();
                break;
            // 加载日趋势结果
            case 100:
                List<TrendChartView.TrendItem> dayDatas = (List<TrendChartView.TrendItem>) msg.obj;
                // A null or empty reply keeps the earlier day data, and both visibility and the
                // chart use that kept list; setDatas receives null if no day data has arrived yet.
                if (dayDatas != null && dayDatas.size() != 0) {
                    trendDayDatas = dayDatas;
                }
                setChartVisible(trendDayDatas != null && trendDayDatas.size() != 0);
                dayChart.setDatas(trendDayDatas);
                animatorView.setDisplayedChild(0);
                // Re-enables the tab that onClick disabled while the request was pending, allowing
                // another tap.
                dayText.setEnabled(true);
                break;
            // 加载周趋势结果
            case 101:
                List<TrendChartView.TrendItem> weekDatas = (List<TrendChartView.TrendItem>) msg.obj;
                // Same keep-last-non-empty rule as the day case, shown in child 1.
                if (weekDatas != null && weekDatas.size() != 0) {
                    trendWeekDatas = weekDatas;
                }
                setChartVisible(trendWeekDatas != null && trendWeekDatas.size() != 0);
                weekChart.setDatas(trendWeekDatas);
                animatorView.setDisplayedChild(1);
                weekText.setEnabled(true);
                break;
            // 加载月趋势结果
            case 102:
                List<TrendChartView.TrendItem> monthDatas = (List<TrendChartView.TrendItem>) msg.obj;
                // Same rule for the month range, shown in child 2, which initData also requested
                // at start.
                if (monthDatas != null && monthDatas.size() != 0) {
                    trendMonthDatas = monthDatas;
                }
                setChartVisible(trendMonthDatas != null && trendMonthDatas.size() != 0);
                monthChart.setDatas(trendMonthDatas);
                animatorView.setDisplayedChild(2);
                monthText.setEnabled(true);
                break;
            // 加载年趋势结果
            case 103:
                List<TrendChartView.TrendItem> yearDatas = (List<TrendChartView.TrendItem>) msg.obj;
                // Same rule for the year range, shown in child 3.
                if (yearDatas != null && yearDatas.size() != 0) {
                    trendYearDatas = yearDatas;
                }
                setChartVisible(trendYearDatas != null && trendYearDatas.size() != 0);
                yearChart.setDatas(trendYearDatas);
                animatorView.setDisplayedChild(3);
                yearText.setEnabled(true);
                break;
        }
        // Returning false lets the Handler also run its own handleMessage after this callback.
        return false;
    }

    /**
     * Converts each record with toListBean and adds the accepted ones to the tail in input order;
     * a null or empty batch returns without notifying the adapter.
     */
    private void appendHrData(List<HrDatabean> hrDatas){
        if(hrDatas==null||hrDatas.size()==0){
            return;
        }
        ListViewHrDataBean tempBean;
        for(int i=0;i<hrDatas.size();i++){
            tempBean = toListBean(hrDatas.get(i));
            if(tempBean!=null){
                hrDataList.add(tempBean);
            }
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * Walks the batch backwards with addFirst so it lands at the head in its original order: batch
     * [A,B,C] on list [D] becomes [C,D], then [B,C,D], then [A,B,C,D].
     */
    private void prependHrData(List<HrDatabean> hrDatas){
        if(hrDatas==null||hrDatas.size()==0){
            return;
        }
        ListViewHrDataBean tempBean;
        for(int i=hrDatas.size()-1;i>=0;i--){
            tempBean = toListBean(hrDatas.get(i));
            if(tempBean!=null){
                hrDataList.addFirst(tempBean);
            }
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * Returns null for a null record or for one whose hr is outside 1 to 255, and both callers
     * drop nulls; for example hr 0 or 300 is skipped and hr 72 is kept.
     */
    private ListViewHrDataBean toListBean(HrDatabean databean){
        if(databean!=null){
            ListViewHrDataBean bean = new ListViewHrDataBean();
            // setCeliangshijian receives the raw sts even when it is 0, before the hr check.
            bean.setCeliangshijian(databean.getSts());
            bean.setDeviceType(databean.getDeviceType());
            int hr = databean.getHr();
            if(hr>0&&hr<=255){
                bean.setFid(databean.getFid());
                bean.setHr(hr);
                bean.setMaxhr(databean.getMaxhr());
                bean.setMinhr(databean.getMinhr());
                bean.setRtFile(databean.getRtFile());
                bean.setCategory(databean.getCategory());
                // When sts is 0, ts is multiplied by 1000 and used as both start and end, so ts
                // 1,600 gives sts = ets = 1,600,000; the 1000L literal makes the product a long.
                if(databean.getSts()==0){
                    bean.setEts(databean.getTs()*1000L);
                    bean.setSts(databean.getTs()*1000L);
                }else{
                    bean.setEts(databean.getEts());
                    bean.setSts(databean.getSts());
                }
                return bean;
            }
        }
        return null;
    }

    /**
     * Shows the no-data layout for an empty list; otherwise it fills the summary from the head
     * element only, so after a prepend the first record of the newest batch is displayed.
     */
    private void updateHrViews(){
        if(hrDataList==null||hrDataList.size()==0){
            noDataLayout.setVisibility(View.VISIBLE);
            hasDataLayout.setVisibility(View.GONE);
            return;
        }else{
            noDataLayout.setVisibility(View.GONE);
            hasDataLayout.setVisibility(View.VISIBLE);
            ListViewHrDataBean bean = hrDataList.get(0);
            int minHr = bean.getMinhr();
            int maxHr = bean.getMaxhr();
            int hr = bean.getHr();
            long stopTime = bean.getSts();
            // Each of the three values is passed through ValueFormatter.formatValueBelow250, and
            // the raw hr also drives hrStatusView.
            String hrValueS = ValueFormatter.formatValueBelow250(hr);
            hrValueText.setText(hrValueS);

            String minHrS = ValueFormatter.formatValueBelow250(minHr);
            minHrText.setText(minHrS);

            String maxHrS = ValueFormatter.formatValueBelow250(maxHr);
            maxHrText.setText(maxHrS);

            hrStatusView.setValue(hr);
            // The time shown is the head's sts, formatted to minute precision.
            dateTimeText.setText(DateUtil.formatDateTime(stopTime, "yyyy-MM-dd HH:mm"));
        }
    }

    /**
     * Swaps the no-data text and the chart animator; every trend case calls it with whether its
     * kept list is non-empty.
     */
    private void setChartVisible(boolean visible){
        if(visible){
            noHrDataText.setVisibility(View.GONE);
            animatorView.setVisibility(View.VISIBLE);
        }else{
            noHrDataText.setVisibility(View.VISIBLE);
            animatorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 列表界面
            case R.id.ll_hr_list:
                // The list button toggles between the list and trend views, flipping the content
                // and title layouts as pairs so that one of each pair is visible.
                if(listViewLayout.getVisibility()==View.GONE){
                    listViewLayout.setVisibility(View.VISIBLE);
                    trendViewLayout.setVisibility(View.GONE);
                    titleTrendLayout.setVisibility(View.GONE);
                    titleListLayout.setVisibility(View.VISIBLE);
                }else{
                    listViewLayout.setVisibility(View.GONE);
                    trendViewLayout.setVisibility(View.VISIBLE);
                    titleTrendLayout.setVisibility(View.VISIBLE);
                    titleListLayout.setVisibility(View.GONE);
                }
                break;
            // 提示界面
            case R.id.ll_hr_help:
                startActivity(new Intent(getActivity(),
                        HrHelpActivity.class));
                break;
            // 趋势界面
            case R.id.ll_hr_trend:
                // The trend button only forces the trend view and never shows the list.
                titleTrendLayout.setVisibility(View.VISIBLE);
                titleListLayout.setVisibility(View.GONE);
                listViewLayout.setVisibility(View.GONE);
                trendViewLayout.setVisibility(View.VISIBLE);
                break;
            // 加载日趋势数据
            case R.id.hr_day:
                // Without a presenter the tap does nothing, and the tab highlight stays unchanged.
                if (trendDataRequest == null) break;
                trendDataRequest.loadDay();
                // The chart child is switched and the tab is disabled right away; handleMessage
                // re-enables it when code 100 arrives.
                animatorView.setDisplayedChild(0);
                dayText.setEnabled(false);
                selectTimeTab(view.getId());
                break;
            // 加载周趋势数据
            case R.id.hr_week:
                if (trendDataRequest == null) break;
                trendDataRequest.loadWeek();
                animatorView.setDisplayedChild(1);
                weekText.setEnabled(false);
                selectTimeTab(view.getId());
                break;
            // 加载月趋势数据
            case R.id.hr_month:
                if (trendDataRequest == null) break;
                trendDataRequest.loadMonth();
                animatorView.setDisplayedChild(2);
                monthText.setEnabled(false);
                selectTimeTab(view.getId());
                break;
            // 加载年趋势数据
            case R.id.hr_year:
                if (trendDataRequest == null) break;
                trendDataRequest.loadYear();
                animatorView.setDisplayedChild(3);
                yearText.setEnabled(false);
                selectTimeTab(view.getId());
                break;
            default:
                break;
        }
    }

    /**
     * Clears the selection and resets all four tabs to one shared unselected color, then selects
     * and whitens only the tab matching id; an unknown id leaves all four unselected.
     */
    private void selectTimeTab(int id) {
        dayText.setSelected(false);
        weekText.setSelected(false);
        monthText.setSelected(false);
        yearText.setSelected(false);

        dayText.setTextColor(0xB2000000);
        weekText.setTextColor(0xB2000000);
        monthText.setTextColor(0xB2000000);
        yearText.setTextColor(0xB2000000);

        switch (id) {
            case R.id.hr_day:
                dayText.setSelected(true);
                dayText.setTextColor(Color.WHITE);
                break;
            case R.id.hr_week:
                weekText.setSelected(true);
                weekText.setTextColor(Color.WHITE);
                break;
            case R.id.hr_month:
                monthText.setSelected(true);
                monthText.setTextColor(Color.WHITE);
                break;
            case R.id.hr_year:
                yearText.setSelected(true);
                yearText.setTextColor(Color.WHITE);
                break;
            default:
                break;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> viewadapter, View arg1, int position,
                            long arg3) {
        // The click position is reduced by one before indexing hrDataList, so position 1 maps to
        // the first record.
        ListViewHrDataBean bean = hrDataList.get(position-1);
        if(bean!=null){
            // Only records with a positive fid open the replay screen, passing the file id, start
            // and stop times and the user; other records show a toast instead.
            if(bean.getFid()>0){
                Intent intent = new Intent(getActivity(), EcgWaveReplayActicity.class);
                intent.putExtra("file_fid", bean.getFid());
                intent.putExtra("start_time", bean.getSts());
                intent.putExtra("stop_time", bean.getEts());
                intent.putExtra("user_account", userAccount);
                intent.putExtra("user_pid", userPid);
                startActivity(intent);
            }else{
                DialogUtils.showToast(getActivity(), getString(R.string.ecg_data_is_not_uploaded_and_cannot_be_replayed));
            }
        }
    }
}
