/*
 * Draws a blood-pressure and heart-rate trend chart into a white ARGB bitmap as wide as the screen
 * and 200dp tall, then writes it as a PNG under the save_png folder. The constructor sizes the
 * grid from the bitmap, runs initHours to relabel the hour axis from the first record and reorder
 * the records, then calls createChartBitmap and saveBitmap. xStep, yStep, baseline and startHour
 * must be set before drawing, because xPosition, pressureY and heartRateY read them. Each record
 * yields three points on one x taken from its label time: getTypeId and getCount on the pressure
 * scale, and getLevel on the heart-rate scale. The record list must be non-empty, since initHours
 * and isTimeWrapped read element 0.
 */
package com.draralor.vitaphone.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.model.SelectionInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 血压图
 */
public class BloodPressureChart {
    /**
     * Twelve labels, one per two-hour slot; initHours overwrites them so the axis starts at the
     * first record's hour.
     */
    public String[] hourLabels = {"13", "15", "17", "19", "21", "23", "1", "3", "5", "7", "9", "11"};; // 时间轴数据 循环赋值
    /**
     * Left scale with one label per yStep; element 1 is also the divisor in pressureY, so each
     * yStep stands for 50 pressure units.
     */
    public String[] pressureLabels = {"", "50", "100", "150", "200", "250"}; // Y 坐标数据
    /**
     * Right scale: the first yStep spans 0–100 and each further yStep spans 50, matching
     * heartRateY.
     */
    public String[] heartRateLabels = {"", "100", "150", "200", "250", ""};
    public String[] axisValues = {"15", "23", "10", "36", "250", "100", "12"};
    public String title = "图标的标题";
    public int leftMargin = 80; // 左侧的空白
    public int baseline = 800; // 距离顶部 baseline
    /**
     * The starting values of xStep, yStep and baseline are replaced in the constructor before any
     * drawing.
     */
    public int xStep = 165; // x刻度之间的间隔 px
    public int yStep = 60; // y刻度之间的间隔 px
    private Context context;
    /**
     * Hour of the first record; xPosition measures every time from this hour and adds 24 to
     * earlier hours.
     */
    private int startHour = 11;
    private List<SelectionInfo> records = new ArrayList<>();
    private String startTime;
    private String endTime;
    private Bitmap bitmap;
    private String savePath;
    private String fileName;

    public BloodPressureChart(Context context, List<SelectionInfo> list, String startTime, String endTime, String fileName) { // 构造方法
        this.context = context;
        float chartHeight = dp(200);// 创建固定尺寸的图片
        float chartWidth = context.getResources().getDisplayMetrics().widthPixels;// 获取屏幕宽度
        // The caller's list is stored, not copied, so the reordering in initHours also changes the
        // caller's list.
        this.records = list;
        this.startTime = startTime;
        this.endTime = endTime;
        // Twelve slots fill the width minus leftMargin and a 60px right band for the heart-rate
        // labels; e.g. width 1080 with leftMargin 80 gives (1080-60-80)/12 = 78.
        xStep = (int) ((chartWidth - 60 - leftMargin) / hourLabels.length);
        // Six pressure rows over the height less 30px below the axis and 10dp at the top; at
        // density 3 the height is 600px, giving (600-30-30)/6 = 90.
        yStep = (int) ((chartHeight - 30 - dp(10)) / pressureLabels.length);
        initHours();
        // The axis sits 30px above the bottom, leaving room for the hour labels drawn at
        // baseline+30.
        baseline = (int) chartHeight - 30;
        savePath = context.getResources().getString(R.string.save_png) + "/";
        this.fileName = fileName;
        // The +1 keeps the right and bottom edges inside the bitmap.
        bitmap = createChartBitmap((int) chartWidth + 1, (int) chartHeight + 1);// 创建图片
        saveBitmap(bitmap, savePath, fileName);
    }

    /**
     * Rounds to the nearest pixel, e.g. 10dp at density 2.75 gives 27.5+0.5 → 28.
     */
    private int dp(float value) { // dp 单位的数字转换成 px 单位
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private int columnX(SelectionInfo info) {
        return xPosition(info.getLabel()); // 第几个柱状图
    }

    // 获得小时 参数:"00:00"
    private int parseHour(String time) {
        // E.g. "07:30" → 7; text without a colon, or with a non-numeric hour, throws.
        String[] tmp = time.split(":");
        return Integer.parseInt(tmp[0]);
    }

    private Bitmap createChartBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(context.getResources().getColor(R.color.text_color_14));
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(dp(10));// 字体大小
        Paint linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.DKGRAY);
        Paint dottedLinePaint = new Paint();
        dottedLinePaint.setStyle(Paint.Style.STROKE);
        dottedLinePaint.setAntiAlias(true);
        dottedLinePaint.setColor(context.getResources().getColor(R.color.text_color_12));
        // 画Y轴
        canvas.drawLine(leftMargin, baseline, leftMargin, height - baseline, paint);

