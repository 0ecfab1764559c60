/*
 * Shows case-book images in a pager and lets the user rename or delete the shown case from a
 * bottom popup. initData runs once, on the first onResume. It builds the case list from the
 * intent's bean, adds one blank page per case and selects the start page. The page listener then
 * fills each page once: it shows the full image if it is on disk, or else the thumbnail while
 * CaseDownloader fetches the full image. Download results come back through handleMessage on the
 * Handler. Rename and delete requests go to the shared CaseSyncManager, whose results arrive in
 * update. Maps keyed by case id let those results find their bean and page.
 */
package com.draralor.vitaphone.activity.archives;

import com.draralor.vitaphone.util.KeyboardUtils;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.adapter.ViewPagerAdapter;
import com.draralor.vitaphone.activity.archives.sync.CaseDownloader;
import com.draralor.vitaphone.activity.archives.sync.CaseDownloader.DownloadResult;
import com.draralor.vitaphone.activity.archives.sync.CaseFileUtil;
import com.draralor.vitaphone.activity.archives.sync.CaseSyncManager;
import com.draralor.vitaphone.activity.archives.sync.CaseSyncManager.SyncEvent;
import com.draralor.vitaphone.bean.CaseBookBean;
import com.draralor.vitaphone.dialog.TwoButtonDialog;
import com.draralor.vitaphone.dialog.UploadPhotoDialog;
import com.draralor.vitaphone.util.BitmapUtils;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.zoom.PhotoView;
import com.draralor.vitaphone.zoom.PhotoViewHelper.OnTouchCallBack;
import com.draralor.vitaphone.zoom.ViewPagerFixed;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The id-keyed maps below use HashMap with Integer keys rather than SparseArray; this annotation
 * silences the lint warning about that for the whole class.
 */
@SuppressLint("UseSparseArrays")
public class LookAndEditCaseActivity extends Activity implements Callback, OnClickListener, Observer{

    
    private ViewPagerFixed m_viewPager;

    private ViewPagerAdapter m_adapter;

    /**
     * Holds one inflated page per entry in m_caseList, at the same index. It is created in
     * initData, so it stays null until the first onResume.
     */
    private List<View> m_pageViews = null;

    private View m_back;

    private TextView m_tvTitle, m_tvPageNum;

    /**
     * Display size in pixels from initScreenSize, used as the target size whenever a bitmap is
     * decoded.
     */
    private int screenWidth, screenHeight;

    /**
     * Set on the first onResume so that initData runs once, not on every return to this activity.
     */
    private boolean m_isInit = false;

    private List<CaseBookBean> m_caseList;

    private CaseBookBean m_caseBookBean;

    private CaseDownloader m_downloader;

    private Handler m_handler;

    /**
     * Beans with a pending delete or rename, keyed by case id. onDeleteResult and onUpdateResult
     * parse the id back from the sync event and look the bean up here.
     */
    private HashMap<Integer, CaseBookBean> m_deleteList = new HashMap<Integer, CaseBookBean>();

    /**
     * Maps a case id to its page index at the time the delete was requested. onDeleteResult
     * removes that index from m_pageViews, and onUpdateResult checks this map so a bean still
     * awaiting deletion stays in m_deleteList.
     */
    private HashMap<Integer, Integer> m_deleteMap = new HashMap<Integer, Integer>();

    /**
     * New tag per case id, held until onUpdateResult applies it to the bean and the title.
     */
    private HashMap<Integer, String> m_reTagMap = new HashMap<Integer, String>();

    private CaseSyncManager m_caseSyncManager;

    /**
     * Account name used as a path component for every thumbnail and full-image path.
     */
    private String m_account;

    /**
     * Pager index set in onPageSelected; the edit and delete dialogs act on the case at this
     * index.
     */
    private int m_currentIndex;

    private PopupWindow m_popupWindow;

