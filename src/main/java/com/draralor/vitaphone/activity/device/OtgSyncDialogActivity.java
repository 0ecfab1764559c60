/*
 * Copies measurement data from an attached OTG drive into a local folder on a background thread,
 * then checks that the copy matches by file count and by each index file's listed records.
 * startSync runs the checks and asks for permission 207; onGranted then starts
 * runSyncInBackground. verifyIndexFile fills indexBeans. processIndexEntry turns each bean into a
 * local archive and an UploadFileTable row in uploadTables. saveUploadRecords writes those rows in
 * one transaction before the upload starts. The flags idle, syncing and cancelled are shared by
 * the UI thread and the worker thread, and they decide whether a new attach starts a sync, only
 * updates the text, or stops processing between entries.
 */
package com.draralor.vitaphone.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.bean.SyncFileBean;
import com.draralor.vitaphone.bean.SyncIndexBean;
import com.draralor.vitaphone.bean.UploadFileTable;
import com.draralor.vitaphone.measure.MeasureKeys;
import com.draralor.vitaphone.measure.UploadManager;
import com.draralor.vitaphone.permission.PermissionUtil;
import com.draralor.vitaphone.util.ByteParser;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.GzipUtils;
import com.draralor.vitaphone.util.ZipUtil;
import com.bravitec.app.support.Logger;
import com.bravitec.app.support.Md5Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class OtgSyncDialogActivity extends FragmentActivity implements UploadManager.UploadCallback, PermissionUtil.PermissionCallback {
    private TextView stateText;
    private TextView failedText;
    private TextView otgStateText;
    private ProgressBar progressBar;
    private ImageView otgImage;
    private LinearLayout syncButton;
    /**
     * Set by startSync from the device type; stays at its previous value (0 at first) when the
     * device is neither H1 nor D1.
     */
    private int deviceType;
    private static final String logTag = OtgSyncDialogActivity.class.getSimpleName();

    private BufferedReader reader = null;
    private String devicePath;
    /**
     * False only between a verified copy and the end of parsing; startSync and showFailedState
     * read it to tell an ongoing parse from an idle dialog.
     */
    private boolean idle = true;
    private String otgRootPath;
    /**
     * Set by the sync button and by the parse-failure path; the entry loop checks it before each
     * entry so processing stops between records, not in the middle of one.
     */
    private boolean cancelled;
    /**
     * Cleared when the database transaction fails, which keeps processMeasureFiles from deleting
     * anything on the OTG drive.
     */
    private boolean syncOk;
    /**
     * True from the start of a sync until the copied data is verified; written on the worker
     * thread and read on the UI thread, hence volatile.
     */
    private volatile boolean syncing;
    /**
     * Byte total of the OTG measuredata tree taken before copying; if the drive's total differs
     * later, the drive is left untouched.
     */
    private long originalSize;

    /**
     * Rows built by processIndexEntry and written, then cleared, by saveUploadRecords.
     */
    private List<UploadFileTable> uploadTables = new ArrayList<UploadFileTable>();
    /**
     * Filled by verifyIndexFile with one bean per verified index line, in file order, and read by
     * index in processMeasureFiles.
     */
    private List<SyncIndexBean> indexBeans = new ArrayList<SyncIndexBean>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sync_state);
        initViews();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        failedText = (TextView) findViewById(R.id.tv_failed);
        otgImage = (ImageView) findViewById(R.id.iv_otg_sync);
        otgStateText = (TextView) findViewById(R.id.tv_otg_state);
        stateText = (TextView) findViewById(R.id.tv_state);
        syncButton = (LinearLayout) findViewById(R.id.btn_sync_data);
        // Disabled until a sync ends in a final state, so the dialog cannot be closed halfway
        // through copying.
        syncButton.setEnabled(false);
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the dialog marks the sync cancelled so a running entry loop stops at its
                // next check, then finishes the activity.
                idle = true;
                progressBar.setVisibility(View.GONE);
                cancelled = true;
                if (reader != null) {
                    try {
                        reader.close();
                        reader = null;
                        Logger.info("otg", "success");
                        devicePath = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                finish();
            }
        });
    }

    /**
     * 处理意图信息
     *
     * @param intent 意图信息
     */
    private void handleIntent(Intent intent) {
        // A null or empty "oldPath" extra is treated as a failed attach rather than as a path to
        // copy.
        String path = intent.getStringExtra("oldPath");
        if (TextUtils.isEmpty(path)) {
            showFailedState();
        } else {
            startSync(path);
        }
    }

    /**
     * 开始同步，并且处理数据
     *
     * @param path otg路径
     */
    public void startSync(final String path) {
        // Picks the model constant that later builds the file-name prefixes of the saved data.
        if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_H1) {
            deviceType = MeasureKeys.MODEL_T12;
        } else if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_D1) {
            deviceType = MeasureKeys.MODEL_T10;
        }
        Logger.info(logTag, "设备类型：" + deviceType);
        otgRootPath = path;
        // The local copy target always comes from a string resource, so each sync overwrites the
        // same folder.
        devicePath = getResources().getString(R.string.new_path);
        cancelled = false;
        // While a sync is copying, checking or parsing, a new attach only updates the status text
        // and does not start a second sync.
        if (syncing || !idle) {
            otgStateText.setText(R.string.otg_connected_success_prase_ing);
            failedText.setVisibility(View.VISIBLE);
            stateText.setText(R.string.sync_ing);
            syncButton.setEnabled(false);
        } else {
            // Resets per-sync state before asking for permission; clearing both lists drops any
            // beans or rows left over from an earlier run.
            syncing = true;
            syncOk = true;
            uploadTables.clear();
            indexBeans.clear();
            progressBar.setVisibility(View.VISIBLE);
            syncButton.setEnabled(false);
            otgImage.setImageResource(R.drawable.iv_otg_sync_ok);
            stateText.setText(R.string.sync_ing);
            otgStateText.setText(R.string.otg_connected);
            failedText.setVisibility(View.GONE);
            // The copy only starts from onGranted with the same request code 207; a denial leaves
            // the UI showing progress and just releases the syncing flag.
            PermissionUtil.requestPermission(this, 207, this);

        }
    }

    @Override
    public void onGranted(int requestCode) {
        // Only request 207 starts the worker thread; other codes are ignored.
        switch (requestCode) {
            case 207:
                runSyncInBackground();
                break;
        }
    }

    @Override
    public void onDenied(int requestCode) {
        // Releases the guard so a later attach can try again.
        syncing = false;
    }

    /**
     * 方法描述：在后台线程中进行数据同步
     */
    private void runSyncInBackground() {
        Thread syncThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // A drive without a measuredata folder ends the sync at once with the success
                // message, because there is nothing to copy.
                if (!new File(otgRootPath + "/measuredata").exists()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            syncButton.setVisibility(View.VISIBLE);
                            syncButton.setEnabled(true);
                            otgStateText.setText(R.string.sync_successful);
                            stateText.setText(R.string.i_know);
                        }
                    });
                    syncing = false;
                    return;
                }

                Logger.info(logTag, otgRootPath);

                // A mode file in the drive root stops the sync with a message that measuring is
                // still running, and no data is copied.
                if (new File(otgRootPath + "/Measure_Mode.mode").exists()) {
                    runOnUiThread(new Runnable() { // 更新UI线程
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            syncButton.setVisibility(View.VISIBLE);
                            syncButton.setEnabled(true);
                            otgStateText.setText(R.string.dynamic_measure_ing_not_sync);
                            stateText.setText(R.string.i_know);
                        }
                    });
                    syncing = false;
                    return;

                }

                // Any earlier local copy is removed first, so the copy below cannot merge with
                // stale files.
                if (new File(devicePath).exists()) {
                    Logger.info(logTag, "设备文件路径：" + devicePath);
                    deleteRecursively(new File(devicePath));
                }


                // Free space is block size times available blocks, in MB; the sync is refused when
                // less than 500 MB would remain after the copy. Example: 2000 MB free and 1600 MB
                // of data leaves 400, which is at or under 500, so the activity closes with a
                // toast.
                File sdcardpath = Environment.getExternalStorageDirectory();
                StatFs mStatFs = new StatFs(sdcardpath.getPath());
                long blockSize = mStatFs.getBlockSize();
                long availableBlocks = mStatFs.getAvailableBlocks();
                // Snapshot of the OTG data size, compared again after upload. For a directory,
                // the byte sizes of all files below it are added up.
                originalSize = totalBytes(new File(otgRootPath + "/measuredata"));
                if (((double) (blockSize * availableBlocks) / 1024.0 / 1024.0 - calcSizeMb(new File(otgRootPath + "/measuredata"))) <= 500) {
                    runOnUiThread(new Runnable() { // 更新UI线程
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            DialogUtils.showToast(OtgSyncDialogActivity.this, getString(R.string.phone_space_insufficient_please_clean));
                            finish();
                        }
                    });
                    deleteRecursively(new File(devicePath));
                    syncing = false;
                    return;
                }

                File file = new File(devicePath);
                if (file.exists()) {
                    deleteRecursively(file);
                }
                try {
                    // Copies the whole measuredata tree into devicePath; each copied file is
                    // synced to storage before the verification step reads it.
                    copyDirectory(otgRootPath + "/measuredata", devicePath);
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            finish();
                            DialogUtils.showToast(OtgSyncDialogActivity.this, getString(R.string.file_copy_abnormal_recopy));
                        }
                    });
                }

                try {
                    // The copy is accepted only when file counts match and every index file
                    // present passes verifyIndexFile; any exception thrown while checking is
                    // reported as a data format error.
                    if (!verifyCopiedData()) {
                        runOnUiThread(new Runnable() {
                            // 更新UI线程
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                DialogUtils.showToast(OtgSyncDialogActivity.this, getString(R.string.connected_otg_line));
                                finish();
                            }
                        });
                        syncing = false;
                        return;
                    }
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            DialogUtils.showToast(OtgSyncDialogActivity.this, getString(R.string.data_in_wrong_format));
                            finish();
                        }
                    });
                    syncing = false;
                    return;
                }


                runOnUiThread(new Runnable() {
                    // 更新UI线程
                    @Override
                    public void run() {
                        otgStateText.setText(R.string.otg_connected_success_start_prase);
                    }
                });

                // idle is cleared before syncing is released, so startSync's guard never sees both
                // flags open between copying and parsing.
                idle = false;
                syncing = false;

                // The names are matched as substrings of each top-level entry's absolute path; the
                // first match starts processing of all beans and ends the scan.
                boolean hasFile = false;
                File otgPath = new File(devicePath);
                if (otgPath != null && otgPath.exists()) {
                    File files[] = otgPath.listFiles();
                    for (File f : files) {
                        if (f.getAbsolutePath().contains("CalibMeasure_Index") || f.getAbsolutePath().contains("SingleMeasure_Index") || f.getAbsolutePath().contains("DynamicMeasureProcess_Index.txt")) {
                            hasFile = true;
                            processMeasureFiles();
                            break;
                        }
                    }
                    // Copied data with no index file at its top level is shown as having nothing
                    // to sync.
                    if (hasFile == false) {

                        Logger.info(logTag, "fine");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                syncButton.setVisibility(View.VISIBLE);
                                syncButton.setEnabled(true);
                                idle = true;
                                otgStateText.setText(R.string.not_data_sync);
                                stateText.setText(R.string.i_know);
                            }
                        });
                    }
                } else {
                    // Reached only if the local copy folder is missing after verification.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            syncButton.setVisibility(View.VISIBLE);
                            syncButton.setEnabled(true);
                            idle = true;
                            otgStateText.setText(R.string.please_sync_please_measure);
                            stateText.setText(R.string.i_know);
                        }
                    });
                }

            }
        });
        syncThread.start();
    }

    //递归删除文件及其目录
    private void deleteRecursively(File f) {
        // Files are deleted directly; a directory is emptied depth-first and then deleted, and a
        // null or empty listing deletes it at once.
        if (!f.exists()) return;
        if (f.isFile()) {
            f.delete();
        } else if (f.isDirectory()) {
            File files[] = f.listFiles();
            if(files == null || files.length == 0) {
                f.delete();
                return;
            }
            for (File file : files) {
                deleteRecursively(file);
            }
            f.delete();
        }

    }


    //递归删除文件夹，跳过索引文件、.cres 文件和 /r/ 下的文件
    private void deleteUnneeded(File file) {
        // Deletes a file or a whole tree, but keeps any file whose path contains one of the listed
        // markers; a directory that still holds such a file stays, since File.delete fails on a
        // non-empty directory.
        if (file.exists()) {
            if (file.isFile()) {
                // The "/r/" test runs on the lower-cased path, so a folder named R or r protects
                // every file under it.
                if (file.getAbsolutePath().contains("DynamicMeasure_Index.txt") || file.getAbsolutePath().contains("CalibMeasure_Pre_Index.txt")
                        || file.getAbsolutePath().contains(".cres") || file.getAbsolutePath().toLowerCase().contains("/r/")) {
                    return;
                }
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();//所有文件
                if (files != null && files.length != 0) {
                    for (File file1 : files) {
                        deleteUnneeded(file1);
                    }
                } else {
                    Logger.info(logTag, file.getAbsolutePath().toLowerCase());
                }
                file.delete();
            }
        }
    }

    //复制文件夹
    private void copyDirectory(String sourcePath, String newPath) throws IOException {
        // Recursive copy: regular files are written into newPath under the same name, and
        // subfolders recurse with both paths extended by the child name. Missing folders on the
        // target side are created with mkdirs.
        if (sourcePath == null || newPath == null) {
            return;
        }
        File file = new File(sourcePath);
        String[] filePath = file.list();

        if (!file.exists()) {
            return;
        }

        if (!(new File(newPath)).exists()) {
            (new File(newPath)).mkdirs();
        }

        for (int i = 0; i < filePath.length; i++) {
            File temp;
            if ((sourcePath).endsWith(File.separator)) {
                temp = new File(sourcePath + filePath[i]);
            } else {
                temp = new File(sourcePath + File.separator + filePath[i]);
            }

            FileInputStream input = null;
            FileOutputStream output = null;
            // Files are copied in 1024-byte chunks; a read or write error propagates to the caller
            // with the streams still open.
            if (temp.isFile()) {
                input = new FileInputStream(temp);
                output = new FileOutputStream(newPath + "/" + (temp.getName()).toString());
                byte[] b = new byte[1024];
                int len;
                while ((len = input.read(b)) != -1) {
                    output.write(b, 0, len);
                }
            }
            if (temp.isDirectory()) {//如果是子文件夹
                copyDirectory(sourcePath + "/" + filePath[i], newPath + "/" + filePath[i]);
            }
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.flush();
                    // Forcing the bytes to the storage device makes the file count and MD5 checks
                    // read the data as written, not a buffered copy.
                    output.getFD().sync();
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * 方法描述：校验拷贝的数据是否合法
     *
     * @return
     */
    private Boolean verifyCopiedData() throws IOException {
        // Both trees must hold the same number of files; countFiles returns 0 for a folder whose
        // listed child has vanished, which makes the counts differ.
        int count1 = countFiles(new File(otgRootPath + "/measuredata"));
        int count2 = countFiles(new File(devicePath));
        if (count1 != count2) {
            Logger.info(logTag, count1 + "---" + count2);
            return false;
        }

        // Each of the three index files is checked only if it exists in the copy, so a copy with
        // none of them passes on the count alone.
        if (new File(devicePath + "/CalibMeasure_Index.txt").exists()) {
            if (!verifyIndexFile(devicePath + "/CalibMeasure_Index.txt")) {
                Logger.info(logTag, "CalibMeasure_Index");
                return false;
            }
        }
        if (new File(devicePath + "/SingleMeasure_Index.txt").exists()) {
            if (!verifyIndexFile(devicePath + "/SingleMeasure_Index.txt")) {
                Logger.info(logTag, "SingleMeasure_Index");
                return false;
            }
        }
        if (new File(devicePath + "/DynamicMeasureProcess_Index.txt").exists()) {
            if (!verifyIndexFile(devicePath + "/DynamicMeasureProcess_Index.txt")) {
                Logger.info(logTag, "DynamicMeasureProcess_Index.txt");
                return false;
            }

        }
        return true;
    }

    /**
     * 方法描述：验证索引文件
     *
     * @param path 索引文件的路径
     * @return
     */
    private Boolean verifyIndexFile(String path) throws IOException {
        // Every line of the index names a record file and a data folder; any line that fails a
        // check makes the whole index fail, with beans from earlier lines already added to
        // indexBeans.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
        String indexLine = null;
        while ((indexLine = reader.readLine()) != null) {
            // Only segments 1 to 3 are used. Example: "x/U1/R20/ABCDEFGH" points to the record
            // file devicePath/U1/R20/ABCDEFGH.
            String segments[] = indexLine.split("/");

            // Resolved paths must stay under devicePath, so a line holding ".." cannot reach files
            // outside the copy.
            if (!isInside(devicePath, devicePath + "/" + segments[1] + "/" + segments[2] + "/" + segments[3])) {
                return false;
            }
            if (!(new File(devicePath + "/" + segments[1] + "/" + segments[2] + "/" + segments[3])).exists()) {
                return false;
            }
            // Parses the binary record file; a null bean means it could not be opened or read.
            SyncFileBean syncFileBean = readSyncFileBean(devicePath + "/" + segments[1] + "/" + segments[2] + "/" + segments[3]);
            if (syncFileBean == null) {
                return false;
            }

            // The data folder drops every "R" from segment 2 and the last five characters from
            // segment 3. For the example line this gives devicePath/U1/20/ABC/0.txt.
            String dataFilePath = devicePath + "/" + segments[1] + "/" + segments[2].replace("R", "") + "/" + segments[3].substring(0, segments[3].length() - 5) + "/0.txt";
            if (!isInside(devicePath, dataFilePath)) {
                return false;
            }
            // Dynamic records are accepted without the MD5 check; other types need 0.txt to match
            // the hash stored in the record.
            if (Md5Utils.equalsMd5(syncFileBean.getMeaMd5(), dataFilePath) || syncFileBean.getMeaType() == SyncFileBean.TYPE_DYNAMIC_MEASURE) {
                SyncIndexBean syncIndexBean = new SyncIndexBean();
                syncIndexBean.setIndexFileName(indexLine);
                syncIndexBean.setIndexSync(syncFileBean);
                indexBeans.add(syncIndexBean);
            } else {
                Logger.info(logTag, syncFileBean.getMeaMd5() + "=======" + dataFilePath);
                return false;
            }
        }
        reader.close();
        Logger.info(logTag, path + "+++++++++++++++++very");
        return true;
    }


    /**
     * 方法描述：得到文件夹及其文件夹下的文件合格数目
     *
     * @param dir
     * @return
     */
    private int countFiles(File dir) {
        // Counts regular files below dir, recursively; a missing dir gives 0 and a plain file
        // gives 1.
        int count = 0;

        if (dir.exists()) {
            if (dir.isDirectory()) {
                File children[] = dir.listFiles();
                for (File f : children) {
                    if (!f.exists()) {
                        return 0;
                    }
                    count += countFiles(f);
                }
            } else {
                count++;
            }
        }

        return count;
    }

    /**
     * 方法描述：返回文件的字节大小；目录时累加各子项的字节大小
     * @param dir 文件
     * @return
     */
    private long totalBytes(File dir) {
        // Adds the byte lengths of all files under dir; a plain file gives its own length and a
        // missing path gives 0.
        long count = 0;

        if (dir.exists()) {
            if (dir.isDirectory()) {
                File children[] = dir.listFiles();
                for (File f : children) {
                    count += totalBytes(f);
                }
            } else {
                count = dir.length();
            }
        }

        return count;
    }

    /**
     * 方法描述：获取文件的大小，MB单位
     *
     * @param dir
     * @return
     */
    private double calcSizeMb(File dir) {
        double count = 0.0;

        if (dir.exists()) {
            if (dir.isDirectory()) {
                File children[] = dir.listFiles();
                for (File file : children) {
                    count += calcSizeMb(file);
                }
            } else {
                // Example: a 3,145,728-byte file gives 3.0 MB; folders add up their children's
                // sizes.
                count = (double) dir.length() / 1024.0 / 1024.0;
            }
        }

        return count;
    }


    private void processMeasureFiles() {
        try {

            // No bean means every index was empty, so there is nothing to upload.
            if (indexBeans.size() == 0) {
                runOnUiThread(new Runnable() { // 更新UI线程
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        syncButton.setVisibility(View.VISIBLE);
                        syncButton.setEnabled(true);
                        idle = true;
                        otgStateText.setText(R.string.not_data_sync);
                        stateText.setText(R.string.i_know);
                    }
                });
            } else {
                // Entries are processed in index order; cancelling stops the loop before the next
                // entry, and the rows made so far are not saved.
                for (int i = 0; i < indexBeans.size(); ++i) {
                    if (cancelled) break;
                    processIndexEntry(i);
                }

                if (!cancelled) {
                    saveUploadRecords();
                    Logger.info(logTag, "开始上传");
                    UploadManager uploadManager = new UploadManager();
                    uploadManager.setCallback(this);
                    // The upload starts only after the rows are committed, so the manager can see
                    // them in the database.
                    uploadManager.startUpload(0);
                    idle = true;


                    runOnUiThread(new Runnable() { // 更新UI线程
                        @Override
                        public void run() {
                            // The drive is cleaned only if its data still has the byte total from
                            // before copying and the rows were saved: the index files are deleted,
                            // then every file not kept by deleteUnneeded.
                            if (totalBytes(new File(otgRootPath + "/measuredata")) == originalSize && syncOk) {
                                deleteIndexFiles();
                                deleteUnneeded(new File(otgRootPath + "/measuredata"));
                            }

                            syncButton.setVisibility(View.VISIBLE);
                            syncButton.setEnabled(true);
                            otgStateText.setText(R.string.sync_success);
                            stateText.setText(R.string.sync_success);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }

        } catch (Exception e) {
            runOnUiThread(new Runnable() { // 更新UI线程
                @Override
                public void run() {
                    idle = true;
                    syncButton.setVisibility(View.VISIBLE);
                    syncButton.setEnabled(true);
                    otgStateText.setText(R.string.data_exception);
                    stateText.setText(R.string.sync_fail);
                    progressBar.setVisibility(View.GONE);
                    cancelled = true;
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        reader = null;
                    }
                }
            });
        }

    }


    /**
     * 方法描述：保存上传记录到数据库
     */
    private void saveUploadRecords() {
        // All rows are written in one transaction. Any exception rolls the batch back through
        // endTransaction and clears syncOk; the list is emptied either way.
        ActiveAndroid.beginTransaction();
        try {
            UploadFileTable uploadFileTable;
            for (int i = 0; i < uploadTables.size(); ++i) {
                uploadFileTable = uploadTables.get(i);
                UploadFileTable.saveOrUpdate(uploadFileTable);
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            syncOk = false;
        } finally {
            ActiveAndroid.endTransaction();
            uploadTables.clear();
        }

    }


    /**
     * 方法描述：删除OTG设备上的索引文件
     */
    private void deleteIndexFiles() {
        // Removes the three index files from the drive's measuredata folder, so already synced
        // records are not listed again on the next attach.
        File pre_index = new File(otgRootPath + "/measuredata/SingleMeasure_Index.txt");
        File pro_index = new File(otgRootPath + "/measuredata/DynamicMeasureProcess_Index.txt");
        File cal_index = new File(otgRootPath + "/measuredata/CalibMeasure_Index.txt");

        if (pre_index.exists()) {
            pre_index.delete();
        }

        if (pro_index.exists()) {
            pro_index.delete();
        }

        if (cal_index.exists()) {
            cal_index.delete();
        }

    }

    /**
     * 方法描述：处理索引对应的数据文件夹
     *
     * @throws IOException
     */
    private void processIndexEntry(int i) throws IOException {
        // Builds the local archive for one bean and queues its upload row. Records already known
        // to UploadFileTable under the same number and mapped type are skipped.
        if (cancelled) return;
        SyncIndexBean syncIndexBean = indexBeans.get(i);
        String indexName = syncIndexBean.getIndexFileName();
        String[] splitIndex = indexName.split("/");
        Logger.info(logTag, indexName.toString());
        SyncFileBean syncFileBean = syncIndexBean.getIndexSync();
        Logger.info(logTag, syncFileBean.toString());

        // These derive the same data folder as verifyIndexFile: "R" is removed from segment 2 and
        // five characters are cut from segment 3.
        splitIndex[2] = splitIndex[2].replace("R", "");
        String  measureDirName = splitIndex[3].substring(0, splitIndex[3].length() - 5);
        // path_txt is meaNum without its last seven characters; it names the saved file and is
        // parsed as a long start time. Example: a 20-character meaNum gives a 13-character
        // path_txt.
        String path_txt = syncFileBean.getMeaNum().substring(0, (syncFileBean.getMeaNum().length() - 7));
        if(!UploadFileTable.containFile(syncFileBean.getMeaNum(), mapMeasureType(syncFileBean.getMeaType()))){
            String txtPath = devicePath + "/" + splitIndex[1] + "/" + splitIndex[2] + "/" + measureDirName + "/0.txt";
            String pathZip = devicePath + "/" + splitIndex[1] + "/" + splitIndex[2] + "/" + measureDirName;
            // Entries whose paths leave the copy folder are skipped without a row.
            if (!isInside(devicePath, txtPath) || !isInside(devicePath, pathZip)) {
                return;
            }
            // The owner folder is the part of segment 1 before the first "_". Example: "U1_abc"
            // gives "U1". The row itself stores the record's own id from meaId.
            String[] userIdStr = splitIndex[1].split("_");
            String userId = userIdStr[0];
            Logger.info(logTag, "account------" + userId);

            File deFile;
            String prefix_Number;
            // Dynamic records are saved as a zipped copy of their whole folder; other types save
            // only 0.txt, gzip-compressed.
            if (syncFileBean.getMeaType() == SyncFileBean.TYPE_DYNAMIC_MEASURE) {
                String savePath = getResources().getString(R.string.save_measure_data_path) + userId + "/" + MeasureKeys.getMeasureKeyPrefix(deviceType, MeasureKeys.MEASURE_DYNA) + path_txt;
                if (!isInside(getResources().getString(R.string.save_measure_data_path), savePath)) {
                    return;
                }
                deFile = new File(getResources().getString(R.string.save_measure_data_path) + userId + "/" + MeasureKeys.getMeasureKeyPrefix(deviceType, MeasureKeys.MEASURE_DYNA) + path_txt);
                Logger.info(logTag, deFile.getAbsolutePath());
                // An old unzipped folder under the same name is removed first, so the zip holds
                // only this record's files.
                if (deFile.exists()) {
                    deleteRecursively(deFile);
                }
                copyDirectory(pathZip, savePath);
                // If the copied folder is missing, the entry is dropped without a row.
                if (new File(getResources().getString(R.string.save_measure_data_path) + userId + "/" + MeasureKeys.getMeasureKeyPrefix(deviceType, MeasureKeys.MEASURE_DYNA) + path_txt).exists()) {
                    ZipUtil.zipFolder(getResources().getString(R.string.save_measure_data_path) + userId + "/" + MeasureKeys.getMeasureKeyPrefix(deviceType, MeasureKeys.MEASURE_DYNA) + path_txt, getResources().getString(R.string.save_measure_data_path) + userId + "/" + MeasureKeys.getMeasureKeyPrefix(deviceType, MeasureKeys.MEASURE_DYNA) + path_txt + ".zip");
                } else {
                    return;
                }
                // Only the .zip is kept; the unzipped folder is deleted once it has been zipped.
                deleteRecursively(new File(getResources().getString(R.string.save_measure_data_path) + userId + "/" + MeasureKeys.getMeasureKeyPrefix(deviceType, MeasureKeys.MEASURE_DYNA) + path_txt));
                UploadFileTable table2 = new UploadFileTable();
                table2.setFilePath((getResources().getString(R.string.save_measure_data_path) + userId + "/" + MeasureKeys.getMeasureKeyPrefix(deviceType, MeasureKeys.MEASURE_DYNA) + path_txt + ".zip"));
                table2.setIsUploadSuccess(0);
                table2.setMeaNum(syncFileBean.getMeaNum());
                table2.setType(mapMeasureType(syncFileBean.getMeaType()));
                table2.setUserId(syncFileBean.getMeaId());
                table2.setStartTime(Long.parseLong(path_txt));
                // meaTime is a long, so the product with 1000 is a long too and long durations cannot
                // overflow int. Example: 3600 adds 3,600,000.
                table2.setStopTime(Long.parseLong(path_txt) + (syncFileBean.getMeaTime() * 1000));
                table2.setBptagNumber(syncFileBean.getBptagNumber());
                table2.setBpTag(syncFileBean.getBptag());
                uploadTables.add(table2);
            } else {
                // Calibration records use the NIBP prefix; every other non-dynamic type uses the
                // ENHS prefix.
                if (syncFileBean.getMeaType() == SyncFileBean.TYPE_CALIBRATE) {
                    prefix_Number = MeasureKeys.getMeasureKeyPrefix(deviceType, MeasureKeys.MEASURE_NIBP);
                } else {
                    prefix_Number = MeasureKeys.getMeasureKeyPrefix(deviceType, MeasureKeys.MEASURE_ENHS);
                }
                String deviceAbsolutePath = getResources().getString(R.string.save_measure_data_path);
                File file = new File(deviceAbsolutePath + userId);
                // Both the user folder and the target text file must resolve under the save path
                // before anything is created.
                if (!isInside(deviceAbsolutePath, file.getPath())
                        || !isInside(deviceAbsolutePath, deviceAbsolutePath + userId + "/" + prefix_Number + path_txt + ".txt")) {
                    return;
                }

                if (!file.exists()) {
                    file.mkdirs();
                }
                String saveTxtPath = deviceAbsolutePath + userId + "/" + prefix_Number + path_txt + ".txt";
                // Writes 0.txt to "<save path><userId>/<prefix><path_txt>.txt"; a missing source
                // writes nothing and raises no error.
                copyFile(txtPath, saveTxtPath);


                //GZip文件压缩
                File gzipFile = new File(saveTxtPath + ".gz");
                if (gzipFile.exists()) {
                    gzipFile.delete();
                }
                // Compression runs only when no .gz remains, which means an older archive that
                // could not be deleted is left as it is.
                if (!gzipFile.exists()) {
                    GzipUtils.compressFile(new File(saveTxtPath), true);
                }
                Logger.info(logTag, saveTxtPath);
                UploadFileTable table = new UploadFileTable();
                table.setFilePath(saveTxtPath + ".gz");
                table.setIsUploadSuccess(0);
                table.setMeaNum(syncFileBean.getMeaNum());
                table.setType(mapMeasureType(syncFileBean.getMeaType()));
                table.setUserId(syncFileBean.getMeaId());
                table.setStartTime(Long.parseLong(path_txt));
                table.setStopTime(Long.parseLong(path_txt) + (syncFileBean.getMeaTime() * 1000));
                table.setBptagNumber(syncFileBean.getBptagNumber());//bptag
                table.setBpTag(syncFileBean.getBptag());//bptag
                table.setFilehashTxt(syncFileBean.getMeaMd5());
                uploadTables.add(table);
                // Removes the plain .txt copy unless its path matches one of deleteUnneeded's
                // markers; the row points at the .gz and carries the record's MD5.
                deleteUnneeded(new File(saveTxtPath));
            }

        }

    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. The separator
     * suffix stops "/data/a" from matching "/data/ab"; the base itself also counts as inside.
     */
    private boolean isInside(String base, String path) throws IOException {
        String basePath = new File(base).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return target.equals(basePath) || target.startsWith(prefix);
    }

    /**
     * 方法描述：复制文件
     *
     * @param oldPath 旧路径
     * @param newPath 新路径
     */
    public void copyFile(String oldPath, String newPath) throws IOException {

        File old_path = new File(oldPath);
        File new_path = new File(newPath);

        // An existing target goes through deleteUnneeded first; the output stream below then
        // creates or overwrites the file.
        if (new_path.exists()) {
            deleteUnneeded(new_path);
        }

        File file = new File(newPath);
        int byteread;
        if (old_path.exists()) {
            FileInputStream inStream = new FileInputStream(oldPath);
            FileOutputStream fs = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks until read returns 0 or -1.
            while ((byteread = inStream.read(buffer)) > 0) {
                fs.write(buffer, 0, byteread);
            }
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (fs != null) {
                    fs.flush();
                    fs.getFD().sync();
                    fs.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 方法描述：读取同步文件bean
     *
     * @param path 文件路径
     * @return 返回同步文件bean
     */
    private SyncFileBean readSyncFileBean(String path) {
        File f = new File(path);
        FileInputStream in = null;
        SyncFileBean bean = null;
        try {
            in = new FileInputStream(f);
            byte[] b = new byte[200];
            // A single read of up to 200 bytes; if the file is shorter, the rest of the buffer
            // stays zero.
            in.read(b);
            if (b.length == 0) {
                return null;
            }
            int k = 0;
            // k is the first index holding byte value 44, and all field offsets count from it; if
            // no such byte is found, k stays 0.
            for (int i = 0; i < b.length; i++) {
                if (b[i] == 44) {
                    k = i;
                    break;
                }
            }

            // Example with k = 10: user id ends at index 9, type at 11, time over 13..15, number
            // over 17..36, MD5 over 38..69 and tag over 73..104.
            String userId = ByteParser.bytesToString(b, 0, k - 1);
            int type = ByteParser.bytesToInt(b, (k + 1), k + 1);
            int time = ByteParser.bytesToInt(b, (k + 3), (k + 5));
            String meaNum = ByteParser.bytesToString(b, k + 7, k + 26);
            String meaMd5 = ByteParser.bytesToString(b, k + 28, k + 59);
            String bptag = ByteParser.bytesToString(b, k + 63, k + 94);

            bean = new SyncFileBean();
            int mealType = 0;
            Logger.info(logTag, type+"===type");
            // The raw type is mapped: 1 becomes 0, 2 becomes 1, 8 becomes 3; any other value
            // becomes 0.
            switch (type) {
                case 1:
                    mealType = 0;
                    break;
                case 2:
                    mealType = 1;
                    break;
                case 8:
                    mealType = 3;
                    break;
            }
            bean.setMeaId(userId);
            bean.setMeaType(mealType);
            bean.setMeaTime(time);
            bean.setMeaNum(meaNum);
            bean.setMeaMd5(meaMd5);
            Logger.info(logTag, bptag + "-------bptag");
            // A 32-character tag is split: the first 30 characters are the tag and the last two
            // are parsed as its number. Example: a tag ending in "07" gives number 7.
            if (!TextUtils.isEmpty(bptag) && bptag.length() == 32) {
                String bptag1 = bptag.substring(0, bptag.length() - 2);
                int bpTagNumber = Integer.parseInt(bptag.substring(bptag.length() - 2, bptag.length()));
                bean.setBptag(bptag1);
                bean.setBptagNumber(bpTagNumber);
            }
        } catch (IOException e) {
            Logger.info(logTag, e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {

                }
            }
        }

        return bean;
    }

    /**
     * 方法描述：将同步的测量数据类型映射到自己的测量数据类型
     *
     * @param type 类型
     * @return 映射后的类型
     */
    private int mapMeasureType(int type) {
        // Unknown types map to -1.
        int retType = -1;
        switch (type) {
            case SyncFileBean.TYPE_CALIBRATE:
                retType = UploadFileTable.CALIBRATE_MEASURE;
                break;
            case SyncFileBean.TYPE_SINGLE_MEASURE:
                retType = UploadFileTable.SINGLE_MEASURE;
                break;
            case SyncFileBean.TYPE_DYNAMIC_MEASURE:
                retType = UploadFileTable.DYNAMIC_MEASURE;
                break;
        }

        return retType;
    }

    @Override
    public void onUploadFinished() {

    }

    /**
     * 显示同步失败状态
     */
    public void showFailedState() {
        runOnUiThread(new Runnable() { // 更新UI线程
            @Override
            public void run() {
                // A dialog already showing a finished result is left as it is.
                if (getString(R.string.sync_success).equals(stateText.getText().toString()) || getString(R.string.i_know).equals(stateText.getText().toString())) {
                    return;
                }
                // During parsing the failure is shown as an interrupted parse, and the button is
                // enabled so the user can close the dialog.
                if (!idle) {
                    otgStateText.setText(R.string.otg_connected_fail_prase_ing);
                    failedText.setVisibility(View.VISIBLE);
                    stateText.setText(R.string.stop_sync);
                    syncButton.setEnabled(true);
                } else {
                    progressBar.setVisibility(View.GONE);
                    otgStateText.setText(R.string.otg_connected_fail);
                    stateText.setText(R.string.stop_sync);
                    failedText.setVisibility(View.VISIBLE);
                    otgImage.setImageResource(R.drawable.iv_otg_sync_failed);
                    syncButton.setEnabled(true);
                }
            }
        });
    }


}