        // 画Y轴的数值
        for (int i = 0; i * yStep < height - dp(10); i++) {
            // Rows continue while they fit; with yStep 90 and height 601, i reaches 6, one past
            // the six labels, and the empty catch absorbs that out-of-bounds read.
            try {
                // 血压数据
                canvas.drawText(pressureLabels[i], leftMargin - 55, baseline - yStep * i + 5, paint);
                // 心率数据
                canvas.drawText(heartRateLabels[i], xStep * 12 + leftMargin + 5, baseline - yStep * i + 5, paint);
                // Row 0 is the axis itself, so only the rows above it get a dashed grid line
                // across the twelve slots.
                if (i != 0) {
                    Path path = new Path();
                    path.moveTo(leftMargin, baseline - yStep * i);
                    path.lineTo(xStep * 12 + leftMargin, baseline - yStep * i);
                    PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
                    dottedLinePaint.setPathEffect(effects);
                    canvas.drawPath(path, dottedLinePaint);
                }
            } catch (Exception ex) {
            }
        }
        // Unit captions at y=40, above the left and right scales.
        canvas.drawText(VitaPhoneApplication.getInstance().getResources().getString(R.string.nibp), leftMargin - 60, 40,
                paint); // 画图的上面的单位
        canvas.drawText(VitaPhoneApplication.getInstance().getResources().getString(R.string.hr), xStep * 12 + leftMargin,
                40, paint); // 画图的上面的单位

        paint.setTextSize(dp(8));
        canvas.drawText("mmHg", leftMargin - 70, baseline - 30, paint); // 画Y轴的标题
        canvas.drawText("bpm", xStep * 12 + leftMargin + 5, baseline - 30, paint); // 画Y轴的标题

        // 画x轴的数据和时间的戳
        canvas.drawText(VitaPhoneApplication.getInstance().getResources().getString(R.string.time), xStep * 12 + leftMargin, baseline + 30, paint); // 画X轴的标题

        // 画时间轴
        canvas.drawLine(leftMargin, baseline, width - 40, baseline, paint);
        // Right vertical axis at the end of slot 12, where the heart-rate labels sit.
        canvas.drawLine(xStep * 12 + leftMargin, baseline, leftMargin + xStep * 12, height - baseline, paint);
        // Ticks go up to the last one that fits before the right band; with xStep 78 and width
        // 1081, i=12 draws the final tick, and reading a 13th label throws into the empty catch.
        for (int i = 0; xStep * i < width - 60 - leftMargin; i++) {// 时间轴在哪里开始显示数字。
            canvas.drawLine(leftMargin + xStep * i, baseline, leftMargin + xStep * i, baseline - 5, paint);// x轴的刻度

            // 画x轴具体时间
            try {
                canvas.drawText(hourLabels[i], leftMargin + xStep * i - 10, baseline + 30, paint); // 画X轴的数字
            } catch (Exception ex) {
            }
        }

        // 画数据图形
        for (int i = 0; i < records.size(); i++) {
            // 高压连线
            Point currPt = pressurePoint(records.get(i), records.get(i).getTypeId()); // 要显示的当前柱状坐标
            // Used only when i>0; the first record gets dots but no joining lines.
            Point lastPt = new Point();
            // paint ends each pass in the heart-rate colour, so green must be set again at the top
            // of every pass.
            paint.setColor(context.getResources().getColor(R.color.green));// 画连接线。
            linePaint.setColor(context.getResources().getColor(R.color.green));

            if (i != 0) {
                lastPt = pressurePoint(records.get(i - 1), records.get(i - 1).getTypeId()); // 要显示的上一个柱状坐标
            }

            // -999 is what pressureY returns when parsing fails; such points are not joined.
            if (i > 0 && currPt.y != -999 && lastPt.y != -999) {
                canvas.drawLine(currPt.x, currPt.y, lastPt.x, lastPt.y, paint);

            }
            canvas.drawCircle(currPt.x, currPt.y, 2, linePaint);

            // 低压连线
            Point currMinPt = pressurePoint(records.get(i), records.get(i).getCount()); // 要显示的当前柱状坐标
            Point lastMinPt = new Point();

            if (i != 0) {
                lastMinPt = pressurePoint(records.get(i - 1), records.get(i - 1).getCount()); // 要显示的上一个柱状坐标
            }

            if (i > 0 && currMinPt.y != -999 && lastMinPt.y != -999) {
                canvas.drawLine(currMinPt.x, currMinPt.y, lastMinPt.x, lastMinPt.y, paint);

            }

            canvas.drawCircle(currMinPt.x, currMinPt.y, 2, linePaint);

            // 心率连线
            Point curHeartRatePt = heartRatePoint(records.get(i), records.get(i).getLevel());// 要显示的当前柱状坐标

            Point lastHeartRatePt = new Point();

            if (i != 0) {
                lastHeartRatePt = heartRatePoint(records.get(i - 1), records.get(i - 1).getLevel());// 要显示的上一个柱状坐标
            }

            paint.setColor(context.getResources().getColor(R.color.hr_line));
            linePaint.setColor(context.getResources().getColor(R.color.hr_line));

            if (i > 0 && curHeartRatePt.y != -999 && lastHeartRatePt.y != -999) {
                canvas.drawLine(curHeartRatePt.x, curHeartRatePt.y, lastHeartRatePt.x, lastHeartRatePt.y, paint);
            }
            canvas.drawCircle(curHeartRatePt.x, curHeartRatePt.y, 2, linePaint);

            // 高压低压连线
            Path path = new Path();
            path.moveTo(currPt.x, currPt.y);
            path.lineTo(currMinPt.x, currMinPt.y);
            PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
            dottedLinePaint.setPathEffect(effects);
            canvas.drawPath(path, dottedLinePaint);
        }

