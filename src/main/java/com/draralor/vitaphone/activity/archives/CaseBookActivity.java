/*
 * Shows the signed-in account's case book as groups of cases under a date label, paged in from the
 * server and kept in step with uploads and sync events. CaseListLoader and CaseDownloader post
 * their results to the activity's Handler, which passes each list page to handleListResult and
 * then to update. Any thumbnail not yet on disk is downloaded for each case. CaseUpdateNotifier
 * reports upload results, and a successful one puts the case at the top of the list.
 * CaseSyncManager sends sync events, one of which empties the list and loads it again from the
 * first page. groups is the adapter's own list, so every change to it is shown after
 * notifyDataSetChanged.
 */
package com.draralor.vitaphone.activity.archives;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.adapter.GroupAdapter;
import com.draralor.vitaphone.activity.archives.sync.CaseBookCollection;
import com.draralor.vitaphone.activity.archives.sync.CaseDownloader;
import com.draralor.vitaphone.activity.archives.sync.CaseDownloader.DownloadResult;
import com.draralor.vitaphone.activity.archives.sync.CaseFileUtil;
import com.draralor.vitaphone.activity.archives.sync.CaseListLoader;
import com.draralor.vitaphone.activity.archives.sync.CaseListLoader.ListResult;
import com.draralor.vitaphone.activity.archives.sync.CaseSyncManager;
import com.draralor.vitaphone.activity.archives.sync.CaseSyncManager.SyncEvent;
import com.draralor.vitaphone.activity.archives.sync.CaseUpdateNotifier;
import com.draralor.vitaphone.activity.archives.sync.CaseUpdateNotifier.CaseUpdateListener;
import com.draralor.vitaphone.activity.archives.sync.CaseUploader;
import com.draralor.vitaphone.activity.archives.sync.UpdateCaseBean;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.CaseBookBean;
import com.draralor.vitaphone.dialog.RotatePopupWindow;
import com.draralor.vitaphone.dialog.RotatePopupWindow.OnIconClickListener;
import com.draralor.vitaphone.util.BitmapUtils;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.util.DensityUtils;
import com.draralor.vitaphone.util.DialogUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravitec.app.support.Logger;
import com.bravitec.app.support.crypto.Digests;
import com.bravitec.app.support.crypto.HexCodec;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * 病历本主页
 */
public class CaseBookActivity extends BaseTitleActivity implements Handler.Callback, CaseUpdateListener, OnRefreshListener2, Observer {
    private static final String TAG = BaseTitleActivity.class.getName();
    private PullToRefreshListView listView;
    private GroupAdapter adapter;
    /**
     * The adapter is given this same list, so the rows appear in exactly this order once
     * notifyDataSetChanged is called.
     */
    private LinkedList<CaseBookCollection> groups;
    private VitaPhoneApplication app;
    private String account;
    private CaseListLoader request;
    private CaseDownloader downloader;
    private Handler handler;
    private AnimationDrawable animation;

    private boolean refreshed = false;
    /**
     * Read from the intent extra NET_BACK_FLAG. The default -1 makes the first onResume show the
     * loading dialog and set this to 20000, so later resumes call onNetBack instead.
     */
    private int netBackFlag = -1;
    /**
     * Date labels that already have a group; a case's time is checked here to decide between
     * joining a group and starting a new one.
     */
    private Set<String> loadedTimes = new HashSet<String>();
    /**
     * The group in groups for each date label, kept and cleared together with loadedTimes.
     */
    private Map<String, CaseBookCollection> timeGroups = new HashMap<String, CaseBookCollection>();

    private RotatePopupWindow tipPopup;

    /**
     * Set by a delete until the reloaded list arrives, which decides whether the upload tip shows.
     */
    private boolean reloadedAfterDelete;


    /**
     * 处理列表查询结果
     */
    private void handleListResult(Object result) {
        ListResult list = (ListResult) result;
        // Code 0 marks a usable page; any other code, or an empty page, only ends the pull
        // indicator.
        if (list.getCode() == 0) {
            LinkedList<CaseBookBean> caseList = list.getCases();
            if (caseList != null && !caseList.isEmpty()) {
                for (CaseBookBean bean : caseList) {
                    String time = bean.getTime();
                    if (loadedTimes.contains(time)) {
                        // A date already seen goes into the last group, not the one found in
                        // timeGroups, so this relies on each date's cases arriving together; e.g.
                        // a page with times A, A, B gives groups A with two cases and B with one.
                        CaseBookCollection collection = groups.getLast();
                        collection.addCase(bean);
                        collection.setLabel(time);
                    } else {
                        loadedTimes.add(time);
                        CaseBookCollection collection = new CaseBookCollection();
                        collection.addCase(bean);
                        groups.addLast(collection);
                        timeGroups.put(time, collection);
                        collection.setLabel(time);
                    }
                }
                // scrollToLatest also calls notifyDataSetChanged, which is what makes the new
                // groups appear; thumbnail downloads start only after that.
                scrollToLatest();
                listView.onRefreshComplete();
                downloadMissingFiles(caseList);
            } else {
                listView.onRefreshComplete();
            }
        } else {
            listView.onRefreshComplete();
        }
    }

