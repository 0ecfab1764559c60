/*
 * Lists doctors from DoctorFriendsManager and sends an invite for an id typed into the search box.
 * onCreate runs initData, initViews and then loadDoctors, which shows a loading dialog and asks
 * the manager for the list. The result arrives in onDoctorQueried, which refills the list the
 * adapter shares and posts message 1000; handleMessage then shows the list and refreshes the
 * adapter. Tapping a row opens DoctorInfoActivity with that doctor's bean, and onDestroy detaches
 * this activity from the manager's callbacks.
 */
package com.draralor.vitaphone.activity.doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.adapter.DoctorAdapter;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.DoctorAttrBean;
import com.draralor.vitaphone.bean.InviteFriendBean;
import com.draralor.vitaphone.measure.DoctorFriendsManager;
import com.draralor.vitaphone.measure.SoftKeyboardHelper;
import com.draralor.vitaphone.util.DialogUtils;
import com.bravitec.app.support.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 按输入的内容查询医生
 *
*/
@SuppressLint("ResourceAsColor")
public class DoctorSearchListActivity extends BaseTitleActivity implements Handler.Callback, View.OnClickListener,
        AdapterView.OnItemClickListener, DoctorFriendsManager.DoctorQueryCallback  {

    private static final String TAG = DoctorSearchListActivity.class.getSimpleName();

    private EditText searchInput;
    private View noDoctorView;
    private ImageView searchIcon;

    private ListView doctorListView;
    
    private DoctorAdapter adapter;
    /**
     * The adapter keeps this same list object, so every refill has to change it in place.
     */
    private List<DoctorAttrBean> doctorList;
    /**
     * Built in onCreate with no looper given, so it is tied to the main thread and handleMessage
     * runs there.
     */
    private Handler handler;
    private DoctorFriendsManager doctorService;

    /**
     * One bean is reused for every search click, and only its uid changes.
     */
    private InviteFriendBean inviteBean;

    /**
     * Must run before initViews, which gives the adapter to the ListView, and before loadDoctors,
     * which uses doctorService.
     */
    private void initData() {
        this.handler = new Handler(this);
        this.doctorList = new ArrayList<>();
        this.adapter = new DoctorAdapter(this, doctorList, R.layout.list_doctor_find);
        this.doctorService = new DoctorFriendsManager();
        this.doctorService.setDoctorQueryCallback(this);
        this.inviteBean = new InviteFriendBean();
    }

    private void initViews() {

        searchInput = (EditText) findViewById(R.id.et_search_input);
        noDoctorView = findViewById(R.id.ll_no_doctor_item);
        
        searchIcon = (ImageView) findViewById(R.id.iv_search_ic);
        searchIcon.setOnClickListener(this);

        doctorListView = (ListView) findViewById(R.id.list_doctor);
        doctorListView.setOnItemClickListener(this);
        doctorListView.setAdapter(adapter);
        
        noDoctorView.setVisibility(View.GONE);
    }

    @Override
    public void onDoctorQueried(List<DoctorAttrBean> list) {
        // The dialog is dismissed whether or not a list came back.
        DialogUtils.dismissLoadingDialog();
        if (list != null) {
        	 // Clearing and copying keep the object the adapter holds, so notifyDataSetChanged
        	 // sees the new rows.
        	 doctorList.clear();
        	 for (int i = 0; i < list.size(); i++) {
				doctorList.add(list.get(i));
			 }
        	 // Message 1000 moves the visibility switch and the adapter refresh onto the handler's
        	 // thread.
        	 handler.sendEmptyMessage(1000);
        }  else {
        	// Only a null result shows the empty view; an empty but non-null list goes through
        	// message 1000 and shows an empty list instead.
        	noDoctorView.setVisibility(View.VISIBLE);
            doctorListView.setVisibility(View.GONE);
        }
    }

	public void loadDoctors() {
        DialogUtils.showLoadingDialog(this, getString(R.string.public_wait_please));
        doctorService.loadDoctorList();
	}

    @Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1000:
            noDoctorView.setVisibility(View.GONE);
            doctorListView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run too, which does nothing for a
		// plain Handler.
		return false;
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search_ic:
                String value = searchInput.getText().toString();
                // Empty input is stored as a null uid, not as an empty string.
                if (!TextUtils.isEmpty(value)) {
                    inviteBean.setUid(value);
                } else {
                    inviteBean.setUid(null);
                }
                DialogUtils.showLoadingDialog(this, getString(R.string.public_wait_please));
                doctorService.inviteFriend(inviteBean);
                // The keyboard is hidden after the request is sent, so it no longer covers the
                // results.
                SoftKeyboardHelper.hideSoftKeyboard(this);
                break;
            default:
                break;
        }


    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.find_doctor);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);

        setContentView(R.layout.activity_doctor_list);

        initData();
        initViews();
        loadDoctors();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity from the callbacks of the manager it created in initData.
        doctorService.setDoctorQueryCallback(null);
        doctorService.setFriendsListCallback(null);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Logger.info(TAG, "" + position);
		// The row position indexes the adapter's data, and a null item opens nothing.
		DoctorAttrBean  item = (DoctorAttrBean) adapter.getItem(position);
		if (item != null) {
			Intent intent = new Intent();
			intent.setClass(this, DoctorInfoActivity.class);
			Bundle bundle = new Bundle();
			// The bean travels under the "DoctorAttrBean" key, which the receiving screen has to
			// read back.
			bundle.putSerializable("DoctorAttrBean", item);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

}