        // 设置低压高压的区域
        dottedLinePaint.setColor(context.getResources().getColor(R.color.view5));

        // 血压参考线
        int yHigh = pressureY("90");
        int yLow = pressureY("140");
        canvas.drawLine(leftMargin, yHigh, xStep * 12 + leftMargin, yHigh, dottedLinePaint); // 压线
        canvas.drawLine(leftMargin, yLow, xStep * 12 + leftMargin, yLow, dottedLinePaint); // 压线

        // The band is filled after the series, so it paints over them; how much of them shows
        // through depends on the alpha of the line_background colour.
        paint.setColor(context.getResources().getColor(R.color.line_background));
        paint.setStyle(Paint.Style.FILL); // 实心

        // Unwrapped, the band is one rectangle from startTime to endTime. Wrapped, it is split
        // into a piece from the left edge to endTime and a piece from startTime to the end of slot
        // 12.
        if (!isTimeWrapped()) {
            canvas.drawRect(xPosition(startTime), 0, xPosition(endTime), baseline, paint);
        } else {
            // 当时间段中起点时间大于终点时间时
            canvas.drawRect(leftMargin, 0, xPosition(endTime), baseline, paint);
            canvas.drawRect(xPosition(startTime), 0, leftMargin + xStep * 12, baseline, paint);
        }

