/*
 * Lists the data rows held in the shared DynamicDataHolder through DatasheetAdapter. A single
 * status line joins the measuring state and the sync state with a comma.
 */
package com.draralor.vitaphone.activity.measure;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.adapter.DatasheetAdapter;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.measure.DynamicDataHolder;

/**
 *动态数据列表
 */
public class DynamicDetailListActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_detail_list);
        setTitle(R.string.measure_result);

        ListView listView = (ListView) findViewById(R.id.lv_data);
        DatasheetAdapter mAdapter = new DatasheetAdapter(this, DynamicDataHolder.getDataList());
        listView.setAdapter(mAdapter);

        TextView textState = (TextView) findViewById(R.id.tv_measure_end_sync_state);
        // isReady chooses between the finished and in-progress texts; isPaused chooses between the
        // two sync texts.
        String measState = DynamicDataHolder.isReady() ? getString(R.string.measure_over) : getString(R.string.measure_ing);
        String syncState = DynamicDataHolder.isPaused() ? getString(R.string.data_is_synchronized) : getString(R.string.synchronized_data);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(measState).append(",").append(syncState);
        textState.setText(stringBuffer.toString());
    }
}
