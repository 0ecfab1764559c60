/*
 * Builds an ACTION_IMAGE_CAPTURE intent that tells the camera app to write its picture to a fixed
 * file path, which the caller reads back through getFilePath. Being Serializable lets the object
 * and its path be kept with other serialized state.
 */
package com.draralor.vitaphone.activity.friends.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.Serializable;

/**
 * 内容描述：用于拍照
 *
 */
public class PhotoCapture implements Serializable {
    private String filePath;

    public PhotoCapture(String filePath) {
        this.filePath = filePath;
    }


    public Intent createCameraIntent(final Activity activity) {

        Intent intent = new Intent();

        intent.addCategory(Intent.CATEGORY_DEFAULT);
        File output = new File(filePath);
        // Before API 24 a plain file Uri is passed. From API 24 on, a FileProvider content Uri
        // with read permission is used instead, and the parent folder is created first.
        if (Build.VERSION.SDK_INT < 24) {
            Uri fileUri = Uri.fromFile(output);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        } else {
            // With no activity on API 24 or later, the intent is returned with only its category
            // set.
            if (activity != null) {
                if (!output.getParentFile().exists()) {
                    output.getParentFile().mkdirs();
                }
                Uri friendFileUri = FileProvider.getUriForFile(activity, "com.draralor.vitaphone.fileprovider", output);
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, friendFileUri);
            }
        }
        return intent;
    }


    public String getFilePath() {
        return filePath;
    }
}
