/*
 * Records a NIBP measurement to a six-column CSV file and finalizes it as soon as a NIBP result
 * arrives. Wave callbacks append rows that fill their own columns and write -1 elsewhere.
 * onNibpResult keeps the result, copies it into CurrentData, saves and uploads a ResultTable, then
 * calls saveAndUpload, which prepends the six-line summary, closes the file and queues it for
 * upload. The ECG result callback does nothing, and stop closes and deletes the file.
 */
package com.draralor.vitaphone.measure.record;

import com.draralor.vitaphone.bean.EcgDataBean;
import com.draralor.vitaphone.bean.NibpDataBean;
import com.draralor.vitaphone.bean.ResultTable;
import com.draralor.vitaphone.measure.MeasureSession;
import com.draralor.vitaphone.measure.PendingUploadTask;
import com.draralor.vitaphone.measure.ResultUploader;
import com.draralor.vitaphone.util.CurrentData;
import com.draralor.vitaphone.util.FileUtils;

import java.io.RandomAccessFile;

public class NibpRecorder extends RecordFile implements DataListener {
    private String patientId;
    /**
     * Set by onNibpResult just before saveAndUpload, which reads its sync values, peak and
     * pressures for the header.
     */
    private NibpDataBean lastNibp;
    private String fileName;
    private String baseDir;
    private RandomAccessFile outputFile;

    public NibpRecorder(){
    }

    public NibpRecorder(String patientId, long startTime, String ppgFolder){
        this.patientId = patientId;
        this.baseDir = ppgFolder;
        this.fileName = buildFileName(MeasureSession.getInstance().getMode(), startTime);
        this.outputFile = FileUtils.openFile(ppgFolder, fileName);
        StringBuilder sb = new StringBuilder();
        // Column order must match the rows written by onEcgWave and onNibpWave: ecgwave, ehb and
        // hr, then sys, dia and ppt.
        sb.append("ecgwave,").append("ehb,").append("hr,").append("sys,").append("dia,")
                .append("ppt");
        writeLine(outputFile,sb.toString());
    }

    private void saveAndUpload() {
        long endTime = MeasureSession.getInstance().getEndTime();
        long startTime = MeasureSession.getInstance().getStartTime();
        StringBuffer endValues = new StringBuffer();
        // Same layout as the combined recorder but with category nibp: the first two lines say
        // process=end, so readers skip the four result and in-progress lines to reach the column
        // header.
        endValues.append(endTime+",").append(startTime+",").append("nibp,").append("end,").append("t2");
        StringBuffer endKeys = new StringBuffer();
        endKeys.append("ets,").append("sts,").append("category,").append("process,").append("device");
        StringBuffer resultKeys = new StringBuffer();
        resultKeys.append("syncsys").append(",syncdia")
                .append(",ppt0").append(",sys").append(",dia");
        StringBuffer resultValues = new StringBuffer();
        // lastNibp must be non-null here, and the five keys pair with these five values in the
        // same order.
        resultValues.append(lastNibp.getSyncSys()).append(","+lastNibp.getSyncDia()).append(","+lastNibp.getPeak0()).append(","+lastNibp.getSys()).append(","+lastNibp.getDia());
        StringBuffer ingValues = new StringBuffer();
        ingValues.append(endTime+",").append(startTime+",").append("nibp,").append("ing,").append("t2");
        StringBuffer ingKeys = new StringBuffer();
        ingKeys.append("ets,").append("sts,").append("category,").append("process,").append("device");
        StringBuffer header = new StringBuffer();
        header.append(endValues).append("\n"+endKeys).append("\n"+resultKeys).append("\n"+resultValues).append("\n"+ingValues).append("\n"+ingKeys);
        FileUtils.prependLine(outputFile, header.toString());

        FileUtils.closeQuietly(outputFile);
        // The file is closed before the upload task receives baseDir + fileName.
        new PendingUploadTask(patientId, "nibp",baseDir + fileName).execute();
    }

    @Override
    public void stop() {
        FileUtils.closeQuietly(outputFile);
        FileUtils.deleteFile(baseDir, fileName);
    }

    @Override
    public void onEcgWave(EcgDataBean ecgBean) {
        if(ecgBean == null)
            return;
        // Non-positive values are written as -1, e.g. an ehb of 0 becomes -1, and the three NIBP
        // columns are always -1 in ECG rows.
        int ecg = ecgBean.getEcgWave() > 0 ? ecgBean.getEcgWave(): INVALID_INT;
        int ehb = ecgBean.getEhbWave() > 0 ? ecgBean.getEhbWave(): INVALID_INT;
        int hr = ecgBean.getHr() > 0 ? ecgBean.getHr() : INVALID_INT;

        StringBuilder sb = new StringBuilder();
        sb.append(ecg+",").append(ehb+",").append(hr+",")
                .append(INVALID_INT+",").append(INVALID_INT+",").append(INVALID_INT+"");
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
        // Only sys, dia and ppt are filled here; the three ECG columns get -1.
        sb.append(INVALID_INT+",").append(INVALID_INT+",").append(INVALID_INT+",")
                .append(sys+",").append(dia+",").append(ppt+"");
        writeLine(outputFile, sb.toString());
    }

    @Override
    public void onEcgResult(EcgDataBean ecgBean) {

    }

    @Override
    public void onNibpResult(NibpDataBean nibpData) {
        // There is no mode check here: the CurrentData copy, the ResultTable save and upload, and
        // saveAndUpload all run on each call.
        lastNibp = nibpData;
        NibpDataBean data = CurrentData.getInstance().getNibpData();
        if(data == null){
            data = new NibpDataBean();
        }
        data.setStopTime(nibpData.getStopTime());
        data.setSys(nibpData.getSys());
        data.setDia(nibpData.getDia());

        ResultTable table = new ResultTable();
        table.setCategory("nibp");
        // patientId must parse as a long, or NumberFormatException stops the method before the
        // table is saved.
        table.setPid(Long.parseLong(patientId));
        table.setSts(nibpData.getStartTime());
        table.setEts(nibpData.getStopTime());
        table.setSys(nibpData.getSys());
        table.setDia(nibpData.getDia());
        table.setSyncsys(nibpData.getSyncSys());
        table.setSyncdia(nibpData.getSyncDia());
        table.setIsUploadSuccess(0);
        // The local save comes before the upload, and both come before the file is finalized.
        table.save();
        new ResultUploader(table).upload();

        saveAndUpload();
    }
}
