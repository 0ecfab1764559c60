/*
 * Shows the doctors linked to the user, using sample data from DoctorFriendsManager, and opens
 * DoctorInfoActivity for a tapped row. initData registers this activity as the list callback and
 * builds the adapter over a shared list. initViews attaches the adapter and starts the load.
 * onDoctorListLoaded copies the result into the shared list and posts message 1000, and
 * handleMessage refreshes the adapter.
 */
package com.draralor.vitaphone.activity.doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.adapter.DoctorAdapter;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.DoctorAttrBean;
import com.draralor.vitaphone.measure.DoctorFriendsManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class RelationDoctorListActivity extends BaseTitleActivity implements Handler.Callback, View.OnClickListener,
        AdapterView.OnItemClickListener, DoctorFriendsManager.DoctorListCallback {

    private static final String TAG = RelationDoctorListActivity.class.getSimpleName();

    private ListView listView;
    private DoctorAdapter adapter;
    private List<DoctorAttrBean> doctorList;
    private Handler handler;
    private DoctorFriendsManager doctorService;

    private void initData() {
        this.handler = new Handler(this);
        this.doctorList = new ArrayList<>();
        this.adapter = new DoctorAdapter(this, doctorList, R.layout.list_doctor_find);
        this.doctorService = new DoctorFriendsManager();
        this.doctorService.setDoctorListCallback(this);
    }

    private void initViews() {

        listView = (ListView) findViewById(R.id.list_doctor);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        // The load starts from initViews, so initData must already have registered the callback
        // and the adapter must already be attached.
        doctorService.loadSampleDoctors();
    }

    @Override
	public void onDoctorListLoaded(List<DoctorAttrBean> list) {
		// A null result leaves the current rows as they are.
		if (list != null) {
			doctorList.clear();
			// Rows are copied one by one into the list object the adapter holds, so the adapter
			// sees them once it is refreshed.
			for (int i = 0; i < list.size(); i++) {
				doctorList.add(list.get(i));
			}
			// The adapter is refreshed only when message 1000 reaches handleMessage.
			handler.sendEmptyMessage(1000);
		}
	}


    @Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1000:
            adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
		return false;
	}

    @Override
    public void onClick(View v) {


    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.doctor_contact);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);

        setContentView(R.layout.activity_relation_doctor_list);
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the one callback that initData registered.
        doctorService.setDoctorListCallback(null);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DoctorAttrBean  item = (DoctorAttrBean) adapter.getItem(position);
		if (item != null) {
			Intent intent = new Intent();
			// The tapped doctor's bean goes to DoctorInfoActivity under the "DoctorAttrBean" key.
			intent.setClass(this, DoctorInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("DoctorAttrBean", item);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

}
