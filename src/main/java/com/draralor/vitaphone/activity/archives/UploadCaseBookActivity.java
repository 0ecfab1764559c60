/*
 * Collects an inspection item name and photos for a case record, then hands them to CaseUploader
 * and closes. Photos live in the static BitmapUtils.selectedPhotos list, which the grid adapter
 * displays. Tapping the cell after the last photo opens a popup offering the camera (request code
 * 1) or AlbumActivity; tapping a photo opens GalleryActivity at its position. Camera results are
 * added in onActivityResult using photoPath, which is kept across recreation through the saved
 * instance state. The back key and title back both go through onExit, which asks for confirmation
 * once the grid has more than one cell.
 */
package com.draralor.vitaphone.activity.archives;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.archives.sync.CaseUploader;
import com.draralor.vitaphone.activity.archives.sync.ImageGridAdapter;
import com.draralor.vitaphone.activity.friends.util.PhotoCapture;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.dialog.TwoButtonDialog;
import com.draralor.vitaphone.util.BitmapUtils;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.ImageItem;
import com.draralor.vitaphone.util.NetworkUtils;
import com.draralor.vitaphone.util.TimeUtils;

import java.io.File;

/**
 * 上传建档数据界面
 */
public class UploadCaseBookActivity extends BaseTitleActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private EditText itemNameEdit;
    private Button completeButton;

    private GridView gridView;

    //拍照照相机intent生成器
    private PhotoCapture cameraIntentBuilder;
    // 自定义照片列表适配器
    private ImageGridAdapter pictureAdapter;
    // 选择拍照或相册的弹窗
    private PopupWindow pickerPopup;

    // 当前用户账号
    private String accountId;

    // 启动拍照功能后采用这样的临时图片地址
    private String photoPath = "";
    // 检查项目名称
    private String mItemName;
    /**
     * Created on each complete click with the item name and account; uploadAll is called and the
     * activity finishes right after, without waiting for a result.
     */
    private CaseUploader caseBookUploader;

    private View rootView;

    @SuppressLint("ResourceAsColor")
    private void initTitleBar() {
        setTitle(R.string.update_case_books);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
    }

    private void bindViews() {


        itemNameEdit = (EditText) findViewById(R.id.et_inspection_item);
        gridView = (GridView) findViewById(R.id.gv_gridview);
        completeButton = (Button) findViewById(R.id.btn_complete);

        completeButton.setOnClickListener(this);

    }

    private void initGrid() {
        // 初始化popup
        initPopup();
        // 去掉默认的底色
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        pictureAdapter = new ImageGridAdapter(this);
        gridView.setAdapter(pictureAdapter);
        gridView.setOnItemClickListener(this);
    }

    /**
     * Builds the camera/album chooser once; every choice, and a tap on the surrounding parent
     * view, dismisses it and clears the layout animation.
     */
    private void initPopup() {

        // 初始化一个 popupwindow
        pickerPopup = new PopupWindow(this);
        // 创建一个 popupwindow 的界面
        final View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        final LinearLayout popupLayout = (LinearLayout) view.findViewById(R.id.ll_popup);

        // 定义这个popupwindow 的尺寸
        pickerPopup.setWidth(LayoutParams.MATCH_PARENT);
        pickerPopup.setHeight(LayoutParams.WRAP_CONTENT);

        //-------设置popupwindow允许焦点
        pickerPopup.setBackgroundDrawable(new BitmapDrawable());
        pickerPopup.setFocusable(true);
        pickerPopup.setOutsideTouchable(true);
        // ------设置 popupwindow 的界面
        pickerPopup.setContentView(view);

        // ------设置popupwindow里面的按钮
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button camera = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button photo = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerPopup.dismiss();
                popupLayout.clearAnimation();
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
                pickerPopup.dismiss();
                popupLayout.clearAnimation();
            }
        });

        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album is started without a result; the grid picks up changes to the shared
                // selection in onResume.
                Intent intent = new Intent(UploadCaseBookActivity.this, AlbumActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                pickerPopup.dismiss();
                popupLayout.clearAnimation();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerPopup.dismiss();

                popupLayout.clearAnimation();
            }
        });
    }

    // 校验检查项目名称和已选图片
    private boolean validateInput() {

        // The name is not trimmed, so a name of only spaces passes. At least one image must be in
        // the shared BitmapUtils.selectedPhotos.
        mItemName = itemNameEdit.getText().toString();
        if (mItemName.isEmpty()) {
            DialogUtils.showToast(this, getString(R.string.inspection_item_not_null));
            return false;
        } else if (BitmapUtils.selectedPhotos.size() <= 0) {
            DialogUtils.showToast(this, getString(R.string.one_picture_select_at_least));
            return false;
        }
        return true;
    }

    /**
     * Asks before leaving; only the right (ok) button finishes with RESULT_CANCELED, while the
     * left button, the back key or an outside touch just close the dialog.
     */
    private void showCancelDialog() {

        final TwoButtonDialog twoButtonDialog = new TwoButtonDialog(this);

        twoButtonDialog.setContentView(R.layout.dialog_cancel_update_case_book);
        twoButtonDialog.setCancelable(true);
        twoButtonDialog.setCanceledOnTouchOutside(true);


        TextView tv_left = (TextView) twoButtonDialog.findViewById(R.id.tv_left);
        tv_left.setText(R.string.public_cancel);

        TextView tv_right = (TextView) twoButtonDialog.findViewById(R.id.tv_right);
        tv_right.setText(R.string.ok);

        tv_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                twoButtonDialog.dismiss();
            }
        });

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                twoButtonDialog.dismiss();
                cancelAndFinish();
            }
        });

        twoButtonDialog.show();
    }

    private void cancelAndFinish() {

        // The empty intent carries no data; the caller receives only the canceled result code.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    protected boolean shouldInterceptBack() {
        // Returning true after onExit consumes the back action, so leaving happens only through
        // cancelAndFinish.
        onExit();
        return true;
    }

    @Override
    protected void onExit() {
        // More than one grid cell triggers the prompt; with one or none the screen closes at once.
        if (pictureAdapter.getCount() > 1) {
            showCancelDialog();
        } else {
            cancelAndFinish();
        }
    }


    //启动相机拍照
    public void takePhoto() {

        // The photo path is kept in photoPath so that onActivityResult can find the file.
        String path = getString(R.string.case_book_file_path);

        File targetRootPath = new File(path);

        if (!targetRootPath.exists()) {
            targetRootPath.mkdirs();
        }

        // The path is concatenated without adding a separator, so the resource string must end
        // with one; the file name is the current time string plus .jpg.
        photoPath = path + TimeUtils.currentTimeString() + ".jpg";
        cameraIntentBuilder = new PhotoCapture(photoPath);

        startActivityForResult(cameraIntentBuilder.createCameraIntent(this), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case 1: // 拍照

                // A new photo is accepted only while fewer than nine are selected, the camera
                // returned RESULT_OK and the file exists; otherwise the result is dropped and
                // photoPath keeps its value.
                if (BitmapUtils.selectedPhotos.size() < 9) {
                    if (resultCode == RESULT_OK) {
                        File file = new File(photoPath);

                        if (file.exists()) {
                            ImageItem imageItem = new ImageItem();
                            imageItem.setName(System.currentTimeMillis() + "");
                            imageItem.setChecked(true);
                            imageItem.setPath(photoPath);
                            BitmapUtils.selectedPhotos.add(imageItem);
                            pictureAdapter.notifyDataSetChanged();
                            // Cleared so a later result cannot add the same file twice.
                            photoPath = "";
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_complete:

                if (!validateInput()) {
                    return;
                }

                caseBookUploader = new CaseUploader(this, mItemName, accountId);
                caseBookUploader.uploadAll();

                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending camera path if the activity was recreated while the camera was
        // open, so onActivityResult can still find the file.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath", "");
        }

        rootView = getLayoutInflater().inflate(R.layout.activity_upload_case_book, null);
        setContentView(rootView);
        // The account is read once here and passed to CaseUploader on completion.
        accountId = ((VitaPhoneApplication) getApplication()).getUserInfo().getAccount();

        initTitleBar();
        bindViews();
        initGrid();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // The cell right after the last photo opens the chooser: with 3 photos, positions 0 to 2
        // open the gallery at that index and position 3 shows the popup. The network is checked
        // each time the chooser opens.
        if (position == BitmapUtils.selectedPhotos.size()) {

            pickerPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

            NetworkUtils.checkNetwork(UploadCaseBookActivity.this);
        } else {
            Intent intent = new Intent(UploadCaseBookActivity.this, GalleryActivity.class);
            intent.putExtra("position", position);
            startActivity(intent);
        }
    }

    //监听到返回按钮点击事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the same exit check; any other key returns false without calling the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onExit();
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        // The selection lives in the static BitmapUtils.selectedPhotos, not in this activity, so
        // the grid is refreshed every time the screen returns.
        pictureAdapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }
}
