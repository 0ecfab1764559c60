/*
 * Shows every friend of the logged-in user in a list through FriendPrivacyAdapter. onCreate sets
 * the title bar, then the layout, then initViews. initViews gets the application, looks up the
 * friends by the current user's aid and hands them to the adapter. shouldInterceptBack is
 * overridden to return false.
 */
package com.draralor.vitaphone.activity.friends;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.ListView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.friends.adapter.FriendPrivacyAdapter;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.bravitec.app.support.Logger;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class PowerPrivacyActivity extends BaseTitleActivity {

    private static final String TAG = PowerPrivacyActivity.class.getSimpleName();

    private VitaPhoneApplication app;
    private ListView listView;
    private FriendPrivacyAdapter adapter;

    private void initTitleBar() {

        setTitleText(getString(R.string.power_privacy_title));
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
    }

    private void initViews() {

        app = (VitaPhoneApplication) getApplication();

        listView = (ListView) findViewById(R.id.power_privacy_listview);
        // The friends are queried once per creation using the aid from the application's current
        // user info.
        List<FriendsInfoBean> friends = FriendsInfoBean.findAllFriend(app.getUserInfo().getAid());
        Logger.info(TAG, "好友权限：" + friends.toString());
        // The adapter receives the list exactly as it was returned by findAllFriend.
        adapter = new FriendPrivacyAdapter(this, 0, friends);
        listView.setAdapter(adapter);
    }

    @Override
    protected boolean shouldInterceptBack() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTitleBar();
        setContentView(R.layout.activity_powerprivacy);
        initViews();
    }
}
