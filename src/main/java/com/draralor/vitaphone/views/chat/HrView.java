/*
 * Draws a heart-rate chart: a shaded area under the samples, a Y scale fitted to the data, the
 * measuring time under the X axis, and the average, minimum and maximum in the top right. setData
 * filters and appends samples, then computeRange sets minValue, maxValue, aveValue and the
 * yMin..yMax scale, and postInvalidate schedules onDraw. onDraw paints the axes and then the
 * curve, both placed through valueToY and indexToX, which read the viewWidth and viewHeight that
 * onMeasure stores. Both drawing steps share one mainPaint, so each step sets the size, colour and
 * alignment it needs.
 */
package com.draralor.vitaphone.views.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;

import java.util.ArrayList;
import java.util.List;

public class HrView extends View {

    private final int yTickCount = 6;// Y轴显示刻度数
    private final int xTickCount = 6;// X轴显示刻度数
    /**
     * Set by onMeasure and read by every coordinate helper, so nothing is placed correctly before
     * the first measure pass.
     */
    private int viewWidth;// view宽度
    private int viewHeight;// view高度
    private Paint mainPaint;
    private Paint strokePaint;


    /**
     * Samples kept by setData, each in 1..250; setData appends rather than replaces, so repeated
     * calls grow this list.
     */
    private List<Integer> values;

    private String unit;

    private String secondUnit;

    /**
     * Never assigned in this class, so it stays 0 and indexToX counts slots from the left axis.
     */
    private int startIndex;


    /**
     * Set by computeRange and shown by drawCurve and the getters; both stay 0 until data arrives.
     */
    private int minValue;
    private int maxValue;
    /**
     * Total measuring time in seconds, which drawAxes splits into minutes and seconds, so 300
     * reads as 5 minutes 0 seconds.
     */
    private int measureTime = 300;
    private int aveValue = 0;

    /**
     * 上下左右边距
     */
    private int marginLeft;

    private int marginRight;
    private int marginTop;
    private int marginBottom;
    /**
     * Space kept free at the right end of the plot; it narrows the curve in indexToX and shifts
     * the time and statistics text left.
     */
    private int labelGap;

    /**
     * Number of equal slots that indexToX divides the width into; drawCurve replaces the initial
     * 100 with the sample count before drawing.
     */
    private int pointCount;
    /**
     * Y轴数据范围值
     */
    private int yMax;// Y轴最大值
    private int yMin;// Y轴最小值


    public HrView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mainPaint.setTextSize(15);
        mainPaint.setColor(Color.BLACK);
        mainPaint.setTextAlign(Paint.Align.CENTER);
        mainPaint.setStyle(Paint.Style.FILL);
        mainPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setColor(Color.rgb(111, 114, 123));
        strokePaint.setStyle(Paint.Style.STROKE);// 设置空心
        strokePaint.setAntiAlias(true);// 抗锯齿

        values = new ArrayList<Integer>();


        unit = "bpm";
        secondUnit = "秒";

        marginLeft = 70;
        marginRight = 10;
        marginTop = 40;
        marginBottom = 80;
        labelGap = 20;

