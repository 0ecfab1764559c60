/*
 * Shows a list of service entries through a ServiceAdapter. onCreate sets the layout, then
 * initData builds the list and adapter, and initViews attaches the adapter to the list view.
 */
package com.draralor.vitaphone.activity.doctor;

import android.os.Bundle;
import android.widget.ListView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.adapter.ServiceAdapter;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.ServiceBean;
import com.bravitec.app.support.Logger;

import java.util.ArrayList;
import java.util.List;

public class ResidueServiceActivity extends BaseTitleActivity {
	
	private static final String TAG = ResidueServiceActivity.class.getSimpleName();
	
	private ListView serviceListView;
	private List<ServiceBean> serviceList;
	private ServiceAdapter serviceAdapter;

	/**
	 * 初始化数据
	 */
	private void initData() {
		serviceList = new ArrayList<ServiceBean>();
		// The adapter wraps this list object, so new entries must be added to it and followed by
		// notifyDataSetChanged.
		serviceAdapter = new ServiceAdapter(this, serviceList, R.layout.list_residue_service_item);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		serviceListView = (ListView) findViewById(R.id.lv_service);
		serviceListView.setAdapter(serviceAdapter);
		serviceAdapter.notifyDataSetChanged();
		Logger.info(TAG, "lvService.setAdapter = " + serviceAdapter);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initViews looks up the list view.
		setContentView(R.layout.activity_residue_service);

		// initData has to run first, because initViews attaches the adapter it builds.
		initData();
		initViews();
	}

}
