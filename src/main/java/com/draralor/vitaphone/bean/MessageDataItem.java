/*
 * Keeps a display item with name, date, result text and an optional image that survives Java
 * serialization. The constructor compresses the Bitmap to PNG bytes since Bitmap itself is not
 * Serializable, and getImageBm decodes those bytes back into a new Bitmap on every call.
 */
package com.draralor.vitaphone.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

public class MessageDataItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private byte[] byteImageBm;

    private String name;
    private String date;
    private String measureResult;

    public MessageDataItem() {

    }

    public MessageDataItem(Bitmap bm, String name, String date, String measureresult) {

        // A null bitmap leaves byteImageBm null, and getImageBm then returns null; PNG is
        // lossless, so the quality argument of 0 does not lower image quality.
        if (bm != null) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // 将位图信息压缩到指定的输出流中bm对象转化成字节码
            bm.compress(Bitmap.CompressFormat.PNG, 0, os);
            // 将此要缓冲的输出流转化成字节码
            byteImageBm = os.toByteArray();
        }
        this.name = name;
        this.date = date;
        this.measureResult = measureresult;
    }

    public String getDate() {
        return date;
    }

    public Bitmap getImageBm() {
        if (byteImageBm == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(byteImageBm, 0, byteImageBm.length);

    }

    public String getMeasureResult() {
        return measureResult;
    }

    public String getName() {
        return name;
    }

}
