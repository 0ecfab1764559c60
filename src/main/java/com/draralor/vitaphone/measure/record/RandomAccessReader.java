/*
 * Wraps a RandomAccessFile for positioned block reads and closing.
 */
package com.draralor.vitaphone.measure.record;

import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomAccessReader {
    private static final String TAG = RandomAccessReader.class.getSimpleName();
    private RandomAccessFile file;

    /**
     * Returns the count read into b from index 0: 0 if b is null or shorter than buffSize, if no
     * file is set, or on an I/O error, and -1 at end of file; e.g. buffSize 512 at 100 bytes
     * before the end reads at most 100.
     */
    public int readAt(byte[] b, long curPos, int buffSize) {
        if(b == null || b.length < buffSize)
            return 0;
        int len = 0;
        if(file == null){
            return 0;
        }
        try {
            file.seek(curPos);
            len = file.read(b, 0, buffSize);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return len;
    }

    public void close(){
        if(file != null) {
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
