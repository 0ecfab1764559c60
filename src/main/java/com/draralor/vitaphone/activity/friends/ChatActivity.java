package com.draralor.vitaphone.activity.friends;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.friends.adapter.MessageAdapter;
import com.draralor.vitaphone.activity.friends.util.PhotoCapture;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.bean.MessageBean;
import com.draralor.vitaphone.dialog.TwoButtonDialog;
import com.draralor.vitaphone.measure.SoftKeyboardHelper;
import com.draralor.vitaphone.message.MessageRegistry;
import com.draralor.vitaphone.message.SessionManager;
import com.draralor.vitaphone.message.entity.Conversation;
import com.draralor.vitaphone.message.listener.MessageListener;
import com.draralor.vitaphone.message2.MessageSender;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.download.FileDownloader;
import com.draralor.vitaphone.util.NameFormatter;
import com.draralor.vitaphone.util.UriUtils;
import com.draralor.vitaphone.permission.PermissionUtil;
import com.draralor.vitaphone.views.PressButton;
import com.bravitec.app.support.Logger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordavik.im.chat.IMManager;
import com.lordavik.im.chat.message.MessageCallback;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 聊天界面
 */
@SuppressLint({"ResourceAsColor", "DefaultLocale", "NewApi"})
public class ChatActivity extends BaseTitleActivity implements View.OnClickListener, AdapterView.OnItemClickListener, MessageListener,
        PermissionUtil.PermissionCallback, PressButton.RecordFinishListener, PullToRefreshBase.OnRefreshListener2<ListView>, MessageCallback {

    private static final String TAG = ChatActivity.class.getSimpleName();

    private EditText inputEdit;
    private TextView sendButton;
    private ImageView addButton;//添加按钮
    private ImageView speakIcon;
    private RelativeLayout moreLayout;
    private TextView takePictureText;
    private TextView  picturesText;
    private PullToRefreshListView listView;
    private View surplusRect;//剩余框
    private View userInputRect;//用户输入框
    private PressButton pressButton; //按住说话
    private TextView surplusTimeText;
    private TextView surplusCountText;
    private TwoButtonDialog gradeDialog;//评分
    private TextView applyServerText;


    private VitaPhoneApplication app;
    private String selfAccount;
    private FriendsInfoBean friendInfo;
    private String friendAccount;
    private long visitId;
    private PhotoCapture photoCapture;
    private int  relationType;//关联类型
    private MessageReceiver messageReceiver;


    private LinkedList<MessageBean> messageList = null;
    private MessageAdapter adapter = null;
    private boolean historyEnded = false;
    private int historyOffset = 0;

    // 获取图库
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 0);
    }


    // 拍照获取相片
    private void takePhoto() {
        String filePath = getString(R.string.audio_file_root_path) + File.separator + System.currentTimeMillis() + ".jpg";
        photoCapture = new PhotoCapture(filePath);
        startActivityForResult(photoCapture.createCameraIntent(this), 1);
    }

    private String renameIfTooLong(String path) {
        // 重命名路径
        try {
            File file = new File(path);
            String name = file.getName();
            if (name.length() > 30) {
                StringBuilder sb = new StringBuilder();
                sb.append(file.getParent());
                sb.append(File.separator);
                sb.append(selfAccount);
                sb.append(System.currentTimeMillis());
                sb.append(path.substring(path.lastIndexOf("."), path.length()));
                file.renameTo(new File(sb.toString()));
                notifyMediaScanner(path, sb.toString());
                path = sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    private void notifyMediaScanner(String path, String newPath) {
        Uri contentUri1 = Uri.fromFile(new File(newPath));
        Uri contentUri2 = Uri.fromFile(new File(path));
        Intent blintent = new Intent();
        blintent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        blintent.setData(contentUri1);
        sendBroadcast(blintent);
        blintent.setData(contentUri2);
        sendBroadcast(blintent);
    }


    //过滤信息
    private List<MessageBean> filterMessages(List<MessageBean> messageList) {
        for (int i = 0; i < messageList.size(); i++) {
            MessageBean recentMessage = messageList.get(i);
            if (recentMessage.getMessageTo().equals(selfAccount) && recentMessage.getMessageDirect() == MessageBean.MESSAGE_DIRECT_SEND) {
                messageList.remove(recentMessage);
                i--;
            } else if (!recentMessage.getMessageTo().equals(selfAccount) && recentMessage.getMessageDirect() == MessageBean.MESSAGE_DIRECT_RECEIVE) {
                messageList.remove(recentMessage);
                i--;
            } else if (recentMessage.getMessageStatus() == MessageBean.MESSAGE_STATUS_FAIL && recentMessage.getMessageDirect() == MessageBean.MESSAGE_DIRECT_RECEIVE) {
                messageList.remove(recentMessage);
                i--;
            }
        }
        return messageList;
    }

    private void appendMessage(MessageBean message) {
        messageList.add(message);
        refreshListUi();
    }

    private synchronized void addMessageOnUi(final MessageBean message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageList.add(message);
                // 刷新view
                adapter.notifyDataSetChanged();
                listView.setSelection(messageList.size() - 1);
            }
        });

    }

    private void sendPictureIfExists(String rel) {
        if (new File(rel).exists()) {
            sendPicture(rel);
        }
    }

    private void sendPicture(String path) {

        MessageBean msg = new MessageBean();
        msg.setMessageTime(System.currentTimeMillis());
        msg.setMessageStatus(MessageBean.MESSAGE_STATUS_ING);
        msg.setMessageType(MessageBean.MESSAGE_TYPE_IMAGE);
        msg.setMessageFrom(selfAccount);
        msg.setMessageTo(friendAccount);
        msg.setConversation_id(friendInfo.getConversation_id());//设置关联ID
        msg.setMessageBody(getString(R.string.chat_pic));
        msg.setFilePath(path);
        messageList.add(msg);
        refreshListUi();
        //刷新会话列表
        Intent intent2 = new Intent();
        intent2.setAction("action.refreshConversion");
        sendBroadcast(intent2);

        IMManager.getInstance().sendMessage(msg, relationType, this);
    }

    private void sendText(String message) {
        if (TextUtils.isEmpty(message)) {
            DialogUtils.showToast(this, getString(R.string.message_can_not_null));
        } else {
            //刷新会话列表
            Intent intent2 = new Intent();
            intent2.setAction("action.refreshConversion");
            sendBroadcast(intent2);

            MessageBean msg = IMManager.getInstance().createMessage(message, selfAccount, friendAccount,
                    friendInfo.getSurname() + friendInfo.getFirstname(), friendInfo.getConversation_id(), relationType, this);
            messageList.add(msg);
            refreshListUi();
        }
    }

    private void registerFriendListener() {
        MessageRegistry.register(friendAccount, this);
    }

    private void registerListeners() {
        // 监听正在聊天的信息
        SessionManager.getInstance().removeAccount();

        IMManager.getInstance().setMessageListener(TAG, this);

    }

    private void unregisterListeners() {
        IMManager.getInstance().clearConversation(TAG);
        SessionManager.getInstance().addAccount();
    }

    private void loadRecentMessages() {
        if (friendInfo != null) {
            List<MessageBean> recentMessages = MessageBean.findAllItem(selfAccount, friendInfo.getConversation_id(), historyOffset, 10);
            historyOffset += recentMessages.size();
            if (recentMessages.size() < 10) {
                historyEnded = true;
            }
            for (MessageBean message : filterMessages(recentMessages)) {
                messageList.addFirst(message);
            }

            int count = messageList.size();
            listView.setSelection(count - 1);
            adapter.notifyDataSetChanged();
        }
    }

    private void loadOlderMessages() {
        List<MessageBean> aMoreMessages = MessageBean.findAllItem(selfAccount, friendInfo.getConversation_id(), historyOffset, 10);
        if (aMoreMessages == null) {
            historyEnded = true;
        } else {
            historyOffset += aMoreMessages.size();
            if (aMoreMessages.size() < 10) {
                historyEnded = true;
            }
            for (MessageBean chatMessage : filterMessages(aMoreMessages)) {
                messageList.addFirst(chatMessage);
            }
            // 刷新view
            adapter.notifyDataSetChanged();
        }
    }

    private void refreshListUi() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                listView.setSelection(messageList.size() - 1);
            }
        });
    }

    @SuppressLint("NewApi")
    private void bindViews() {
        inputEdit = (EditText) findViewById(R.id.et_message_input);

        inputEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moreLayout.setVisibility(View.GONE);
                inputEdit.clearFocus();
                inputEdit.requestFocus();
                return false;
            }
        });

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().equals("")) {
                    sendButton.setAlpha(0.4f);
                    sendButton.setClickable(false);
                } else {
                    sendButton.setAlpha(1);
                    sendButton.setTextColor(Color.WHITE);
                    sendButton.setClickable(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        sendButton = (TextView) findViewById(R.id.tv_send_message);
        sendButton.setOnClickListener(this);
        speakIcon = (ImageView) findViewById(R.id.iv_speek_talk);
        speakIcon.setOnClickListener(this);
        addButton = (ImageView) findViewById(R.id.iv_add);
        addButton.setOnClickListener(this);
        moreLayout = (RelativeLayout) findViewById(R.id.rl_more);
        moreLayout.setVisibility(View.GONE);
        takePictureText = (TextView) findViewById(R.id.tv_take_a_picture);
        takePictureText.setOnClickListener(this);
        picturesText = (TextView) findViewById(R.id.tv_pictures);
        picturesText.setOnClickListener(this);
        pressButton = (PressButton) findViewById(R.id.pbtn_press_record);
        pressButton.setVisibility(View.GONE);
        inputEdit.setVisibility(View.VISIBLE);
        pressButton.setOnFinishRecord(this);
        listView = (PullToRefreshListView) findViewById(R.id.lv_chat_message);
        listView.setOnItemClickListener(this);
        listView.setPullToRefreshOverScrollEnabled(false);
        listView.setOnRefreshListener(this);

        surplusRect = findViewById(R.id.ll_surplus_rect);
        surplusTimeText = (TextView) findViewById(R.id.tv_surplus_time);
        surplusCountText = (TextView) findViewById(R.id.tv_surplus_count);
        applyServerText = (TextView) findViewById(R.id.tv_apply_server);
        applyServerText.setOnClickListener(this);
        userInputRect = findViewById(R.id.ll_user_input_rect);
    }

    private void initAdapter() {
        messageList = new LinkedList<MessageBean>();
        adapter = new MessageAdapter(this, messageList, friendInfo);
        listView.setAdapter(adapter);
        adapter.clear();
        adapter.notifyDataSetChanged();

        app = (VitaPhoneApplication) getApplication();

        selfAccount = app.getUserInfo().getAid() + "";
        setCenterTitle(NameFormatter.formatName(friendInfo.getSurname(), friendInfo.getFirstname()));
        friendAccount = friendInfo.getAid() + "";


        Conversation.clearUnread(friendInfo.getAid() + "", selfAccount);

        //刷新会话列表
        Intent intent = new Intent();
        intent.setAction("action.refreshConversion");
        sendBroadcast(intent);


        //输入法监听

        final SoftKeyboardHelper softKeyboardHelper = new SoftKeyboardHelper(this);
        softKeyboardHelper.setVisibilityListener(isVisible -> {
            Logger.info(TAG, "键盘是否显示" + isVisible);
            //软键盘显示时
            if (isVisible) {
                inputEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshListUi();
                    }
                }, 100);
            }
        });


    }

    private void initGradeDialog() {
        gradeDialog = new TwoButtonDialog(this);
        gradeDialog.setContentView(R.layout.dialog_base_chat_grade);
        gradeDialog.setLeftText(R.string.chat_continue_to_consult);
        gradeDialog.setRightText(R.string.chat_grade_over);
        gradeDialog.setLeftListener(new TwoButtonDialog.OnLeftClickListener() {
            @Override
            public void onLeftClick() {
            }
        });

        gradeDialog.setRightListener(new TwoButtonDialog.OnRightClickListener() {
            @Override
            public void onRightClick() {
                Intent intent = new Intent(ChatActivity.this, PatientGradeToDoctorActivity.class);
                startActivityForResult(intent, 2);
            }
        });
    }

    private void toggleMoreMenu() {
        // 关闭软键盘

        SoftKeyboardHelper.hideSoftKeyboard(this);

        if (moreLayout.getVisibility() == View.GONE) {
            moreLayout.setVisibility(View.VISIBLE);
        } else {
            moreLayout.setVisibility(View.GONE);

        }
        pressButton.setVisibility(View.GONE);
        inputEdit.setVisibility(View.VISIBLE);
    }

    private void onExtraPermissionGranted() {
    }

    private void toggleVoice() {
        if (pressButton.getVisibility() == View.GONE) {
            pressButton.setVisibility(View.VISIBLE);
            inputEdit.setVisibility(View.GONE);
        } else {
            pressButton.setVisibility(View.GONE);
            inputEdit.setVisibility(View.VISIBLE);
        }

        SoftKeyboardHelper.hideSoftKeyboard(this);

        moreLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        bindLeftButton();


        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);


        friendInfo = (FriendsInfoBean) getIntent().getSerializableExtra("data");
        visitId = getIntent().getLongExtra("vid", 0);

        if ("0".equals(friendInfo.getRelation())) {
            relationType = 1;
        } else {
            relationType = 0;
        }

        bindViews();
        initAdapter();
        initGradeDialog();
        loadRecentMessages();
        registerFriendListener();

        //注册广播以接受收到的消息
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter(
                "add.video.action");

        registerReceiver(messageReceiver, filter);

        if (savedInstanceState != null) {
            photoCapture = (PhotoCapture) savedInstanceState.getSerializable("takePhoto");
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(messageReceiver);
        MessageSender.getInstance().clearListener();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        friendInfo = (FriendsInfoBean) intent.getSerializableExtra("data");
        visitId = intent.getLongExtra("vid", 0);
        if ("0".equals(friendInfo.getRelation())) {
            relationType = 1;
        } else {
            relationType = 0;
        }
        historyOffset = 0;
        historyEnded = false;
        initAdapter();
        initGradeDialog();
        loadRecentMessages();
        registerFriendListener();
        super.onNewIntent(intent);
    }


    @Override
    protected void onPause() {
        super.onPause();
        unregisterListeners();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 201:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    new AlertDialog.Builder(this).setTitle(R.string.album_dialog_permission_failed)
                            .setMessage(R.string.album_permission_camera_failed_hint)
                            .setPositiveButton(R.string.album_dialog_sure, (dialog, which) -> dialog.dismiss()).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        photoCapture = (PhotoCapture) savedInstanceState.getSerializable("takePhoto");
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerListeners();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("takePhoto", photoCapture);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        outState.putSerializable("takePhoto", photoCapture);
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (MessageAdapter.isPlaying) {
            adapter.stopPlayback();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                if (data != null) {
                    Uri uri = data.getData();

                    if (uri != null) {
                        String path = renameIfTooLong(UriUtils.getPathFromUri(this, uri));
                        sendPictureIfExists(path);
                    }
                }
            } else if (requestCode == 1) {
                if (photoCapture != null) {
                    sendPictureIfExists(photoCapture.getFilePath());
                }
            } else if (requestCode == 2) {

                MessageBean bean = (MessageBean) data.getSerializableExtra("message");
                appendMessage(bean);

            } else if (requestCode == 3) {
                MessageBean msg = (MessageBean) data.getSerializableExtra("message");
                if (msg != null) {
                    //保存消息
                    MessageBean.saveAMessage(msg);

                    appendMessage(msg);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //申请服务
            case R.id.tv_apply_server:
                Intent intent = new Intent(this, PatientInputInquiryInfoActivity.class);
                intent.putExtra("data", friendInfo);
                intent.putExtra("isReStartChatActivity", false);
                startActivity(intent);
                break;

            case R.id.iv_speek_talk:
                PermissionUtil.requestPermission(this, 203, this);
                break;
            case R.id.iv_add:
                toggleMoreMenu();
                break;
            case R.id.et_message_input:
                moreLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_send_message:
                String message = inputEdit.getText().toString();
                sendText(message);
                inputEdit.setText("");
                break;
            case R.id.tv_take_a_picture:
                PermissionUtil.requestPermission(this, 201, this);
                break;

            case R.id.tv_pictures:
                PermissionUtil.requestPermission(this, 202, this);
                break;

            default:
                break;
        }

    }

    @Override
    public void onMessagesReceived(List<MessageBean> messages) {
        Logger.info(TAG, "收到消息：");
        for (final MessageBean message : messages) {
            if (message.getMessageFrom().equals(String.valueOf(friendInfo.getAid()))) {
                if (message.getMessageType() == MessageBean.MESSAGE_TYPE_VOICE) {
                    // 下载语音文件到本地
                    String[] pathParts = message.getFilePath().split("/");
                    String fileName = pathParts.length > 2 ? pathParts[pathParts.length - 1] : "";
                    if (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) {
                        message.setMessageStatus(MessageBean.MESSAGE_STATUS_FAIL);
                        MessageBean.updateMessageStatus(MessageBean.MESSAGE_STATUS_FAIL, message.getMessageId());
                        addMessageOnUi(message);
                    } else {
                        final String localPath = "/mnt/sdcard/record/recv" + File.separator + fileName;
                        FileDownloader.download(message.getFilePath(), localPath, new FileDownloader.DownloadListener() {
                            @Override
                            public void onResult(boolean result, String url, String savePath) {
                                if (result) {
                                    MessageBean.updateVoicePath(localPath, message.getMessageId());
                                    message.setFilePath(localPath);
                                    addMessageOnUi(message);
                                } else {
                                    message.setMessageStatus(MessageBean.MESSAGE_STATUS_FAIL);
                                    MessageBean.updateMessageStatus(MessageBean.MESSAGE_STATUS_FAIL, message.getMessageId());
                                    addMessageOnUi(message);
                                }
                            }
                        });
                    }
                } else if (message.getMessageType() == MessageBean.MESSAGE_TYPE_ADVICE) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    addMessageOnUi(message);
                    Intent gradeIntent = new Intent(this, PatientGradeToDoctorActivity.class);
                    gradeIntent.putExtra("data", friendInfo);
                    gradeIntent.putExtra("vid", visitId);
                    startActivityForResult(gradeIntent, 2);
                } else {
                    addMessageOnUi(message);
                }
            } else {
                Conversation.incrementUnread(message.getMessageFrom(), selfAccount);
            }
            if (message != null) {
                boolean fromFriend = message.getMessageFrom().equals(String.valueOf(friendInfo.getAid()));
                FriendsInfoBean sender = fromFriend ? friendInfo : FriendsInfoBean.findBeanByAid(message.getMessageFrom(), selfAccount);
                String messageBody = message.getMessageBody();
                if (message.getMessageType() == MessageBean.MESSAGE_TYPE_NIBP) {
                    messageBody = getString(R.string.nibp_report);
                } else if (message.getMessageType() == MessageBean.MESSAGE_TYPE_ADVICE) {
                    messageBody = getString(R.string.over_interrogation);
                } else if (message.getMessageType() == MessageBean.MESSAGE_REPORT_DYNA) {
                    messageBody = getString(R.string.chat_report);
                } else if (message.getMessageType() == MessageBean.MESSAGE_TYPE_ENHS) {
                    messageBody = getString(R.string.single_measure);
                }
                if (sender != null) {
                    Conversation.upsertWithUnread(message.getMessageFrom(), selfAccount, messageBody, message.getMessageTime(),
                            sender.getSurname() + sender.getFirstname(), fromFriend ? 0 : 1);
                }
            }
            //刷新会话列表
            Intent refreshIntent = new Intent();
            refreshIntent.setAction("action.refreshConversion");
            Intent mainIntent = new Intent();
            mainIntent.setAction("action.mainconversion");
            sendBroadcast(refreshIntent);
            sendBroadcast(mainIntent);
        }
    }

    @Override
    public void onMessageReceived(final MessageBean message) {
        if (Long.parseLong(message.getMessageTo()) == friendInfo.getAid()) {
            for (int i = 0; i < messageList.size(); i++) {
                if (messageList.get(i) == message) {
                    messageList.get(i).setMessageStatus(MessageBean.MESSAGE_STATUS_SUCCESS);
                }
            }
            refreshListUi();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // 下拉事件
        //如果历史记录以尽，就不刷新
        if (historyEnded) {
            listView.onRefreshComplete();
        } else {
            //记录刷新之前的item数量
            final int itemCount = messageList.size();
            loadOlderMessages();
            listView.onRefreshComplete();
            //刷新之后滚动到上次刷新之前的位置（第一个item）
            final int moveSelection = messageList.size() - itemCount;
            adapter.notifyDataSetChanged();
            listView.setSelection(moveSelection);

        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onMessageSent(final MessageBean message) {
        if (Long.parseLong(message.getMessageTo()) == friendInfo.getAid()) {
            for (int i = 0; i < messageList.size(); i++) {
                if (messageList.get(i) == message) {
                    messageList.get(i).setMessageStatus(MessageBean.MESSAGE_STATUS_FAIL);
                }
            }
            refreshListUi();
        }
    }

    @Override
    public void onGranted(int requestCode) {
        switch (requestCode) {
            case 201:
                takePhoto();
                break;
            case 202:
                pickImage();
                break;
            case 203:
                toggleVoice();
                break;
            case 204:
                onExtraPermissionGranted();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDenied(int requestCode) {

    }

    @Override
    public void onRecordFinished() {
        final File sendingFile = new File(pressButton.getAudioFullFile());

        if (sendingFile.exists()) {

            MessageBean msg = new MessageBean();
            msg.setMessageTime(System.currentTimeMillis());
            msg.setMessageStatus(MessageBean.MESSAGE_STATUS_SUCCESS);
            msg.setMessageType(MessageBean.MESSAGE_TYPE_VOICE);
            msg.setMessageFrom(selfAccount);
            msg.setMessageTo(friendAccount);
            msg.setMessageBody(getString(R.string.message_voice));
            msg.setLength(pressButton.getRecordTime());
            msg.setConversation_id(friendInfo.getConversation_id());//设置关联ID
            msg.setFilePath("/mnt/sdcard/record" + File.separator + sendingFile.getName());
            messageList.add(msg);
            refreshListUi();
            IMManager.getInstance().resendMessage(msg, relationType, this);
        }
    }

    @Override
    public int[] getKeyboardHidingEditTextIds() {
        return new int[]{R.id.et_message_input};
    }

    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                MessageBean bean = (MessageBean) intent.getSerializableExtra("message");
                if (bean != null) {
                    appendMessage(bean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private Map<String, Object> cacheA = new ConcurrentHashMap<String, Object>();
    private Map<String, Object> cacheB = new ConcurrentHashMap<String, Object>();
    private Map<String, List<Object>> cacheC = new ConcurrentHashMap<String, List<Object>>();
    private Map<String, List<Object>> cacheD = new ConcurrentHashMap<String, List<Object>>();
}
