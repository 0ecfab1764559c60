/*
 * Shared base for the recorders and replayers: it builds record file names, appends UTF-8 lines to
 * an open RandomAccessFile, and reads one numeric column back from a recorded file. startReading
 * parses the two-line key/value header on the caller's thread and skips the four summary lines of
 * a finished record. It then hands the open reader to a CsvValueReader thread, which collects the
 * positive values of the requested column and passes them to the IntListCallback. INVALID_INT is
 * the -1 placeholder the recorders write for absent values.
 */
package com.draralor.vitaphone.measure.record;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.activeandroid.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class RecordFile {
    /**
     * Written as -1 into columns that a row does not carry; every reader here keeps only values
     * above zero, so it never appears in their output.
     */
    protected int INVALID_INT = -1;

    /**
     * Modes 2 and 3 give hrv and nibp, while mode 4 and every other mode give enh, e.g. mode 2 at
     * 1234 gives t2_hrv_1234.txt.
     */
    public String buildFileName(int mode, long timeMillis){
        String type;
        if(mode == 2){
            type = "hrv";
        } else if(mode == 3){
            type = "nibp";
        } else if(mode == 4){
            type = "enh";
        } else {
            type = "enh";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("t2_").append(type).append("_").append(timeMillis).append(".txt");
        return sb.toString();
    }

    public interface IntListCallback{
        void onLoaded(List<Integer> hrList);
    }

    private IntListCallback listener;
    public void setListener(IntListCallback intList){
        this.listener = intList;
    }

    /**
     * Returns silently for a missing file, and a failure to open the file calls the listener with
     * null.
     */
    @SuppressLint("DefaultLocale")
    public void startReading(File file, String valueKey){
        if(file == null || !file.exists())
            return;
        BufferedReader buffReader;
        String name = file.getName();
        try {
            if(name.toLowerCase().endsWith("gz")) {
                GZIPInputStream zin = new GZIPInputStream(new FileInputStream(file));
                InputStreamReader reader = new InputStreamReader(zin,"UTF-8");
                buffReader = new BufferedReader(reader);
            } else{
                buffReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            }
        }catch(Exception e)   {
            Log.e(e.toString());
            if(listener != null)
                listener.onLoaded(null);
            return;
        }
        try {
            String keyLine = buffReader.readLine();
            String valueLine = buffReader.readLine();
            if(keyLine == null || valueLine == null) {
                buffReader.close();
                if(listener != null)
                    listener.onLoaded(null);
                return;
            }
            // As the recorders write it, the first line holds values and the second their keys,
            // and pairing them exposes the process field.
            String[] keys = valueLine.split(",");
            String[] values = keyLine.split(",");
            Map<String,String> valuesMap = new HashMap<>();
            if(keys == null || values == null || keys.length != values.length) {
                return;
            }
            for(int i = 0;i < keys.length;i++){
                valuesMap.put(keys[i], values[i]);
            }
            String process = valuesMap.get("process");
            // a finished record carries four more summary lines before the data header
            if(TextUtils.equals("end",process)){
                for(int i = 0;i < 4;i++)
                    buffReader.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The reader is passed on positioned at the column header, and from here the thread owns
        // it and closes it.
        CsvValueReader reader = new CsvValueReader(buffReader, valueKey);
        reader.start();
    }

    /**
     * Runs on its own thread, so onLoaded is called on that thread rather than the caller's.
     */
    class  CsvValueReader extends Thread{
        private BufferedReader buffReader;
        private String valueKey;
        private String[] keys;
        private String[] values;
        private List<Integer> hrList;

        public CsvValueReader(BufferedReader buffReader, String valueKey) {
            this.buffReader = buffReader;
            this.valueKey = valueKey;
        }

        @Override
        public void run() {
            super.run();
            try {
                // The first remaining line names the columns, and each later row is mapped by name
                // before its valueKey entry is read.
                String line1 = buffReader.readLine();
                if (line1 != null) {
                    keys = line1.split(",");
                }
                hrList = new ArrayList<>();
                while ((line1 = buffReader.readLine()) != null) {
                    values = line1.split(",");
                    if (keys != null && values != null && keys.length == values.length) {
                        Map<String, String> valuesMap = new HashMap<>();
                        for (int i = 0; i < keys.length; i++) {
                            valuesMap.put(keys[i], values[i]);
                        }
                        if (valuesMap != null) {
                            String hr = valuesMap.get(valueKey);
                            // An empty or missing value ends the scan, as does a row whose field
                            // count differs from the header.
                            if(TextUtils.isEmpty(hr))
                                break;
                            int heartRate = Integer.valueOf(hr);
                            // With valueKey hr, for example, a row holding 72 adds 72, while a row
                            // holding -1 is skipped.
                            if (heartRate > 0) {
                                hrList.add(heartRate);
                            }
                        }
                    } else {
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                try {
                    if(buffReader != null)
                        buffReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // This is called from finally, so the listener hears back after an I/O error too;
                // hrList is still null if reading the column header failed.
                if(listener != null)
                    listener.onLoaded(hrList);
            }
        }
    }

    public void writeLine(RandomAccessFile file, String line){
        if(file != null)
            try {
                // Writes at the file pointer, which advances, so successive calls append lines in
                // order; a null file is ignored and write errors are only printed.
                file.write((line + "\n").getBytes("UTF-8"));
            } catch (IOException e) {
                e.printStackTrace();
            }
    }
}