        return bitmap;
    }

    // 血压数据画点
    private Point pressurePoint(SelectionInfo r, int hl) {
        Point pt = new Point();
        // The int is turned back into text because pressureY takes a String.
        pt.y = pressureY("" + hl); // 高压/低压
        pt.x = columnX(r); // 第几个柱状图
        return pt;
    }

    private Point heartRatePoint(SelectionInfo r, int hb) {
        Point pt = new Point();
        pt.y = heartRateY("" + hb); // 心率
        pt.x = columnX(r); // 第几个柱状图
        return pt;
    }

    // 血压y坐标
    private int pressureY(String val) {
        // -999 is returned when parsing fails and is checked by the line-drawing code.
        int y = -999;
        try {
            y = Integer.parseInt(val);
            if (y < 0) {
                y = baseline;
            } else {
                // Multiplies before dividing to keep integer precision; e.g. 120 with yStep 90 and
                // baseline 570 gives 90*120/50 = 216, so y = 354. Negative values are pinned to
                // the axis.
                y = baseline - yStep * y / Integer.parseInt(pressureLabels[1]);
            }
        } catch (Exception ex) {
        }
        return y;
    }

    // 心率y坐标
    private int heartRateY(String val) {
        int y = -999;
        try {
            y = Integer.parseInt(val);
            if (y < 0) {
                y = baseline;
            } else {
                // Below 100, one yStep covers 0–100; above it, each 50 beats adds a yStep on top
                // of the first. E.g. 130 with yStep 90 gives 30*90/50 + 90 = 54 + 90 = 144 above
                // the baseline.
                if (y < 100) {
                    y = baseline - yStep * y / 100;
                } else {
                    y = baseline - (y - 100) * yStep / 50 - yStep;
                }
            }
        } catch (Exception ex) {
        }
        return y;
    }

    // 替换时间轴上显示的时间的数字的数字
    // 选择刻度的开始时间。
    private void initHours() {
        // Reads element 0, so an empty list throws here.
        String[] strs = this.records.get(0).getLabel().split(":");
        startHour = Integer.parseInt(strs[0]);
        int hour = startHour;
        for (int i = 0; i < hourLabels.length; i++) {
            // Labels step by two hours and wrap only once past 24, so 24 itself can appear:
            // starting at 22 gives 22, 24, 2, 4, …
            hourLabels[i] = "" + hour;
            hour += 2;
            if (hour > 24) {
                hour -= 24;
            }
        }
        // Rotates the last record to the front while its hour equals startHour and its minutes are
        // not later than the current first record's, with at most size-1 moves. E.g. [11:20,
        // 12:00, 11:05] becomes [11:05, 11:20, 12:00], and then 12:00 stops the loop.
        if (records.size() > 1) {
            // 末尾记录与起始小时相同且不晚于首条记录时,依次移到最前面
            int i = records.size() - 1;
            int moved = 0;
            while (i >= 0 && moved < records.size() - 1 && parseHour(records.get(i).getLabel()) == startHour
                    && parseMinutes(records.get(i).getLabel()) <= parseMinutes(records.get(0).getLabel())) {
                SelectionInfo r = records.get(i);
                // Adding at index 0 shifts the old last element to i+1, which is then removed.
                records.add(0, r);
                records.remove(i + 1);
                moved++;
            }
        }

    }

    // 像素对应的坐标位置
    private int xPosition(String time) {
        // Each slot covers two hours, so one hour is xStep/2. E.g. with startHour 11, xStep 78 and
        // leftMargin 80, "13:30" → 80 + 2.5*39 = 177, and "01:00" is taken as 25:00 → 80 + 14*39 =
        // 626.
        String[] tmps = time.split(":");
        int hour = Integer.parseInt(tmps[0]);
        int minute = Integer.parseInt(tmps[1]);
        float xPosition = 0;
        if (hour >= startHour) { // 开始时间在前
            xPosition = leftMargin + ((float) (hour - startHour) + (float) minute / 60) * xStep / 2;
        } else { // 结束时间在前
            hour = hour + 24;
            xPosition = leftMargin + ((float) (hour - startHour) + (float) minute / 60) * xStep / 2;
        }

        return (int) xPosition;
    }

    // 首先判断开始时间与第一条记录的小时是否一样
    // 再根据第一条记录时间与开始、结束时间的关系判断时间段是否跨越周期起点
    private Boolean isTimeWrapped() {
        // Decides, from the first record's time, whether the startTime–endTime band is drawn in
        // two pieces. E.g. start 20:00, end 06:00 and first record 08:15: 495 lies in [360, 1200),
        // so the band is not wrapped.
        Boolean isFlag = true;
        String endStr = records.get(0).getLabel();

        String[] startTimeRange = startTime.split(":");
        String[] endTimeRange = endStr.split(":");

        // Hours are compared as text, so "08" and "8" differ. After this, a first record in
        // [endTime, startTime) means not wrapped, and one in [startTime, endTime) means wrapped.
        if (startTimeRange[0].equals(endTimeRange[0])) {

            isFlag = false;

        } else if (parseMinutes(endStr) >= parseMinutes(endTime) && parseMinutes(endStr) < parseMinutes(startTime)) {

            isFlag = false;
        } else if (parseMinutes(endStr) < parseMinutes(endTime) && parseMinutes(endStr) >= parseMinutes(startTime)) {
            isFlag = true;

        } else {

            // Remaining case: a period whose end is not after its start counts as wrapped.
            if (parseMinutes(endTime) <= parseMinutes(startTime)) {
                isFlag = true;
            } else {
                isFlag = false;
            }
        }

        return isFlag;
    }

    /**
     * Minutes since midnight, e.g. "13:45" → 825; used only for ordering comparisons.
     */
    private long parseMinutes(String time) {
        String[] tmp = time.split(":");
        return Long.parseLong(tmp[0]) * 60 + Long.parseLong(tmp[1]);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void saveBitmap(Bitmap bitmap, String savePath, String fileName) {

        try {
            // 如果指定文件夹不存在,创建该文件夹
            File pathfile = new File(savePath);
            // mkdir creates only the final directory level; if it fails, opening the stream throws
            // FileNotFoundException, which is only logged.
            if (!pathfile.exists()) {
                pathfile.mkdir();
            }
            File compressImage = new File(savePath, fileName);
            FileOutputStream out = new FileOutputStream(compressImage);
            // PNG is lossless, so the quality value 100 is ignored.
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
        // savePath already ends in "/" from the constructor.
        return savePath + fileName;
    }

    public void recycle() {
        // After this call, the bitmap returned by getBitmap must not be drawn or saved.
        bitmap.recycle();
    }

}
