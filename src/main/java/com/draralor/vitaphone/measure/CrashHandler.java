/*
 * Installs itself as the process-wide default uncaught exception handler, reports each crash to
 * the server, and can write the stack trace to a log file and show a toast. It then either exits
 * the app or passes the exception to the handler that was installed before it. init must run
 * before a crash: it stores the context and application, saves the previous default handler, and
 * reads the log directory and the log-writing flag from resources. getInstance lazily creates the
 * single shared instance.
 */
package com.draralor.vitaphone.measure;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.CrashBean;
import com.bravitec.app.support.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = CrashHandler.class.getSimpleName();
    private static CrashHandler instance;
    /**
     * Copied from Logger.enabled in the constructor; when true, handleCrash returns false even
     * after writing the log, so the previous handler runs instead of exitApp.
     */
    private boolean debugMode = true;
    private VitaPhoneApplication application;
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private boolean writeLogEnabled;
    private String logDirectory;

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    private CrashHandler() {
        this.debugMode = Logger.enabled;
    }

    /**
     * 获取是否需要退出程序
     */
    private boolean handleCrash(Throwable e) {
        // Returns true only when log writing is enabled and debugMode is off; every non-null
        // throwable is reported first, and the thread then pauses for one second before the flag
        // is checked.
        if (e == null) {
            return false;
        }

        reportCrash(e);
        SystemClock.sleep(1000);
        if (writeLogEnabled) {
            // Toast needs a Looper on the calling thread, so a new thread prepares its own Looper
            // and keeps looping to show the message.
            new Thread() {
                public void run() {
                    Looper.prepare();
                    Toast.makeText(context, "很抱歉,程序出现异常,即将退出.", Toast.LENGTH_LONG).show();
                    Looper.loop();
                }
            }.start();

            saveCrashLog(e);
            return debugMode ? false : true;
        }

        return false;
    }

    /**
     * 上传异常信息
     */
    private void reportCrash(Throwable e) {
        CrashBean bean = new CrashBean();

        StringWriter result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        Throwable cause = e.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String content = result.toString();

        bean.setTrace(content);
        bean.setTs(System.currentTimeMillis());

        // The response callback is empty, so the result of the crash upload is ignored.
        UploadRequest request = new UploadRequest(new ResponseCallback() {
            @Override
            public void onResponse(int state, Object data, int requestType, int sessionID) {

            }
        });

        request.uploadCrash(bean);
    }

    /**
     * 保存异常日志
     */
    private String saveCrashLog(Throwable e) {
        StringBuffer sb = new StringBuffer();
        StringWriter result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        Throwable cause = e.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String content = result.toString();
        sb.append(content);

        String fileName = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss");
        try {
            long timestamp = System.currentTimeMillis();
            // The name joins "vita-", the local time in the pattern above, and the current
            // millisecond timestamp, which keeps two crashes in the same second from sharing a
            // name.
            fileName = "vita-" + dateFormat.format(new Date()) + "-" + timestamp + ".log";
            File dir = new File(logDirectory);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The path is built by plain concatenation, so logDirectory must end with a separator.
            FileOutputStream fos = new FileOutputStream(logDirectory + fileName);
            fos.write(sb.toString().getBytes(Charset.forName("utf-8")));
            fos.close();
        } catch (Exception ex) {
            Log.e(TAG, "an error occured while writing file...", ex);
            fileName = null;
        }

        return fileName;
    }

    public void init(Context context, VitaPhoneApplication app) {
        this.context = context;
        this.application = app;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(this);

        logDirectory = this.context.getString(R.string.path_error_log);
        writeLogEnabled = this.context.getResources().getBoolean(R.bool.is_write_error_log);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The app exits after a two-second pause when handleCrash asks for it or when no previous
        // handler was saved; otherwise the previous handler gets the exception.
        if (handleCrash(ex) || defaultHandler == null) {
            SystemClock.sleep(2000);

            this.application.exitApp();
        } else {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

}