    /**
     * Holds only the most recent delete id. -1 means no delete is pending: none was sent yet, or the last one failed.
     */
    private int m_lastDeleteId = -1;

    /**
     * Coordinates of the last ACTION_DOWN on a photo, compared on ACTION_UP to tell a tap from a
     * drag.
     */
    private float m_downX, m_downY;

    private View m_parent;

    /**
     * Downloads in flight, keyed by case id, giving handleMessage the page index and file hash it
     * needs; a later put for the same id replaces the entry.
     */
    private Map<Integer, PendingImage> m_pending = new HashMap<Integer, LookAndEditCaseActivity.PendingImage>();
    
    private ViewPager.OnPageChangeListener m_pagerListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // After the last delete the list can be empty, and then nothing is updated.
            if (!m_caseList.isEmpty()) {
                int count = m_caseList.size();
                m_currentIndex = position;
                // For example, position 0 of 3 cases shows "1/3".
                String num = (position + 1) + "/" + count;
                m_tvPageNum.setText(num);
                String title = m_caseList.get(position).getTag();
                m_tvTitle.setText(title);
                // Each page is filled only on its first selection, and m_pageLoaded records which
                // positions are done. Pages start blank because addPageView is given a null
                // bitmap.
                if (!m_pageLoaded.contains(position)) {
                    View view = m_pageViews.get(position);
                    PhotoView photoView = (PhotoView) view.findViewById(R.id.phone_view);
                    CaseBookBean bean = m_caseList.get(position);
                    
                    String dicPath = getString(R.string.case_book_file_path);
                    String fileHash = bean.getFilehash();
                    String imagePath = CaseFileUtil.getCaseImagePath(dicPath, m_account,
                            fileHash);
                    // When CaseFileUtil.isFileValid accepts the full image for this hash, the
                    // image is decoded and shown with the spinner hidden. Otherwise the thumbnail
                    // is shown with the spinner visible, and a download is queued.
                    if (CaseFileUtil.isFileValid(imagePath, bean.getFilehash())) {
                        view.findViewById(R.id.pb_case_image).setVisibility(View.GONE);
                        photoView.setImageBitmap(BitmapUtils.decodeSampledBitmap(
                                imagePath, screenWidth, screenHeight));
                    }else{
                        view.findViewById(R.id.pb_case_image).setVisibility(View.VISIBLE);
                        String thumbPath = CaseFileUtil.getThumbImagePath(dicPath, m_account,
                                fileHash);
                        photoView.setImageBitmap(BitmapUtils.decodeSampledBitmap(
                                thumbPath, screenWidth, screenHeight));
                        CaseBookBean caseBookBean = m_caseList.get(position);
                        // Recorded before the download starts, so that handleMessage can map the
                        // returned id back to this page.
                        m_pending.put(caseBookBean.getId(), new PendingImage(caseBookBean.getFilehash(), position));
                        loadImageIfMissing(caseBookBean);
                    }
                    m_pageLoaded.add(position);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private Set<Integer> m_pageLoaded = new HashSet<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_edit_case);
        // The account must be known before any page builds a file path.
        m_account = ((VitaPhoneApplication) getApplication()).getUserInfo().getAccount();
        initScreenSize();
        initViews();
        initPopup();
    }

    @Override
    protected void onResume() {
        if (!m_isInit) {
            m_isInit = true;
            initData();
        }
        super.onResume();
    }

    private void initViews() {
        m_back = findViewById(R.id.gallery_back);
        m_tvTitle = (TextView) findViewById(R.id.tv_page_title);
        m_tvPageNum = (TextView) findViewById(R.id.tv_page_number);
        m_tvPageNum.setVisibility(View.GONE);
        m_viewPager = (ViewPagerFixed) findViewById(R.id.vg_viewpager);
        m_back.setOnClickListener(this);
        m_parent = findViewById(R.id.parent);
        // Taps on the root layout and on the pager reach onClick, which opens the popup.
        m_parent.setOnClickListener(this);
        m_viewPager.setOnClickListener(this);
    }

