/*
 * Plots blood-pressure readings added one at a time: a shaded band between systolic and diastolic
 * values, a dotted line for each, and each reading's stop time as HH:mm:ss under its point.
 * addRecord appends a reading, widens endIndex once the list outgrows six slots and requests a
 * redraw. onDraw then paints the axes and grid and draws every record through valueToY and
 * indexToX. This class never refits the Y scale, so yMin 0 and yMax 250 stay fixed and readings
 * above 250 plot beyond the top grid line.
 */
package com.draralor.vitaphone.views.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.draralor.vitaphone.bean.NibpDataBean;
import com.draralor.vitaphone.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class NibpDynamicView extends View {

    private final int pointRadius = 5;// 数据点半径
    private final int yTickCount = 6;// Y轴显示刻度数
    private final int xTickCount = 6;// X轴显示刻度数
    private int viewWidth;// view宽度
    private int viewHeight;// view高度
    private Paint mainPaint;
    private Paint strokePaint;


    /**
     * Readings in arrival order; a reading's position in this list, not its time, picks its x
     * slot.
     */
    private List<NibpDataBean> records;


    private String unit;

    private String secondUnit;

    /**
     * Never assigned, so it stays 0.
     */
    private int startIndex;
    /**
     * Slot index that indexToX places at the right end; it starts at 5 and only grows.
     */
    private int endIndex;

    /**
     * 上下左右边距
     */
    private int marginLeft;

    private int marginRight;
    private int marginTop;
    private int marginBottom;
    /**
     * rightInset, 0 here, shortens the grid lines and the plot width at the right; innerPadding
     * keeps the first and last slots 20 px inside both ends.
     */
    private int rightInset;
    private int innerPadding;

    /**
     * Y轴数据范围值
     */
    private int yMax;// Y轴最大值
    private int yMin;// Y轴最小值


    public NibpDynamicView(Context context, AttributeSet attrs) {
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

        marginLeft = 80;
        marginRight = 10;
        marginTop = 40;
        marginBottom = 80;
        rightInset = 0;
        innerPadding = 20;

        endIndex = 5;
        yMax = 250;

    }

    // 数据→坐标
    private float valueToY(int valueY) {
        // Maps an offset above yMin to a pixel row. With viewHeight 480, h is 340, so over the
        // fixed 0..250 scale a systolic 120 lands at 400 - 163.2 = 236.8.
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
        for (int i = 1; i < yTickCount; i++) {
            // The fixed range gives a step of 50, with grid lines at 50..250; offset 0 is skipped
            // because the X axis is there.
            int yAxisStep = (yMax - yMin) / (yTickCount - 1);
            canvas.drawLine(marginLeft, valueToY(yAxisStep * i), viewWidth - marginRight - rightInset, valueToY(yAxisStep * i), mainPaint);

        }

        // 绘制Y轴单位和刻度值
        mainPaint.setTextSize(32);
        mainPaint.setTextAlign(Paint.Align.LEFT);
        mainPaint.setColor(0xffa2a4a8);
        canvas.drawText(unit, marginLeft + 10, marginTop + 10, mainPaint);
        for (int i = 0; i < yTickCount; i++) {
            int yAxisStep = (yMax - yMin) / (yTickCount - 1);
            drawAxisLabel(yAxisStep * i + yMin + "", marginLeft - 35, valueToY(yAxisStep * i), mainPaint, canvas);
        }

    }

    // 绘制坐标轴文本
    private static void drawAxisLabel(String str, float x, float y, Paint mainPaint, Canvas canvas) {
        mainPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(str, x, y + textHeight(mainPaint) / 4, mainPaint);
    }

    private float indexToX(int valueX) {
        // endIndex starts at 5, so six slots fit. Width 600 gives w 470 and 94 px per record, running
        // from x 100 to 570. From the seventh record on, endIndex grows so every record stays inside.
        int w = viewWidth - marginLeft - marginRight - rightInset - innerPadding * 2;
        return marginLeft + innerPadding + (w * 1.0f / (endIndex - startIndex)) * 1 * (valueX - startIndex);
    }

    // 绘制坐标曲线
    private void drawCurve(Canvas canvas) {
        int valuesCount = records.size();
        if (valuesCount > 0) {

            // The path runs forward along the systolic values and back along the diastolic ones,
            // so the closed shape is the band between them; a single record yields a line with no
            // area to fill.
            mainPaint.setColor(0x4c20e2d8);
            Path pathFill = new Path();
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

            // Each pass draws the segment to the next reading and the dot at j, so the last
            // reading's dot is drawn after the loop.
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


            // The time labels sit halfway down the bottom margin, each centred under its point by
            // drawAxisLabel.
            mainPaint.setTextSize(32);
            mainPaint.setColor(0xffa2a4a8);
            for (int j = 0; j < valuesCount; j++) {

                drawAxisLabel(DateUtil.formatDateTime(records.get(j).getStopTime(), "HH:mm:ss"), indexToX(j), viewHeight - marginBottom / 2, mainPaint, canvas);
            }

        }
    }

    /**
     * Values are taken as given, with no range check. endIndex stays 5 for the first six records;
     * the seventh makes it 6, so the spacing shrinks to fit every record.
     */
    public void addRecord(int sys, int dia, long stopTime) {

        NibpDataBean bean = new NibpDataBean();
        bean.setSys(sys);
        bean.setDia(dia);
        bean.setStopTime(stopTime);

        records.add(bean);
        endIndex = Math.max(endIndex, records.size() - 1);

        // postInvalidate can be called from any thread and schedules onDraw.
        postInvalidate();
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

}
