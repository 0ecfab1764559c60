/*
 * Draws a one-row legend onto a white bitmap as wide as the screen and 20dp tall: an outlined box
 * labelled with the day string, and a box filled with line_background labelled with the night
 * string. The fill is the same colour BloodPressureChart uses for its shaded band. The constructor
 * draws first, then sets the save path and writes the PNG under the save_png folder; getPath
 * returns where the file went.
 */
package com.draralor.vitaphone.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DayNightLegend {

    private Context context;
    private Bitmap bitmap;
    private String savePath;
    private String fileName;

    public DayNightLegend(Context context, String fileName) {
        this.context = context;
        float chartHeight = dp(20);// 创建固定尺寸的图片
        float chartWidth = context.getResources().getDisplayMetrics().widthPixels;// 获取屏幕宽度
        bitmap = createLegendBitmap((int) chartWidth + 1, (int) chartHeight + 1);// 创建图片
        savePath = context.getResources().getString(R.string.save_png) + "/";
        this.fileName = fileName;
        saveBitmap(bitmap, savePath, fileName);
    }

    private int dp(float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private Bitmap createLegendBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(0.5f);
        paint.setColor(context.getResources().getColor(R.color.text_color_14));
        paint.setTextSize(dp(6));// 字体大小

        // All positions are in dp, so the legend keeps its size across densities but not across
        // screen widths. This box spans x 80–130dp and y 10–14dp and is drawn as an outline while
        // the style is STROKE.
        canvas.drawRect(dp(80), dp(10), dp(130), dp(14), paint);
        paint.setStyle(Paint.Style.FILL);
        // Text is centre-aligned at 145dp, 15dp right of the box, with its baseline on the box's
        // bottom edge.
        canvas.drawText(VitaPhoneApplication.getInstance().getString(R.string.day), dp(145), dp(14), paint);
        // The style is now FILL, so this box is solid.
        paint.setColor(context.getResources().getColor(R.color.line_background));
        canvas.drawRect(dp(210), dp(10), dp(260), dp(14), paint);
        // Colour is reset so the night label is not drawn in the band colour.
        paint.setColor(context.getResources().getColor(R.color.text_color_14));
        canvas.drawText(VitaPhoneApplication.getInstance().getString(R.string.night), dp(275), dp(14), paint);
        return bitmap;
    }

    /**
     * Works like the chart's save: mkdir makes only the last directory level, and failures are
     * just logged.
     */
    private void saveBitmap(Bitmap bitmap, String savePath, String fileName) {
        try {
            // 如果指定文件夹不存在,创建该文件夹
            File pathfile = new File(savePath);
            if (!pathfile.exists()) {
                pathfile.mkdir();
            }
            File compressImage = new File(savePath, fileName);
            FileOutputStream out = null;
            out = new FileOutputStream(compressImage);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public String getPath() {
        return savePath + fileName;
    }

}
