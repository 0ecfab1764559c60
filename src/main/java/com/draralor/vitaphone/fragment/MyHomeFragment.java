/*
 * Shows the signed-in user's avatar, name and account and sends taps on the screen's entries to
 * other activities or to the host. onCreate builds the avatar URL from the user's pid and binds
 * the views, and onResume reloads the avatar and name each time the screen returns. Tapping the
 * avatar opens ModifyPhotoActivity for request 1000, and its result is previewed locally and then
 * uploaded. Tapping friends opens the list at once when chat is logged in, or else may refresh the
 * friend data and then runs loginChat. The host activity must implement HomeCallback.
 */
package com.draralor.vitaphone.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.activity.archives.HealthFileNewActivity;
import com.draralor.vitaphone.activity.doctor.AccountInfoActivity;
import com.draralor.vitaphone.activity.doctor.DoctorServerRuleActivity;
import com.draralor.vitaphone.activity.friends.FriendsActivity;
import com.draralor.vitaphone.activity.friends.MyQrCodeActivity;
import com.draralor.vitaphone.activity.plan.HealthPlanActivity;
import com.draralor.vitaphone.activity.report.MeasureReportActivity;
import com.draralor.vitaphone.activity.report.MyReportActivity;
import com.draralor.vitaphone.activity.setting.SettingActivity;
import com.draralor.vitaphone.activity.user.LoginActivity;
import com.draralor.vitaphone.activity.user.ModifyPhotoActivity;
import com.draralor.vitaphone.base.BaseFragment;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.measure.DoctorFriendsManager;
import com.draralor.vitaphone.measure.ImageLoaderHelper;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.FileUtils;
import com.draralor.vitaphone.util.NetworkUtils;
import com.draralor.vitaphone.util.UserUtils;
import com.bravitec.app.support.Logger;
import com.bravitec.app.support.Md5Utils;
import com.lordavik.im.chat.IMManager;
import com.lordavik.im.chat.contact.FriendsCallback;
import com.lordavik.im.chat.session.SessionCallback;

import java.util.List;

/**
 * Listens for clicks on all of its own views and dispatches them by view id in onClick.
 */
