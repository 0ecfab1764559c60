/*
 * Plays a recorded CSV back row by row at a fixed delay through an Android Handler. A 2000 message
 * carries the delay in arg1 and a BufferedReader in obj; the handler reads the column header and
 * then posts 2001. Each 2001 message reads one row, reports positive ecgwave and hr values to
 * ReplayListener and reposts itself after the delay. Playback ends with onFinish at end of file,
 * on an I/O error, or at a row whose field count differs from the header.
 */
package com.draralor.vitaphone.measure.record;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ReplayPlayer extends RecordFile {

    private long interval = 4L;
    /**
     * Created with the no-argument Handler constructor, so the ReplayPlayer must be constructed on
     * a thread with a Looper, and all messages run on that thread.
     */
    private ReplayHandler handler = new ReplayHandler();

    public interface ReplayListener{
        void onFinish();
        void onEcgValue(int ecg);
        void onHrValue(int hr);
    }
    private ReplayListener listener2;

    @SuppressLint("HandlerLeak")
    class  ReplayHandler extends Handler {
        private BufferedReader reader;
        private String[] keys;
        private String[] values;
        /**
         * Milliseconds between rows, taken from the 2000 message's arg1; e.g. 4 plays about 250
         * rows a second.
         */
        private int delay = 0;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 2000 reads the header line, 2001 plays one sample line and reschedules itself
                case 2000:
                    delay = msg.arg1;
                    // The reader must already sit at the column header line, past any key/value
                    // summary lines.
                    reader = (BufferedReader) msg.obj;
                    try {
                        String line1 = reader.readLine();
                        if (line1 == null) {
                            if(listener2 != null)
                                listener2.onFinish();
                            break;
                        }
                        keys = line1.split(",");
                        handler.sendEmptyMessage(2001);
                    } catch (IOException e) {
                        e.printStackTrace();
                        if(listener2 != null)
                            listener2.onFinish();
                    }
                    break;

                case 2001:
                    try {
                        String line = reader.readLine();
                        if (line == null) {
                            if(listener2 != null)
                                listener2.onFinish();
                            break;
                        }
                        values = line.split(",");
                    } catch (IOException e) {
                        e.printStackTrace();
                        if(listener2 != null)
                            listener2.onFinish();
                        break;
                    }
                    if (keys != null && values != null && keys.length == values.length) {
                        Map<String, String> valuesMap = new HashMap<>();
                        for (int i = 0; i < keys.length; i++) {
                            valuesMap.put(keys[i], values[i]);
                        }
                        if(listener2 != null && valuesMap != null){
                            String ecgwave = valuesMap.get("ecgwave");
                            int ecg = Integer.valueOf(ecgwave);
                            if(ecg > 0)
                                listener2.onEcgValue(ecg);
                            String hr = valuesMap.get("hr");
                            int hrValue = Integer.valueOf(hr);
                            if(hrValue > 0)
                                listener2.onHrValue(hrValue);
                            // The next row is scheduled only here, so playback continues only
                            // while a listener is set.
                            handler.sendEmptyMessageDelayed(2001, delay);
                        }
                    } else{
                        if(listener2 != null)
                            listener2.onFinish();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
