/*
 * Uploads case images in the background: each image is queued as an UpdateCaseBean in the shared
 * pendingCases map and run as an UploadTask on one static single-thread executor. A task first
 * compresses or copies the image into the case directory under a name taken from its MD5, then
 * asks the server how much of that hash it holds; onResponse follows the replies through segment
 * uploads to the final add request. onFinished closes a task, removing its bean on success or
 * marking it failed, and passes a fresh bean to the CaseUpdateNotifier listeners. pendingCount
 * tracks tasks submitted but not yet finished.
 */
package com.draralor.vitaphone.activity.archives.sync;

import android.content.Context;
import android.util.Log;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.util.BitmapUtils;
import com.draralor.vitaphone.util.FileUtils;
import com.draralor.vitaphone.util.ImageCompressor;
import com.draralor.vitaphone.util.TimeUtils;
import com.bravitec.app.support.crypto.Digests;
import com.bravitec.app.support.crypto.HexCodec;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class CaseUploader {
    private static final String TAG = CaseUploader.class.getSimpleName();
    /**
     * Created by the first constructor call and shared by all instances, so uploads from every
     * CaseUploader run one at a time in submission order.
     */
    public static ExecutorService executor = null;
    /**
     * Atomic task id counter
     */
    private static AtomicLong taskIdCounter = new AtomicLong(0);
    /**
     * Pending case tasks
     */
    public static Map<Long, UpdateCaseBean> pendingCases = new ConcurrentHashMap<Long, UpdateCaseBean>();
    /**
     * Count of pending tasks
     */
    public static AtomicLong pendingCount = new AtomicLong(0);
    private String userId;
    private CaseUpdateNotifier updater;
    private String caseId;
    private long startTime;
    private String bookPath;

    /**
     * Passed to ImageCompressor.compress as its size argument for files over 300 KB.
     */
    private final int maxSize = 300;

    public CaseUploader(Context context, String userId, String caseId) {
        this.userId = userId;
        this.caseId = caseId;
        updater = CaseUpdateNotifier.getInstance();
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        bookPath = context.getString(R.string.case_book_file_path);
        CaseFileUtil.ensureCaseDirs(bookPath, caseId);
    }

    public void uploadAll() {
        this.startTime = TimeUtils.getCurrentTimeMillis();
        for (int i = 0; i < BitmapUtils.selectedPhotos.size(); i++) {
            String filePath = BitmapUtils.selectedPhotos.get(i).getPath();
            UpdateCaseBean bean = new UpdateCaseBean();
            bean.setFilePath(filePath);
            // The counter is read three times and only incremented after submit; with three photos
            // and a counter of 5, the beans get indices 5, 6 and 7 and the counter ends at 8.
            bean.setIndex(taskIdCounter.get());
            bean.setState(1);
            bean.setId(-1);//默认服务器未下发
            bean.setTag(userId);
            bean.setTime(startTime);
            pendingCases.put(taskIdCounter.get(), bean);
            UploadTask task = new UploadTask(filePath, taskIdCounter.get());
            executor.submit(task);
            taskIdCounter.incrementAndGet();
            pendingCount.incrementAndGet();
        }
        // Emptied once all tasks are queued so a later call does not upload the same photos again.
        BitmapUtils.selectedPhotos.clear();
    }

    public void uploadCase(UpdateCaseBean bean) {
        this.startTime = TimeUtils.getCurrentTimeMillis();
        long index = bean.getIndex();
        UpdateCaseBean imcase = new UpdateCaseBean();
        imcase.setIndex(index);
        imcase.setId(bean.getId());
        imcase.setFilePath(bean.getFilePath());
        imcase.setState(bean.getState());
        imcase.setTag(bean.getTag());
        imcase.setTime(startTime);
        // The bean passed in is stored under its existing index, replacing any entry there, and
        // the task reuses that index, so a failed upload can be retried without a new id.
        pendingCases.put(index, bean);
        String filePath = bean.getFilePath();
        UploadTask task = new UploadTask(filePath, index);
        executor.submit(task);
        pendingCount.incrementAndGet();
    }

    private class UploadTask implements ResponseCallback, Runnable {
        private String filePath;
        /**
         * Index of this task's bean in pendingCases, distinct from the outer string caseId used
         * for file paths.
         */
        private long caseId;
        private UploadRequest uploader;
        private String md5;

        public UploadTask(String filePath, long caseId) {
            this.filePath = filePath;
            this.caseId = caseId;
            uploader = new UploadRequest(this);
        }


        /**
         * Finish action of upload.
         *
         * @param status 0, success; otherwise error.
         */
        private void onFinished(int status, long id) {
            // Decremented on both success and failure.
            pendingCount.decrementAndGet();
            // Completed
            UpdateCaseBean pending = new UpdateCaseBean();
            pending.setFilePath(filePath);
            pending.setId(id);//更新id
            pending.setTime(CaseUploader.this.startTime);
            pending.setIndex(caseId);
            pending.setTag(CaseUploader.this.userId);
            if (status == 0) {
                pending.setState(0);
            } else {
                pending.setState(-1);
            }
            // The lookup and update of a failed entry happen under the map's lock, so they stay
            // paired for other code that locks pendingCases; on success the entry is dropped, and
            // on failure it keeps its place with state -1 and the given id.
            synchronized (pendingCases) {
                if (status == 0) {
                    pendingCases.remove(caseId);
                } else {
                    UpdateCaseBean temp = pendingCases.get(caseId);
                    temp.setId(id);//更新id
                    temp.setState(pending.getState());
                }
            }
            // Listeners get the new bean built above, not the map entry, and only after the map
            // has been updated.
            updater.notifyListeners(pending);
        }

        /**
         * Sends the file, as the server holds it only up to offset.
         *
         * @param filePath The path of file
         * @param offset   Segment offset of uploading
         */
        private void onSegment(String filePath, long offset) {
            uploader.uploadProgress(filePath, md5, offset, 0);
        }

        /**
         * Adds the case record once the server holds the file.
         */
        private void sendUpload() {
            try {
                uploader.upload("1", CaseUploader.this.userId, null, md5, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Compresses the image and records its MD5.
         */
        public void prepare() {
            // md5 must be set here before run calls checkProgress, which sends it.
            this.md5 = compressAndHash();
            new File(filePath);
        }

        @Override
        public void onResponse(int code, Object obj, int urlId, int connectionId) {
            // urlId names the request stage. Code 0 moves on to the upload request, code 4 carries
            // a segment offset, and any other code ends the task as failed with id -1.
            if (urlId == R.string.check_progress) { // check progress
                if (code == 0) {
                    sendUpload();
                } else if (code == 4) {
                    long offset = 0;
                    JSONObject json = (JSONObject) obj;
                    try {
                        // If the reply lacks an offset, the JSONException is printed and offset
                        // stays 0, so the next segment starts at the beginning of the file.
                        offset = json.getLong("offset");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    onSegment(filePath, offset);
                } else {
                    onFinished(-1, -1);
                }
            } else if (urlId == R.string.upload_progress) { // upload progress
                if (code == 0) {
                    sendUpload();
                } else if (code == 4) {
                    long offset = 0;
                    JSONObject json = (JSONObject) obj;
                    try {
                        offset = json.getLong("offset");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    onSegment(filePath, offset);
                } else {
                    onFinished(-1, -1);
                }
            } else if (urlId == R.string.add_mh) { // finish
                long imcaseid = -1;
                // The code itself is passed on as the status, so only code 0 counts as
                // success. The id may arrive as a number or as a string.
                if (code == 0) {//取得上次保存的历史病例记录id
                    if (obj instanceof Number) {
                        imcaseid = ((Number) obj).longValue();
                    } else {
                        imcaseid = Long.parseLong((String) obj);
                    }
                }
                Log.i(TAG, "Task end: " + this);
                // Any nonzero code becomes the failure status, with imcaseid left at -1.
                onFinished(code, imcaseid);
            }
        }

        /**
         * Compress and hash.
         */
        public String compressAndHash() {
            File short_file = new File(filePath);
            String hash = "";
            long now = TimeUtils.getCurrentTimeMillis();

            // The temporary name uses the current time in milliseconds, so it differs from the
            // hash-named final file.
            String tmpPath = CaseFileUtil.getCaseImagePath(bookPath, CaseUploader.this.caseId, now + "");
            File tmpFile = new File(tmpPath);
            // 300 * 1024 is 307200 bytes: a 500 KB image is compressed into tmpPath, while a 200
            // KB one is copied unchanged.
            if (short_file.length() > 300 * 1024) {
                ImageCompressor.compress(filePath, maxSize, tmpPath);
            } else {
                FileUtils.copyFile(filePath, tmpPath);
            }
            try {
                // If hashing throws, hash keeps its initial value and the code below still runs
                // with it.
                hash = HexCodec.toHex(Digests.digestFile(new File(tmpPath), "MD5"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String realPath = CaseFileUtil.getCaseImagePath(bookPath, CaseUploader.this.caseId, hash);
            // When a valid file already exists under the hash name, the new copy is deleted, so
            // the same image uploaded twice is stored once.
            if (!CaseFileUtil.isFileValid(realPath, hash)) {
                tmpFile.renameTo(new File(realPath));
            } else {
                tmpFile.delete();
            }

            // Later segment uploads read this hash-named copy rather than the image the user
            // picked.
            this.filePath = realPath;
            return hash;
        }

        @Override
        public void run() {
            // Prepares the file, then asks the server how much of it it holds; the replies in
            // onResponse drive the rest.
            Log.i(TAG, "Task start: " + this);
            prepare();
            uploader.checkProgress(md5, 0);
        }
    }
}
