/*
 * Records one combined ECG and NIBP measurement to a CSV text file and, once the results are in,
 * turns it into an upload. The constructor names and opens the file and writes an eight-column
 * header; each wave callback then appends one row that fills its own columns and writes -1 in the
 * rest. The result callbacks store their beans and fill CurrentData and a ResultTable, and a
 * result callback that finds the ECG, HRV and NIBP flags all set runs saveAndUpload. That method
 * prepends a six-line summary, closes the file and hands it to an upload task chosen by session
 * mode; stop instead closes and deletes it.
 */
package com.draralor.vitaphone.measure.record;

import com.draralor.vitaphone.bean.EcgDataBean;
import com.draralor.vitaphone.bean.HrvDataBean;
import com.draralor.vitaphone.bean.NibpDataBean;
import com.draralor.vitaphone.bean.ResultTable;
import com.draralor.vitaphone.measure.MeasureSession;
import com.draralor.vitaphone.measure.PendingUploadTask;
import com.draralor.vitaphone.measure.ResultUploader;
import com.draralor.vitaphone.measure.ZipUploadTask;
import com.draralor.vitaphone.util.CurrentData;
import com.draralor.vitaphone.util.FileUtils;

import java.io.RandomAccessFile;

public class EcgNibpRecorder extends RecordFile implements DataListener {
    private String patientId;
    /**
     * Joined directly to baseDir for the upload path, so baseDir must end with a separator for
     * baseDir + fileName to name the file.
     */
    private String fileName;
    private RandomAccessFile outputFile;
    private String baseDir;

    /**
     * Each result callback sets its own flag, and saveAndUpload runs only from a result callback
     * that finds all three true.
     */
    private boolean nibpReceived = false;
    private boolean ecgReceived = false;
    private boolean hrvReady = false;
    private NibpDataBean nibpBean;
    private EcgDataBean ecgBean;
    private HrvDataBean hrvBean;
    /**
     * Filled by the result callbacks and, unless the mode is 1, saved and uploaded in
     * saveAndUpload; the no-argument constructor leaves it null, so the result callbacks need the
     * full constructor.
     */
    private ResultTable resultTable;

    public EcgNibpRecorder(){
    }

    /**
     * The session mode at construction time picks the file name, e.g. mode 3 with startTime 5000
     * gives t2_nibp_5000.txt, and that name is also stored as the session's user account.
     */
    public EcgNibpRecorder(String patientId, long startTime, String ppgFolder){
        this.patientId = patientId;
        this.baseDir = ppgFolder;
        this.fileName = buildFileName(MeasureSession.getInstance().getMode(), startTime);
        resultTable = new ResultTable();
        MeasureSession.getInstance().setUserAccount(this.fileName);
        this.outputFile = FileUtils.openFile(ppgFolder, fileName);
        StringBuilder sb = new StringBuilder();
        // This column order must match the value order written by onEcgWave and onNibpWave, since
        // readers pair columns with values by position.
        sb.append("ecgwave,").append("ehb,").append("rhythm,").append("hr,").append("sys,").append("dia,")
                .append("ppt,").append("hrvwave");
        writeLine(outputFile, sb.toString());
    }

    /**
     * Reads ecgBean, nibpBean and hrvBean, so all three must be set before it runs; the session's
     * end and start times go into both the end line and the in-progress line.
     */
    private void saveAndUpload() {
        long endTime = MeasureSession.getInstance().getEndTime();
        long startTime = MeasureSession.getInstance().getStartTime();
        StringBuffer endValues = new StringBuffer();
        // The value line comes first and the key line second, because readers take the first line
        // as values and the second as keys, and process=end tells them four more lines follow.
        endValues.append(endTime+",").append(startTime+",").append("enh,").append("end,").append("t2");
        StringBuffer endKeys = new StringBuffer();
        endKeys.append("ets,").append("sts,").append("category,").append("process,").append("device");
        StringBuffer resultKeys = new StringBuffer();
        resultKeys.append("hr").append(",minhr").append(",maxhr").append(",isnormal").append(",dxxl").append(",xlbq").append(",xdgs").append(",xdgh")
                .append(",syncsys").append(",syncdia").append(",ppt0").append(",sys").append(",dia")
                .append(",tired").append(",jsyl").append(",kynl").append(",ylzs");
        StringBuffer resultValues = new StringBuffer();
        resultValues.append(ecgBean.getHr()).append(","+ecgBean.getHrMin()).append(","+ecgBean.getHrMax()).append(","+ecgBean.getIsNormal())
                .append(","+ecgBean.getDxxl()).append(","+ecgBean.getXlbq()).append(","+ecgBean.getXdgs()).append(","+ecgBean.getXdgh())
                .append(","+nibpBean.getSyncSys()).append(","+nibpBean.getSyncDia()).append(","+nibpBean.getPeak0()).append(","+nibpBean.getSys()).append(","+nibpBean.getDia())
                .append(","+hrvBean.getTired()).append(","+hrvBean.getJsyl()).append(","+hrvBean.getKynl()).append(","+hrvBean.getYlzs());
        StringBuffer ingValues = new StringBuffer();
        ingValues.append(endTime+",").append(startTime+",").append("enh,").append("ing,").append("t2");
        StringBuffer ingKeys = new StringBuffer();
        ingKeys.append("ets,").append("sts,").append("category,").append("process,").append("device");
        StringBuffer header = new StringBuffer();
        // Six lines in reading order: end values, end keys, result keys, result values,
        // in-progress values, in-progress keys; the readers skip the last four when process is end
        // and then expect the column header.
        header.append(endValues).append("\n"+endKeys).append("\n"+resultKeys).append("\n"+resultValues).append("\n"+ingValues).append("\n"+ingKeys);
        FileUtils.prependLine(outputFile, header.toString());

        // The file is closed after the header is written and before the upload tasks receive its
        // path.
        FileUtils.closeQuietly(outputFile);

        // Mode 1 only zips and uploads the file, while other modes also save the ResultTable
        // locally and upload it before queuing the file.
        if(MeasureSession.getInstance().getMode() == 1){
            new ZipUploadTask(patientId, "enh",baseDir + fileName).execute();
        } else {
            resultTable.save();
            new ResultUploader(resultTable).upload();
            new PendingUploadTask(patientId, "enh",baseDir + fileName).execute();
        }
    }