        pointCount = 100;
        yMax = 250;


    }

    // 数据→坐标
    private float valueToY(int valueY) {
        // Maps an offset above yMin to a pixel row, spreading the plot height less 20 px of
        // headroom over yMax - yMin. With viewHeight 480 and range 0..250, h is 340, so one unit
        // is 1.36 px and offset 100 lands at 400 - 136 = 264. Callers pass value - yMin, so yMin
        // sits on the X axis.
        int h = viewHeight - marginTop - marginBottom - 20;// 控件的有效高度
        return viewHeight - marginBottom - (h * 1.0f / (yMax - yMin)) * 1 * valueY;// 反向
    }

    // 获取文本高度
    private static int textHeight(Paint p) {
        // Full line height of the font, rounded up; drawAxisLabel uses a quarter of it to lower
        // text toward the tick.
        Paint.FontMetrics fm = p.getFontMetrics();
        return (int) Math.ceil(fm.bottom - fm.top);
    }

    // 绘制坐标轴
    private void drawAxes(Canvas canvas) {
        mainPaint.setColor(Color.rgb(111, 114, 123));
        // 竖向坐标轴
        canvas.drawLine(marginLeft, marginTop, marginLeft, viewHeight - marginBottom, mainPaint);
        // 横向坐标轴
        canvas.drawLine(marginLeft, viewHeight - marginBottom, viewWidth - marginRight, viewHeight - marginBottom, mainPaint);

        // 绘制Y轴单位和刻度值
        mainPaint.setTextSize(32);
        mainPaint.setTextAlign(Paint.Align.LEFT);
        mainPaint.setColor(0xffa2a4a8);
        canvas.drawText(unit, marginLeft + 10, marginTop + 10, mainPaint);
        for (int i = 0; i < 6; i++) {
            // Integer step over five intervals; the label adds yMin back while the position uses
            // the bare offset, so text and tick agree. yMin 40 and yMax 150 give step 22 and
            // labels 40, 62, 84, 106, 128, 150.
            int yAxisStep = (yMax - yMin) / (6 - 1);
            drawAxisLabel(yAxisStep * i + yMin + "", marginLeft - 35, valueToY(yAxisStep * i), mainPaint, canvas);
        }

        // 135 seconds gives minutes 2 and second 15; under one minute the branch below drops the
        // minutes part.
        int minutes = measureTime / 60;
        int second = measureTime % 60;
        String time = VitaPhoneApplication.getInstance().getString(R.string.measure_total_time_1) + minutes + VitaPhoneApplication.getInstance().getString(R.string.public_minute)
                + second + VitaPhoneApplication.getInstance().getString(R.string.public_sceond);
        if (minutes == 0) {
            time = VitaPhoneApplication.getInstance().getString(R.string.measure_total_time_1) + second + VitaPhoneApplication.getInstance().getString(R.string.public_sceond);
        }
        // drawAxisLabel left the shared paint centred, so right alignment is set again to end the
        // text at the plot's right limit.
        mainPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(time, viewWidth - marginRight - labelGap, viewHeight - marginBottom + 30, mainPaint);

    }

    // 绘制坐标轴文本
    private static void drawAxisLabel(String str, float x, float y, Paint mainPaint, Canvas canvas) {
        mainPaint.setTextAlign(Paint.Align.CENTER);
        // Sets centre alignment on the shared paint, which later text keeps unless reset. The
        // integer quarter of the text height moves the baseline down so the text sits roughly
        // centred on y.
        canvas.drawText(str, x, y + textHeight(mainPaint) / 4, mainPaint);
    }

    private void computeRange(List<Integer> list) {

        int mCount = list.size();

        // An empty list returns here and keeps the previous min, max, average and scale.
        if (mCount == 0) {
            return;
        }


        if (mCount > 0) {
            minValue = maxValue = list.get(0);
        }
        // Min and max are always scanned. The average is only computed while aveValue is 0, so a
        // non-zero setmAveValue or an earlier setData keeps the previous average.
        {
            int index = 0;

            long total = 0;

            for (index = 0; index < mCount; index++) {

                int data = list.get(index);

                if (data < minValue) {
                    minValue = data;
                }
                if (data > maxValue) {
                    maxValue = data;
                }

                total += data;

            }

            if (aveValue == 0) {
                aveValue = (int) (total / mCount);
            }

        }


        // Leaves 50 units of headroom above the highest sample and 20 below the lowest, clamped to
        // 0..250; samples 60..110 give yMax 160 and yMin 40.
        yMax = maxValue + 50;

        if (yMax > 250) {
            yMax = 250;
        }

        yMin = minValue - 20;

        if (yMin < 0) {
            yMin = 0;
        }

    }

    private float indexToX(int valueX) {
        // Gives each sample an equal share of the plot width. With width 600, w is 500; 100
        // samples get 5 px each, so index 0 sits on the axis at 70 and index 99 at 565, one share
        // short of the right end.
        int w = viewWidth - marginLeft - marginRight - labelGap;
        return marginLeft + (w * 1.0f / (pointCount - startIndex)) * 1 * (valueX - startIndex);
    }

    // 绘制坐标曲线
    private void drawCurve(Canvas canvas) {
        int valuesCount = values.size();

        if (valuesCount > 0) {

            // The statistics are left-aligned 210 px in from the plot's right limit, in three rows
            // 50 px apart.
            mainPaint.setTextSize(36);
            mainPaint.setTextAlign(Paint.Align.LEFT);
            mainPaint.setColor(0xffa2a4a8);
            canvas.drawText(VitaPhoneApplication.getInstance().getString(R.string.result_hr_average) + aveValue, viewWidth - marginRight - labelGap - 210, marginTop + 10, mainPaint);
            canvas.drawText(VitaPhoneApplication.getInstance().getString(R.string.public_min_vlaue_colon) + minValue, viewWidth - marginRight - labelGap - 210, marginTop + 10 + 50, mainPaint);
            canvas.drawText(VitaPhoneApplication.getInstance().getString(R.string.public_max_vlaue_colon) + maxValue, viewWidth - marginRight - labelGap - 210, marginTop + 10 + 50 + 50, mainPaint);

            // Must come before the paths, because indexToX divides by pointCount.
            pointCount = valuesCount;

            mainPaint.setColor(0x80d2e4bc);
            Path pathFill = new Path();
            // Starting and ending on the X axis and closing the path turns the sample line into a
            // polygon whose fill covers the area under the curve.
            pathFill.moveTo(marginLeft, viewHeight - marginBottom);
            for (int i = 0; i < valuesCount; i++) {
                pathFill.lineTo(indexToX(i), valueToY(values.get(i) - yMin));

            }
            pathFill.lineTo(indexToX(valuesCount - 1), viewHeight - marginBottom);
            pathFill.close();

            canvas.drawPath(pathFill, mainPaint);

            // The same outline is stroked over the fill, so the edge also runs up the left axis
            // and along the X axis beneath the samples.
            Path path = new Path();
            path.moveTo(marginLeft, viewHeight - marginBottom);
            for (int i = 0; i < valuesCount; i++) {
                path.lineTo(indexToX(i), valueToY(values.get(i) - yMin));

            }
            path.lineTo(indexToX(valuesCount - 1), viewHeight - marginBottom);
            path.close();
            canvas.drawPath(path, strokePaint);

        }
    }

    public void setData(List<Integer> list, int measureTime) {

        this.measureTime = measureTime;

        // A null or empty list only updates the time and redraws. Values of 0 or less are dropped,
        // and values above 250 are stored as 250, the same cap computeRange puts on yMax.
        if (list != null && list.size() > 0) {

            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) > 0) {
                    if (list.get(i) > 250) {
                        values.add(250);
                    } else {
                        values.add(list.get(i));
                    }

                }
            }
            // Rescans the whole accumulated list, so the statistics and the scale cover every
            // sample added so far.
            computeRange(values);

        }
        postInvalidate();
    }

    public int getAveValue() {
        return aveValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    /**
     * 绘制
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawAxes(canvas);

        drawCurve(canvas);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 1.获取系统传递下来的为此控件设定的参考宽高
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // 2.给控件真正设定宽高
        viewWidth = widthSize;
        viewHeight = heightSize;
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * A non-zero value set before setData stops computeRange from computing the average.
     */
    public void setmAveValue(int aveValue) {
        // The new value shows on the redraw that postInvalidate schedules.
        this.aveValue = aveValue;
        postInvalidate();
    }

}
