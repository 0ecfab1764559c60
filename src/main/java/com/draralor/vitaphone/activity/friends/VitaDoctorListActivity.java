/*
 * Lists the user's doctors and opens a doctor's details when a row is tapped. loadDoctors shows a
 * loading dialog and asks DoctorFriendsManager for the user's friends. The reply arrives in
 * onFriendsLoaded, which turns each friend into a DoctorAttrBean and passes the result to
 * onDoctorQueried. onDoctorQueried dismisses the dialog, refills the list shared with the adapter,
 * and posts message 1000. handleMessage then shows the list and notifies the adapter. A null
 * result shows the no-doctor view instead. onDestroy detaches both manager callbacks.
 */
package com.draralor.vitaphone.activity.friends;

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
import com.draralor.vitaphone.activity.doctor.DoctorInfoActivity;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.DoctorAttrBean;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.measure.DoctorFriendsManager;
import com.draralor.vitaphone.util.DialogUtils;
import com.bravitec.app.support.Logger;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class VitaDoctorListActivity extends BaseTitleActivity implements Handler.Callback, AdapterView.OnItemClickListener, DoctorFriendsManager.DoctorQueryCallback, DoctorFriendsManager.FriendsListCallback {
    private static final String TAG = VitaDoctorListActivity.class.getSimpleName();
    private ListView listView;
    /**
     * This same list instance is handed to DoctorAdapter. It is cleared and refilled in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private List<DoctorAttrBean> doctors;
    private DoctorAdapter doctorAdapter;
    private DoctorFriendsManager doctorFriendsManager;
    private Handler handler;
    private View noDoctorView;

    /**
     * Must run before initViews, which installs doctorAdapter on the ListView. Only the
     * friends-list callback is registered, so results reach onDoctorQueried through
     * onFriendsLoaded.
     */
    private void initData() {
        handler = new Handler(this);
        doctors = new ArrayList<DoctorAttrBean>();
        doctorAdapter = new DoctorAdapter(this, doctors, R.layout.list_doctor_find);
        doctorFriendsManager = new DoctorFriendsManager();
        // The doctor_add_list reply reaches the friends-list callback.
        doctorFriendsManager.setFriendsListCallback(this);
    }

    /**
     * The no-doctor view starts hidden and is shown only after a null result.
     */
    private void initViews() {
        noDoctorView = findViewById(R.id.ll_no_doctor_item);
        listView = (ListView) findViewById(R.id.list_doctor);
        listView.setOnItemClickListener(this);
        listView.setAdapter(doctorAdapter);
        noDoctorView.setVisibility(View.GONE);
    }

    /**
     * Dismisses the dialog that loadDoctors opened. A non-null but empty list still counts as a
     * result: doctors is cleared, and message 1000 shows an empty list rather than the no-doctor
     * view. Only null switches to the no-doctor view.
     */
    @Override
    public void onDoctorQueried(List<DoctorAttrBean> doctorAttr) {
        DialogUtils.dismissLoadingDialog();
        if (doctorAttr != null) {
            doctors.clear();
            for (int i = 0; i < doctorAttr.size(); i++) {
                doctors.add(doctorAttr.get(i));
            }
            // Posting to the Handler created in onCreate means the visibility changes and
            // notifyDataSetChanged run on that Handler's looper.
            handler.sendEmptyMessage(1000);
        } else {
            noDoctorView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Each of the user's doctors becomes a row; a null list switches to the no-doctor view.
     */
    @Override
    public void onFriendsLoaded(List<FriendsInfoBean> list) {
        // This stays null when list is null, so onDoctorQueried shows the no-doctor view. For
        // three friends it becomes three beans, each copying pid, aid, username as account,
        // surname, first name and phone. All other DoctorAttrBean fields keep their defaults.
        List<DoctorAttrBean> doctorAttr = null;
        if (list != null) {
            doctorAttr = new ArrayList<DoctorAttrBean>();
            for (FriendsInfoBean friend : list) {
                DoctorAttrBean doctor = new DoctorAttrBean();
                doctor.setPid(friend.getPid());
                doctor.setAid(friend.getAid());
                doctor.setAccount(friend.getUsername());
                doctor.setSurname(friend.getSurname());
                doctor.setFirstname(friend.getFirstname());
                doctor.setPhone(friend.getPhone());
                doctorAttr.add(doctor);
            }
        }
        onDoctorQueried(doctorAttr);
    }

    /**
     * The loading dialog shown here is closed in onDoctorQueried, whichever branch that method
     * takes.
     */
    public void loadDoctors() {
        DialogUtils.showLoadingDialog(this, getString(R.string.public_wait_please));
        doctorFriendsManager.requestFriendsByUser();
    }

    /**
     * Clearing both callbacks means the manager no longer refers to this activity after it is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        doctorFriendsManager.setDoctorQueryCallback(null);
        doctorFriendsManager.setFriendsListCallback(null);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                noDoctorView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                doctorAdapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.vita_doctor);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);

        setContentView(R.layout.activity_vita_doctor_list);

        initData();
        initViews();
        loadDoctors();
    }

    /**
     * getItem's result is null-checked before use. The bean travels as a Serializable extra under
     * the key "DoctorAttrBean", which DoctorInfoActivity must read with that same key.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Logger.info(TAG, position + "");
        DoctorAttrBean DoctorAttrBean = (DoctorAttrBean) doctorAdapter.getItem(position);
        if (DoctorAttrBean != null) {
            Intent intent = new Intent();
            intent.setClass(this, DoctorInfoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("DoctorAttrBean", DoctorAttrBean);

            intent.putExtras(bundle);

            startActivity(intent);
        }
    }

}