public class MyHomeFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = MyHomeFragment.class.getSimpleName();
    /**
     * Assigned in onAttach by casting the host activity, so a host that does not implement
     * HomeCallback fails there with a ClassCastException.
     */
    private HomeCallback homeCallback;

    private ImageView avatarView;
    private TextView nameView;
    private TextView accountView;
    private View myVitaView;
    private View myReportView;
    private View healthPlanView;
    private View healthArchiveView;
    private View settingView;
    private View myAccountView;
    private View findDoctorView;
    private LinearLayout friendsView;
    private ImageView scanButton;

    /**
     * Set when a new photo comes back from the picker so that the following onResume does not
     * replace the local preview with the server image; onResume clears it again.
     */
    private boolean photoChanged;
    /**
     * Built once in initData by formatting the download_photo resource with the user's pid.
     */
    private String photoUrl;
    private VitaPhoneApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // app must be assigned before initData reads it, and initViews must run before
        // showAccount, which writes to accountView.
        setContentLayout(R.layout.activity_my_personal_center);
        app = (VitaPhoneApplication) getActivity().getApplication();
        initData();
        initViews();
        showAccount();
    }

    private void initData() {
        photoUrl = getString(R.string.download_photo, app.getUserInfo().getPid() + "");
        // All three placeholders are the default head icon, so the avatar shows it while loading,
        // on a failed load and when there is no image.
        ImageLoaderHelper.getInstance().setErrorRes(R.drawable.ic_head_icon);
        ImageLoaderHelper.getInstance().setEmptyRes(R.drawable.ic_head_icon);
        ImageLoaderHelper.getInstance().setLoadingRes(R.drawable.ic_head_icon);
        photoChanged = false;
    }

    private void initViews() {
        avatarView = (ImageView) findContentView(R.id.iv_user_image);
        avatarView.setOnClickListener(this);
        nameView = (TextView) findContentView(R.id.tv_name);
        accountView = (TextView) findContentView(R.id.tv_account);

        myVitaView = findContentView(R.id.ll_my_vita);
        myReportView = findContentView(R.id.ll_my_report);
        healthPlanView = findContentView(R.id.ll_health_plan);
        healthArchiveView = findContentView(R.id.ll_health_archive);
        settingView = findContentView(R.id.ll_setting);
        myAccountView = findContentView(R.id.ll_my_account);
        findDoctorView = findContentView(R.id.ll_find_doctor);
        myVitaView.setOnClickListener(this);
        myReportView.setOnClickListener(this);
        healthPlanView.setOnClickListener(this);
        healthArchiveView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        myAccountView.setOnClickListener(this);
        findDoctorView.setOnClickListener(this);
        findContentView(R.id.tv_measure_report).setOnClickListener(this);

        friendsView = (LinearLayout) findContentView(R.id.ll_friends);
        friendsView.setOnClickListener(this);

        scanButton = (ImageView) findContentView(R.id.iv_my_scan);
        scanButton.setOnClickListener(this);

        // These three entries get click listeners but are hidden, so their onClick cases cannot be
        // reached from the screen while they stay gone.
        myAccountView.setVisibility(View.GONE);
        findDoctorView.setVisibility(View.GONE);
        healthPlanView.setVisibility(View.GONE);
    }

    private void showAccount() {
        accountView.setText(app.getUserInfo().getAccount());
    }

    /**
     * Takes the stored IM account, or else the huanxin resource followed by the user's aid, and
     * the stored IM password, or else the lowercase MD5 of the user's saved password. With
     * needRetry true, a session error triggers one easemobActive call, and on cmd 0 this method
     * runs again with false, so there is at most one retry.
     */
    private void loginChat(final boolean needRetry) {
        String aid = UserUtils.getImAccount();
        String pwd = UserUtils.getImPassword();
        if (TextUtils.isEmpty(aid)) {
            aid = getString(R.string.huanxin) + VitaPhoneApplication.getInstance().getUserInfo().getAid();
        }
        if (TextUtils.isEmpty(pwd)) {
            String legacy = VitaPhoneApplication.getInstance().getUserInfo().getPassword();
            if (!TextUtils.isEmpty(legacy)) {
                pwd = Md5Utils.md5(legacy).toLowerCase();
            }
        }
        // The attempt is abandoned only when both values are empty; if just one is empty, the
        // session is still requested with it.
        if (TextUtils.isEmpty(pwd) && TextUtils.isEmpty(aid)) {
            DialogUtils.dismissLoadingDialog();
            DialogUtils.showToast(VitaPhoneApplication.getInstance().getApplicationContext(), "登录聊天服务器错误");
            return;
        }
        IMManager.getInstance().createSession(aid, pwd, new SessionCallback() {
            @Override
            public void onSuccess() {
                DialogUtils.dismissLoadingDialog();
                UserUtils.setImLoggedIn(true);
                // The callback can arrive after the fragment has been detached, and then there is
                // no activity to start FriendsActivity from.
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), FriendsActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(int code, String message) {
                // Cleared on every error so that the next friends tap goes through login again.
                UserUtils.setImLoggedIn(false);
                if (needRetry) {
                    String pwd = app.getUserInfo().getPassword();
                    if (!TextUtils.isEmpty(pwd)) {
                        UploadRequest loginRequest = new UploadRequest(new ResponseCallback() {
                            @Override
                            public void onResponse(int cmd, Object resobj, int urlId, int connectionId) {
                                if (cmd == 0) {
                                    loginChat(false);
                                } else {
                                    DialogUtils.dismissLoadingDialog();
                                    DialogUtils.showToast(VitaPhoneApplication.getInstance().getApplicationContext(), "登录聊天服务器错误");
                                }
                            }
                        });
                        loginRequest.easemobActive(pwd);
                    } else if (getActivity() != null) {
                        getActivity().finish();
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                } else {
                    DialogUtils.dismissLoadingDialog();
                    DialogUtils.showToast(VitaPhoneApplication.getInstance().getApplicationContext(), "登录聊天服务器错误");
                }
            }
        });
    }

    // 上传头像到服务器
    private void uploadPhoto(String photoPath) {
        // The dialog is dismissed only for responses carrying the upload_photo url id. On success
        // the image cache is cleared so the next display fetches the new photo; on failure the
        // server image is loaded back over the local preview.
        DialogUtils.showLoadingDialog(getActivity(), getString(R.string.public_wait));
        UploadRequest request = new UploadRequest(new ResponseCallback() {
            @Override
            public void onResponse(int code, Object resobj, int urlId, int connectionId) {
                if (urlId == R.string.upload_photo) {
                    DialogUtils.dismissLoadingDialog();
                    if (code == 0) {
                        // 上传成功
                        ImageLoaderHelper.getInstance().clearCache();
                    } else {
                        DialogUtils.showToast(getActivity(), getString(R.string.chage_photo_fail));
                        ImageLoaderHelper.getInstance().displayImage(avatarView, photoUrl);
                    }
                }
            }
        });
        // The pid is joined with an empty string to pass it as a String.
        request.uploadPhoto(app.getUserInfo().getPid() + "", photoPath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Matches the request code used when the avatar tap starts ModifyPhotoActivity.
            case 1000:
                getActivity();
                if (resultCode == Activity.RESULT_OK) {
                    photoChanged = true;
                    String photo = data.getExtras().getString("photo_path");
                    // The picked photo is copied to a fixed temp.jpg under save_user_photo_path,
                    // so each upload overwrites the last copy, while the preview is read from the
                    // original path.
                    String uploadPath = getString(R.string.save_user_photo_path) + "temp.jpg";
                    FileUtils.copyFile(photo, uploadPath);
                    Bitmap bmphoto = NetworkUtils.loadBitmap(photo);
                    // The preview appears before the upload finishes; photoChanged stops the
                    // following onResume from overwriting it with the old server image.
                    avatarView.setImageBitmap(bmphoto);
                    uploadPhoto(uploadPath);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        homeCallback = (HomeCallback) activity;
    }

    @Override
    public void onClick(View v) {
        // Every entry that uses setClass on this intent carries isLeftMyHome=true; the account,
        // find-doctor and scan entries build a new Intent without that extra.
        Intent intent = new Intent();
        intent.putExtra("isLeftMyHome", true);
        switch (v.getId()) {

            case R.id.iv_user_image: // 点击头像修改照片
                // 清除缓存
                ImageLoaderHelper.getInstance().clearCache();
                // Clearing the cache first makes this display fetch the current server photo again
                // before the picker opens.
                ImageLoaderHelper.getInstance().displayImage(avatarView, photoUrl);
                startActivityForResult(new Intent(getActivity(), ModifyPhotoActivity.class), 1000);
                getActivity().overridePendingTransition(R.anim.push_bottom_in, 0);
                break;

            case R.id.ll_my_vita:  // 我的vita
                if (homeCallback != null) {
                    homeCallback.onMyVitaClicked();
                }
                break;

            case R.id.ll_my_report:  // 我的报告页面
                intent.setClass(getActivity(), MyReportActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_measure_report:  // 测量报告列表页面
                intent.setClass(getActivity(), MeasureReportActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_health_plan:   // 我的健康计划页面
                intent.setClass(getActivity(), HealthPlanActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_health_archive:
                intent.setClass(getActivity(), HealthFileNewActivity.class);
                startActivity(intent);

                break;

            case R.id.ll_friends:

                // Once chat is logged in, the friends list opens with no network step.
                if (UserUtils.isImLoggedIn()) {
                    intent.setClass(getActivity(), FriendsActivity.class);
                    startActivity(intent);

                } else {

                    if (getActivity() != null) {
                        DialogUtils.showLoadingDialog(getActivity(), getActivity().getString(R.string.public_wait_please));
                    }
                    DialogUtils.showLoadingDialog(getContext(), "连接聊天服务器中....");
                    // When a refresh is pending, friends are loaded from IM first. An error resets
                    // both flags so the next tap tries again. On success the flag is cleared, the
                    // result is compared with the stored friends for this aid, doctor friends are
                    // requested from the server and stored through addALL, and then chat login
                    // runs with one retry allowed.
                    if (UserUtils.isFriendsRefreshNeeded()) {
                        IMManager.getInstance().loadFriends(new FriendsCallback() {
                            @Override
                            public void onError(int code, String message) {
                                UserUtils.setImLoggedIn(false);
                                UserUtils.setFriendsRefreshNeeded(true);
                                DialogUtils.dismissLoadingDialog();
                                DialogUtils.showToast(VitaPhoneApplication.getInstance().getApplicationContext(), "登录聊天服务器错误");
                            }

                            @Override
                            public void onFriendsLoaded(List<FriendsInfoBean> friends) {
                                Logger.info(TAG, "获取朋友列表成功：" + friends.toString());
                                UserUtils.setFriendsRefreshNeeded(false);
                                //需要先更新网络中的医生数据，再进行相应的操作
                                List<FriendsInfoBean> dbFriends = FriendsInfoBean.findAllFriend(VitaPhoneApplication.getInstance().getUserInfo().getAid());
                                // Per the comment above, the local doctor records are brought in
                                // line with the network list before the chat login that follows.
                                FriendsInfoBean.getDiffrent(dbFriends, friends);
                                DoctorFriendsManager manager = new DoctorFriendsManager();
                                manager.setFriendsListCallback(new DoctorFriendsManager.FriendsListCallback() {
                                    @Override
                                    public void onFriendsLoaded(List<FriendsInfoBean> friendBeanList) {
                                        FriendsInfoBean.addALL(friendBeanList);
                                    }
                                });
                                manager.requestFriendsByUser();

                                loginChat(true);
                            }
                        });
                    } else {
                        // With no refresh pending, login starts at once.
                        loginChat(true);
                    }
                }
                break;

            case R.id.ll_setting:   // app设置页面
                intent.setClass(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_my_account:    // 我的账户
                startActivity(new Intent(getActivity(), AccountInfoActivity.class));
                break;

            case R.id.ll_find_doctor:   // 寻找医生
                startActivity(new Intent(getActivity(), DoctorServerRuleActivity.class));
                break;

            case R.id.iv_my_scan:
                startActivity(new Intent(getActivity(), MyQrCodeActivity.class));
                break;

            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // After a photo result, onActivityResult runs before onResume, so the flag is already set
        // here and the local preview is kept.
        if (!photoChanged) {
            ImageLoaderHelper.getInstance().displayImage(avatarView, photoUrl);
        }
        photoChanged = false;
        // Surname and first name are joined with no separator, and a null part would appear as the
        // text "null".
        String name = app.getUserInfo().getSurname() + app.getUserInfo().getFirstname();
        nameView.setText(name);
        accountView.setText(app.getUserInfo().getAccount());
    }

    /**
     * Implemented by the host activity; its only method handles the my-vita entry.
     */
    public interface HomeCallback {
        void onMyVitaClicked();
    }
}
