/*
 * Loads a recorded measurement file, plain or gzip-compressed, into a list of positive ecgwave
 * samples and reports it once through ReplayCallback. startReplay reads the two-line key/value
 * header to find the process field and skips the extra summary lines of a finished record. It then
 * takes the next line as the column header and maps each later row by column name, all on the
 * caller's thread. Errors before the data rows, or an I/O error while reading them, report false
 * with a null list, while a row with the wrong field count ends reading and reports true with the
 * rows gathered so far.
 */
package com.draralor.vitaphone.measure.record;

import android.text.TextUtils;

import com.draralor.vitaphone.bean.EcgReplayBean;
import com.bravitec.app.support.Logger;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class EcgFileReplayManager extends RecordFile {
    public interface ReplayCallback{
        void onReplayResult(boolean success, List<EcgReplayBean> list);
    }
    private ReplayCallback callback;
    private boolean reading;

    public void setCallback(ReplayCallback callback){
        this.callback = callback;
    }

    public void startReplay(File file){
        // The row loop below runs while this stays true, and only that loop clears it.
        reading = true;
        if (file == null || !file.exists()){
            System.out.println("EcgDataFile读取文件不存在");
            if (callback != null)                {
                callback.onReplayResult(false, null);
            }
            return;
        }

        String name = file.getName();
        BufferedReader buffReader;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // The suffix test ignores case, so names ending in .gz or .GZ are read through a
            // GZIPInputStream and any other name is read as plain UTF-8 text.
            if(name.toLowerCase().endsWith("gz")) {
                GZIPInputStream zin = new GZIPInputStream(fis);
                InputStreamReader reader = new InputStreamReader(zin,"UTF-8");
                buffReader = new BufferedReader(reader);
            } else{
                buffReader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
            }
        }catch(Exception e)   {
            // Only the raw stream exists if opening the file or reading the gzip header failed, so
            // it is closed here; later exits close the wrapping reader in the finally block
            // instead.
            closeQuietly(fis);
            if (callback != null)                {
                callback.onReplayResult(false, null);
            }
            return;
        }

        // Every return below, including the header failures, passes through this finally, which
        // closes the reader chain and with it the file stream.
        try {
        try {
            String keyLine = buffReader.readLine();
            String valueLine = buffReader.readLine();
            if (keyLine == null || valueLine == null){
                if (callback != null)                {
                    callback.onReplayResult(false, null);
                }
                return;
            }
            // As the recorders write it, the first line holds values and the second their keys,
            // e.g. a first line of 200,100,enh,end,t2 under keys ets,sts,category,process,device
            // maps process to end.
            String[] keys = valueLine.split(",");
            String[] values = keyLine.split(",");
            Map<String,String> valuesMap = new HashMap<>();
            // The replay fails when the two header lines have different field counts.
            if (keys == null || values == null || keys.length != values.length){
                if (callback != null)                {
                    callback.onReplayResult(false, null);
                }
                return;
            }

            for(int i = 0;i < keys.length;i++){
                valuesMap.put(keys[i], values[i]);
            }
            String process = valuesMap.get("process");
            // A finished record has four more lines here (result keys, result values, then the
            // in-progress values and keys) before the column header; otherwise nothing is skipped
            // and the next line is taken as the column header.
            if(TextUtils.equals("end",process)){
                for(int i = 0;i < 4;i++)
                    buffReader.readLine();
            }
        } catch (IOException e) {
            if (callback != null)                {
                callback.onReplayResult(false, null);
            }
            return;
        }

        String line1 = null;
        try {
            line1 = buffReader.readLine();

        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null)                {
                callback.onReplayResult(false, null);
            }
            return;
        }

        if (line1 == null){
            if (callback != null)                {
                callback.onReplayResult(false, null);
            }
            return;
        }

        // These column names apply to every following row, and a row is used only when its field
        // count matches them.
        String[] keys = line1.split(",");
        String[] values;
        List<EcgReplayBean> ecgReplayList = new ArrayList<>();
        // Each pass reads one row; the loop ends at end of file with success and the list, on an
        // I/O error with failure, or at a row with the wrong field count with success and the rows
        // so far.
        while (reading){
            try {
                line1 = buffReader.readLine();
                if (line1 == null){
                    reading = false;
                    if (callback != null)                {
                        callback.onReplayResult(true, ecgReplayList);
                    }
                    return;
                }
                values = line1.split(",");
            } catch (IOException e) {
                reading = false;
                if (callback != null)                {
                    callback.onReplayResult(false, null);
                }
                return;
            }
            if (keys == null || values == null || keys.length != values.length) {
                reading = false;
                if (callback != null)                {
                    callback.onReplayResult(true, ecgReplayList);
                }
                return;
            }

            Map<String, String> valuesMap = new HashMap<>();
            for (int i = 0; i < keys.length; i++) {
                valuesMap.put(keys[i], values[i]);
            }
            // Rows are parsed only when a callback is set; without one the file is read to its end
            // and nothing is reported.
            if (callback != null && valuesMap != null) {
                try {
                    String ecgwave = valuesMap.get("ecgwave");
                    // A missing ecgwave column hands parseInt a null, which also throws
                    // NumberFormatException, so such rows are logged and skipped like non-numeric
                    // ones.
                    int ecg = Integer.parseInt(ecgwave);
                    // Values of zero or below, including the -1 the recorders write for absent
                    // samples, are dropped, so the list holds only real samples.
                    if(ecg > 0)
                        ecgReplayList.add(new EcgReplayBean(0,ecg));
                } catch (NumberFormatException e){
                    Logger.info("EcgFileRePlayManager","数据异常："+ valuesMap.get("ecgwave"));
                }
            }
        }
        } finally {
            closeQuietly(buffReader);
        }
    }

    /**
     * Close errors are swallowed so the method does not throw after the callback has already run.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
