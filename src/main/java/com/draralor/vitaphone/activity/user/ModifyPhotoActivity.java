/*
 * Lets the user pick a new profile photo from the gallery or take one with the camera, crops it to
 * a square and returns its path to the caller. Each choice first asks for permissions with code
 * 201 (camera) or 202 (gallery); once they are granted, the picker or camera opens with request
 * code 0 or 1. onActivityResult then starts ClipImageActivity with request code 2 to crop the file
 * in place. Its result finishes this screen with the path under "photo_path". Both sources write
 * to the same file: the configured directory plus the account name and ".jpg".
 */
package com.draralor.vitaphone.activity.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.friends.util.PhotoCapture;
import com.draralor.vitaphone.activity.utils.ClipImageActivity;
import com.draralor.vitaphone.base.BaseControlActivity;
import com.draralor.vitaphone.permission.PermissionUtil;
import com.draralor.vitaphone.util.FileUtils;
import com.draralor.vitaphone.util.UriUtils;

import java.io.File;

public class ModifyPhotoActivity extends BaseControlActivity implements View.OnClickListener, PermissionUtil.PermissionCallback {

    private String accountName;
    /**
     * Set in onActivityResult before cropping and returned to the caller. It stays null until a
     * picked or taken photo comes back.
     */
    private String photoPath;

    private PhotoCapture photoCapture;

    /**
     * 返回上一页面并设置返回参数
     */
    private void returnPhotoResult(Intent data) {
        Intent intent = new Intent();
        Bundle data_bundle = new Bundle();
        // The result carries only photoPath under "photo_path"; the Intent argument is not read.
        data_bundle.putString("photo_path", photoPath);
        intent.putExtras(data_bundle);
        setResult(RESULT_OK, intent);
        finish();
        // Called right after finish, this uses no enter animation and slides this screen out with
        // push_buttom_out.
        overridePendingTransition(0, R.anim.push_buttom_out);
    }


    private void initData() {
        accountName = ((VitaPhoneApplication) getApplication()).getUserInfo().getAccount();
        findViewById(R.id.ll_touch_out_size).setOnClickListener(this);
        findViewById(R.id.tv_select_photo).setOnClickListener(this);
        findViewById(R.id.tv_photograph).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }


    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");  //选择图片
        intent.setAction(Intent.ACTION_GET_CONTENT);  //Pick an item from the data
        startActivityForResult(intent, 0);
    }

    private void openCamera() {
        String directory = getResources().getString(R.string.save_user_photo_path);
        File file = new File(directory);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The directory string is joined to the name with no separator, so it must end with one.
        // For example, "/photos/" plus account "u1" gives "/photos/u1.jpg".
        String path = directory + accountName + ".jpg";
        photoCapture = new PhotoCapture(path);
        startActivityForResult(photoCapture.createCameraIntent(this), 1);
    }

    @Override
    public void onGranted(int requestCode) {
        switch (requestCode) {
            // These are the codes onClick passes to PermissionUtil: 201 for the camera, 202 for
            // the gallery.
            case 201:
                openCamera();
                break;
            case 202:
                openGallery();
                break;
        }
    }
    @Override
    public void onDenied(int requestCode) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A resultCode of 0 equals RESULT_CANCELED, for example after backing out of the picker or
        // cropper. Nothing changes, and the base class still receives the result.
        if (resultCode == 0) {  //点击取消按钮
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // The directory is ensured here too, because a gallery pick never runs openCamera and the
        // copy below needs it.
        String directory = getResources().getString(R.string.save_user_photo_path);
        File file = new File(directory);
        if (!file.exists()) {
            file.mkdirs();
        }
        switch (requestCode) {
            case 0:
                photoPath = directory + accountName + ".jpg";
                // The picked Uri is resolved to a file path and copied over the account's photo
                // file, so the crop never touches the original gallery image.
                FileUtils.copyFile(UriUtils.getPathFromUri(this, data.getData()), photoPath);
                File imgFile = new File(photoPath);
                // If the copy produced no file, cropping is skipped and the screen stays open.
                if (!imgFile.exists()) {
                    break;
                }
                // Input and output are the same path with a 1:1 aspect, so the crop overwrites the
                // copied file with a square image.
                ClipImageActivity.prepare().aspectX(1).aspectY(1).inputPath(photoPath).outputPath(photoPath).startForResult(this, 2);
                break;
            case 1:
                photoPath = directory + accountName + ".jpg";
                ClipImageActivity.prepare().aspectX(1).aspectY(1).inputPath(photoPath).outputPath(photoPath).startForResult(this, 2);
                break;
            case 2:
                // Only a cropper result that carries data finishes this screen with RESULT_OK.
                if (data != null) {
                    returnPhotoResult(data);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.push_buttom_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap outside the panel acts like cancel: no result is set, so the caller receives
            // RESULT_CANCELED.
            case R.id.ll_touch_out_size:
            case R.id.tv_cancel:
                finish();
                overridePendingTransition(0, R.anim.push_buttom_out);
                break;
            case R.id.tv_select_photo:
                PermissionUtil.requestPermission(this, 202, this);
                break;
            case R.id.tv_photograph:
                PermissionUtil.requestPermission(this, 201, this);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_photo);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 201:
                // The camera request expects two results, at indices 0 and 1, and opens the camera
                // only if both are granted.
                if ((grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    openCamera();
                } else {
                    // On denial, a dialog that cannot be cancelled offers to open this app's
                    // details page in system settings, where the permission can be granted by
                    // hand.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.get_camera_storage_permission_failed).setTitle(R.string.get_permission_failed).setCancelable(false).setPositiveButton(R.string.go_to_authorise, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent in = new Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(android.net.Uri.fromParts("package", getPackageName(), null));
                            startActivity(in);
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                break;
            case 202:
                // The gallery request checks only the first result.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.get_storage_permission_failed).setTitle(R.string.get_permission_failed).setCancelable(false).setPositiveButton(R.string.go_to_authorise, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent in = new Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(android.net.Uri.fromParts("package", getPackageName(), null));
                            startActivity(in);
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                break;
        }
    }

}