    /**
     * 下载缺失的病例缩略图
     */
    private void downloadMissingFiles(LinkedList<CaseBookBean> list) {
        // Each thumbnail lives at a path built from the case_book_file_path string, the account
        // and the file hash, so a file already on disk is not fetched again.
        Iterator<CaseBookBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            CaseBookBean bean = iterator.next();
            String hash = bean.getFilehash();
            String path = CaseFileUtil.getThumbImagePath(getString(R.string.case_book_file_path), account, hash);
            if (!new File(path).exists()) {
                String url = bean.getLocation();
                int id = bean.getId();
                // An empty location ends the whole loop, so cases after it in this page are
                // neither checked nor downloaded.
                if (TextUtils.isEmpty(url)) {
                    break;
                }
                // The location is filled into the download_imgage string pattern and 198 is
                // appended as one more path segment.
                url = String.format(getResources().getString(R.string.download_imgage), url);
                url += "/" + 198;
                Logger.info(TAG, "下载id == " + id);
                downloader.download(url, path, id);
            }
        }
    }

    /**
     * 处理文件下载结果
     */
    private void handleDownloadResult(Object result) {
        DownloadResult download = (DownloadResult) result;
        // Both outcomes scroll to the last group, and its notifyDataSetChanged lets the rows
        // redraw with whatever thumbnails are now on disk.
        if (download.getCode() == 0) {
            scrollToLatest();
        } else {
            scrollToLatest();
        }
    }

    /**
     * true shows the update_ing text with the rv_icon view and removes the click handler; false
     * shows case_book_dialog_msg with the center icon, which opens UploadCaseBookActivity when
     * tapped.
     */
    private void showUpdateState(boolean ing) {
        if (ing) {
            tipPopup.setTextResource(R.string.update_ing);
            ImageView imageView = (ImageView) tipPopup.getContentView().findViewById(R.id.iv_center_icon);
            imageView.setVisibility(View.GONE);
            View view = tipPopup.getContentView().findViewById(R.id.rv_icon);
            view.setVisibility(View.VISIBLE);
            tipPopup.setClickListener(null);
        } else {
            tipPopup.setTextResource(R.string.case_book_dialog_msg);
            ImageView imageView = (ImageView) tipPopup.getContentView().findViewById(R.id.iv_center_icon);
            imageView.setVisibility(View.VISIBLE);
            View view = tipPopup.getContentView().findViewById(R.id.rv_icon);
            view.setVisibility(View.GONE);
            tipPopup.setClickListener(new OnIconClickListener() {
                @Override
                public void onIconClick(View view) {
                    Intent intent = new Intent(CaseBookActivity.this, UploadCaseBookActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Marks that a list result has come back and redraws the upload icon.
     */
    private void onNetBack(int flag) {
        if (!refreshed) {
            refreshed = true;
        }
        updateAnimation();
    }


    private void initViews() {

        listView = (PullToRefreshListView) findViewById(R.id.lv_case_book);
        groups = new LinkedList<CaseBookCollection>();
        adapter = new GroupAdapter(this, groups);
        listView.setAdapter(adapter);
        listView.setPullToRefreshOverScrollEnabled(false);
        listView.setOnRefreshListener(this);
        // Only pulling up from the bottom triggers onPullUpToRefresh, which loads the next page;
        // the pull-down callback is empty.
        listView.setMode(Mode.PULL_FROM_END);

        tipPopup = new RotatePopupWindow(this);
        // The popup starts in its idle state, with the upload shortcut active.
        showUpdateState(false);
    }

    private void initData() {
        netBackFlag = getIntent().getIntExtra("NET_BACK_FLAG", -1);
        app = (VitaPhoneApplication) getApplication();
        account = app.getUserInfo().getAccount();
        // Handler(this) binds to the looper of the thread running onCreate, the main thread, so
        // loader and downloader results can touch views in handleMessage.
        handler = new Handler(this);
        request = new CaseListLoader(handler, account);
        downloader = new CaseDownloader(handler, 20);
        // The first page is requested at once; list results reach handleMessage, where 10002 marks
        // them.
        request.loadNext();

        // The list view must already exist here, so initViews has to run before initData.
        if (request.isFinished()) {
            // If the loader already reports no more pages, pulling is ended and turned off
            // straight away.
            listView.onRefreshComplete();
            listView.setMode(Mode.DISABLED);
            listView.setIsDownOver(true);
        }
        registerObservers();
    }

    private void registerObservers() {
        // Both registrations are undone in onDestroy; the notifier entry is keyed by this class's
        // simple name.
        CaseUpdateNotifier.getInstance().addListener(CaseBookActivity.class.getSimpleName(), this);
        CaseSyncManager.getInstance().addObserver(this);
    }

    private void unregisterObservers() {
        CaseUpdateNotifier.getInstance().removeListener(CaseBookActivity.class.getSimpleName());
        CaseSyncManager.getInstance().deleteObserver(this);
    }

    /**
     * 清空列表数据
     */
    private void clearList() {
        // All three structures are emptied together so the next pages rebuild the groups from
        // nothing; the notify then shows an empty list and onRefreshComplete ends any pull in
        // progress.
        loadedTimes.clear();
        timeGroups.clear();
        groups.clear();
        listView.setSelection(0);
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete();
    }

    /**
     * <li>功能描述：列表滚动到最新项
     */
    private void scrollToLatest() {
        // Selects the last group, e.g. 3 groups select position 2; with no groups the position
        // passed is -1.
        int position = groups.size();
        listView.setSelection(position - 1);
        adapter.notifyDataSetChanged();
    }


    @SuppressLint("ResourceAsColor")
    private void initTitleBar() {
        setTitle(R.string.case_book_title);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonImage(R.drawable.ic_three_level_left_btn);
        setTitleBarBackground(R.drawable.three_level_title_bg);
        setRightButtonImage(R.drawable.add);
        setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared photo selection is emptied before the upload screen opens.
                BitmapUtils.selectedPhotos.clear();
                Intent intent = new Intent(CaseBookActivity.this, UploadCaseBookActivity.class);
                startActivity(intent);
            }
        });
        // The second title button opens the update record list; updateAnimation decides whether it
        // is visible.
        setRightLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CaseBookActivity.this, CaseBookUpdateRecordActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 切换病历上传动画
     */
    private void updateAnimation() {
        // The image is reset to the animation on every call, so the error image set below lasts
        // only until the next call.
        rightLeftButton.setImageResource(R.drawable.animation_update_case);
        animation = ((AnimationDrawable) rightLeftButton.getDrawable());
        // While pendingCount is above 0 the button shows and animates; at 0 it hides if
        // pendingCases is empty, or else shows the error image with the animation stopped. A null
        // pendingCount leaves only the image reset above.
        if (CaseUploader.pendingCount != null) {
            if (CaseUploader.pendingCount.get() > 0) {
                rightLeftButton.setVisibility(View.VISIBLE);
                animation.start();
            } else {
                if (CaseUploader.pendingCases.isEmpty()) {
                    rightLeftButton.setVisibility(View.GONE);
                } else {
                    rightLeftButton.setImageResource(R.drawable.download_case_state_error);
                    rightLeftButton.setVisibility(View.VISIBLE);
                    animation.selectDrawable(0);
                    if (animation.isRunning()) {
                        animation.stop();
                    }
                }
            }
        }
    }

    @Override
    public void onCaseUpdated(final UpdateCaseBean caseBean) {
        // Listener calls may arrive on another thread, so all list and view work is moved onto the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The upload icon is refreshed for every state, but only state 0 changes the list.
                updateAnimation();
                long index = caseBean.getId();
                // 状态 0：上传成功
                if (caseBean.getState() == 0) {
                    if (tipPopup.isShowing()) {
                        tipPopup.dismiss();
                    }
                    String path = caseBean.getFilePath();
                    String hash = "";
                    try {
                        // The file's MD5 in hex becomes the file hash, the same value
                        // downloadMissingFiles uses to build thumbnail paths; if hashing throws,
                        // the hash stays empty.
                        hash = HexCodec.toHex(Digests.digestFile(new File(path), "MD5"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The time in yyyyMMdd form is the key into loadedTimes and timeGroups, so all
                    // uploads from one day share a group.
                    String time = DateUtil.formatDateTime(caseBean.getTime(), "yyyyMMdd");
                    CaseBookBean bean = new CaseBookBean();
                    bean.setId((int) index);
                    bean.setFilehash(hash);
                    bean.setTag(caseBean.getTag());
                    bean.setTime(time);
                    bean.setTs(caseBean.getTime());

                    if (loadedTimes.contains(time)) {
                        // 如果已有该日期的病例
                        CaseBookCollection n = timeGroups.get(time);
                        // 插入的日期和集合中的日期相同 直接添加到头部
                        n.addCaseFirst(bean);
                    } else {
                        // A new day gets its own group at the front of groups, with label and
                        // timestamp set, and is recorded in both lookups.
                        loadedTimes.add(time);
                        CaseBookCollection collection = new CaseBookCollection();
                        collection.setLabel(time);
                        collection.setTimestamp(caseBean.getTime());
                        collection.addCase(bean);
                        // 插入的日期和集合中的日期不同 在头部加上一个集合
                        groups.addFirst(collection);
                        timeGroups.put(time, collection);
                    }
                    // Selection 0 brings the front of the list, where the new case was placed,
                    // into view.
                    listView.setSelection(0);
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // With no pages left the pull is ended and turned off; otherwise the next page is
        // requested and the indicator stays until handleListResult ends it.
        if (request.isFinished()) {
            listView.onRefreshComplete();
            listView.setMode(Mode.DISABLED);
            listView.setIsDownOver(true);
        } else {
            request.loadNext();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            // 列表查询结果
            case 10002:
                handleListResult(msg.obj);
                // The loading dialog and the upload icon follow the list result too.
                update(null, msg.obj);
                break;
            // 文件下载结果
            case 19000:
                handleDownloadResult(msg.obj);
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_book);
        initTitleBar();
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes both registrations made in initData so no callbacks reach this activity after it
        // is destroyed.
        unregisterObservers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (netBackFlag == -1) {
            // The dialog is dismissed in update when a list result arrives, whatever its code.
            DialogUtils.showLoadingDialog(this, getString(R.string.zheng_zai_jiazai_zhong));
            netBackFlag = 20000;
        } else {
            onNetBack(netBackFlag);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Called both by CaseSyncManager and, with a null observable, by handleMessage for each
        // list result.
        if (data != null) {
            if (data instanceof ListResult) {
                ListResult result = (ListResult) data;
                DialogUtils.dismissLoadingDialog();
                if (result.getCode() == 0) {
                    onNetBack(0);
                    // After a delete the list was loaded again; when nothing is left, the upload
                    // tip is shown once the delay runs out.
                    if (reloadedAfterDelete && adapter.isEmpty()) {
                        updateAnimation();
                        if (tipPopup.isShowing()) {
                            tipPopup.dismiss();
                        }
                        // The tip is posted through tipHandler with a 10 ms delay rather than
                        // shown here, so it appears on a later pass of the main loop.
                        tipHandler.sendEmptyMessageDelayed(0, 10);
                    }
                    reloadedAfterDelete = false;
                } else {
                    // A failed list request only shows a toast; handleListResult has already ended
                    // the pull.
                    DialogUtils.showToast(this, getString(R.string.the_medical_record_request_failed));
                }
            } else if (data instanceof SyncEvent) {
                SyncEvent event = (SyncEvent) data;
                // msgId 10001 with status 0 leads to the reload below; 10000 with status 0 only
                // redraws the rows; any other id or status is ignored.
                int msgId = event.getMsgId();
                if (msgId == 10001) {
                    if (event.getStatus() == 0) {
                        // The shown list is emptied and loaded again from the first page, so it
                        // shows the cases the server still holds.
                        clearList();
                        reloadedAfterDelete = true;
                        // Pulling is turned back on and marked not over, since an earlier loader
                        // may have disabled it at its last page.
                        listView.setMode(Mode.PULL_FROM_END);
                        listView.setIsDownOver(false);
                        request = new CaseListLoader(handler, account);
                        request.loadNext();
                    }
                } else if (msgId == 10000) {
                    if (event.getStatus() == 0) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler tipHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // A tip already showing is left where it is.
                    if (!tipPopup.isShowing()) {
                        // 显示并指定位置
                        int statusBarHeight = DensityUtils.getStatusBarHeight(getApplicationContext());
                        // A title bar not yet laid out reports height 0, so 50 dp is used instead;
                        // e.g. a 150 px title and a 72 px status bar put the popup's top edge at y
                        // 222.
                        int titleHeight = titleBarContainer.getHeight() == 0 ? DensityUtils.dipToPx(
                                getApplicationContext(), 50) : titleBarContainer.getHeight();
                        tipPopup.showAtLocation(titleBarContainer, Gravity.LEFT | Gravity.TOP, 0,
                                titleHeight + statusBarHeight);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
