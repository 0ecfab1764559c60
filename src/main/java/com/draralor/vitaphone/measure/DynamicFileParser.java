/*
 * Parses a CSV file of dynamic measurement samples on an AsyncTask thread, saves new rows to the
 * database and stores summary averages for the measurement. doInBackground first loads the time of
 * the last stored sample for the measurement number. parseFile then reads the header row as column
 * names and turns each later row into a record through addRecord. Once the whole file is read,
 * summarize averages the collected records and updateParseDataState marks the measurement parsed
 * with those averages; onPostExecute then calls the optional callback on the main thread.
 */
package com.draralor.vitaphone.measure;

import android.os.AsyncTask;

import com.draralor.vitaphone.bean.DynamicDetailDateTable;
import com.draralor.vitaphone.bean.DynamicMeasureTable;
import com.draralor.vitaphone.bean.SyncFileBean;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.util.StatsUtils;
import com.bravitec.app.support.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicFileParser extends AsyncTask {

    private static final String TAG = DynamicFileParser.class.getSimpleName();

    public interface ParseCallback {
        void onParsed();
    }

    /**
     * Holds every parsed row, including rows not saved because they were not newer than lastTime,
     * so the averages cover the whole file.
     */
    List<DynamicDetailDateTable> records;
    private String filePath;
    private SyncFileBean measureInfo;
    /**
     * Set in doInBackground before parseFile runs; if parseFile is called directly it stays zero,
     * and every row is saved.
     */
    private long lastTime;
    private ParseCallback callback;

    public DynamicFileParser(String path, SyncFileBean bean, ParseCallback callback) {
        this.filePath = path;
        this.measureInfo = bean;
        records = new ArrayList<>();
        this.callback = callback;
    }

    /**
     * Leaves callback null, so the end of parsing is not reported.
     */
    public DynamicFileParser(String path, SyncFileBean bean) {
        this.filePath = path;
        this.measureInfo = bean;
        records = new ArrayList<>();
    }

    /**
     * Heart rate is averaged over rows with hr above zero, and pressures over rows where both sys
     * and dia are above zero, e.g. hr 70, 0 and 80 give 75. If either count is zero, all three
     * averages are zero.
     */
    private DynamicDetailDateTable summarize(List<DynamicDetailDateTable> records) {
        long hrSum = 0;
        long sysSum = 0;
        long diaSum = 0;
        long length = 0;
        long bsln = 0;
        for (int i = 0; i < records.size(); i++) {
            DynamicDetailDateTable rec = records.get(i);
            if (rec.getHr() > 0) {
                length++;
                hrSum += rec.getHr();
            }
            if (rec.getSys() > 0 && rec.getDia() > 0) {
                bsln++;
                sysSum += rec.getSys();
                diaSum += rec.getDia();
            }
        }
        long hrAvg;
        long sysAvg;
        long diaAvg;
        if (bsln == 0 || length == 0) {
            sysAvg = diaAvg = hrAvg = 0;
        } else {
            sysAvg = sysSum / bsln;
            diaAvg = diaSum / bsln;
            hrAvg = hrSum / length;
        }
        return new DynamicDetailDateTable((int) sysAvg, (int) diaAvg, (int) hrAvg);

    }

    private void addRecord(String sampletime, int hr, int sys, int dia, int rhythm, String filename) {
        long sampleTimeMillis = DateUtil.parseToMillis(sampletime, "yyyyMMddHHmmss");
        String meaId = measureInfo.getMeaId();
        String meaNum = measureInfo.getMeaNum();
        DynamicDetailDateTable detail = new DynamicDetailDateTable(meaId, meaNum, sampleTimeMillis, sampleTimeMillis, sys, dia, hr, StatsUtils.weightedAverage(sys, dia), filename);
        // Only samples newer than the last stored one are saved, so parsing the same file again
        // does not duplicate database rows.
        if (sampleTimeMillis > lastTime) {
            detail.save();
        }
        records.add(detail);
    }

    public void parseFile(String mFilePath) {
        File mToUploadFlie = new File(mFilePath);
        if (mToUploadFlie == null || !mToUploadFlie.exists()) {
            System.out.println("EcgDataFile读取文件不存在");
            return;
        }

        BufferedReader dataReader = null;
        try {
            dataReader = new BufferedReader(new InputStreamReader(new FileInputStream(mToUploadFlie), "UTF-8"));
            String line = dataReader.readLine();
            if (line == null) {
                return;
            }
            // 提取首行
            String[] key = line.split(",");
            // Reused for every row; each accepted row has as many values as the header has keys
            // and overwrites all of them, so no values carry over between rows.
            Map<String, String> item = new HashMap<String, String>();
            while (true) {
                line = dataReader.readLine();
                if (line == null) {
                    Logger.info(TAG, "读取文件结束");
                    break;
                } else {
                    String[] value = line.split(",");
                    // Rows whose column count differs from the header's are skipped without a log
                    // entry.
                    if (value != null && key != null && value.length == key.length) {
                        for (int i = 0; i < key.length; i++) {
                            item.put(key[i], value[i]);
                        }
                        String sampleTime = item.get("time");
                        String hr = item.get("hr");
                        String sys = item.get("sys");
                        String dia = item.get("dia");
                        String rhythm = item.get("rhythm");
                        String filename = item.get("filename");
                        try {
                            // A missing column gives null, which Integer.parseInt rejects with
                            // NumberFormatException, so such rows are skipped like rows with
                            // non-numeric values.
                            addRecord(sampleTime, Integer.parseInt(hr), Integer.parseInt(sys), Integer.parseInt(dia), Integer.parseInt(rhythm), filename);
                        } catch (NumberFormatException e) {
                            Logger.info(TAG, "跳过无效数据行: " + line);
                        }
                    }
                }
            }
            // Runs only if the read loop ends without an exception; after a read error the parse
            // state is not updated.
            DynamicDetailDateTable summary = summarize(records);
            DynamicMeasureTable.updateParseDataState(measureInfo.getMeaNum(), true, summary.getSys(), summary.getDia(), summary.getHr());
        } catch (Exception e) {
            // Parsing stops on a read error; the error is logged
            Logger.info(TAG, "解析文件失败: " + e);
            e.printStackTrace();
        } finally {
            if (dataReader != null) {
                try {
                    dataReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        lastTime = DynamicDetailDateTable.getLastTime(measureInfo.getMeaNum());
        parseFile(filePath);
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (callback != null) {
            callback.onParsed();
        }
    }
}
