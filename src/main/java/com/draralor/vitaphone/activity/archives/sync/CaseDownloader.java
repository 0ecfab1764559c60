/*
 * Downloads files over HTTP or HTTPS on a fixed thread pool and reports each outcome to a Handler.
 * download queues one task per file. The task sends the stored token and, on status 200, writes
 * the body to filePath. It then posts a message with what 19000 carrying a DownloadResult: code 0
 * on success, or -1 for any other status or an I/O error, tagged with the caller's id. shutdown
 * stops new tasks, while tasks already queued still run.
 */
package com.draralor.vitaphone.activity.archives.sync;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.draralor.vitaphone.chat.SslSocketProvider;
import com.bravitec.app.config.TokenStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * 封装病例下载通信相关功能，一个实例可重复使用
 */

public class CaseDownloader {

    private static final String TAG = CaseDownloader.class.getSimpleName();

    private ExecutorService executor;

    private Handler handler;

    /**
     * threadNumber caps how many downloads run at once. newFixedThreadPool throws
     * IllegalArgumentException for values below 1.
     */
    public CaseDownloader(Handler needyHandler, int threadNumber) {
        this.handler = needyHandler;
        this.executor = Executors.newFixedThreadPool(threadNumber);
    }

    /**
     * This runs on pool threads. The Handler delivers the message on its own looper's thread, and
     * synchronized keeps workers from interleaving the log and post.
     */
    private synchronized void notifyResult(int code, int id) {
        if (code == 0) {
            Log.i(TAG, "success id == " + id);
        } else {
            Log.i(TAG, "error id == " + id);
        }
        Message msg = handler.obtainMessage(19000, new DownloadResult(code, id));
        msg.sendToTarget();
    }

    /**
     * After this, download calls are rejected by the executor with RejectedExecutionException.
     */
    public  void shutdown() {
        executor.shutdown();
    }

    public  void download(String address, String filePath, int id) {
        // id comes back unchanged in DownloadResult, so the caller can match results to requests.
        executor.submit(new DownloadTask(address, filePath, id));
    }

    private class DownloadTask implements Runnable {

        private String url;

        private String filePath;

        private int requestId;

        public DownloadTask(String url, String filePath, int id) {
            this.url = url;
            this.filePath = filePath;
            this.requestId = id;
        }

        @Override
        public void run() {
            // Every request sends the current token in the "vtoken" header; https requests also use
            // the app's SSL factory.
            SSLSocketFactory socketFactory = SslSocketProvider.getSocketFactory();
            URL targetUrl = null;
            HttpURLConnection conn = null;
            InputStream in = null;
            try {
                targetUrl = new URL(url);
                conn = (HttpURLConnection) targetUrl.openConnection();
                conn.setRequestProperty("vtoken", TokenStore.getToken());
                if (conn instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) conn).setSSLSocketFactory(socketFactory);
                }
                int code;
                // Only status 200 writes a file; other statuses report -1 without touching
                // filePath.
                if ((code = conn.getResponseCode()) == 200) {
                    in = new BufferedInputStream(conn.getInputStream());
                    // FileOutputStream replaces any existing file, and the parent folder must
                    // already exist, or an IOException reports -1.
                    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(filePath));
                    // The body is copied in 512-byte chunks until read returns -1.
                    byte[] block = new byte[512];
                    int temp = in.read(block);
                    while (temp != -1) {
                        out.write(block, 0, temp);
                        out.flush();
                        temp = in.read(block);
                    }
                    out.flush();
                    out.close();
                    // Success is posted only after the output is closed, so the receiver sees a
                    // complete file.
                    notifyResult(0, requestId);
                } else {
                    notifyResult(-1, requestId);
                }
            } catch (MalformedURLException e) {
                // MalformedURLException is an IOException subclass, so it has to be caught first;
                // both report -1.
                notifyResult(-1, requestId);
                e.printStackTrace();
            } catch (IOException ex) {
                notifyResult(-1, requestId);
                ex.printStackTrace();
            } finally {
                // The input is closed and the connection dropped on every path, including
                // failures.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }


    /**
     * 消息机制， 封装结果
     */
    public static class DownloadResult {

        /**
         * 0 for success, -1 for failure.
         */
        private int code;
        /**
         * 请求和结果标识
         */
        private int id;

        public DownloadResult(int code, int id) {
            this.code = code;
            this.id = id;
        }

        public int getCode() {
            return code;
        }

        public int getId() {
            return id;
        }
    }
}
