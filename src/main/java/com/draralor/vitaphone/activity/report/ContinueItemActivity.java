/*
 * Lists a series of continuous measurement records handed over by the launching screen. initData
 * reads the data type and the serializable list from the intent, and the title shows the logged-in
 * account. initViews then picks the column label and binds the list to a ContinueItemAdapter that
 * gets the same type.
 */
package com.draralor.vitaphone.activity.report;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.adapter.ContinueItemAdapter;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.ContinueItemBean;

import java.util.List;

/**
 * 描述:   连续测量数据列表 <br>
 **/
public class ContinueItemActivity extends BaseTitleActivity {

    private ListView listView;

    private ContinueItemAdapter adapter;

    private List<ContinueItemBean> dataList;

    private int dataType; // 数据类型

    private VitaPhoneApplication app;

    /**
     * initData must run first: the title needs app, and initViews needs dataType and dataList.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_continue_item);
        initData();
        setAccountTitle();
        initViews();
    }


    private void initViews() {
        TextView tvHr = (TextView) findViewById(R.id.tv_hr);
        // Type 412 labels the column as heart rate. Every other type, including the default 0 when
        // no DATA extra is sent, is labelled as pulse.
        if (dataType == 412) {
            tvHr.setText(getString(R.string.hr));
        } else {
            tvHr.setText(getString(R.string.pulse));
        }
        listView = (ListView) findViewById(R.id.lv_data);
        adapter = new ContinueItemAdapter(ContinueItemActivity.this, dataList, R.layout.item_continous, dataType);
        listView.setAdapter(adapter);
    }

    private void initData() {
        app = (VitaPhoneApplication) getApplication();
        dataType = getIntent().getIntExtra("DATA", 0);
        // The cast is unchecked. Without a LIST extra, dataList is null and is passed to the
        // adapter as it is.
        dataList = (List<ContinueItemBean>) getIntent().getSerializableExtra("LIST");
    }

    /**
     * 设置用户名
     */
    private void setAccountTitle() {
        setCenterTitle(app.getUserInfo().getAccount() + getResources().getString(R.string.who_is_report));
    }
}
