/*
 * Shows a dimmed, dialog-sized screen where the user sets how a contact relates to them (relative,
 * doctor or friend, a relation label, and whether reports may be read), then submits it through
 * InviteFriendManager. The mode comes from intent extras: an outgoing invite described by an
 * InviteFriendBean, or a reply to a received invite described by an InviteFriend, for which a
 * fresh InviteFriendBean is created and isContinueNewFriendRequest is set. The radio group, the
 * relation grid, the custom-name screen (request 1000) and the report toggle all write into the
 * shared mInviteFriendBean, which submit reads back. Replies arrive through onResponse (the
 * suggested relation list) and the manager's two listener callbacks; each of these callbacks
 * closes the screen on state 0.
 */
package com.draralor.vitaphone.activity.friends;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.friends.adapter.RelationAdapter;
import com.draralor.vitaphone.activity.friends.bean.AddRelationBean;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.base.BaseControlActivity;
import com.draralor.vitaphone.bean.InviteFriendBean;
import com.draralor.vitaphone.measure.ImageLoaderHelper;
import com.draralor.vitaphone.measure.InviteFriendManager;
import com.draralor.vitaphone.message.entity.InviteFriend;
import com.draralor.vitaphone.util.DialogUtils;
import com.bravitec.app.support.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AddFriendPermissionNewActivity extends BaseControlActivity
                                            implements View.OnClickListener,
                                                       AdapterView.OnItemClickListener,
                                                       RadioGroup.OnCheckedChangeListener,
                                                       ResponseCallback,
                                                       InviteFriendManager.OldUsersInviteListener,
                                                       InviteFriendManager.ReceiveInviteListener
{

    private static final String TAG = AddFriendPermissionNewActivity.class.getSimpleName();

    private VitaPhoneApplication mApplication;

    /**
     * Constructed with this activity as its callback; the relation-list request made in
     * initRelationGrid is answered in onResponse.
     */
    private UploadRequest mUserIconLoad;

    private Window mWindow;
    /**
     * Captured once in initWindow and reused by adjustLayout to resize the window.
     */
    private int mScreenWidth, mScreenHeight;

    private ImageView mUserIcon;
    private TextView mUserName, mUserSubContext;

    private View mReadReportLayout;//阅读报告布局
    private ImageView mReadReportIcon;

    /**
     * Mirrors the look-report flag in mInviteFriendBean; showInviteInfo sets it true and the
     * report row toggles it.
     */
    private boolean isLookReport;

    private RadioGroup mRadioGroup;

    private View mCallContextLayout;
    private TextView mCallContextText;

    private LinearLayout mUserInfoLayout;//用户信息布局
    private LinearLayout mNamePhoneLayout;//用户名字和手机号布局

    private TextView mDisplayInfoText;
    private View mRelationLayout;
    private GridView mRelationGridView;
    private Button mSubmitBtn;
    private Button mCancelBtn;

    private RadioButton relativeRadioBtn;
    private RadioButton friendRadioBtn;


    //关系选择
    private String[] mRelations;
    //预设的五种关系
    private String[] mBaseRelations;
    /**
     * The cells onResponse builds for the grid: exactly six, with the "others" cell last at index
     * 5, which onItemClick and onActivityResult depend on.
     */
    private List<AddRelationBean> mAddRelationBeans;
    private RelationAdapter mRelationAdapter;
    /**
     * One selector per grid cell index; index 5 is reserved for the "others" cell.
     */
    private int[] mResColors;

    /**
     * The invite being built; every selection path writes into it and submit reads from it.
     */
    private InviteFriendBean mInviteFriendBean;
    private InviteFriendManager mInviteFriendManager;
    /**
     * The received invite; its content is the relation text used to fetch suggestions and to
     * prefill the custom-name screen.
     */
    private InviteFriend mNewFriend;
    private boolean isContinueNewFriendRequest = false;//是否是在收到新朋友邀请时的处理

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend_premission_new);

        // Must run before initViews and showInviteInfo, because it reads the intent extras that
        // showInviteInfo uses to pick a mode.
        initWindow();

        initViews();

        showInviteInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity from both listener slots set in initWindow.
        mInviteFriendManager.setOldUsersListener(null);
        mInviteFriendManager.setReceiveListener(null);
    }

    /**
     * Creates the helpers, turns the window into a dimmed box of 90% by 70% of the screen, reads
     * the two extras and registers for both manager callbacks.
     */
    private void initWindow(){
        mApplication = (VitaPhoneApplication) getApplication();
        mUserIconLoad = new UploadRequest(this);

        mWindow = getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // Plain assignment replaces all existing flags with dim-behind alone; dimAmount 0.6
        // darkens what lies behind the window to 60%.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.6f;
        //获得屏幕的宽度和高度
        mScreenWidth = mWindow.getWindowManager().getDefaultDisplay().getWidth();
        mScreenHeight = mWindow.getWindowManager().getDefaultDisplay().getHeight();
        // Example: a 1080x1920 screen gives a 972x1344 window.
        int dialogW = (int) (mScreenWidth * 0.9);
        int dialogH = (int) (mScreenHeight * 0.7);
        mWindow.setLayout(dialogW, dialogH);

        // Either extra may be absent; showInviteInfo checks this one first, so it takes precedence
        // when both are present.
        mInviteFriendBean = (InviteFriendBean) getIntent().getSerializableExtra("InviteFriendBean");
        mInviteFriendManager = new InviteFriendManager();
        mInviteFriendManager.setOldUsersListener(this);
        mNewFriend = (InviteFriend)getIntent().getSerializableExtra("newFriendBean");
        mInviteFriendManager.setReceiveListener(this);
    }

    private void initViews(){
        mUserIcon = (ImageView) findViewById(R.id.iv_user_icon);
        mUserName = (TextView) findViewById(R.id.tv_user_name);
        mUserSubContext = (TextView) findViewById(R.id.tv_user_subcontext);
        mReadReportLayout = findViewById(R.id.ll_read_report);
        mReadReportLayout.setOnClickListener(this);
        mReadReportIcon = (ImageView) findViewById(R.id.iv_read_report);
        mRadioGroup = (RadioGroup) findViewById(R.id.rg_us_relation);
        mRadioGroup.setOnCheckedChangeListener(this);

        mCallContextLayout = findViewById(R.id.ll_call_context);
        mCallContextLayout.setOnClickListener(this);

        mUserInfoLayout = (LinearLayout) findViewById(R.id.ll_user_info);
        mNamePhoneLayout = (LinearLayout) findViewById(R.id.ll_name_and_phone);


        mDisplayInfoText = (TextView) findViewById(R.id.tv_display_info);
        mDisplayInfoText.setText(getString(R.string.choose_relation_please));
        mRelationLayout = findViewById(R.id.ll_us_relation);
        mRelationGridView = (GridView) findViewById(R.id.gv_us_relation);
        // Hidden until initRelationGrid runs in received mode.
        mRelationGridView.setVisibility(View.GONE);
        // Five fallback labels, in order, used by onResponse to pad the grid when the server
        // returns fewer than five relations.
        mBaseRelations = new String[]{
                getString(R.string.my_father),
                getString(R.string.my_mother),
                getString(R.string.my_grandfather),
                getString(R.string.my_grandmother),
                getString(R.string.my_brother)
        };

        // Entry i colours grid cell i, so the order must match the cell order onResponse builds.
        mResColors = new int[]{R.drawable.selector_circle_bg_one,
                               R.drawable.selector_circle_bg_two,
                               R.drawable.selector_circle_bg_three,
                               R.drawable.selector_circle_bg_four,
                               R.drawable.selector_circle_bg_five,
                               R.drawable.selector_circle_bg_other};

        mCallContextText = (TextView) findViewById(R.id.tv_my_call_context);
        mSubmitBtn = (Button) findViewById(R.id.btn_submit);
        mSubmitBtn.setOnClickListener(this);
        mCancelBtn = (Button) findViewById(R.id.btn_cancel);
        mCancelBtn.setOnClickListener(this);

        relativeRadioBtn = (RadioButton) findViewById(R.id.rb_us_relation_relative);
        friendRadioBtn = (RadioButton) findViewById(R.id.rb_us_relation_friend);


    }


    /**
     * 点击朋友的时候只显示头像 和 朋友两个字
     */
    private void adjustLayout(){
         //整个用户信息布局为纵向
        mUserInfoLayout.setOrientation(LinearLayout.VERTICAL);
        // Switches the header to a centred column so that only the icon and the name line remain
        // in view.
        mUserInfoLayout.setGravity(Gravity.CENTER);
        mUserInfoLayout.setPadding(0,0,0,0);

        //名字和电话号码居中显示
        mNamePhoneLayout.setGravity(Gravity.CENTER);


        // Replaces any layout params from the XML with wrap-content and zero margins.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        llp.setMargins(0,0,0,0);
        mUserIcon.setLayoutParams(llp);

        //Activity大小调整为头像加朋友两个字显示区域
        int dialogW = (int) (mScreenWidth * 0.9);
        // Only the height shrinks, to 50% of the screen; on a 1080x1920 screen the window becomes
        // 972x960.
        int dialogH = (int) (mScreenHeight * 0.5);
        mWindow.setLayout(dialogW,dialogH);
    }

    /**
     * Needs mNewFriend to be non-null. The reply is handled in onResponse, which acts only
     * on the get_new_friend_related_by tag.
     */
    private void initRelationGrid(){
        // Hides the radio row and shows the grid, which stays empty until onResponse gives it an
        // adapter.
        mRelationLayout.setVisibility(View.GONE);
        mRelationGridView.setVisibility(View.VISIBLE);
        mUserIconLoad.getNewFriendRelatedBy(mNewFriend.getContent());
        mRelationGridView.setOnItemClickListener(this);
    }
    /**
     * Returns true only when the bean exists and its relation is non-empty; otherwise it shows the
     * same prompt toast in both failing cases. Choosing relative clears the relation, so the user
     * must then enter a custom name before submitting.
     */
    private boolean isRelationValid(){
        boolean isValid = false;
        if (mInviteFriendBean != null) {
            if (TextUtils.isEmpty(mInviteFriendBean.getRelation())) {
                DialogUtils.showToast(this, getString(R.string.add_friend_input_relation));
            }else{
                isValid = true;
            }
        }else{
            DialogUtils.showToast(this, getString(R.string.add_friend_input_relation));
        }
        return isValid;
    }
    @Override
    public void onResponse(int state, Object result, int tag, int extra) {
        // Acts only on the relation-list tag with state 0; a null result is treated as an empty
        // list.
        if(tag == R.string.get_new_friend_related_by){
            if(state == 0){
                Logger.info(TAG,"data = " + result);
                JSONArray mArrayResult = null;
                int Size = 0;
                if(result != null){
                    mArrayResult = (JSONArray)result;
                    Size = mArrayResult.length();
                }


                mAddRelationBeans = new ArrayList<>();
                // With more than five server relations, only the first five become cells, followed
                // by "others".
                if(Size > 5){
                    mRelations = new String[Size];
                    for(int i = 0; i < 5; i++){
                        try {
                            AddRelationBean bean = new AddRelationBean();
                            bean.setRelation(String.valueOf(mArrayResult.get(i)));
                            bean.setColor(mResColors[i]);
                            mAddRelationBeans.add(bean);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                    AddRelationBean bean = new AddRelationBean();
                    bean.setRelation(getString(R.string.others));
                    bean.setColor(mResColors[5]);
                    mAddRelationBeans.add(bean);
                    mRelationAdapter = new RelationAdapter(this,mAddRelationBeans);
                    mRelationGridView.setAdapter(mRelationAdapter);
                }else{
                    // With five or fewer, server relations come first and the remaining slots up
                    // to five are filled from mBaseRelations, starting at the count of server
                    // labels that matched a base label. Example: a server list holding only the
                    // my_father label gives Size 1 and shared 1, so cells 1 to 4 take my_mother,
                    // my_grandfather, my_grandmother and my_brother.
                    int shared = 0;//相同关系显示个数
                    for(int i = 0; i < Size; i++){
                        try {
                            AddRelationBean bean = new AddRelationBean();
                            bean.setRelation(String.valueOf(mArrayResult.get(i)));
                            bean.setColor(mResColors[i]);
                            mAddRelationBeans.add(bean);
                            for(int j = 0; j < 5; j++){
                                if(TextUtils.equals(String.valueOf(mArrayResult.get(i)),mBaseRelations[j])){
                                    shared += 1;
                                }

                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }

                    for(int i = Size; i < 5; i++){
                        AddRelationBean bean = new AddRelationBean();
                        bean.setRelation(mBaseRelations[shared]);
                        bean.setColor(mResColors[i]);
                        mAddRelationBeans.add(bean);
                        shared += 1;
                    }
                    AddRelationBean bean = new AddRelationBean();
                    bean.setRelation(getString(R.string.others));
                    bean.setColor(mResColors[5]);
                    mAddRelationBeans.add(bean);
                    mRelationAdapter = new RelationAdapter(this, mAddRelationBeans);
                    mRelationGridView.setAdapter(mRelationAdapter);
                }
                //默认关系为第一个关系
                mRelationAdapter.setSelectedPosition(0);
                mRelationAdapter.notifyDataSetChanged();
                String Relation = ((AddRelationBean)mRelationAdapter.getItem(0)).getRelation();
                mInviteFriendBean.setRelation(Relation);
            }
        }
    }

    @Override
    public void onOldUsersInviteResult(int state, String message) {
        // Closes the loading dialog opened on submit before reporting; on failure the server
        // message is appended to the failure text.
        DialogUtils.dismissLoadingDialog();
        if(state != 0){
            DialogUtils.showToast(this, getString(R.string.add_device_fail) + message);
        }else {
            DialogUtils.showToast(this, getString(R.string.add_device_success));
            finish();
        }
    }

    @Override
    public void onReceiveInviteResult(int state, String message) {
        // On success the screen closes without a toast; on failure only the manager's message is
        // shown.
        DialogUtils.dismissLoadingDialog();
        Logger.info(TAG,"state = " + state);
        if(state == 0){
            finish();
        }else {
            DialogUtils.showToast(this,message);
        }
    }

    public void showInviteInfo(){
        Logger.info(TAG,"inviteBean = " + mInviteFriendBean + "newFriendBean" + mNewFriend);
        // Fills the header from whichever extra is present, the outgoing invite first; the avatar
        // URL is built from the account in both modes.
        if(mInviteFriendBean != null){
            mUserName.setText(mInviteFriendBean.getName());
            mUserSubContext.setText(mInviteFriendBean.getPhone());
            String url = getResources().getString(R.string.download_photo,mInviteFriendBean.getAccount());
            ImageLoaderHelper.getInstance().setLoadingRes(R.drawable.ic_head_icon);
            ImageLoaderHelper.getInstance().setErrorRes(R.drawable.ic_head_icon);
            ImageLoaderHelper.getInstance().setEmptyRes(R.drawable.ic_head_icon);
            ImageLoaderHelper.getInstance().displayImage(mUserIcon, url);
        }else if(mNewFriend != null){
            mUserName.setText(mNewFriend.getInviteAccount());
            mUserSubContext.setText("13000000000");
            String url = getResources().getString(R.string.download_photo,mNewFriend.getInviteAccount());
            ImageLoaderHelper.getInstance().setLoadingRes(R.drawable.ic_head_icon);
            ImageLoaderHelper.getInstance().setErrorRes(R.drawable.ic_head_icon);
            ImageLoaderHelper.getInstance().setEmptyRes(R.drawable.ic_head_icon);
            ImageLoaderHelper.getInstance().displayImage(mUserIcon, url);
            // The mode flag read by submit, onItemClick and onActivityResult.
            isContinueNewFriendRequest = true;

            // Gives the received mode a bean for every later setter to write into.
            mInviteFriendBean = new InviteFriendBean();
            // When the received content is exactly the literal "朋友", the screen is compacted to
            // the friend-only layout with no grid; any other content loads the suggested
            // relations.
            if(TextUtils.equals("朋友",mNewFriend.getContent())){
                adjustLayout();
                // check() fires onCheckedChanged when the selection changes, which also sets the
                // friend role and hides the custom-name row.
                mRadioGroup.check(R.id.rb_us_relation_friend);
                mRelationLayout.setVisibility(View.GONE);
                mRelationGridView.setVisibility(View.GONE);
                mDisplayInfoText.setText(getString(R.string.friend_is_hard_to_find));
                if(mInviteFriendBean != null){
                    mInviteFriendBean.setRoleid(InviteFriendBean.INVITE_ROLEID_FRIEND);
                    mInviteFriendBean.setInviteType(InviteFriendBean.INVITE_PYTE_FRIEND);
                    mInviteFriendBean.setRelation(getString(R.string.public_relation_friend));
                }
            }else{
                //获取关系列表
                initRelationGrid();
            }
        }
        // Report reading starts allowed, with the icon enabled to match; the bean is updated so
        // submit sends the same flag.
        mReadReportIcon.setEnabled(true);
        isLookReport = true;//默认让查看报告
        mInviteFriendBean.setLookReport(isLookReport);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1000 comes from both the custom-name row and the "others" grid cell.
        switch (requestCode){
            case 1000:
                if(resultCode == RESULT_OK){
                    Bundle result = data.getExtras();
                    if(result != null){
                        if(mInviteFriendBean == null){
                            mInviteFriendBean = new InviteFriendBean();
                        }
                        // The typed name arrives under the "result" key and replaces the relation
                        // chosen so far.
                        mInviteFriendBean.setRelation(result.getString("result"));
                        mCallContextText.setText(mInviteFriendBean.getRelation());

                        // In received mode the "others" cell at index 5 is relabelled with the
                        // typed name and selected. This relies on the six cells onResponse
                        // builds.
                        if(isContinueNewFriendRequest){
                            ((AddRelationBean)mRelationAdapter.getItem(5)).setRelation(mInviteFriendBean.getRelation());
                            mRelationAdapter.setSelectedPosition(5);
                            mRelationAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each branch sets role, invite type and relation together. The custom-name row is shown
        // only for relative; INVISIBLE keeps its space so the layout does not shift.
        switch (checkedId){
            case R.id.rb_us_relation_relative://亲戚
                if(mInviteFriendBean != null){
                    mInviteFriendBean.setRoleid(InviteFriendBean.INVITE_ROLEID_RELATIVE);
                    mInviteFriendBean.setInviteType(InviteFriendBean.INVITE_PYTE_QNRF);
                    // Clearing the relation makes isRelationValid reject submit until a custom
                    // name is entered.
                    mInviteFriendBean.setRelation(null);
                }
                mCallContextLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.rb_us_relation_doctor://医生
                if(mInviteFriendBean != null){
                    mInviteFriendBean.setRoleid(InviteFriendBean.INVITE_ROLEID_DOCTOR);
                    mInviteFriendBean.setInviteType(InviteFriendBean.INVITE_PYTE_DOCTOR);
                    mInviteFriendBean.setRelation(getString(R.string.public_relation_doctor));
                }

                mCallContextLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.rb_us_relation_friend://朋友
                if(mInviteFriendBean != null){
                    mInviteFriendBean.setRoleid(InviteFriendBean.INVITE_ROLEID_FRIEND);
                    mInviteFriendBean.setInviteType(InviteFriendBean.INVITE_PYTE_FRIEND);
                    mInviteFriendBean.setRelation(getString(R.string.public_relation_friend));
                }else{
                    // Only the friend branch creates a bean when none exists; the other branches
                    // change nothing in that case.
                    mInviteFriendBean = new InviteFriendBean();
                    mInviteFriendBean.setRoleid(InviteFriendBean.INVITE_ROLEID_FRIEND);
                    mInviteFriendBean.setInviteType(InviteFriendBean.INVITE_PYTE_FRIEND);
                    mInviteFriendBean.setRelation(getString(R.string.public_relation_friend));
                }

                mCallContextLayout.setVisibility(View.INVISIBLE);
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_call_context://自定义称呼
                Intent intent = new Intent(this,AddFriendInputRelationNewActivity.class);
                startActivityForResult(intent, 1000);
                break;
            // Nothing is sent unless isRelationValid passes; the loading dialog is then dismissed
            // by one of the manager callbacks.
            case R.id.btn_submit://提交
                if(isRelationValid()){
                    Logger.info(TAG,"newFriendBean = " + mNewFriend + " /inviteBean = " + mInviteFriendBean);
                    // Received mode replies with the inviter's account, the report flag and the
                    // relation; outgoing mode sends the whole bean.
                    if(isContinueNewFriendRequest){
                        mInviteFriendManager.inviteUser(mNewFriend.getInviteAccount(),mInviteFriendBean.isLookReport(),mInviteFriendBean.getRelation());
                    }else {
                        mInviteFriendManager.sendInvite(mInviteFriendBean);
                    }
                    DialogUtils.showLoadingDialog(this,getString(R.string.public_wait),false);
                }
                break;
            case R.id.btn_cancel://取消
                this.finish();
                break;
            // Flips the flag and the icon's enabled state together, then copies the flag into the
            // bean.
            case R.id.ll_read_report://查看报告默认为true
                if(isLookReport){
                    isLookReport = false;
                    mReadReportIcon.setEnabled(false);
                }else{
                    isLookReport = true;
                    mReadReportIcon.setEnabled(true);
                }
                mInviteFriendBean.setLookReport(isLookReport);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Cells 0 to 4 are selected in place and their label copied into the bean; cell 5,
        // "others", opens the custom-name screen instead.
        if(position < 5){
            mRelationAdapter.setSelectedPosition(position);
            mRelationAdapter.notifyDataSetChanged();
            String Relation = ((AddRelationBean)mRelationAdapter.getItem(position)).getRelation();
            mInviteFriendBean.setRelation(Relation);
        }else{
            Intent intent = new Intent(this,AddFriendInputRelationNewActivity.class);
            // In received mode the input screen is prefilled with the received content under the
            // "relation" key; the typed result later relabels cell 5.
            if(isContinueNewFriendRequest && mNewFriend != null){
                Bundle bundle = new Bundle();
                bundle.putString("relation",mNewFriend!= null? mNewFriend.getContent() : getString(R.string.my_father));//父亲
                intent.putExtras(bundle);
            }
            startActivityForResult(intent, 1000);
        }
    }
}
