/*
 * Downloads a URL to a local file on a TaskRunner worker, sending the stored token in a vtoken
 * request header. It reports the outcome through DownloadListener as true or false, together with
 * the original url and path, and the listener is called on the worker thread.
 */
package com.draralor.vitaphone.download;

import com.bravitec.app.config.TokenStore;
import com.bravitec.app.support.Logger;
import com.bravitec.app.support.TaskRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloader {
    private static final String TAG = FileDownloader.class.getSimpleName();

    public interface DownloadListener {
        void onResult(boolean state, String url, String savePath);
    }

    public static void download(final String url, final String savePath, final DownloadListener listener) {
        TaskRunner.submit(new Runnable() {
            public void run() {
                InputStream input = null;
                FileOutputStream output = null;
                try {
                    Logger.info(TAG, "UrlPath:" + url + ",savePath:" + savePath);
                    URL uri = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
                    conn.setRequestProperty("vtoken", TokenStore.getToken());
                    input = conn.getInputStream();
                    File file = new File(savePath);
                    // Parent directories are created only when the target file is missing; the
                    // mkdirs result is not checked, so a failure there surfaces as an IOException
                    // from the FileOutputStream.
                    if (!file.exists()) {
                        String parent = file.getParent();
                        new File(parent).mkdirs();
                    }
                    // Opened in overwrite mode, so an existing file is replaced rather than extended.
                    output = new FileOutputStream(file, false);
                    // Copies 1 KB at a time and flushes each chunk as it is written; read returns
                    // -1 at end of stream.
                    byte[] data = new byte[1024];
                    int length = -1;
                    while ((length = input.read(data)) != -1) {
                        output.write(data, 0, length);
                        output.flush();
                    }
                    if (listener != null) {
                        listener.onResult(true, url, savePath);
                    }
                    // This return skips the failure callback below, but the finally block still
                    // closes both streams first.
                    return;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (input != null) {
                            input.close();
                        }
                        if (output != null) {
                            output.close();
                        }
                    } catch (Exception e) {
                        // A failure while closing also reports false.
                        if (listener != null) {
                            listener.onResult(false, url, savePath);
                        }
                    }
                }
                // reached only when the download failed
                if (listener != null) {
                    listener.onResult(false, url, savePath);
                }
            }
        });

    }
}