    @Override
    public void stop() {
        // Discards the recording: the file is closed and then deleted, and nothing is uploaded.
        FileUtils.closeQuietly(outputFile);
        FileUtils.deleteFile(baseDir, fileName);
    }

    @Override
    public void onEcgWave(EcgDataBean ecgBean) {
        if(ecgBean == null)
            return;
        // Non-positive readings become -1 (INVALID_INT), e.g. an hr of 0 is written as -1, which
        // the readers drop as an absent sample.
        int ecg = ecgBean.getEcgWave() > 0 ? ecgBean.getEcgWave(): INVALID_INT;
        int ehb = ecgBean.getEhbWave() > 0 ? ecgBean.getEhbWave(): INVALID_INT;
        int rhythm = ecgBean.getRhythm() > 0 ? ecgBean.getRhythm():INVALID_INT;
        int hr = ecgBean.getHr() > 0 ? ecgBean.getHr() : INVALID_INT;

        StringBuilder sb = new StringBuilder();
        // ECG rows fill only the first four columns; sys, dia, ppt and hrvwave are written as -1.
        sb.append(ecg+",").append(ehb+",").append(rhythm+",").append(hr+",")
                .append(INVALID_INT+",").append(INVALID_INT+",").append(INVALID_INT+",")
                .append(INVALID_INT+"");
        writeLine(outputFile, sb.toString());
    }

    @Override
    public void onNibpWave(NibpDataBean nibpBean) {
        if(nibpBean == null)
            return;
        int sys = nibpBean.getSys() > 0 ? nibpBean.getSys() : INVALID_INT;
        int dia = nibpBean.getDia() > 0 ? nibpBean.getDia()  : INVALID_INT;
        int ppt = nibpBean.getPpt() > 0 ? nibpBean.getPpt()  : INVALID_INT;

        StringBuilder sb = new StringBuilder();
        // NIBP rows put -1 in the four ECG columns and in hrvwave, filling only sys, dia and ppt.
        sb.append(INVALID_INT+",").append(INVALID_INT+",").append(INVALID_INT+",").append(INVALID_INT+",")
                .append(sys+",").append( dia+",").append( ppt+",")
                .append(INVALID_INT+"");
        writeLine(outputFile, sb.toString());
    }

    @Override
    public void onEcgResult(EcgDataBean ecgBean) {
        this.ecgBean = ecgBean;
        // Outside mode 1 the result is also copied into CurrentData's ECG bean, or a new bean when
        // none exists, and into resultTable, so ecgBean must be non-null there; in mode 1 it is
        // only kept for the file header.
        if(MeasureSession.getInstance().getMode() != 1) {
            EcgDataBean data = CurrentData.getInstance().getEcgData();
            if(data == null){
                data = new EcgDataBean();
            }
            data.setStopTime(ecgBean.getStopTime());
            data.setHr(ecgBean.getHr());
            data.setDxxl(ecgBean.getDxxl());
            data.setXdgh(ecgBean.getXdgh());
            data.setXdgs(ecgBean.getXdgs());
            data.setXlbq(ecgBean.getXlbq());
            resultTable.setCategory("enh");
            resultTable.setHr(ecgBean.getHr());
            resultTable.setDxxl(ecgBean.getDxxl());
            resultTable.setXdgh(ecgBean.getXdgh());
            resultTable.setXdgs(ecgBean.getXdgs());
            resultTable.setXlbq(ecgBean.getXlbq());
        }
        ecgReceived = true;
        // Both result callbacks run the same check, so whichever result arrives last can trigger
        // saveAndUpload.
        if(ecgReceived && hrvReady && nibpReceived) {
            saveAndUpload();
        }
    }

    @Override
    public void onNibpResult(NibpDataBean nibpData) {
        nibpBean = nibpData;
        nibpReceived = true;
        if(MeasureSession.getInstance().getMode() != 1) {
            NibpDataBean data = CurrentData.getInstance().getNibpData();
            if (data == null) {
                data = new NibpDataBean();
            }
            data.setStopTime(nibpData.getStopTime());
            data.setSys(nibpData.getSys());
            data.setDia(nibpData.getDia());
        }
        // This runs in every mode; patientId must be a decimal number, or Long.parseLong throws
        // NumberFormatException before the flags are checked.
        resultTable.setPid(Long.parseLong(patientId));
        resultTable.setSts(nibpData.getStartTime());
        resultTable.setEts(nibpData.getStopTime());
        resultTable.setSys(nibpData.getSys());
        resultTable.setDia(nibpData.getDia());
        resultTable.setIsUploadSuccess(0);
        if(ecgReceived && hrvReady && nibpReceived) {
            saveAndUpload();
        }
    }
}