    private void initData() {
        m_handler = new Handler(this);
        // The Handler takes this activity as its Callback, so results the downloader posts to it
        // arrive in handleMessage.
        m_downloader = new CaseDownloader(m_handler, 4);
        m_caseSyncManager = CaseSyncManager.getInstance();
        // Registered here and removed in onDestroy, so update receives the sync results while the
        // activity exists.
        m_caseSyncManager.addObserver(this);
        m_pageViews = new LinkedList<View>();
        m_adapter = new ViewPagerAdapter(m_pageViews);
        m_viewPager.setAdapter(m_adapter);
        m_viewPager.setOnPageChangeListener(m_pagerListener);
        m_caseBookBean = (CaseBookBean) getIntent().getSerializableExtra("CaseBookBean");
        // the case book's adapter sends the one case tapped; the pager pages over it
        m_caseList = new LinkedList<CaseBookBean>();
        m_caseList.add(m_caseBookBean);
        int count = m_caseList.size();
        if (m_caseBookBean != null) {
            String fileHash = m_caseBookBean.getFilehash();
            String dicPath = getString(R.string.case_book_file_path);
            String thumbPath = CaseFileUtil.getThumbImagePath(dicPath, m_account, fileHash);
            String tag = m_caseBookBean.getTag();
            String time = m_caseBookBean.getTime();
            m_tvTitle.setText(tag);
            int begin = 0;
            // Adds one blank page per case. The start page is the last case whose time, thumbnail
            // path and tag all match the intent's bean; with the single-entry list this is index
            // 0.
            for (int i = 0; i < count; i++) {
                CaseBookBean bookBean = m_caseList.get(i);
                String path = CaseFileUtil.getThumbImagePath(dicPath, m_account,
                        bookBean.getFilehash());
                if (bookBean.getTime().equals(time) && path.equals(thumbPath)
                        && bookBean.getTag().equals(tag)) {
                    begin = i;
                }
                addPageView(null);
            }
            // For begin 0 the pager is already on that item, so setCurrentItem fires no
            // onPageSelected. The listener is therefore called directly to fill the first page and
            // set its title.
            m_viewPager.setCurrentItem(begin);
            if (begin == 0) {
                m_pagerListener.onPageSelected(begin);
            }
        }
    }

    /**
     * Inflates a page with its error layout and spinner hidden and a black background, and appends
     * it. Page indexes therefore follow the order of calls. A null bitmap leaves the page blank.
     */
    private void addPageView(Bitmap bitmap) {
        final View v = View.inflate(this, R.layout.viewpager_case_item, null);
        v.findViewById(R.id.ll_error).setVisibility(View.GONE);
        v.findViewById(R.id.pb_case_image).setVisibility(View.GONE);
        PhotoView p = (PhotoView) v.findViewById(R.id.phone_view);
        p.setBackgroundColor(Color.BLACK);
        p.setImageBitmap(bitmap);
        m_pageViews.add(v);
        p.setTouchCallBack(new OnTouchCallBack() {
            
            @Override
            public void onTouchEvent(MotionEvent event) {
                if(MotionEvent.ACTION_DOWN == event.getAction()){
                    m_downX = event.getX();
                    m_downY = event.getY();
                }else if(MotionEvent.ACTION_UP == event.getAction()){
                    float upX = event.getX();
                    float upY = event.getY();
                    // Squared distances are compared with 900, which is 30 squared, so no square
                    // root is needed. For example, a move of 18 by 24 pixels gives 324 + 576 =
                    // 900, which is not below 900, so no popup opens.
                    float xSqr = (m_downX - upX)*(m_downX - upX);
                    float ySqr = (m_downY - upY)*(m_downY - upY);
                    // 按下与抬起相距不足30像素时视为点击，弹出菜单
                    if(xSqr+ySqr<900){
                        m_popupWindow.showAtLocation(m_parent, Gravity.BOTTOM, 0, 0);
                       
                    }
                }
            }
        });
        // Notifying after each add keeps the adapter's page count in step with m_pageViews.
        m_adapter.notifyDataSetChanged();
    }

