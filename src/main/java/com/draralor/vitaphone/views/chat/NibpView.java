/*
 * Draws a finished blood-pressure session: a shaded band between systolic and diastolic readings,
 * dotted lines for each, a Y scale fitted to the data and the total measuring time under the X
 * axis. setData keeps readings whose two values are both positive, appends them, refits yMin..yMax
 * through computeRange and requests a redraw; onDraw then calls drawAxes and drawCurve. drawCurve
 * sets endIndex to the last record index before mapping, so two or more readings stretch from one
 * padded end of the plot to the other, and a single one sits at the left.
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
import com.draralor.vitaphone.bean.NibpDataBean;

import java.util.ArrayList;
import java.util.List;

public class NibpView extends View {

    private final int pointRadius = 5;// 数据点半径
    private final int yTickCount = 6;// Y轴显示刻度数
    private final int xTickCount = 6;// X轴显示刻度数
    private int viewWidth;// view宽度
    private int viewHeight;// view高度
    private Paint mainPaint;
    private Paint strokePaint;


    /**
     * Readings accumulated by setData; nothing in this class clears the list.
     */
    private List<NibpDataBean> records;


    private String unit;

    private String secondUnit;

    /**
     * startIndex is never assigned and stays 0.
     */
    private int startIndex;
    /**
     * Set by drawCurve on each draw to the last record index; 100 until then.
     */
    private int endIndex;

    /**
     * minValue is the lower of the first systolic value and every diastolic value; maxValue is the
     * highest systolic value. Both are set by computeRange.
     */
    private int minValue;
    private int maxValue;
    /**
     * In seconds; it stays 0 until setData, so the label first reads as zero seconds.
     */
    private int measureTime;

    /**
     * 上下左右边距
     */
    private int marginLeft;

    private int marginRight;
    private int marginTop;
    private int marginBottom;
    private int rightInset;
    /**
     * Keeps the first and last points 20 px inside the left axis and the right limit of the plot.
     */
    private int innerPadding;

    /**
     * Y轴数据范围值
     */
    private int yMax;// Y轴最大值
    private int yMin;// Y轴最小值


    public NibpView(Context context, AttributeSet attrs) {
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

        records = new ArrayList<NibpDataBean>();


        unit = "mmHg";
        secondUnit = "秒";

        marginLeft = 70;
        marginRight = 10;
        marginTop = 40;
        marginBottom = 80;
        rightInset = 0;
        innerPadding = 20;

        endIndex = 100;
        yMax = 250;


    }

    // 数据→坐标
    private float valueToY(int valueY) {
        // Maps an offset above yMin to a pixel row. With viewHeight 480 and a fitted range of
        // 60..155, h is 340, so one unit is about 3.58 px and systolic 120 (offset 60) lands near
        // 400 - 214.7 = 185.
        int h = viewHeight - marginTop - marginBottom - 20;// 控件的有效高度
        return viewHeight - marginBottom
                - (h * 1.0f / (yMax - yMin)) * 1 * valueY;// 反向
    }


    // 获取文本高度
    private static int textHeight(Paint p) {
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

        mainPaint.setColor(Color.rgb(217, 217, 219));
        // 绘制Y轴格子
        for (int i = 1; i < 6; i++) {
            // With range 60..155 the step is 19, giving grid lines and labels at 60, 79, 98, 117,
            // 136 and 155.
            int yAxisStep = (yMax - yMin) / (6 - 1);
            canvas.drawLine(marginLeft, valueToY(yAxisStep * i), viewWidth - marginRight - rightInset, valueToY(yAxisStep * i), mainPaint);

        }

        // 绘制Y轴单位和刻度值
        mainPaint.setTextSize(32);
        mainPaint.setTextAlign(Paint.Align.LEFT);
        mainPaint.setColor(0xffa2a4a8);
        canvas.drawText(unit, marginLeft + 10, marginTop + 10, mainPaint);
        for (int i = 0; i < 6; i++) {
            int yAxisStep = (yMax - yMin) / (6 - 1);
            drawAxisLabel(yAxisStep * i + yMin + "", marginLeft - 35, valueToY(yAxisStep * i), mainPaint, canvas);
        }

        // 95 seconds gives minutes 1 and second 35; under one minute the branch below drops the
        // minutes part.
        int minutes = measureTime / 60;
        int second = measureTime % 60;
        String time = VitaPhoneApplication.getInstance().getString(R.string.measure_total_time_1) + minutes + VitaPhoneApplication.getInstance().getString(R.string.public_minute)
                + second + VitaPhoneApplication.getInstance().getString(R.string.public_sceond);
        if (minutes == 0) {
            time = VitaPhoneApplication.getInstance().getString(R.string.measure_total_time_1) + second + VitaPhoneApplication.getInstance().getString(R.string.public_sceond);
        }
        // drawAxisLabel left the paint centred, so right alignment is set again to end the text at
        // the plot's right limit.
        mainPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(time, viewWidth - marginRight - rightInset, viewHeight - marginBottom + 30, mainPaint);

    }

    // 绘制坐标轴文本
    private static void drawAxisLabel(String str, float x, float y, Paint mainPaint, Canvas canvas) {
        mainPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(str, x, y + textHeight(mainPaint) / 4, mainPaint);
    }

    private void computeRange(List<NibpDataBean> list) {

        int mCount = list.size();

        // If setData kept nothing, this returns and the previous range, or the initial 0..250,
        // stays.
        if (mCount == 0) {
            return;
        }


        if (mCount > 0) {
            // Seeding from the first systolic value and then lowering by diastolic values lets the
            // band's lower edge set the bottom of the scale.
            minValue = maxValue = list.get(0).getSys();
        }

        int index = 0;
        for (index = 0; index < mCount; index++) {

            if (list.get(index).getDia() < minValue) {
                minValue = list.get(index).getDia();
            }
            if (list.get(index).getSys() > maxValue) {
                maxValue = list.get(index).getSys();
            }


        }


        // Leaves 20 units above and below the data, clamped to 0..250; readings 120/80 and 135/85
        // give min 80 and max 135, so yMax is 155 and yMin is 60.
        yMax = maxValue + 20;

        if (yMax > 250) {
            yMax = 250;
        }

        yMin = minValue - 20;

        if (yMin < 0) {
            yMin = 0;
        }

    }

    private float indexToX(int valueX) {
        int w = viewWidth - marginLeft - marginRight - rightInset - innerPadding * 2;
        // Math.max keeps the divisor at least 1 when a single record makes endIndex 0, which puts
        // index 0 at marginLeft + innerPadding. With width 600 and five records, w is 480 and
        // endIndex is 4, so the points sit 120 px apart from 90 to 570.
        return marginLeft + innerPadding + (w * 1.0f / Math.max(endIndex - startIndex, 1)) * 1 * (valueX - startIndex);
    }

    // 绘制坐标曲线
    private void drawCurve(Canvas canvas) {
        int valuesCount = records.size();

        if (valuesCount > 0) {

            // Must come before any mapping, because indexToX divides by endIndex.
            endIndex = valuesCount - 1;

            mainPaint.setColor(0x4c20e2d8);
            Path pathFill = new Path();
            // The path runs forward along the systolic values and back along the diastolic ones,
            // so the closed shape fills the band between them.
            pathFill.moveTo(indexToX(0), valueToY(records.get(0).getSys() - yMin));
            for (int i = 1; i < valuesCount; i++) {
                pathFill.lineTo(indexToX(i), valueToY(records.get(i).getSys() - yMin));

            }

            for (int i = valuesCount - 1; i >= 1; i--) {
                pathFill.lineTo(indexToX(i), valueToY(records.get(i).getDia() - yMin));
            }

            pathFill.lineTo(indexToX(0), valueToY(records.get(0).getDia() - yMin));
            pathFill.close();

            canvas.drawPath(pathFill, mainPaint);

            // Each pass draws the segment to the next reading and the dot at j, so the last dot of
            // each line is drawn after its loop.
            for (int j = 0; j < valuesCount - 1; j++) {


                mainPaint.setColor(0xff20e2d8);
                canvas.drawLine(indexToX(j), valueToY(records.get(j).getSys() - yMin), indexToX(j + 1), valueToY(records.get(j + 1).getSys() - yMin), mainPaint);
                mainPaint.setColor(0xff20e2d8);
                canvas.drawCircle(indexToX(j), valueToY(records.get(j).getSys() - yMin), pointRadius, mainPaint);


            }

            mainPaint.setColor(0xff20e2d8);
            canvas.drawCircle(indexToX(valuesCount - 1), valueToY(records.get(valuesCount - 1).getSys() - yMin), pointRadius, mainPaint);

            for (int j = 0; j < valuesCount - 1; j++) {

                mainPaint.setColor(0xff20e2d8);
                canvas.drawLine(indexToX(j), valueToY(records.get(j).getDia() - yMin), indexToX(j + 1), valueToY(records.get(j + 1).getDia() - yMin), mainPaint);
                mainPaint.setColor(0xff20e2d8);
                canvas.drawCircle(indexToX(j), valueToY(records.get(j).getDia() - yMin), pointRadius, mainPaint);

            }
            mainPaint.setColor(0xff20e2d8);
            canvas.drawCircle(indexToX(valuesCount - 1), valueToY(records.get(valuesCount - 1).getDia() - yMin), pointRadius, mainPaint);


        }
    }

    public void setData(List<NibpDataBean> list, int measureTime) {

        this.measureTime = measureTime;

        // The list must not be null, since its size is read directly. Readings with a systolic or
        // diastolic value of 0 or less are skipped, and the rest are appended to earlier ones.
        for (int i = 0; i < list.size(); i++) {

            if (list.get(i).getSys() > 0 && list.get(i).getDia() > 0) {
                records.add(list.get(i));
            }

        }

        // Refits the scale over every reading kept so far, not just this batch.
        computeRange(records);

        postInvalidate();
    }


    /**
     * 绘制
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The axes and grid go first so the band and the lines are drawn over them.
        drawAxes(canvas);

        drawCurve(canvas);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 1.获取系统传递下来的为此控件设定的参考宽高
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // The spec sizes are used as given in every measure mode, and the coordinate helpers read
        // them on each draw.
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // 2.给控件真正设定宽高
        viewWidth = widthSize;
        viewHeight = heightSize;
        setMeasuredDimension(viewWidth, viewHeight);
    }

}
