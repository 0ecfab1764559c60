/*
 * Shows a user's blood-pressure readings in three ways: a latest-reading summary, a
 * pull-to-refresh history list, and day, week, month and year trend charts. onCreate binds the
 * views first. initData then picks the account and starts a paged history loader and a trend
 * loader, which share one Handler that delivers results to handleMessage. History pages pass
 * through toListBean into nibpDataList, and the first element of that list drives the summary
 * panel. Trend results are cached per range and drawn into the matching child of the ViewAnimator,
 * while click handlers switch ranges, swap the list and trend screens, and open replay.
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
import com.draralor.vitaphone.activity.measure.EcgWaveReplayActicity;
import com.draralor.vitaphone.activity.report.NibpHelpActivity;
import com.draralor.vitaphone.activity.report.presenter.NibpHistoryPresenter;
import com.draralor.vitaphone.activity.report.presenter.NibpTrendPresenter;
import com.draralor.vitaphone.activity.report.presenter.PagedLoader;
import com.draralor.vitaphone.activity.report.presenter.TimeRangeLoader;
import com.draralor.vitaphone.base.BaseFragment;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.bean.reportbeans.ListViewNibpDataBean;
import com.draralor.vitaphone.bean.reportbeans.NibpDatabean;
import com.draralor.vitaphone.bean.reportbeans.NibpListAdapter;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.ValueFormatter;
import com.draralor.vitaphone.views.NibpSquareView;
import com.draralor.vitaphone.views.TrendChartView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;
import java.util.List;

public class NibpReportFragment extends BaseFragment implements
		Handler.Callback, View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

	static final String TAG = NibpReportFragment.class.getSimpleName();
	/**
	 * Number of records requested per history page; handed to the paged loader.
	 */
	private final int pageSize = 20;

	private LinearLayout listViewLayout, trendViewLayout;
	private LinearLayout listTitleLayout, trendTitleLayout;
	private LinearLayout listButtonLayout, shareButtonLayout, helpButtonLayout;
	private PullToRefreshListView listView;
	private TextView dateTimeText, highNibpText, lowNibpText;
	private NibpSquareView nibpSquareView;
	private LinearLayout noDataLayout, hasDataLayout;

	private TextView noDataText;

	private TrendChartView dayChart, weekChart, monthChart, yearChart;
	private ViewAnimator chartAnimator;
	private TextView yearText, monthText, weekText, dayText;
	private VitaPhoneApplication app;
	private NibpListAdapter adapter;
	/**
	 * Backing list shared with the adapter. The code treats index 0 as the most recent reading, so
	 * newer pages go to the front and latest or older pages go to the back.
	 */
	private LinkedList<ListViewNibpDataBean> nibpDataList;
	/**
	 * Last non-empty trend series for each range. An empty reply leaves the previous series in
	 * place.
	 */
	private List<TrendChartView.TrendItem> dayTrendData, weekTrendData, monthTrendData,
			yearTrendData;
	private TimeRangeLoader trendQuery;
	private PagedLoader listLoader;
	private String username;
	private long pid;
	private Handler handler;

	/**
	 * Must run after initViews, because it uses chartAnimator and the range labels. A friend
	 * record passed as the intent's "data" extra takes precedence over the logged-in account.
	 */
	private void initData() {
		app = (VitaPhoneApplication) getActivity().getApplication();
		FriendsInfoBean dataBean = (FriendsInfoBean) getActivity().getIntent()
				.getSerializableExtra("data");

		if (dataBean != null) {
			username = dataBean.getUsername();
			pid = dataBean.getPid();
		} else {
			username = app.getUserInfo().getAccount();
			pid = app.getUserInfo().getPid();
		}

		// With an empty account name no handler or loader is created, and listLoader and
		// trendQuery stay null. onClick checks for this and ignores range taps.
		if (!TextUtils.isEmpty(username)) {
			handler = new Handler(this);
			// Page query
			listLoader = new NibpHistoryPresenter(pid + "", pageSize, handler);
			listLoader.loadLatest();
			// trend query
			trendQuery = new NibpTrendPresenter(handler, pid + "");
			// set chart view state
			chartAnimator.setDisplayedChild(2);
			
			// Month is the initial range: animator child 2 is the month chart, which matches this
			// load and the highlighted month label.
			trendQuery.loadMonth();
			updateRangeSelection(R.id.nibp_month);
		}
	}

	/**
	 * Fills the summary from the first list element, or shows the no-data layout when the list is
	 * null or empty.
	 */
	private void updateLatestReading() {
		if (nibpDataList != null && nibpDataList.size() > 0) {
			noDataLayout.setVisibility(View.GONE);
			hasDataLayout.setVisibility(View.VISIBLE);

			ListViewNibpDataBean latest = nibpDataList.get(0);
			int sys = latest.getSys();
			int dia = latest.getDia();
			long time = latest.getSts();

			String sysText = ValueFormatter.formatValue(sys);
			highNibpText.setText(sysText);
			String diaText = ValueFormatter.formatValue(dia);
			lowNibpText.setText(diaText);

			nibpSquareView.setPressure(sys, dia);
			dateTimeText.setText(DateUtil.formatDateTime(time, "yyyy-MM-dd HH:mm"));
		} else {
			noDataLayout.setVisibility(View.VISIBLE);
			hasDataLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Turns a server record into a list row. It returns null when either value is outside 1..255,
	 * and callers skip null rows; for example, sys 0 or dia 300 is dropped.
	 */
	private ListViewNibpDataBean toListBean(NibpDatabean bean) {
		if (bean != null) {
			ListViewNibpDataBean listBean = new ListViewNibpDataBean();
			int sys = bean.getSys();
			int dia = bean.getDia();
			if (sys <= 0 || sys > 255 || dia <= 0 || dia > 255) {
				return null;
			}
			// With no start time, the single ts value serves as both start and end, multiplied by
			// 1000; for example, ts 1500 becomes 1500000.
			if (bean.getSts() == 0) {
				listBean.setEts(bean.getTs() * 1000L);
				listBean.setSts(bean.getTs() * 1000L);
			} else {
				listBean.setEts(bean.getEts());
				listBean.setSts(bean.getSts());
			}
			listBean.setDia(dia);
			listBean.setSys(sys);
			listBean.setFid(bean.getFid());
			listBean.setCeliangshijian(bean.getTime());
			listBean.setDeviceType(bean.getDeviceType());
			listBean.setRtFile(bean.getRtFile());
			return listBean;
		}else {
			return null;
		}
	}

	/**
	 * Binds every view and listener and creates the shared list and adapter. It starts on the
	 * trend screen with the no-data summary and no-data chart text showing.
	 */
	private void initViews() {
		listView = (PullToRefreshListView) findContentView(R.id.lv_nibp_report);
		// Only pulling from the end of the list is enabled.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnItemClickListener(this);
		listView.setPullToRefreshOverScrollEnabled(false);
		listView.setOnRefreshListener(this);

		listViewLayout = (LinearLayout) findContentView(R.id.ll_nibp_list_view);
		trendViewLayout = (LinearLayout) findContentView(R.id.ll_nibp_trend_view);
		listViewLayout.setVisibility(View.GONE);
		trendViewLayout.setVisibility(View.VISIBLE);

		trendTitleLayout = (LinearLayout) findContentView(R.id.ll_title_trend);
		listTitleLayout = (LinearLayout) findContentView(R.id.ll_title_list_view);
		listTitleLayout.setVisibility(View.GONE);
		trendTitleLayout.setVisibility(View.VISIBLE);

		listButtonLayout = (LinearLayout) findContentView(R.id.ll_nibp_list);
		listButtonLayout.setOnClickListener(this);
		shareButtonLayout = (LinearLayout) findContentView(R.id.ll_nibp_share);
		shareButtonLayout.setOnClickListener(this);
		helpButtonLayout = (LinearLayout) findContentView(R.id.ll_nibp_help);
		helpButtonLayout.setOnClickListener(this);
		View trendButton = findContentView(R.id.ll_nibp_trend);
		trendButton.setOnClickListener(this);
		View searchButton = findContentView(R.id.ll_nibp_search);
		searchButton.setOnClickListener(this);

		nibpDataList = new LinkedList<>();
		adapter = new NibpListAdapter(getActivity(), nibpDataList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		dateTimeText = (TextView) findContentView(R.id.tv_date_time);
		highNibpText = (TextView) findContentView(R.id.tv_high_nibp);
		lowNibpText = (TextView) findContentView(R.id.tv_low_nibp);
		nibpSquareView = (NibpSquareView) findContentView(R.id.nibp_square_view);

		dayChart = (TrendChartView) findContentView(R.id.tcv_day);
		weekChart = (TrendChartView) findContentView(R.id.tcv_week);
		monthChart = (TrendChartView) findContentView(R.id.tcv_month);
		yearChart = (TrendChartView) findContentView(R.id.tcv_year);
		chartAnimator = (ViewAnimator) findContentView(R.id.animator_view);
		
		yearText = (TextView) findContentView(R.id.nibp_year);
		monthText = (TextView) findContentView(R.id.nibp_month);
		weekText = (TextView) findContentView(R.id.nibp_week);
		dayText = (TextView) findContentView(R.id.nibp_day);
		yearText.setOnClickListener(this);
		monthText.setOnClickListener(this);
		weekText.setOnClickListener(this);
		dayText.setOnClickListener(this);
		
		dayText.setSelected(false);
		weekText.setSelected(false);
		monthText.setSelected(false);
		yearText.setSelected(false);

		noDataLayout = (LinearLayout) findContentView(R.id.ll_no_data);
		hasDataLayout = (LinearLayout) findContentView(R.id.ll_has_data);
		noDataLayout.setVisibility(View.VISIBLE);
		hasDataLayout.setVisibility(View.GONE);

		noDataText = (TextView) findContentView(R.id.tv_no_nibp_data);
		noDataText.setVisibility(View.VISIBLE);
		chartAnimator.setVisibility(View.GONE);
	}

	/**
	 * Converts the records in order and adds the valid ones to the end. Records rejected by
	 * toListBean are skipped, and the adapter is refreshed only when the input is non-empty.
	 */
	private void appendData(List<NibpDatabean> data) {
		if (data != null && data.size() != 0) {
			int count = data.size();
			for (int i = 0; i < count; i++) {
				ListViewNibpDataBean item = toListBean(data.get(i));
				if (item != null) {
					nibpDataList.add(item);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Swaps the summary between the data and no-data layouts and sets the list, share and help
	 * buttons' enabled state and opacity; disabled buttons are dimmed to 0.3 alpha.
	 */
	@SuppressLint("NewApi")
	private void setButtonsEnabled(boolean isEnabled) {
		if (isEnabled) {
			noDataLayout.setVisibility(View.GONE);
			hasDataLayout.setVisibility(View.VISIBLE);

			listButtonLayout.setAlpha(1);
			shareButtonLayout.setAlpha(0.7f);
			helpButtonLayout.setAlpha(1);
			listButtonLayout.setEnabled(true);
			shareButtonLayout.setEnabled(true);
			helpButtonLayout.setEnabled(true);
		} else {
			noDataLayout.setVisibility(View.VISIBLE);
			hasDataLayout.setVisibility(View.GONE);

			listButtonLayout.setAlpha(0.3f);
			shareButtonLayout.setAlpha(0.3f);
			helpButtonLayout.setAlpha(0.3f);
			listButtonLayout.setEnabled(false);
			shareButtonLayout.setEnabled(false);
			helpButtonLayout.setEnabled(false);
		}
	}

	/**
	 * Walks the page backwards and inserts each row at the front, so the page keeps its own order
	 * ahead of the existing rows. For example, page [A, B] added to list [C] gives [A, B, C].
	 */
	private void prependData(List<NibpDatabean> data) {
		if (data != null && data.size() != 0) {
			for (int i = data.size() - 1; i >= 0; i--) {
				ListViewNibpDataBean item = toListBean(data.get(i));
				if (item != null) {
					nibpDataList.addFirst(item);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Clears all four range labels to unselected, about 70%-opaque black text, then marks the
	 * label with the matching id in opaque white. An unknown id leaves all four cleared.
	 */
	private void updateRangeSelection(int id) {
		dayText.setSelected(false);
		weekText.setSelected(false);
		monthText.setSelected(false);
		yearText.setSelected(false);
		dayText.setTextColor(0xB2000000);
		weekText.setTextColor(0xB2000000);
		monthText.setTextColor(0xB2000000);
		yearText.setTextColor(0xB2000000);
		switch (id) {
		case R.id.nibp_day:
			dayText.setSelected(true);
			dayText.setTextColor(0xFFFFFFFF);
			break;
		case R.id.nibp_week:
			weekText.setSelected(true);
			weekText.setTextColor(0xFFFFFFFF);
			break;
		case R.id.nibp_month:
			monthText.setSelected(true);
			monthText.setTextColor(0xFFFFFFFF);
			break;
		case R.id.nibp_year:
			yearText.setSelected(true);
			yearText.setTextColor(0xFFFFFFFF);
			break;
		default:
			break;
		}
	}

	/**
	 * True means data exists: the charts are shown and the no-data text is hidden. False does the
	 * reverse.
	 */
	private void toggleEmptyView(boolean show) {
		if (show) {
			noDataText.setVisibility(View.GONE);
			chartAnimator.setVisibility(View.VISIBLE);
		} else {
			noDataText.setVisibility(View.VISIBLE);
			chartAnimator.setVisibility(View.GONE);
		}
	}

	// Refresh callback: loads newer records unless the list is already up to date.
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// When the loader reports isLoaded, the refresh indicator is stopped without a request.
		// Otherwise it keeps spinning until a history message calls onRefreshComplete.
		if (listLoader.isLoaded()) {
			listView.onRefreshComplete();
		} else {
			listLoader.loadNewer();
		}
	}

	/**
	 * Order matters: views must exist before initData uses them. Buttons then start disabled until
	 * a first-page message with records enables them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.fragment_nibp);
		initViews();
		initData();
		setButtonsEnabled(false);
	}

	// Refresh callback: loads older records until the end of the history is reached.
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Once the loader reports the end, no request is made; the indicator is stopped and the
		// list is marked with setIsDownOver(true).
		if (listLoader.isEnded()) {
			listView.onRefreshComplete();
			listView.setIsDownOver(true);
		} else {
			listLoader.loadOlder();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// First page, appended to the end. Only a non-empty page enables the buttons; an empty one
		// leaves them disabled.
		case 1:
			List<NibpDatabean> latests = (List<NibpDatabean>) msg.obj;
			appendData(latests);
			if (latests != null && latests.size() != 0) {
				setButtonsEnabled(true);
			}
			listView.onRefreshComplete();
			updateLatestReading();
			break;
		// An older page goes to the end of the list.
		case 2:
			List<NibpDatabean> older = (List<NibpDatabean>) msg.obj;
			appendData(older);
			listView.onRefreshComplete();
			updateLatestReading();
			break;
		// A newer page goes to the front and becomes the latest reading.
		case 3:
			List<NibpDatabean> newer = (List<NibpDatabean>) msg.obj;
			prependData(newer);
			listView.onRefreshComplete();
			updateLatestReading();
			break;

		// An empty reply keeps the cached day series, and the chart and empty view follow whatever
		// is cached. The day label becomes clickable again after onClick disabled it.
		case 1000:
			List<TrendChartView.TrendItem> dayDatas = (List<TrendChartView.TrendItem>) msg.obj;
			if (dayDatas != null && dayDatas.size() != 0) {
				dayTrendData = dayDatas;
			}
			boolean hasDayData = dayTrendData != null && dayTrendData.size() != 0;
			toggleEmptyView(hasDayData);
			dayChart.setDatas(dayTrendData);
			chartAnimator.setDisplayedChild(0);
			dayText.setClickable(true);
			break;
		// Same pattern as the day case, using the week chart at animator child 1.
		case 1001:
			List<TrendChartView.TrendItem> weekDatas = (List<TrendChartView.TrendItem>) msg.obj;
			if (weekDatas != null && weekDatas.size() != 0) {
				weekTrendData = weekDatas;
			}
			boolean hasWeekData = weekTrendData != null && weekTrendData.size() != 0;
			toggleEmptyView(hasWeekData);
			weekChart.setDatas(weekTrendData);
			chartAnimator.setDisplayedChild(1);
			weekText.setClickable(true);
			break;
		// Same pattern, using the month chart at animator child 2.
		case 1002:
			List<TrendChartView.TrendItem> monthDatas = (List<TrendChartView.TrendItem>) msg.obj;
			if (monthDatas != null && monthDatas.size() != 0) {
				monthTrendData = monthDatas;
			}
			boolean hasMonthData = monthTrendData != null && monthTrendData.size() != 0;
			toggleEmptyView(hasMonthData);
			monthChart.setDatas(monthTrendData);
			chartAnimator.setDisplayedChild(2);
			monthText.setClickable(true);
			break;
		// Same pattern, using the year chart at animator child 3.
		case 1003:
			List<TrendChartView.TrendItem> yearDatas = (List<TrendChartView.TrendItem>) msg.obj;
			if (yearDatas != null && yearDatas.size() != 0) {
				yearTrendData = yearDatas;
			}
			boolean hasYearData = yearTrendData != null && yearTrendData.size() != 0;
			toggleEmptyView(hasYearData);
			yearChart.setDatas(yearTrendData);
			chartAnimator.setDisplayedChild(3);
			yearText.setClickable(true);
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * A range tap starts a trend load and shows the matching chart child right away. It also
	 * disables that label until its reply re-enables it, so the same range cannot be requested
	 * again while a load is pending.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Without a trend loader, which happens when the account is empty, range taps are ignored;
		// the other buttons still work.
		if (trendQuery == null && (id == R.id.nibp_year || id == R.id.nibp_month
				|| id == R.id.nibp_week || id == R.id.nibp_day)) {
			return;
		}
		switch (id) {
		case R.id.nibp_year:
			trendQuery.loadYear();
			chartAnimator.setDisplayedChild(3);
			yearText.setClickable(false);
			updateRangeSelection(id);
			break;
		case R.id.nibp_month:
			trendQuery.loadMonth();
			chartAnimator.setDisplayedChild(2);
			monthText.setClickable(false);
			updateRangeSelection(id);
			break;
		case R.id.nibp_week:
			trendQuery.loadWeek();
			chartAnimator.setDisplayedChild(1);
			weekText.setClickable(false);
			updateRangeSelection(id);
			break;
		case R.id.nibp_day:
			trendQuery.loadDay();
			chartAnimator.setDisplayedChild(0);
			dayText.setClickable(false);
			updateRangeSelection(id);
			break;

		// The list button toggles between the list and trend screens, swapping the content and
		// title layouts together.
		case R.id.ll_nibp_list:
			if (listViewLayout.getVisibility() == View.GONE) {
				listViewLayout.setVisibility(View.VISIBLE);
				trendViewLayout.setVisibility(View.GONE);
				listTitleLayout.setVisibility(View.VISIBLE);
				trendTitleLayout.setVisibility(View.GONE);
			} else {
				listViewLayout.setVisibility(View.GONE);
				trendViewLayout.setVisibility(View.VISIBLE);
				listTitleLayout.setVisibility(View.GONE);
				trendTitleLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.ll_nibp_help:
			startActivity(new Intent(getActivity(), NibpHelpActivity.class));
			break;
		// The trend button always returns to the trend screen.
		case R.id.ll_nibp_trend:
			listViewLayout.setVisibility(View.GONE);
			trendViewLayout.setVisibility(View.VISIBLE);
			listTitleLayout.setVisibility(View.GONE);
			trendTitleLayout.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	/**
	 * Takes the row at position minus one, so adapter position 1 maps to index 0. A row with a
	 * positive fid opens the replay screen with the file id, start and stop times, account and
	 * pid. Otherwise a dialog says the data cannot be replayed.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ListViewNibpDataBean report = nibpDataList.get(position - 1);
		if (report != null) {
			if (report.getFid() > 0) {
				Intent intent = new Intent(getActivity(),
						EcgWaveReplayActicity.class);
				intent.putExtra("file_fid", report.getFid());
				intent.putExtra("start_time", report.getSts());
				intent.putExtra("stop_time", report.getEts());
				intent.putExtra("user_account", username);
				intent.putExtra("user_pid", pid);
				startActivity(intent);
			} else {
				DialogUtils.showMessageDialog(
						getActivity(),
						getString(R.string.ecg_data_is_not_uploaded_and_cannot_be_replayed));
			}
		}
	}
}
