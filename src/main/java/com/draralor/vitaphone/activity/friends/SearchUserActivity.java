/*
 * Searches for users by a keyword through IMManager and shows the matches or a "no user" panel.
 * onCreate styles the title bar, finds the views, and initData creates the handler, the results
 * list and its adapter. initData also wires the click listeners and a text watcher that marks the
 * search icon as selected while the field is not empty. Tapping the icon clears the old results,
 * checks the keyword, shows a loading dialog and calls addFriendWithResult. Its callbacks close
 * the dialog and show either resultList or noUserLayout. After a successful search, a delayed
 * handler message hides the soft keyboard.
 */
package com.draralor.vitaphone.activity.friends;

import com.draralor.vitaphone.util.KeyboardUtils;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.friends.adapter.FriendSearchAdapter;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.measure.InviteFriendManager;
import com.draralor.vitaphone.util.DialogUtils;
import com.bravitec.app.support.Logger;
import com.lordavik.im.chat.IMManager;
import com.lordavik.im.chat.contact.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class SearchUserActivity extends BaseTitleActivity implements Handler.Callback, View.OnClickListener {

    public static final String TAG = SearchUserActivity.class.getSimpleName();

    private EditText searchEdit;
    private ImageView searchIcon;
    private RelativeLayout noUserLayout;
    private ListView resultList;

    /**
     * Handler(this) is created in onCreate, so it uses the main thread's looper and handleMessage
     * runs on that thread.
     */
    private Handler handler;

    private List<FriendsInfoBean> results;//存放查找成功在服务器上存在的数据

    private FriendSearchAdapter adapter;

    private InviteFriendManager friendsManager;

    private void initViews() {
        searchEdit = (EditText) findViewById(R.id.et_search_input);
        searchIcon = (ImageView) findViewById(R.id.iv_search_ic);
        noUserLayout = (RelativeLayout) findViewById(R.id.rl_no_user_item);
        resultList = (ListView) findViewById(R.id.lv_search);

    }

    private void initData() {
        handler = new Handler(this);

        friendsManager = new InviteFriendManager();

        results = new ArrayList<>();

        adapter = new FriendSearchAdapter(SearchUserActivity.this, results);

        resultList.setAdapter(adapter);

        searchIcon.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
        noUserLayout.setOnClickListener(this);

        noUserLayout.setVisibility(View.GONE);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The icon's selected state tracks whether the field has text: "" gives false, "a"
                // gives true.
                if (searchEdit.getText().toString().equals("")) {
                    searchIcon.setSelected(false);
                } else {
                    searchIcon.setSelected(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Message 1000 is only sent after a successful search. Returning false lets the
            // Handler's own handleMessage run as well.
            case 1000:
                Logger.info(TAG, "关闭键盘");
                KeyboardUtils.hideSoftInput(this);
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_search_ic:
                // Old results are cleared before the keyword is checked, so even a rejected empty
                // search empties the list.
                results.clear();
                adapter.notifyDataSetChanged();
                //开始搜索好友
                String keyWords = searchEdit.getText().toString();
                //根据关键字去查找好友
                if (TextUtils.isEmpty(keyWords)) {
                    // TextUtils.isEmpty rejects only null and "", so a keyword of spaces only is
                    // still searched.
                    DialogUtils.showToast(SearchUserActivity.this, getString(R.string.input_can_not_null));
                } else {
                    Logger.info(TAG, "开始搜索好友");
                    DialogUtils.showLoadingDialog(this, getString(R.string.public_wait));
                    IMManager.getInstance().addFriendWithResult(keyWords, null, new ResultCallback<List<FriendsInfoBean>>() {
                        @Override
                        public void onComplete() {
                            Logger.info(TAG, "查找好友失败");
                            DialogUtils.dismissLoadingDialog();
                            resultList.setVisibility(View.GONE);
                            noUserLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onResult(boolean result, List<FriendsInfoBean>fridensBeean) {
                            DialogUtils.dismissLoadingDialog();
                            Logger.info(TAG, "查找好友成功");

                            if (!result) {
                                resultList.setVisibility(View.GONE);
                                noUserLayout.setVisibility(View.VISIBLE);
                            } else {
                                //查找好友成功
                                results.addAll(fridensBeean);
                                // A new adapter is built over the same results list and attached,
                                // instead of notifying the one created in initData.
                                adapter = new FriendSearchAdapter(SearchUserActivity.this, results);
                                resultList.setAdapter(adapter);
                                noUserLayout.setVisibility(View.GONE);
                                resultList.setVisibility(View.VISIBLE);

                                // A successful result with an empty list still ends with the
                                // no-user panel shown, overriding the visibility set just above.
                                if(fridensBeean.size()<=0){
                                    resultList.setVisibility(View.GONE);
                                    noUserLayout.setVisibility(View.VISIBLE);
                                }
                                // The keyboard is hidden 100 ms later, and only after a successful
                                // search.
                                if (handler != null) {
                                    handler.sendEmptyMessageDelayed(1000, 100);  //切换到主线程;
                                }

                            }
                        }
                    });

                }
                break;

        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
        setTitleText(getString(R.string.add_friend));

        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the manager's listener when the screen is destroyed.
        friendsManager.setOldUsersListener(null);
    }
}
