/*
 * Shows a list of recommended doctors and opens DoctorInfoActivity for a tapped row. onCreate runs
 * initData and initViews, then asks DoctorFriendsManager for the list. The manager answers through
 * onDoctorQueried, which refills the list the adapter shares and posts message 1000, and
 * handleMessage then refreshes the adapter. onDestroy clears both registrations that initData
 * made.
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

/**
 * 用户点击推荐的医生列表，查看医生的信息
 *
*/

@SuppressLint("ResourceAsColor")
public class RecommendDoctorListActivity extends BaseTitleActivity implements Handler.Callback, View.OnClickListener,
        AdapterView.OnItemClickListener, DoctorFriendsManager.StateListener, DoctorFriendsManager.DoctorQueryCallback {

    private static final String TAG = RecommendDoctorListActivity.class.getSimpleName();

    private ListView listView;
    private DoctorAdapter adapter;
    private List<DoctorAttrBean> doctorList;
    private Handler handler;
    /**
     * Created and owned by this activity in initData, which registers this activity with it twice,
     * once as state listener and once as query callback.
     */
    private DoctorFriendsManager doctorService;

    /**
     * Registers this as state listener and query callback and builds the adapter, and must run
     * before initViews, which attaches it. The adapter keeps this list object, so any refill must
     * change it in place and then post message 1000.
     */
    private void initData() {
        this.handler = new Handler(this);
        this.doctorList = new ArrayList<>();
        this.adapter = new DoctorAdapter(this, doctorList, R.layout.list_doctor_find);
        this.doctorService = new DoctorFriendsManager();
        this.doctorService.setStateListener(this);
        this.doctorService.setDoctorQueryCallback(this);
    }

    private void initViews() {

        listView = (ListView) findViewById(R.id.list_doctor);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

    }

    @Override
    public void onDoctorQueried(List<DoctorAttrBean> list) {
        // A null result leaves the current rows as they are, and this screen has no empty view to
        // show.
        if (list != null) {
            doctorList.clear();
            // addAll copies into the existing list object, so the adapter sees the new rows after
            // the refresh.
            doctorList.addAll(list);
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
		// Returning false lets the Handler's own handling run as well, which adds nothing here.
		return false;
	}

    @Override
    public void onClick(View v) {


    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.doctor_recommend);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);

        setContentView(R.layout.activity_recommend_doctor_list);
        initData();
        initViews();
        // The load starts last, after both registrations, so the result can reach onDoctorQueried.
        doctorService.loadDoctorList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the state listener and the query callback that initData set.
        doctorService.setStateListener(null);
        doctorService.setDoctorQueryCallback(null);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the adapter's data, and a null item is skipped.
		DoctorAttrBean  item = (DoctorAttrBean) adapter.getItem(position);
		if (item != null) {
			Intent intent = new Intent();
			intent.setClass(this, DoctorInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("DoctorAttrBean", item);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

}
