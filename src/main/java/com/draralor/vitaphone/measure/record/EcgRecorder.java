/*
 * Records only the ECG ehb wave to a two-column CSV file named from the session mode and start
 * time. Each onEcgWave appends the ehb value, or -1 when it is not positive, followed by -1 for
 * hrvwave, and the NIBP and result callbacks do nothing. Nothing here finalizes or uploads the
 * file, and stop closes and deletes it.
 */
package com.draralor.vitaphone.measure.record;

import com.draralor.vitaphone.bean.EcgDataBean;
import com.draralor.vitaphone.bean.NibpDataBean;
import com.draralor.vitaphone.measure.MeasureSession;
import com.draralor.vitaphone.util.FileUtils;

import java.io.RandomAccessFile;

public class EcgRecorder extends RecordFile implements DataListener {
    private String patientId;
    private String fileName;
    private RandomAccessFile outputFile;
    private String baseDir;

    public EcgRecorder(){
    }

    public EcgRecorder(String patientId, long startTime, String ppgFolder){
        this.patientId = patientId;
        this.baseDir = ppgFolder;
        this.fileName = buildFileName(MeasureSession.getInstance().getMode(), startTime);
        this.outputFile = FileUtils.openFile(ppgFolder, fileName);
        StringBuilder sb = new StringBuilder();
        // This header fixes the column order that each onEcgWave row must follow: ehb first, then
        // hrvwave.
        sb.append("ehb,").append("hrvwave");
        writeLine(outputFile, sb.toString());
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
        int ehb = ecgBean.getEhbWave() > 0 ? ecgBean.getEhbWave(): INVALID_INT;

        StringBuilder sb = new StringBuilder();
        sb.append(ehb+",")
                .append(INVALID_INT+"");
        writeLine(outputFile, sb.toString());
    }

    @Override
    public void onNibpWave(NibpDataBean nibpBean) {

    }

    @Override
    public void onEcgResult(EcgDataBean ecgBean) {

    }

    @Override
    public void onNibpResult(NibpDataBean nibpData) {

    }

}
