/*
 * Checks on a background thread whether a URL answers with a status other than 403 or 404, then
 * reports the boolean to a ResultCallback on the main thread. doInBackground calls checkUrl,
 * onPostExecute passes its result to deliverResult, and deliverResult invokes the callback. When
 * the link is missing, a short toast is posted to the main looper before the false result goes
 * back.
 */
package com.draralor.vitaphone.pdf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 检查url是否存在
 */
public class UrlCheckTask extends AsyncTask{

    String url;
    ResultCallback callback;

    Context context;
    /**
     * The last HTTP status read by checkUrl; it stays 0 until a response arrives.
     */
    int responseCode =0;

    public UrlCheckTask(String url, ResultCallback callback,Context context ) {
        this.context = context;
        this.url = url;
        this.callback = callback;
    }

    /**
     * Ignores its arguments and checks the url field given to the constructor.
     */
    protected Boolean checkUrl(String... params) {
        try {
            URL serverUrl = new URL(this.url);
            HttpURLConnection connection = (HttpURLConnection)serverUrl.openConnection();
            // Every status other than 403 and 404 counts as reachable, so a 200, a redirect or a
            // 500 all return true.
            responseCode =  connection.getResponseCode();
            if(responseCode ==404||responseCode ==403){
                //Toast只能在主线程中显示
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context,"\u6b63\u5728\u4e3a\u60a8\u8f6c\u81f3\u4e0b\u8f7d\u9875\u2026\u2026",Toast.LENGTH_SHORT).show();
                    }
                });
                return false;
            }
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A malformed URL or a network failure also returns false, which sends the caller to its
        // fallback.
        return false;

    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The raw Object[] is cast to String[]; PdfOpener starts the task with an empty String[],
        // so the cast holds.
        return checkUrl((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Boolean) result);
    }

    protected void deliverResult(Boolean result){
        Log.i("TEST","onPostExecute:"+result);
        // Called from onPostExecute, so the callback runs on the main thread and may start
        // activities.
        callback.onResult(result);
        super.onPostExecute(result);
    }

}
