/*
 * Shows the host PrintReportActivity's detail records as rows in a ListView through
 * DatasheetAdapter, once the host has loaded its report and detail data.
 */
package com.draralor.vitaphone.activity.measure.fragment;

import android.os.Bundle;
import android.widget.ListView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.adapter.DatasheetAdapter;
import com.draralor.vitaphone.activity.measure.PrintReportActivity;
import com.draralor.vitaphone.base.BaseFragment;
import com.draralor.vitaphone.bean.DynamicDetailDateTable;

import java.util.List;

/**
 * @类名 ：DataSheetFragment
 */
public class DataSheetFragment extends BaseFragment {


    /**
     * The host must be a PrintReportActivity. Both init calls run, in this order, before the list
     * is read, and they run again each time the sheet is shown.
     */
    private void showDataSheet() {
        ListView listView = (ListView) findContentView(R.id.lv_data);
        ((PrintReportActivity) getActivity()).initReportData();
        ((PrintReportActivity) getActivity()).initDetailData();
        List<DynamicDetailDateTable> list = ((PrintReportActivity) getActivity()).getDetailList();
        listView.setAdapter(new DatasheetAdapter(getActivity(), list));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.fragment_datasheet);
        showDataSheet();
    }
}
