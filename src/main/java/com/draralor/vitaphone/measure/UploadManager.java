/*
 * Collects every not-yet-uploaded record from the local tables into one list and uploads the items
 * one after another. startUpload builds the list, then a feeder thread submits one UploadTask per
 * item to a single-thread executor and waits while pendingCount is at maxConcurrent. pendingCount
 * is raised before each submit and lowered by the matching uploader's completion listener, so the
 * next item starts only after the previous one reports back. UploadCallback.onUploadFinished fires
 * when the list is empty or after the last item is submitted. reset stops the feeder, drops both
 * lists and shuts the executor down.
 */
package com.draralor.vitaphone.measure;

import com.draralor.vitaphone.bean.AllUploadBean;
import com.draralor.vitaphone.bean.CaliNibpTable;
import com.draralor.vitaphone.bean.DynamicMeasureTable;
import com.draralor.vitaphone.bean.HrDataBean;
import com.draralor.vitaphone.bean.HrvDataBean;
import com.draralor.vitaphone.bean.ResultTable;
import com.draralor.vitaphone.bean.Spo2DataBean;
import com.draralor.vitaphone.bean.UploadFileTable;
import com.bravitec.app.support.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class UploadManager {
    public static final String TAG = UploadManager.class.getSimpleName();
    /**
     * With a value of 1, at most one upload is in flight: the feeder sleeps while one is pending.
     */
    private final int maxConcurrent = 1;
    private List<Future<String>> futures;
    private List<AllUploadBean> uploadList;
    private ExecutorService executor;
    private UploadCallback callback;
    /**
     * Counts items that have been submitted but have not yet reported completion. Every path in
     * doUpload must lower it exactly once per item, or the feeder thread keeps sleeping.
     */
    private AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * Set by reset and cleared by startUpload; the feeder checks it after each sleep and after
     * each submit.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(false);

    public interface UploadCallback {
        public void onUploadFinished();
    }

    private void uploadDynamicMeasure(DynamicMeasureTable item) {
        DynamicMeasureUploader uploader = new DynamicMeasureUploader(item);
        uploader.setListener(new DynamicMeasureUploader.UploadProgressListener() {
            @Override
            public void onProgress(int atomType, int state) {
                // Any progress report counts as completion, whatever its type or state.
                pendingCount.decrementAndGet();
            }
        });
        uploader.upload();
    }

    private void uploadHrData(HrDataBean item) {
        HrUploader uploader = new HrUploader(item);
        uploader.setListener(new HrUploader.HrUploadListener() {
            @Override
            public void onUploadResult(int code) {
                pendingCount.decrementAndGet();
            }
        });
        uploader.upload();
    }

    private void uploadHrvData(HrvDataBean item) {
        HrvUploader uploader = new HrvUploader(item);
        uploader.setListener(new HrvUploader.HrvUploadListener() {
            @Override
            public void onUploadResult(int code) {
                pendingCount.decrementAndGet();
            }
        });
        uploader.upload();
    }

    private void uploadResult(final ResultTable table) {
        ResultUploader uploader = new ResultUploader(table);
        uploader.addCallback(new ResultUploader.UploadCallback() {
            @Override
            public void onUploaded(int code) {
                Logger.info(TAG, "测量数据：" + code + ",bean:" + table.toString());
                // Codes 0, 402 and 971 mark the row uploaded with state 1; any other code leaves
                // its flag unchanged, but the item still counts as done.
                if (code == 0 || code == 402 || code == 971) {
                    ResultTable.updateSuccessState(table.getId(), 1);
                }
                pendingCount.decrementAndGet();
            }
        });
        uploader.upload();
    }

    private void uploadSpo2Data(Spo2DataBean item) {
        Spo2Uploader uploader = new Spo2Uploader(item);
        uploader.setCallback(new Spo2Uploader.Spo2UploadCallback() {
            @Override
            public void onUploaded(int code) {
                pendingCount.decrementAndGet();
            }
        });
        uploader.upload();
    }

    private void uploadFile(final UploadFileTable table) {
        String filePath = table.getFilePath();
        Logger.info(TAG, filePath);
        final UploadFileTask task = new UploadFileTask(table);
        File fd = new File(filePath);
        // A missing file is counted as done at once, with no request and no change to its upload
        // flag.
        if (!fd.exists()) {
            pendingCount.decrementAndGet();
        } else {
            task.addListener(new UploadFileTask.UploadStateListener() {
                @Override
                public void onStateChanged(int code) {
                    Logger.info(TAG, "上传文件：" + code + ",bean:" + table.toString());
                    // Codes 0 and 402 both mark the file uploaded; other codes only release the
                    // pending slot.
                    if (code == 0) {
                        UploadFileTable.updateIsUploadState(table.getMeaNum(), 1, table.getType());
                    } else if (code == 402) {
                        UploadFileTable.updateIsUploadState(table.getMeaNum(), 1, table.getType());
                    }
                    pendingCount.decrementAndGet();
                }
            });
            task.upload();
        }
    }

    /**
     * Items are queued in a fixed order: calibration rows, single measurements, files, the two
     * dynamic-measure queries, HRV, HR, then SpO2. type 0 and type 1 choose between two file
     * queries, and any other value adds no file rows.
     */
    private List<AllUploadBean> buildUploadList(int type) {
        List<AllUploadBean> uploadList = new ArrayList<>();
        List<CaliNibpTable> list = CaliNibpTable.findUnUploadedData();
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                AllUploadBean bean = new AllUploadBean();
                bean.setUploadType(AllUploadBean.TYPE_CALIBRATE);
                bean.setCaliNibpTable(list.get(i));
                uploadList.add(bean);
            }
        }
        List<ResultTable> measureList = ResultTable.findAllNotUploadConttrastFromDB();
        if (measureList != null && !measureList.isEmpty()) {
            for (int i = 0; i < measureList.size(); i++) {
                AllUploadBean bean = new AllUploadBean();
                bean.setUploadType(AllUploadBean.TYPE_SINGLE_MEASURE);
                bean.setMeasureDataTable(measureList.get(i));
                uploadList.add(bean);
            }
        }



        List<UploadFileTable> ufList = null;
        if(type == 0) {
            ufList = UploadFileTable.findUnUploadedSyncDataTableDB();
        } else if(type == 1){
            ufList = UploadFileTable.findUnUploadedSyncDataTableExceptDynamicFile();
        }
        if (ufList != null && !ufList.isEmpty()) {
            for (int i = 0; i < ufList.size(); i++) {
                AllUploadBean bean = new AllUploadBean();
                bean.setUploadType(AllUploadBean.TYPE_UPLOAD_FILE);
                bean.setUploadFileTable(ufList.get(i));
                uploadList.add(bean);
            }
        }

        List<DynamicMeasureTable> dynamicList = DynamicMeasureTable.findItemNotUploadAndFirst();
        if(dynamicList != null && !dynamicList.isEmpty()) {
            for(int i = 0;i < dynamicList.size();i ++) {
                AllUploadBean bean = new AllUploadBean();
                bean.setUploadType(AllUploadBean.TYPE_DYNAMIC_MEASURE);
                bean.setDynamicMeasureTable(dynamicList.get(i));
                uploadList.add(bean);
            }
        }

        List<DynamicMeasureTable> dynamicList2 = DynamicMeasureTable.findItemNotUploadAndSecond();
        if(dynamicList2 != null && !dynamicList2.isEmpty()) {
            for(int i = 0;i < dynamicList2.size();i ++) {
                AllUploadBean bean = new AllUploadBean();
                bean.setUploadType(AllUploadBean.TYPE_DYNAMIC_MEASURE);
                bean.setDynamicMeasureTable(dynamicList2.get(i));
                uploadList.add(bean);
            }
        }

        List<HrvDataBean> hrvList = HrvDataBean.getNotAllData();
        if(hrvList != null &&  hrvList.size() > 0){
            for (int i = 0; i < hrvList.size(); i++){
                AllUploadBean bean = new AllUploadBean();
                bean.setUploadType(AllUploadBean.TYPE_HRV_MEASURE);
                bean.setHrvDataBean(hrvList.get(i));
                uploadList.add(bean);
            }
        }

        List<HrDataBean> hrList = HrDataBean.getNotAllData();
        if(hrList != null &&  hrList.size() > 0){
            for (int i = 0; i < hrList.size(); i++){
                AllUploadBean bean = new AllUploadBean();
                bean.setUploadType(AllUploadBean.TYPE_HR_MEASURE);
                bean.setHrDataBean(hrList.get(i));
                uploadList.add(bean);
            }
        }

        List<Spo2DataBean> spo2List = Spo2DataBean.getNotAllData();
        if(spo2List != null &&  spo2List.size() > 0){
            for (int i = 0; i < spo2List.size(); i++){
                AllUploadBean bean = new AllUploadBean();
                bean.setUploadType(AllUploadBean.TYPE_SPO2_MEASURE);
                bean.setSpo2DataBean(spo2List.get(i));
                uploadList.add(bean);
            }
        }

        return uploadList;
    }

    public void reset() {
        // cancelled is set only while an executor exists; shutdown accepts no new tasks but does
        // not stop a task that is already running.
        if (this.futures != null) {
            this.futures.clear();
            this.futures = null;
        }
        if (this.uploadList != null) {
            this.uploadList.clear();
            this.uploadList = null;
        }
        if (this.executor != null) {
            cancelled.set(true);
            this.executor.shutdown();
            this.executor = null;
        }
    }

    public void startUpload(int type) {
        // A nonempty list from an earlier run makes this call return without doing anything; reset
        // sets the list to null, which allows the next run.
        if (uploadList != null) {
            Logger.info(TAG, "" + uploadList.size());
            if (uploadList.size() != 0) {
                return;
            }
        }
        // The counters are cleared before the new list is built, so a count left over from a
        // cancelled run cannot block the feeder.
        pendingCount.set(0);
        cancelled.set(false);
        this.futures = new ArrayList<>();
        this.uploadList = buildUploadList(type);
        Logger.info(TAG, "" + uploadList.size());
        // With nothing to upload, the callback runs at once on the caller's thread, and no
        // executor or feeder thread is created.
        if (this.uploadList == null || this.uploadList.isEmpty()) {
            if (this.callback != null) {
                this.callback.onUploadFinished();
            }
        } else {
            //有数据需要上传
            Logger.info(TAG, "有数据开始上传");
            this.executor = Executors.newSingleThreadExecutor();
            // Submitting runs on a separate thread, so startUpload returns at once and
            // onUploadFinished later fires on this thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The index advances inside the submit call on the item, so the loop header
                    // has no increment.
                    for (int i = 0; i < uploadList.size(); ) {
                        // 等待上一个上传完成
                        while (pendingCount.get() >= maxConcurrent) {
                            try {
                                Thread.sleep(1 * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (cancelled.get()) {
                                return;
                            }
                        }
                        // The count is raised before the submit, so the next pass already waits
                        // even if the task has not started yet.
                        pendingCount.getAndIncrement();
                        Logger.info("morgan",i + "--------------");
                        Future<String> future = executor.submit(new UploadTask(uploadList.get(i++)));
                        futures.add(future);
                        // Stops submitting once reset has set the cancelled flag, even if items
                        // remain.
                        if(cancelled.get()) {
                            break;
                        }
                    }

                    Logger.info(TAG, futures.size() + "=====" + uploadList.size());
                    // Equal sizes mean every item was submitted, not finished, so the callback can
                    // fire before the last upload reports back. reset clears the list first, so a
                    // new startUpload can build a fresh one.
                    if (futures.size() == uploadList.size()) {
                        reset();
                        if (callback != null) {
                            callback.onUploadFinished();
                        }
                    }
                }
            }).start();


        }

    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    /**
     * Wraps one queued item and dispatches it by upload type; its string result is only collected
     * in futures.
     */
    public class UploadTask implements Callable {
        private AllUploadBean item;

        public UploadTask(AllUploadBean item) {
            this.item = item;
        }

        @Override
        public Object call() {
            return doUpload();
        }

        public String doUpload() {
            Logger.info(TAG, item.getUploadType() + "++++");
            // Calibration rows are not sent: only the count is lowered, so the feeder can move on
            // to the next item.
            if (item.getUploadType() == AllUploadBean.TYPE_CALIBRATE) {
                //CaliNibpTable，不上传
                pendingCount.decrementAndGet();
            } else if (item.getUploadType() == AllUploadBean.TYPE_UPLOAD_FILE) {
                //UploadFileTable
                uploadFile(item.getUploadFileTable());
            } else if (item.getUploadType() == AllUploadBean.TYPE_SINGLE_MEASURE) {
                //ResultTable
                uploadResult(item.getMeasureDataTable());
            } else if(item.getUploadType() == AllUploadBean.TYPE_DYNAMIC_MEASURE) {
                uploadDynamicMeasure(item.getDynamicMeasureTable());
            } else if(item.getUploadType() == AllUploadBean.TYPE_HRV_MEASURE) {
                uploadHrvData(item.getHrvDataBean());
            } else if(item.getUploadType() == AllUploadBean.TYPE_SPO2_MEASURE) {
                uploadSpo2Data(item.getSpo2DataBean());
            } else if(item.getUploadType() == AllUploadBean.TYPE_HR_MEASURE) {
                uploadHrData(item.getHrDataBean());
            }

            // The count is read right after the upload starts, so the returned value says nothing
            // about the item's outcome.
            return "" + pendingCount.get();
        }
    }
}
