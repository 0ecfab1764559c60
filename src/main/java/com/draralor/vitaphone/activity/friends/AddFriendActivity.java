/*
 * Offers four ways to add a friend: user search, the phone contact list, the doctor search list
 * and QR scanning. Each entry is a layout wired to onClick, which just starts the matching
 * activity. Only scanning returns a result here, under request code 20000. The scanned text must
 * split on "&&&" into exactly three fields. The first field is the friend's aid; the third is
 * checked against existing friends and then converted into the second argument of the IM friend
 * request.
 */
package com.draralor.vitaphone.activity.friends;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.doctor.DoctorSearchListActivity;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.UserUtils;
import com.bravitec.zxing.CaptureActivity;
import com.lordavik.im.chat.IMManager;
import com.lordavik.im.chat.contact.FriendOperationCallback;

@SuppressLint({"ResourceAsColor", "NewApi"})
public class AddFriendActivity extends BaseTitleActivity implements View.OnClickListener {

    public static final String TAG = AddFriendActivity.class.getSimpleName();


    private RelativeLayout phoneListLayout;
    private RelativeLayout scanLayout;// 二维码扫描
    private View searchLayout;// 用户名搜索

    private View findDoctorLayout;


    private void initViews() {
        searchLayout = findViewById(R.id.ll_search);
        phoneListLayout = (RelativeLayout) findViewById(R.id.rl_phone_list);
        scanLayout = (RelativeLayout) findViewById(R.id.rl_scan);
        findDoctorLayout = findViewById(R.id.rl_find_doctor);
    }

    private void setListeners() {
        searchLayout.setOnClickListener(this);
        phoneListLayout.setOnClickListener(this);
        scanLayout.setOnClickListener(this);
        findDoctorLayout.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, and scans that did not end with RESULT_OK, are ignored
        // without a message.
        switch (requestCode) {
            case 20000://扫描二维码的返回码
                if (resultCode == Activity.RESULT_OK) {
                    // A RESULT_OK scan is expected to carry extras with the decoded text under
                    // "result"; a null text is reported as an invalid code.
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");
                    if (scanResult == null) {// 扫描失败
                        DialogUtils.showToast(AddFriendActivity.this, getString(R.string.failed_to_add_verify_code_is_correct));
                        return;
                    }
                    // split drops trailing empty fields, so "12&&&x&&&" yields only two parts and
                    // is rejected like any other malformed code.
                    String[] friendString = scanResult.split("&&&");
                    // 结果校验
                    if (friendString != null && friendString.length == 3) {
                        // 添加为环信好友
                        final String chatId = getString(R.string.huanxin) + friendString[0];
                        // The already-friend check and the self-add check both return before the
                        // loading dialog is shown, so nothing needs dismissing on those paths.
                        if(FriendsInfoBean.containFriend(UserUtils.getAid()+"",friendString[0],friendString[2])){
                            DialogUtils.showToast(AddFriendActivity.this,getString(R.string.is_friend_no_need_to_add));
                            return;
                        }
                        if ((UserUtils.getAid() + "").equals(friendString[0])) {
                            DialogUtils.showToast(AddFriendActivity.this, getString(R.string.you_cannot_add_yourself));
                            return;
                        }
                        DialogUtils.showLoadingDialog(AddFriendActivity.this, getString(R.string.public_wait));
                        try {
                            // Converts the third field: a non-zero number becomes "true" and zero
                            // becomes "false" (for example, "5" gives "true"). Empty text, "_" or
                            // unparsable text becomes an empty string.
                            if (!TextUtils.isEmpty(friendString[2]) && !"_".equals(friendString[2])) {
                                boolean bool = Long.parseLong(friendString[2]) != 0;
                                friendString[2] = String.valueOf(bool);
                            } else {
                                friendString[2] = "";
                            }

                        } catch (Exception e) {
                            friendString[2] = "";

                        }
                        // The chat id is the huanxin string resource followed by the scanned aid.
                        // Success only reports that the request awaits confirmation, and this
                        // screen stays open either way.
                        IMManager.getInstance().addFriend(chatId, friendString[2], new FriendOperationCallback() {
                            @Override
                            public void onSuccess() {
                                DialogUtils.dismissLoadingDialog();
                                DialogUtils.showToast(AddFriendActivity.this, getString(R.string.added_successfully_waiting_for_confirmation));
                            }

                            @Override
                            public void onError(int code, String message) {
                                DialogUtils.dismissLoadingDialog();
                                // The IM library's own error message is shown as the toast text.
                                DialogUtils.showToast(AddFriendActivity.this, message);
                            }
                        });

                    } else {
                        DialogUtils.showToast(AddFriendActivity.this, getString(R.string.failed_to_add_verify_code_is_correct));
                    }

                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search://搜索用户
                Intent intent1 = new Intent(AddFriendActivity.this, SearchUserActivity.class);
                startActivity(intent1);
                break;
            case R.id.rl_scan://二维码扫描
                Intent intent3 = new Intent();
                intent3.setClass(this, CaptureActivity.class);
                // CLEAR_TOP is set on the scanner intent, and its result comes back to
                // onActivityResult under request code 20000.
                intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivityForResult(intent3, 20000);
                break;
            case R.id.rl_phone_list://手机通讯录
                Intent intent2 = new Intent(AddFriendActivity.this, PhoneListActivity.class);
                startActivity(intent2);
                break;
            case R.id.rl_find_doctor:
                Intent intent5 = new Intent(AddFriendActivity.this, DoctorSearchListActivity.class);
                startActivity(intent5);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friends);
        setTitle(R.string.add_friend);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
        initViews();
        setListeners();
    }

}
