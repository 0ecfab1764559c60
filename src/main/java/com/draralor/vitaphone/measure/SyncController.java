/*
 * Moves measurement records from a device data folder into upload-ready files and queues them for
 * upload. A granted permission request starts `startSync`, which works on a background thread. It
 * checks free space and copies `dataPath/measuredata` to a working folder at `devicePath`. It then
 * checks the copy against the source and validates each line of up to three index files,
 * collecting the valid entries in `listIndex`. `syncAllIndexes` hands each entry to `parseNib`,
 * which writes a gzip or zip file and builds an `UploadFileTable` row. The rows are saved in one
 * transaction, an `UploadManager` is started, and the source folder is cleared only if its size is
 * unchanged. Every UI change is posted to the Activity's UI thread and shown in one floating
 * dialog, whose single button also sets the `cancelled` flag that the parse loop checks between
 * entries.
 */
package com.draralor.vitaphone.measure;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.bean.SyncFileBean;
import com.draralor.vitaphone.bean.SyncIndexBean;
import com.draralor.vitaphone.bean.UploadFileTable;
import com.draralor.vitaphone.dialog.FloatingViewWindow;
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

/**
 * 同步OTG数据
 */

public class SyncController implements UploadManager.UploadCallback,
        PermissionUtil.PermissionCallback {
    /**
     * Log tag for every message written by this controller.
     */
    private static final String TAG = SyncController.class.getSimpleName();

    /**
     * Always the Activity given to the constructor; the background thread casts it back to
     * `Activity` to post UI work with `runOnUiThread`.
     */
    private Context context;
    private TextView stateText;
    private TextView otgStateText, failedText;
    private LinearLayout syncButton;
    private FloatingViewWindow dialog;
    private ProgressBar progressBar;
    private ImageView otgImage;
    /**
     * Root that holds the device's `measuredata` folder and the `Measure_Mode.mode` marker file
     * checked by `startSync`.
     */
    private String dataPath;
    /**
     * Working copy of `measuredata`. It is wiped and recreated on each sync, and all index and
     * record reads go through it. The dismiss button sets it to null.
     */
    private String devicePath;
    /**
     * Byte total of the source folder, taken before the copy. `syncAllIndexes` compares it with a
     * fresh total to decide whether the source may be deleted.
     */
    private long measureSize;
    /**
     * Set to true just before the rows are saved and cleared by `saveFileTables` if saving throws;
     * deletion of the source needs it to be true.
     */
    private boolean uploadOk;
    /**
     * Only ever closed and set to null, by the dismiss button or after a failed sync.
     */
    private BufferedReader indexReader = null;
    /**
     * `cancelled` is cleared by `startSync` and set by the dismiss button or by a failed sync; the
     * parse loop reads it between entries. `idle` starts true and is false only while parsing
     * runs.
     */
    private boolean cancelled,idle = true;

    /**
     * Passed to `MeasureKeys.getMeasureKeyPrefix` so that every output file name carries a prefix
     * for this slot.
     */
    private int userSlot;

    /**
     * Rows built by `parseNib`; `saveFileTables` writes them all at once and always empties the
     * list.
     */
    private List<UploadFileTable> uploadFileTableList = new ArrayList<>();
    /**
     * Valid index entries, appended by `verifyMeasu` in file order (calibration, then single, then
     * dynamic) and read by position in `parseNib`.
     */
    private List<SyncIndexBean> listIndex = new ArrayList<>();

    /**
     * The dialog and its views are built here, so that every later method can refer to them
     * without null checks.
     */
    public SyncController(Activity context) {
        this.context = context;
        initView();
    }

    /**
     * Copies one file in 1 KB chunks. If the source does not exist, nothing is written and no
     * exception is thrown. Read and write errors propagate to the caller; only errors raised while
     * closing are swallowed.
     */
    public void copyFile(String oldPath, String newPath) throws IOException {
        File oldFile = new File(oldPath);
        File newFiles = new File(newPath);
        // The old target is removed through `deleteFiltered`, so a target whose path matches its
        // skip list stays in place and is simply truncated by the `FileOutputStream` below.
        if (newFiles.exists()) {
            deleteFiltered(newFiles);
        }

        File file = new File(newPath);
        if (oldFile.exists()) { //文件存在时
            FileInputStream inStream = new FileInputStream(oldPath); //读入原文件
            FileOutputStream fs = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int byteread = 0; //读取的位数
            while ((byteread = inStream.read(buffer)) > 0) {
                fs.write(buffer, 0, byteread);
            }
            try {
                if (inStream != null)
                    inStream.close();
                if (fs != null) {
                    fs.flush();
                    // Forces the written bytes to storage before closing, so that the gzip step
                    // that follows in `parseNib` reads a complete file.
                    fs.getFD().sync();
                    fs.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Counts regular files below a path, recursively. A missing path or an empty directory gives
     * 0, and a plain file gives 1. Example: a folder holding `a.txt` and `sub/` with two files
     * gives 3. If a listed child has vanished during the scan, that directory's whole count
     * becomes 0, so the caller's equality check fails.
     */
    private int countFiles(File source) {
        int num = 0;
        File folder = source;
        if (folder.exists()) {
            if (folder.isDirectory()) {
                File[] files = folder.listFiles();
                for (File file : files) {
                    if (!file.exists()) {
                        return 0;
                    } else {
                        num += countFiles(file);
                    }
                }
            } else {
                num = 1;
            }
        }
        return num;
    }

    /**
     * 验证合法体征数据
     */
    private Boolean verifyMeasu(String indexPath) throws IOException {

        // Each index line is split on `/`. Segment 1 is the account folder, segment 2 the date
        // folder (which carries an `R`), and segment 3 the record file. A line with fewer than
        // four segments, including an empty line, throws `ArrayIndexOutOfBoundsException`, which
        // `startSync` reports as wrong format.
        String pathname = indexPath;
        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(pathname), "UTF-8"));
        SyncFileBean bean = null;
        String readLine = null;
        while ((readLine = br.readLine()) != null) {
            String[] list = readLine.split("/");
            String[] accountParts = list[1].split("_");
            // Rejects any segment that is null, `..` or contains a slash or backslash, so that the
            // paths built below stay under `devicePath`. The part of the account folder before the
            // first underscore is checked the same way.
            if (!isPathSegment(list[1]) || !isPathSegment(list[2]) || !isPathSegment(list[3])
                    || (accountParts.length > 0 && !isPathSegment(accountParts[0])))
                return false;
            // The record file must exist in the copy at `devicePath/account/dateWithR/record`.
            if (!new File(devicePath + "/" + list[1] + "/" + list[2] + "/" + list[3]).exists())
                return false;
            // `readSyncFile` returns null when the header could not be opened or read, and that
            // rejects the whole index.
            bean = readSyncFile(devicePath + "/" + list[1] + "/" + list[2] + "/" + list[3]);
            if (bean == null) {
                return false;
            } else {
                //去掉日期文件名的‘R‘字符
                list[2] = list[2].replace("R", "");
                // Drops the last five characters of the record name, e.g. `170000.data` becomes
                // `170000`. A name shorter than five characters throws
                // `StringIndexOutOfBoundsException`.
                String endMeaName = list[3].substring(0, list[3].length() - 5);
                String meaNum = bean.getMeaNum();
                // `meaNum` later becomes part of an output file name, so it gets the same segment
                // check. The extra `..` test also catches `..` embedded in a longer value, which
                // `isPathSegment` lets through.
                if (!isPathSegment(list[2]) || !isPathSegment(endMeaName)
                        || meaNum == null || !isPathSegment(meaNum) || meaNum.contains("..")) {
                    return false;
                }
                // The measurement data for a record is `0.txt` inside
                // `devicePath/account/date/recordName/`.
                String filehash = devicePath + "/" + list[1] + "/" + list[2] + "/" + endMeaName + "/0.txt";
                // `equalsMd5` is given the hash from the header and the path of that `0.txt`. A
                // mismatch rejects the index, except for dynamic records, which skip this check.
                if (!Md5Utils.equalsMd5(bean.getMeaMd5(), filehash) && bean.getMeaType() != SyncFileBean.TYPE_DYNAMIC_MEASURE) {
                    Logger.info(TAG, bean.getMeaMd5() + "=======" + filehash);
                    return false;
                }
                // Entries added before a later line fails stay in `listIndex`, although the whole
                // check then returns false.
                SyncIndexBean indexBean = new SyncIndexBean();
                indexBean.setIndexFileName(readLine);
                indexBean.setIndexSync(bean);
                listIndex.add(indexBean);
            }
        }
        br.close();
        Logger.info(TAG, indexPath + "+++++++++++++++++very");
        return true;
    }

    /**
     * Examples: `abc` passes, while `..`, `a/b`, `a\b` and null fail. Only a bare `..` is
     * rejected, not names that merely contain it.
     */
    private static boolean isPathSegment(String name) {
        return name != null && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    /**
     * Converts the entry at `index` of `listIndex` into one output file and one pending
     * `UploadFileTable` row. It returns at once after a cancel. The account, date and record name
     * are derived exactly as `verifyMeasu` does. `timerReal` is `meaNum` without its last seven
     * characters; e.g. a 20-character `16000000001234567890` gives `1600000000123`, and that value
     * is used as the start time in milliseconds.
     */
    private void parseNib(int index) throws IOException {
        if (cancelled) return;
        SyncIndexBean indexBean = listIndex.get(index);
        String indexFileName = indexBean.getIndexFileName();
        String[] list = indexFileName.split("/");
        Logger.info(TAG, indexFileName.toString());
        SyncFileBean bean = indexBean.getIndexSync();
        Logger.info(TAG, bean.toString());

        //去掉文件名中的‘R‘字符
        list[2] = list[2].replace("R", "");
        //时间戳文件名
        String dataName = list[3].substring(0, list[3].length() - 5);
        //测量编号去掉末尾7位为时间戳
        String timerReal = bean.getMeaNum().substring(0, bean.getMeaNum().length() - 7);
        // An entry is skipped, with no file and no row, when `UploadFileTable.containFile` reports
        // a match on the same measurement number and mapped type. Re-syncing the same record
        // therefore adds nothing.
        if (!UploadFileTable.containFile(bean.getMeaNum(),getType(bean.getMeaType()))) {
            // `srcPath` is the single data file used for calibration and single records; `endPath`
            // is the whole record folder used for dynamic records.
            String srcPath = devicePath + "/" + list[1] + "/" + list[2] + "/" + dataName + "/0.txt";
            String endPath = devicePath + "/" + list[1] + "/" + list[2] + "/" + dataName;

            // The output folder is keyed by the text before the first underscore of the account
            // folder, e.g. `u_1` becomes `u`.
            String account = list[1].split("_")[0];
            Logger.info(TAG, "account------" + account);
            // Dynamic records copy the whole record folder to `save path/account/DYNA prefix +
            // timerReal`, zip it to the same name plus `.zip` and delete the unzipped copy. A
            // leftover copy from an earlier run is removed first so that it does not end up in the
            // zip.
            if(bean.getMeaType() == SyncFileBean.TYPE_DYNAMIC_MEASURE){
                File file = new File(context.getResources().getString(R.string.save_measure_data_path)+account+"/"+MeasureKeys.getMeasureKeyPrefix(userSlot,MeasureKeys.MEASURE_DYNA)+timerReal);
                Logger.info(TAG, file.getAbsolutePath());
                if (file.exists()){
                    deleteRecursive(file);
                }
                //拷贝文件夹到正式的地址
                copyDirectory(endPath,context.getResources().getString(R.string.save_measure_data_path)+account+"/"+MeasureKeys.getMeasureKeyPrefix(userSlot,MeasureKeys.MEASURE_DYNA)+timerReal);
                // If `endPath` did not exist, `copyDirectory` created nothing, and this entry
                // produces no row.
                if(new File(context.getResources().getString(R.string.save_measure_data_path)+account+"/"+MeasureKeys.getMeasureKeyPrefix(userSlot,MeasureKeys.MEASURE_DYNA)+timerReal).exists()) {
                    //将文件夹压缩成zip
                    ZipUtil.zipFolder(context.getResources().getString(R.string.save_measure_data_path) + account + "/" + MeasureKeys.getMeasureKeyPrefix(userSlot,MeasureKeys.MEASURE_DYNA) + timerReal,
                            context.getResources().getString(R.string.save_measure_data_path) + account + "/" + MeasureKeys.getMeasureKeyPrefix(userSlot,MeasureKeys.MEASURE_DYNA) + timerReal + ".zip");
                    //压缩之后删除源文件
                    deleteRecursive(new File(context.getResources().getString(R.string.save_measure_data_path)+account+"/"+MeasureKeys.getMeasureKeyPrefix(userSlot,MeasureKeys.MEASURE_DYNA)+timerReal));

                    UploadFileTable uploadFile = new UploadFileTable();
                    uploadFile.setFilePath(context.getResources().getString(R.string.save_measure_data_path) + account + "/" + MeasureKeys.getMeasureKeyPrefix(userSlot,MeasureKeys.MEASURE_DYNA) + timerReal + ".zip");
                    uploadFile.setIsUploadSuccess(0);
                    uploadFile.setMeaNum(bean.getMeaNum());
                    uploadFile.setType(getType(bean.getMeaType()));
                    uploadFile.setUserId(bean.getMeaId());
                    // A `timerReal` that is not all digits throws `NumberFormatException`. The
                    // catch in `syncAllIndexes` turns that into a failed sync for the whole run.
                    uploadFile.setStartTime(Long.parseLong(timerReal));
                    // The duration from the header is multiplied by `1000L` so the product is
                    // computed as a long. Example: start `1600000000123` with a time of 60 gives a
                    // stop of `1600000060123`.
                    uploadFile.setStopTime(Long.parseLong(timerReal) + bean.getMeaTime() * 1000L);
                    uploadFile.setBptagNumber(bean.getBptagNumber());
                    uploadFile.setBpTag(bean.getBptag());

                    uploadFileTableList.add(uploadFile);
                }
            } else {
                // Calibration records get the NIBP prefix, and every other non-dynamic type gets
                // the ENHS prefix.
                String dataType = "";
                if (bean.getMeaType() == SyncFileBean.TYPE_CALIBRATE)
                    dataType = MeasureKeys.getMeasureKeyPrefix(userSlot,MeasureKeys.MEASURE_NIBP);
                else
                    dataType = MeasureKeys.getMeasureKeyPrefix(userSlot,MeasureKeys.MEASURE_ENHS);

                // The account folder may not exist yet on the first sync for that account.
                File test = new File(context.getResources().getString(R.string.save_measure_data_path) + account);
                if (!test.exists())
                    test.mkdirs();

                // Example: `save path + "u/" + prefix + "1600000000123.txt"`. The uploaded file is
                // this path plus `.gz`.
                String writePath = context.getResources().getString(R.string.save_measure_data_path) + account + "/"
                        + dataType + timerReal + ".txt";
                // Order matters here: copy, then gzip (which first removes any stale `.gz`), then
                // record the `.gz` path, and only then delete the plain `.txt`.
                copyFile(srcPath,writePath);
                //压缩
                compressFile(writePath);
                Logger.info(TAG, writePath);

                UploadFileTable uploadFile = new UploadFileTable();
                uploadFile.setFilePath(writePath + ".gz");
                uploadFile.setIsUploadSuccess(0);
                uploadFile.setMeaNum(bean.getMeaNum());
                uploadFile.setType(getType(bean.getMeaType()));
                uploadFile.setUserId(bean.getMeaId());
                uploadFile.setStartTime(Long.parseLong(timerReal));
                uploadFile.setStopTime(Long.parseLong(timerReal) + bean.getMeaTime() * 1000L);
                uploadFile.setBptagNumber(bean.getBptagNumber());
                uploadFile.setBpTag(bean.getBptag());
                // Only calibration and single rows carry the header hash; dynamic rows never set
                // it.
                uploadFile.setFilehashTxt(bean.getMeaMd5());
                uploadFileTableList.add(uploadFile);

                //删除压缩前的txt文件
                deleteFiltered(new File(writePath));
            }
        }
    }

    /**
     * Recursive folder copy. It returns silently on null arguments or a missing source. It creates
     * the target folders and copies each regular file in 1 KB chunks with flush and fsync.
     * Existing target files are truncated and overwritten; extra files already in the target stay.
     */
    private void copyDirectory(String sourceDir, String targetDir) throws IOException {
        if (sourceDir == null || targetDir == null)
            return;

        File oldFile = new File(sourceDir);
        if (oldFile.exists()){
            // 新建目标目录
            (new File(targetDir)).mkdirs();
            // 获取源文件夹当前下的文件或目录名
            String[] file = (new File(sourceDir)).list();
            for (int i = 0; i < file.length; i++) {
                File file1 = null;
                // The trailing separator is handled only when building the child `File`; the
                // recursive call always joins with `/`.
                if (sourceDir.endsWith(File.separator)) {
                    file1 = new File(sourceDir + file[i]);
                }else {
                    file1 = new File(sourceDir + File.separator + file[i]);
                }

                FileInputStream fileInputStream = null;
                FileOutputStream fileOutputStream = null;
                if (file1.isFile()) {
                    fileInputStream = new FileInputStream(file1);
                    fileOutputStream = new FileOutputStream(targetDir + "/" + (file1.getName()).toString());
                    //写入的字节数
                    byte[] temp = new byte[1024];
                    int len = -1;
                    //循环读取文件的内容
                    while ((len = fileInputStream.read(temp)) != -1) {
                        //把缓冲区的内容写入到文件中
                        fileOutputStream.write(temp, 0, len);
                    }
                }

                // 如果是子文件夹
                if (file1.isDirectory()) {
                    copyDirectory(sourceDir + "/" + file[i], targetDir + "/" + file[i]);
                }

                // Each child's streams are closed before the next child, so at most one pair is
                // open at a time; errors while closing are printed and ignored.
                try {
                    if (fileInputStream != null){
                        fileInputStream.close();
                    }
                    if (fileOutputStream != null){
                        //刷新缓冲区
                        fileOutputStream.flush();
                        //将缓冲区的数据刷入物理磁盘
                        fileOutputStream.getFD().sync();
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 压缩至.gz，已存在的压缩文件先删除
     */
    private void compressFile(String writePath) throws IOException {
        // Removes a stale `.gz` first. The second `exists` check is true only if that delete
        // failed, in which case compression is skipped and the old `.gz` is kept.
        File writeFile = new File(writePath + ".gz");
        if (writeFile.exists()) {
            writeFile.delete();
        }
        if (!writeFile.exists()) {
            GzipUtils.compressFile(new File(writePath), true);
        }
    }

    /**
     * Maps the bean's type codes to `UploadFileTable` constants; any code outside the three cases
     * maps to -1.
     */
    private int getType(int type) {
        int t = -1;
        switch (type) {
            case SyncFileBean.TYPE_CALIBRATE:
                t = UploadFileTable.CALIBRATE_MEASURE;
                break;
            case SyncFileBean.TYPE_SINGLE_MEASURE:
                t = UploadFileTable.SINGLE_MEASURE;
                break;
            case SyncFileBean.TYPE_DYNAMIC_MEASURE:
                t = UploadFileTable.DYNAMIC_MEASURE;
                break;
        }
        return t;
    }

    /**
     * For a plain file this returns its length in bytes. For a directory it returns the total
     * length in bytes of all files below it. The result is only
     * compared with another result of this method, to see whether the source folder changed during
     * a sync.
     */
    private long folderSize(File source) {
        long size = 0;
        File folder = source;
        if (folder.exists()) {
            if (folder.isDirectory()) {
                File[] files = folder.listFiles();
                // A directory whose listing fails (null) counts as 0 bytes.
                if (files != null) {
                    for (File file : files)
                        size += folderSize(file);
                }
            } else {
                size = folder.length();
            }
        }
        return size;
    }

    /**
     * Converts each file's length to MiB separately and sums the results as doubles. Example:
     * three files of 1048576 bytes give 3.0. The result is used only for the free-space check.
     */
    private double sizeInMb(File source) {
        double size = 0;
        File folder = source;
        if (folder.exists()) {
            if (folder.isDirectory()) {
                File[] files = folder.listFiles();
                if (files != null) {
                    for (File file : files)
                        size += sizeInMb(file);
                }
            } else {
                size = (double) folder.length() / 1024 / 1024;
            }
        }
        return size;
    }

    /**
     * 解析文件
     */
    private SyncFileBean readSyncFile(String path) {
        // Reads at most the first 200 bytes of a record header in a single `read`; unread
        // positions stay 0. The account is the text before the first comma. All other fields sit
        // at fixed offsets from that comma: type at +1, time at +3..+5, `meaNum` at +7..+26
        // (twenty positions), hash at +28..+59 and tag at +63..+94. If there is no comma, the
        // offsets count from position 0.
        int type = 0, time = 0;
        String account = "";
        FileInputStream fis = null;
        File file = new File(path);
        SyncFileBean syncFileBean = null;
        try {
            fis = new FileInputStream(file);
            byte[] buffer = new byte[200];
            fis.read(buffer);
            if (buffer.length != 0) {
                int separatorIndex = 0;
                for (int i = 0; i < buffer.length; i++) {
                    if (buffer[i] == ',') {
                        separatorIndex = i;
                        break;
                    }
                }
                account = ByteParser.bytesToString(buffer, 0, separatorIndex - 1);
                type = ByteParser.bytesToInt(buffer, separatorIndex + 1, separatorIndex + 1);
                time = ByteParser.bytesToInt(buffer, separatorIndex + 3, separatorIndex + 5);
                String epochTime = ByteParser.bytesToString(buffer, separatorIndex + 7, separatorIndex + 26);
                String meaMd5 = ByteParser.bytesToString(buffer, separatorIndex + 28, separatorIndex + 59);
                String bpTag = ByteParser.bytesToString(buffer, separatorIndex + 63, separatorIndex + 94);
                syncFileBean = new SyncFileBean();
                Logger.info(TAG, type + "===type");
                // Raw type 1 becomes 0, 2 becomes 1 and 8 becomes 3; any other raw value also
                // becomes 0, the same as raw 1.
                if (type == 1) {
                    type = 0;
                } else if (type == 2) {
                    type = 1;
                } else if(type == 8){
                    type = 3;
                } else {
                    type = 0;
                }
                syncFileBean.setMeaId(account);
                syncFileBean.setMeaType(type);
                syncFileBean.setMeaTime(time);
                syncFileBean.setMeaNum(epochTime);
                syncFileBean.setMeaMd5(meaMd5);
                Logger.info(TAG, bpTag + "-------bptag");
                // Only a tag of exactly 32 characters is split: the first 30 form the tag, and the
                // last two are parsed as a number, e.g. `...05` gives 5. Non-digit endings throw
                // `NumberFormatException`. That exception is not caught here, so it leaves
                // `verifyMeasu`, and `startSync` reports wrong format.
                if (!TextUtils.isEmpty(bpTag) && bpTag.length() == 32) {
                    String bpTag1 = bpTag.substring(0, bpTag.length() - 2);
                    int number = Integer.parseInt(bpTag.substring(bpTag.length() - 2, bpTag.length()));
                    syncFileBean.setBptag(bpTag1);
                    syncFileBean.setBptagNumber(number);
                }
            } else {
                return null;
            }
        } catch (IOException e) {
            Logger.info(TAG, e.getMessage());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ey) {
                    //ignore
                }
            }
        }

        return syncFileBean;
    }

    /**
     * Saves every pending row in one ActiveAndroid transaction. If any save throws,
     * `setTransactionSuccessful` is skipped, so `endTransaction` rolls back all the rows, and
     * `uploadOk` turns false so the source is kept. The list is cleared either way.
     */
    private void saveFileTables() {
        ActiveAndroid.beginTransaction();
        try {

            for (int i = 0; i < uploadFileTableList.size(); i++) {
                UploadFileTable.saveOrUpdate(uploadFileTableList.get(i));
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            uploadOk = false;
        } finally {
            ActiveAndroid.endTransaction();
            uploadFileTableList.clear();
        }

    }

    /**
     * Builds the sync dialog, which the back key cannot close. The button starts disabled and is
     * enabled only when a run reaches an end state. Pressing it hides the dialog, sets `cancelled`
     * so the parse loop stops after the current entry, and closes `indexReader`.
     */
    private void initView() {
        dialog = new FloatingViewWindow(context, R.layout.dialog_sync_state);
        dialog.disableBackDismiss();
        progressBar = (ProgressBar) dialog.getContentView().findViewById(R.id.progress_bar);
        failedText = (TextView) dialog.getContentView().findViewById(R.id.tv_failed);
        otgImage = (ImageView) dialog.getContentView().findViewById(R.id.iv_otg_sync);
        otgStateText = (TextView) dialog.getContentView().findViewById(R.id.tv_otg_state);
        stateText = (TextView) dialog.getContentView().findViewById(R.id.tv_state);
        syncButton = (LinearLayout) dialog.getContentView().findViewById(R.id.btn_sync_data);
        syncButton.setEnabled(false);//不可点击
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idle = true;
                progressBar.setVisibility(View.GONE);
                if (dialog != null && dialog.isShowing()) {
                    dialog.hide();
                }
                cancelled = true;
                if (indexReader != null) {
                    try {
                        indexReader.close();
                        indexReader = null;
                        Logger.info("dev", "success");
                        // `devicePath` is set to null only inside this branch, that is, only when
                        // `indexReader` was open.
                        devicePath = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Runs the whole sync on a new thread and ends at the first outcome that applies. No
     * `measuredata` folder shows success. The dynamic-mode marker shows a refusal. Too little free
     * space shows a toast. After the copy, a failed or throwing check shows a toast. A copy with
     * no index file shows "no data". Only a copy with an index file goes on to `syncAllIndexes`.
     */
    private void startSync() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
        cancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {

                //若原始文件夹不存在，更新界面并返回
                if (!new File(dataPath + "/measuredata").exists()) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            syncButton.setVisibility(View.VISIBLE);
                            syncButton.setEnabled(true);
                            otgStateText.setText(R.string.sync_successful);
                            stateText.setText(R.string.i_know);
                            if (!dialog.isShowing()) {
                                dialog.isShowing();
                            }
                        }
                    });
                } else {
                    Logger.info(TAG, dataPath);
                    //检查是否处于动态测量状态
                    if (new File(dataPath + "/Measure_Mode.mode").exists()) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog.isShowing()) {
                                    progressBar.setVisibility(View.GONE);
                                    syncButton.setVisibility(View.VISIBLE);
                                    syncButton.setEnabled(true);
                                    otgStateText.setText(R.string.dynamic_measure_ing_not_sync);
                                    stateText.setText(R.string.i_know);
                                }
                            }
                        });

                    } else {
                        //若目标拷贝文件残存先删除
                        if (new File(devicePath).exists()) {
                            Logger.info(TAG, "设备文件路径：" + devicePath);
                            deleteRecursive(new File(devicePath));
                        }
                        // Free space in MB is `availableBlocks * blockSize / 1024 / 1024`.
                        // Example: 250000 blocks of 4096 bytes give about 976.6 MB. A 500 MB
                        // folder would leave about 476.6 MB, which is not above 500, so the sync
                        // is refused.
                        File file = Environment.getExternalStorageDirectory();
                        StatFs sf = new StatFs(file.getPath());
                        long blockSize = sf.getBlockSize();
                        long freeBlocks = sf.getAvailableBlocks();
                        double internalAvailableSpace = (double) freeBlocks * blockSize / 1024 / 1024;
                        // Baseline byte total, taken before copying. A later mismatch means the
                        // device wrote new data during the sync.
                        measureSize = folderSize(new File(dataPath + "/measuredata"));
                        double measureSizeObb = sizeInMb(new File(dataPath + "/measuredata"));//待同步文件夹大小(MB)
                        //判断拷贝后手机剩余空间是否不超过500M
                        if (internalAvailableSpace - measureSizeObb <= 500) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    if (dialog.isShowing()) {
                                        dialog.hide();
                                    }
                                    DialogUtils.showToast(context,
                                            context.getString(R.string.phone_space_insufficient_please_clean));
                                }
                            });
                            deleteRecursive(new File(devicePath));
                        } else {
                            File file2 = new File(devicePath);
                            if (file2.exists())
                                deleteRecursive(file2);
                            // A failed copy only shows a toast; execution still goes on to the
                            // check, where a mismatched file count then ends the run.
                            try {
                                //原始文件拷贝
                                copyDirectory(dataPath + "/measuredata", devicePath);
                            } catch (Exception e) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                        if (dialog.isShowing()) {
                                            dialog.hide();
                                        }
                                        DialogUtils.showToast(context,
                                                context.getString(R.string.file_copy_abnormal_recopy));
                                    }
                                });
                            }
                            // The two failures are reported differently: a false result shows the
                            // connection message, and any exception (bad line, bad tag number)
                            // shows the wrong-format message.
                            try {
                                //验证文件是否合法
                                if (!verifyIndexes()) {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBar.setVisibility(View.GONE);
                                            if (dialog.isShowing()) {
                                                dialog.hide();
                                            }
                                            DialogUtils.showToast(context,
                                                    context.getString(R.string.connected_otg_line));
                                        }
                                    });
                                    return;
                                }
                            } catch (Exception e) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                        if (dialog.isShowing()) {
                                            dialog.hide();
                                        }
                                        DialogUtils.showToast(context,
                                                context.getString(R.string.data_in_wrong_format));
                                    }
                                });
                                return;
                            }
                            //解析
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    otgStateText.setText(R.string.otg_connected_success_start_prase);
                                }
                            });
                            // Marked busy only from here; every earlier exit leaves `idle`
                            // unchanged.
                            idle = false;
                            File deviceFile = new File(devicePath);
                            boolean isIndex = false;
                            if (deviceFile != null && deviceFile.exists()) {
                                // The index files are matched by substrings of each top-level
                                // entry's absolute path. Two of the patterns have no `.txt`, so
                                // any name containing them matches.
                                for (File indexFile : deviceFile.listFiles()) {
                                    if (indexFile.getAbsolutePath().contains("CalibMeasure_Index")
                                            || indexFile.getAbsolutePath().contains("SingleMeasure_Index")
                                            || indexFile.getAbsolutePath().contains("DynamicMeasureProcess_Index.txt")) {
                                        isIndex = true;
                                        break;
                                    }
                                }
                                if (isIndex) {
                                    syncAllIndexes();
                                } else {
                                    Logger.info(TAG, "fine");
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBar.setVisibility(View.GONE);
                                            if (dialog.isShowing()) {
                                                syncButton.setVisibility(View.VISIBLE);
                                                syncButton.setEnabled(true);
                                                idle = true;
                                                otgStateText.setText(R.string.not_data_sync);//已同步完成
                                                stateText.setText(R.string.i_know);
                                            }
                                        }
                                    });
                                }
                            } else {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                        if (dialog.isShowing()) {
                                            syncButton.setVisibility(View.VISIBLE);
                                            syncButton.setEnabled(true);
                                            idle = true;
                                            otgStateText.setText(R.string.please_sync_please_measure);
                                            stateText.setText(R.string.i_know);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }).start();

    }

    /**
     * Deletes a file, or a folder depth-first with everything in it, with no filtering. A missing
     * path is ignored.
     */
    private void deleteRecursive(File source) {
        File folder = source;
        if (folder.exists()) {
            if (folder.isFile()) {
                folder.delete();
            } else if (folder.isDirectory()) {
                File[] files = folder.listFiles();
                if (files != null && files.length != 0) {
                    for (File file : files) {
                        deleteRecursive(file);
                    }
                    folder.delete();
                } else {
                    folder.delete();
                }
            }
        }
    }

    /**
     * 删除文件，跳过索引文件、.cres文件及/r/目录下的文件
     */
    private void deleteFiltered(File file) {
        // Deletes recursively, but keeps every file whose absolute path contains one of the listed
        // index names or `.cres`, or whose lower-cased path contains `/r/`. A folder still holding
        // kept files is not removed, because `File.delete` fails on a non-empty directory.
        if (file.exists()) {
            if (file.isFile()) {
                if (!file.getAbsolutePath().contains("DynamicMeasure_Index.txt")
                        && !file.getAbsolutePath().contains("CalibMeasure_Pre_Index.txt")
                        && !file.getAbsolutePath().contains(".cres") && !file.getAbsolutePath().toLowerCase().contains("/r/")) {
                    file.delete();
                }
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null && files.length != 0) {
                    for (File file2 : files) {
                        deleteFiltered(file2);
                    }
                    file.delete();
                } else {
                    Logger.info(TAG, file.getAbsolutePath().toLowerCase());
                    file.delete();
                }
            }
        }
    }

    /**
     * 一次性同步所有数据
     */
    private void syncAllIndexes()  {
        // Parses every collected entry in order, saves the rows and starts the upload. An empty
        // list ends with the "no data" message. After a cancel, nothing is saved. Any exception
        // from parsing ends the run with a data-exception message and marks it cancelled.
        try {
            if (listIndex.size() == 0) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        if (dialog.isShowing()) {
                            syncButton.setVisibility(View.VISIBLE);
                            syncButton.setEnabled(true);
                            idle = true;
                            otgStateText.setText(R.string.not_data_sync);//已同步完成
                            stateText.setText(R.string.i_know);
                        }
                    }
                });
                return;
            }
            for (int i = 0; i < listIndex.size() && !cancelled; i++) {
                parseNib(i);
            }

            if (!cancelled) {
                //批量持久化成功同步数据表
                uploadOk = true;
                saveFileTables();

                Logger.info(TAG, "开始上传");
                // The controller registers itself as the callback, but `onUploadFinished` does
                // nothing, so the upload result never changes this controller's state.
                UploadManager manager = new UploadManager();
                manager.setCallback(this);
                manager.startUpload(0);

                idle = true;

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog.isShowing()) {
                            // The source is cleared only if the dialog is still showing, the
                            // folder's byte total equals the baseline and the rows were saved.
                            // Example: a baseline of 5000000 bytes against a current 5004096 means
                            // new data arrived, so the source is kept for the next sync.
                            if (folderSize(new File(dataPath + "/measuredata")) == measureSize && uploadOk) {
                                deleteIndexFiles();
                                deleteFiltered(new File(dataPath + "/measuredata"));
                            }
                            syncButton.setVisibility(View.VISIBLE);
                            syncButton.setEnabled(true);
                            otgStateText.setText(R.string.sync_success);//已同步完成
                            stateText.setText(R.string.sync_success);
                            progressBar.setVisibility(View.GONE);
                        } else {
                            DialogUtils.showToast(context,
                                    context.getString(R.string.sync_success));
                        }
                    }
                });
            }
        } catch (Exception e) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    idle = true;
                    syncButton.setVisibility(View.VISIBLE);
                    syncButton.setEnabled(true);
                    otgStateText.setText(R.string.data_exception);
                    stateText.setText(R.string.sync_fail);
                    progressBar.setVisibility(View.GONE);
                    cancelled = true;
                    if (indexReader != null) {
                        try {
                            indexReader.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        indexReader = null;
                    }
                }
            });
        }
    }

    /**
     * Deletes the three index files from the source folder (not from the working copy), one by
     * one, before the filtered sweep. Each file is removed whatever `deleteFiltered`'s skip rules
     * would decide for its path.
     */
    private void deleteIndexFiles() {
        File indexFile = new File(dataPath + "/measuredata/SingleMeasure_Index.txt");
        File indexFile2 = new File(dataPath + "/measuredata/DynamicMeasureProcess_Index.txt");
        File indexFile3 = new File(dataPath + "/measuredata/CalibMeasure_Index.txt");

        if (indexFile.exists()) {
            indexFile.delete();
        }
        if (indexFile2.exists()) {
            indexFile2.delete();
        }
        if (indexFile3.exists()) {
            indexFile3.delete();
        }
    }

    /**
     * 验证同步文件
     */
    private Boolean verifyIndexes() throws IOException {
        // The source and the copy must hold the same number of files, e.g. 12 against 11 fails,
        // which catches an incomplete copy. Each index file present in the copy is then validated,
        // in the order calibration, single, dynamic, and the first failure stops the check. If
        // none of the three exists, the result is true and `listIndex` stays unchanged.
        int num = countFiles(new File(dataPath + "/measuredata"));
        int numOtgDevice = countFiles(new File(devicePath));
        if (num != numOtgDevice) {
            Logger.info(TAG, num + "---" + numOtgDevice);
            return false;
        }

        String calibIndexPaths = devicePath + "/CalibMeasure_Index.txt";
        File calibIndexFile = new File(calibIndexPaths);
        if (calibIndexFile.exists()) {
            if (!verifyMeasu(calibIndexPaths)) {
                Logger.info(TAG, "CalibMeasure_Index");
                return false;
            }
        }

        String singleIndexPaths = devicePath + "/SingleMeasure_Index.txt";
        File singleIndexFile = new File(singleIndexPaths);
        if (singleIndexFile.exists()) {
            if (!verifyMeasu(singleIndexPaths)) {
                Logger.info(TAG, "SingleMeasure_Index");
                return false;
            }
        }

        String dynamicIndexPaths = devicePath + "/DynamicMeasureProcess_Index.txt";
        File dynamicIndexFile = new File(dynamicIndexPaths);
        if (dynamicIndexFile.exists()) {
            if (!verifyMeasu(dynamicIndexPaths)) {
                Logger.info(TAG, "DynamicMeasureProcess_Index.txt");
                return false;
            }
        }
        return true;
    }

    @Override
    public void onUploadFinished() {

    }

    /**
     * Only request code 207 starts a sync; every other code is ignored.
     */
    @Override
    public void onGranted(int requestCode) {
        switch (requestCode) {
            case 207:
                startSync();
                break;
        }
    }

    @Override
    public void onDenied(int requestCode) {

    }
}
