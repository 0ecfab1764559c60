/*
 * Opens a local PDF in another app and, when no app can show it, offers to send the user to a
 * download link. openPdf checks that the file exists and has a pdf extension, builds a view intent
 * with createPdfIntent and starts it. An ActivityNotFoundException leads to a yes/no dialog.
 * Choosing yes runs a UrlCheckTask on the download link with this object as its ResultCallback,
 * and onResult later opens either that link or a fallback page in a browser. onResult uses the
 * context stored by openPdf, so openPdf must have run first.
 */
package com.draralor.vitaphone.pdf;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.draralor.vitaphone.R;

import java.io.File;

/**
 * 打开pdf格式的文件
 */
public class PdfOpener implements ResultCallback {

    //在没有安装wps阅读器的情况下，点击该地址下载移动终端版wps阅读器
    private final String downloadUrl =
            "http://21.down.119g.com/21/50633DEB721ED6A16E9EBEBE42F2DAD42968F74C/Wps%20Office%e5%8e%bb%e5%b9%bf%e5%91%8a%e6%b8%85%e7%88%bdV5%e7%89%88v10.0.3%e5%ae%89%e5%8d%93%e7%89%88.apk";

    //在没有安装wps阅读器，链接地址失效的情况下，点击该地址打开wps阅读器主页
    private final String wpsPageUrl = "http://mo.wps.cn/office-for-android/android.html";
    /**
     * Set by openPdf and read later by onResult, after the background link check has finished.
     */
    private Context context;

    /**
     * 打开pdf文件
     * @param context
     * @param file
     */
    public void openPdf(Context context, File file) {
        try {
            this.context = context;
            if (file.exists()) {
                //文件不是pdf格式
                if (!"pdf".equals(file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()).toLowerCase())) {
                    Toast.makeText(context, R.string.open_failed_because_no_pdf, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Throws ActivityNotFoundException when no installed app handles the PDF type; the
                // catch below turns that into the download offer.
                context.startActivity(createPdfIntent(context, file));
            } else {
                Toast.makeText(context, context.getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
            }
        } catch (ActivityNotFoundException e) {
            //找不到打开pdf文件的应用程序
            e.printStackTrace();
            // The dialog is built from the context passed to openPdf. Answering no just dismisses
            // it, since the negative listener is null.
            new AlertDialog.Builder(context)
                    .setMessage(context.getString(R.string.have_not_app_to_read_pdf))
                    .setPositiveButton(context.getString(R.string.public_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The link check runs off the main thread, and its boolean comes back
                            // later through onResult on this object.
                            new UrlCheckTask(downloadUrl, PdfOpener.this, context).execute(new String[0]);
                        }
                    }).setNegativeButton(context.getString(R.string.public_no), null)
                    .show();
        }
    }

    /**
     * 根据下载链接的状态打开下载地址或wps阅读器主页
     * @param result 下载链接地址状态
     */
    @Override
    public void onResult(boolean result) {
        // The download link is the default. A false result, from a 403 or 404 status or a failed
        // connection, switches to the home page.
        Uri uri = Uri.parse(downloadUrl);
        //下载链接不可用，打开wps阅读器首页
        if (!result) {
            uri = Uri.parse(wpsPageUrl);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        // Opens the chosen address in whatever app handles plain web links.
        context.startActivity(intent);
    }

    /**
     * @param context
     * @param file
     * @Title: createPdfIntent
     * @Description: 创建打开PDF的intent
     */
    public Intent createPdfIntent(Context context, File file) {
        Intent intent = null;
        if (Build.VERSION.SDK_INT < 24) {
            Uri path = Uri.fromFile(file);

            intent = new Intent(Intent.ACTION_VIEW, path);
            intent.setType("application/pdf");
            // setDataAndType replaces the earlier setType, because setType clears the data and
            // setData clears the type; only the combined call keeps both.
            intent.setDataAndType(path, "application/pdf");
            // NEW_TASK lets the intent start even when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            if (null != context) {
                File parentFile = file.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                // The authority must match a FileProvider declared by the app, and the file must
                // lie under one of that provider's configured paths; otherwise getUriForFile
                // throws IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(context, "com.draralor.vitaphone.fileprovider", file);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                //给目标应用一个临时授权
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("application/pdf");
                intent.setDataAndType(uri, "application/pdf");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

        }
        return intent;
    }
}