    /**
     * Builds the bottom popup once. It is full width, focusable and outside-touchable, with a
     * background drawable set, so touches outside it can dismiss it.
     */
    private void initPopup() {
        m_popupWindow = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.look_edit_popup, null);
        m_popupWindow.setWidth(LayoutParams.MATCH_PARENT);
        m_popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        m_popupWindow.setBackgroundDrawable(new BitmapDrawable());
        m_popupWindow.setFocusable(true);
        m_popupWindow.setOutsideTouchable(true);
        m_popupWindow.setContentView(view);
        RelativeLayout re = (RelativeLayout) view.findViewById(R.id.parent);
        ImageView deleteView = (ImageView) view.findViewById(R.id.iv_delete);
        ImageView shareView = (ImageView) view.findViewById(R.id.iv_share);
        ImageView editView = (ImageView) view.findViewById(R.id.iv_edit);
        // A tap on the popup's root dismisses it; the share, edit and delete icons each open their
        // own action.
        re.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                m_popupWindow.dismiss();
            }
        });
        shareView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onShare();
            }
        });
        editView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showEditDialog();
            }
        });
        deleteView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
    }
    
    private void onShare(){
        DialogUtils.showToast(LookAndEditCaseActivity.this, "此功能还没有做");
    }
    
    private boolean isFileReady(String fileHash){
        return true;
    }
    
    /**
     * Asks for confirmation before deleting. Confirming only sends the request; the bean, page and
     * files are removed later in onDeleteResult, after the sync result reports success.
     */
    private void showDeleteDialog() {
        final UploadPhotoDialog dialog = new UploadPhotoDialog(this);
        dialog.setContentView(R.layout.dialog_case_delete);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        View contentView = dialog.getContentLayout();
        contentView.findViewById(R.id.parent).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(v.getId() == R.id.parent){
                    dialog.dismiss();
                }
            }
        });
        Button cancel, delete;
        cancel = (Button) dialog.findViewById(R.id.btn_cancel_delete);
        delete = (Button) dialog.findViewById(R.id.btn_delete_pic);
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        delete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(m_pageViews.isEmpty()){
                    finish();
                }else{
                    CaseBookBean bookBean = m_caseList.get(m_currentIndex);
                    // The bean is stored before the request is sent, so the result handler can
                    // find it by id.
                    m_deleteList.put(bookBean.getId(), bookBean);
                    // A second confirm for the case whose delete was last sent does not send the
                    // request again.
                    if (m_lastDeleteId != bookBean.getId()) {
                        m_lastDeleteId = bookBean.getId();
                        // The id is passed as a string; the sync event's extra carries it back to
                        // onDeleteResult.
                        m_caseSyncManager.updateRecord(bookBean.getTag(),
                                "" + bookBean.getId(), bookBean.getFilehash(), bookBean.getTime());
                        // Remembers which page to remove once the delete succeeds.
                        m_deleteMap.put(bookBean.getId(), m_currentIndex);
                    }
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Opens a rename dialog prefilled with the current case's tag.
     */
    private void showEditDialog() {
        final TwoButtonDialog dialog = new TwoButtonDialog(this);
        dialog.setContentView(R.layout.dialog_case_edit);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        final EditText context = (EditText) dialog.findViewById(R.id.et_context);
        context.setText(m_caseList.get(m_currentIndex).getTag());
        TextView cancel, ok;
        cancel = (TextView) dialog.findViewById(R.id.tv_left);
        cancel.setText(R.string.public_cancel);
        ok = (TextView) dialog.findViewById(R.id.tv_right);
        ok.setText(R.string.ok);
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                CaseBookBean bookBean = m_caseList.get(m_currentIndex);
                // The bean is stored by id so that onUpdateResult can set the new tag on it.
                m_deleteList.put(bookBean.getId(), bookBean);
                String text = context.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    DialogUtils
                            .showToast(LookAndEditCaseActivity.this, getString(R.string.input_can_not_null));
                } else {
                    // Stripping runs after the emptiness check. For example, "Knee x-ray #2"
                    // becomes "Kneexray2"; that text is written back to the field, sent through
                    // addRecord and kept in m_reTagMap until the result arrives.
                    text = stripSpecialChars(text);
                    context.setText(text);
                    m_caseSyncManager.addRecord(text, "" + bookBean.getId(),
                            bookBean.getFilehash(), bookBean.getTime());
                    m_reTagMap.put(bookBean.getId(), text);
                    // Editing stops and the keyboard is hidden before the dialog closes.
                    context.setFocusable(false);
                    KeyboardUtils.hideSoftInput(LookAndEditCaseActivity.this);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }
    
    /**
     * Removes every character outside the kept classes in a single replaceAll; for example, "a
     * b-c_1" becomes "ab_c1". The pattern is compiled on each call.
     */
    public static String stripSpecialChars(String s) {
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5_]";// 只保留中文、大小写字母、数字和下划线
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(s);
        return m.replaceAll("");
    }

    /**
     * Undoes the observer registration and stops the downloader that initData set up.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_caseSyncManager.deleteObserver(this);
        m_downloader.shutdown();
    }

    /**
     * Reads the display size in pixels from the resources' metrics.
     */
    public void initScreenSize() {
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean flag = false;
        switch (msg.what) {
            case 19000:
                if (!m_caseList.isEmpty()) {
                    DownloadResult r = (DownloadResult) msg.obj;
                    int statusCode = r.getCode();
                    int id = r.getId();
                    // The result's id finds the page recorded in m_pending. The size check skips a
                    // position that no longer exists after pages were removed.
                    PendingImage image = m_pending.get(id);
                    int position = image.getPosition();
                    String fileHash = image.getFilehash();
                    if (position < m_pageViews.size()) {
                        View view = m_pageViews.get(position);
                        PhotoView photoView = (PhotoView) view.findViewById(R.id.phone_view);
                        view.findViewById(R.id.pb_case_image).setVisibility(View.GONE);
                        // Status 0 means success: the error layout is hidden and the downloaded
                        // full image is decoded. Any other status shows the error layout. The
                        // spinner is hidden in both cases.
                        if (statusCode == 0) {
                            view.findViewById(R.id.ll_error).setVisibility(View.GONE);
                            photoView.setImageBitmap(BitmapUtils.decodeSampledBitmap(
                                    CaseFileUtil.getCaseImagePath(getString(R.string.case_book_file_path), m_account, fileHash), screenWidth,
                                    screenHeight));
                        } else {
                            view.findViewById(R.id.ll_error).setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        // The back view closes the activity, and taps on the pager or the root layout open the
        // popup.
        switch (v.getId()) {
            case R.id.gallery_back:
                closeActivity();
                break;
            case R.id.vg_viewpager:
            case R.id.parent:
                m_popupWindow.showAtLocation(m_parent, Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * Used by both the back view and the back key.
     */
    private void closeActivity() {
        finish();
    }
    
    /**
     * Checks the full image again, then makes sure the case directories exist. The download URL is
     * built by putting the case location into the download_imgage format string. An empty location
     * starts no download, so the spinner stays visible.
     */
    private void loadImageIfMissing(CaseBookBean caseBean){
        String fileHash = caseBean.getFilehash();
        
        String dicPath = getString(R.string.case_book_file_path);
        String imagePath = CaseFileUtil.getCaseImagePath(dicPath, m_account, fileHash);
        if (!CaseFileUtil.isFileValid(imagePath, fileHash)) {
            CaseFileUtil.ensureCaseDirs(dicPath, m_account);
            String downloadUrl = caseBean.getLocation();
            if (!TextUtils.isEmpty(downloadUrl)) {
                int id = caseBean.getId();
                String format = getResources().getString(R.string.download_imgage);
                downloadUrl = String.format(format, downloadUrl);
                m_downloader.download(downloadUrl, imagePath, id);
            }
        }
    }
    
    
    @Override
    public void update(Observable observable, Object data) {
        SyncEvent syncEvent = (SyncEvent) data;
        switch(syncEvent.getMsgId()){
            case 10000:
                onUpdateResult(syncEvent);
                break;
            case 10001:
                onDeleteResult(syncEvent);
                break;
        }
        
    }

    /**
     * On success it deletes the thumbnail and the full image and removes the bean and its page. It
     * then reselects the current item to refresh the title and counter, and closes the activity
     * when no pages remain. On failure it resets m_lastDeleteId so that the same case can be
     * deleted again.
     */
    private void onDeleteResult(SyncEvent syncEvent) {
        int status = syncEvent.getStatus();
        String id = syncEvent.getExtra();
        if (status == 0) {
            DialogUtils.showToast(this, getString(R.string.delete_success));
            Integer key = Integer.parseInt(id);
            CaseBookBean bean = m_deleteList.get(key);
            String fileHash = bean.getFilehash();
            String dicPath = getString(R.string.case_book_file_path);
            // 把文件也删掉
            String thumbPath = CaseFileUtil.getThumbImagePath(dicPath,
                    m_account, fileHash);
            File file = new File(thumbPath);
            if (isFileReady(fileHash)) {
                if (file.exists()) {
                    file.delete();
                }
                String imagePath = CaseFileUtil.getCaseImagePath(dicPath,
                        m_account, fileHash);
                File imageFile = new File(imagePath);
                if (imageFile.exists()) {
                    imageFile.delete();
                }
            }
            // 从数据源中移除
            m_caseList.remove(bean);
            // 从Viewpager关联的数据源中移除
            int position = m_deleteMap.get(key);
            m_pageLoaded.remove(position);
            m_pageViews.remove(position);
            m_adapter.notifyDataSetChanged();
            // The pager's item after the removal is passed to the listener so the title, counter
            // and page content match the new list.
            int nowCurrent = m_viewPager.getCurrentItem();
            m_pagerListener.onPageSelected(nowCurrent);
            m_deleteList.remove(key);
            m_deleteMap.remove(key);
            int count = m_adapter.getCount();
            if (count <= 0) {
                closeActivity();
            }
        } else {
            m_lastDeleteId = -1;
            DialogUtils.showToast(this, getString(R.string.delete_failed));
        }
    }
    
    /**
     * On success it applies the stored tag to the bean and the title. The bean stays in
     * m_deleteList while a delete for the same id is still pending.
     */
    private void onUpdateResult(SyncEvent syncEvent) {
        int status = syncEvent.getStatus();
        String id = syncEvent.getExtra();
        if (status == 0) {
            DialogUtils.showToast(this, getString(R.string.update_success));
            Integer key = Integer.parseInt(id);
            CaseBookBean bean = m_deleteList.get(key);
            String newTag = m_reTagMap.get(key);
            bean.setTag(newTag);
            m_tvTitle.setText(newTag);
            if (!m_deleteMap.containsKey(key)) {
                m_deleteList.remove(key);
            }
            m_reTagMap.remove(key);
        } else {
            DialogUtils.showToast(this, getString(R.string.update_failed));
        }
    }
    
    /**
     * File hash and page index for one download in flight, stored in m_pending by case id.
     */
    private static class PendingImage{
        private String filehash;
        private int position;
        public PendingImage(String hash, int pos) {
            filehash = hash;
            position = pos;
        }
        
        public String getFilehash(){
            return filehash;
        }
        
        public int getPosition(){
            return position;
        }
    }

}
