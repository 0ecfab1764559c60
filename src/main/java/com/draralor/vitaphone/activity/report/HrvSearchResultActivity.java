/*
 * Shows HRV search results in a pull-and-load list, with a date range above it taken from the
 * list's first and last entries. onCreate sets up the title bar, then initViews binds the adapter
 * straight to the shared hrvDataList. loadData then reads the "Bundle" extra. If the list holds
 * entries, it writes the range text and refreshes the adapter.
 */
package com.draralor.vitaphone.activity.report;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.reportbeans.HrvListAdapter;
import com.draralor.vitaphone.bean.reportbeans.ListViewHrvDataBean;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.views.listview.PullAndLoadListView;

import java.util.LinkedList;

/**
 * HRV搜索结果页面
 */
@SuppressLint("ResourceAsColor")
public class HrvSearchResultActivity extends BaseTitleActivity {

    /**
     * listview 控件
     */
    private PullAndLoadListView reportListView;
    /**
     * 数据列表
     */
    private LinkedList<ListViewHrvDataBean> hrvDataList;
    /**
     * 数据 适配器
     */
    private HrvListAdapter listAdapter;
    /**
     * 日期范围控件
     */
    private TextView dateRangeView;

    /**
     * Must run before loadData, which reads hrvDataList and dateRangeView. The adapter wraps
     * hrvDataList itself, so changes to that list appear after notifyDataSetChanged.
     */
    private void initViews() {
        //获取控件
        reportListView = (PullAndLoadListView) findViewById(R.id.lv_hrv_report);
        // 初始化数据列表
        hrvDataList = new LinkedList<>();
        // 初始化 适配器
        listAdapter = new HrvListAdapter(this, 0, hrvDataList);
        reportListView.setAdapter(listAdapter);

        // 日期范围控件
        dateRangeView = (TextView) findViewById(R.id.tv_date_to_date);

    }

    private void loadData() {
        // With no "Bundle" extra, or one with no keys, the page keeps an empty list and a blank
        // date range.
        Bundle intentBundle = getIntent().getBundleExtra("Bundle");
        if (intentBundle != null) {
            int keySize = intentBundle.keySet().size();
            if (keySize == 0) {
                return;
            }

            for (int i = 0; i < keySize; i++) {
            }

            // The LinkedList getFirst and getLast calls below throw NoSuchElementException on an
            // empty list, so this return must stay ahead of them.
            if (hrvDataList.size() == 0) {
                return;
            }
            //获取hrv数据的开始结束时间
            long endTime = hrvDataList.getFirst().getSts();
            long startTime = hrvDataList.getLast().getSts();
            String startTimeStr = DateUtil.formatDateTime(startTime, "yyyy-MM-dd");
            String endTimeStr = DateUtil.formatDateTime(endTime, "yyyy-MM-dd");

            // The range text reads "yyyy-MM-dd~yyyy-MM-dd", start before end.
            startTimeStr = startTimeStr + "~";
            String searchTimeStr = startTimeStr + endTimeStr;
            //绑定
            dateRangeView.setText(searchTimeStr);
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hrv_search);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
        setTitleText("HRV");
        initViews();
        // 加载数据
        loadData();
    }
}
