/*
 * Draws a chart frame with a 300-second time axis and a 0..250 value scale: axes, horizontal grid
 * lines, Y labels, a seconds unit and X labels at 60-second steps. onDraw runs drawAxes and then
 * drawCurve, which fills and outlines the area under the values list. The mapping helpers
 * valueToY, timeToX and indexToX read the viewWidth and viewHeight that onMeasure stores. Nothing
 * in this class reassigns yMin, yMax or startIndex after construction, so the scale stays 0..250
 * and slots count from the left axis.
 */
package com.draralor.vitaphone.views.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class HrvView extends View {

    private final int yTickCount = 6;// Y轴显示刻度数
    private final int xTickCount = 6;// X轴显示刻度数
    /**
     * Seconds spanned by the X axis; timeToX spreads 0..xRange over the plot, and drawAxes labels
     * it in xTickCount - 1 equal steps.
     */
    private final int xRange = 300;// X轴数据范围
    private int viewWidth;// view宽度
    private int viewHeight;// view高度
    private Paint mainPaint;
    private Paint strokePaint;
    /**
     * Y轴数据范围值
     */
    private int yMax;// Y轴最大值
    private int yMin;// Y轴最小值
    private String title;

    private List<Integer> values;

    private String unit;

    private String secondUnit;

    private int startIndex;


    /**
     * 上下左右边距
     */
    private int marginLeft;

    private int marginRight;
    private int marginTop;
    private int marginBottom;
    /**
     * Grid lines, X labels and the curve all stop this far short of the right margin, which leaves
     * room for the seconds unit.
     */
    private int labelGap;

    private int pointCount;

    public HrvView(Context context, AttributeSet attrs) {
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

        title = "HRV曲线图";
        unit = "bpm";
        secondUnit = "秒";

        marginLeft = 70;
        marginRight = 10;
        marginTop = 40;
        marginBottom = 80;
        labelGap = 40;

        pointCount = 100;
        yMax = 250;


    }

    // 数据→坐标
    private float valueToY(int valueY) {
        // Maps an offset above yMin to a pixel row. With viewHeight 480, h is 340, so over 0..250
        // one unit is 1.36 px and offset 50 lands at 400 - 68 = 332.
        int h = viewHeight - marginTop - marginBottom - 20;// 控件的有效高度
        return viewHeight - marginBottom
                - (h * 1.0f / (yMax - yMin)) * 1 * valueY;// 反向
    }

    // x轴时间轴坐标→横坐标
    private float timeToX(int timeX) {
        // Linear map from seconds to x. With width 600, w is 480, so one second is 1.6 px, 60 s
        // lands at 166 and 300 s at 550.
        int w = viewWidth - marginLeft - marginRight - labelGap;
        return marginLeft + (w * 1.0f / (xRange - 0)) * 1 * (timeX - 0);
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
            // Over the range 0..250 the step is 50; the loop starts at 1 because the X axis
            // already marks offset 0.
            int yAxisStep = (yMax - yMin) / (6 - 1);
            canvas.drawLine(marginLeft, valueToY(yAxisStep * i), viewWidth - marginRight - labelGap, valueToY(yAxisStep * i), mainPaint);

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

        // 绘制X轴单位和刻度值
        canvas.drawText(secondUnit, viewWidth - marginRight - labelGap + 20, viewHeight - marginBottom - 10, mainPaint);
        // drawAxisLabel left the paint centre-aligned, so the seconds unit above is centred on its
        // x, 10 px over the axis. A step of 300 / 5 = 60 gives labels 0, 60, ..., 300, each 25 px
        // below the axis.
        for (int i = 0; i < xTickCount; i++) {
            int xAxisStep = xRange / (xTickCount - 1);
            drawAxisLabel(xAxisStep * i + "", timeToX(xAxisStep * i), viewHeight - marginBottom + 25, mainPaint, canvas);
        }
    }

    // 绘制坐标轴文本
    private static void drawAxisLabel(String str, float x, float y, Paint mainPaint, Canvas canvas) {
        mainPaint.setTextAlign(Paint.Align.CENTER);
        // Lowers the baseline by a quarter of the text height so the label sits roughly centred on
        // y; the centre alignment stays on the shared paint.
        canvas.drawText(str, x, y + textHeight(mainPaint) / 4, mainPaint);
    }

    private float indexToX(int valueX) {
        int w = viewWidth - marginLeft - marginRight - labelGap;
        // The slot width is the plot width divided by pointCount; drawCurve sets pointCount to the
        // list size first, so the last value lands one slot short of the right end.
        return marginLeft + (w * 1.0f / (pointCount - startIndex)) * 1 * (valueX - startIndex);
    }

    // 绘制坐标曲线
    private void drawCurve(Canvas canvas) {
        int valuesCount = values.size();

        if (valuesCount > 0) {

            // Must come before the paths, because indexToX divides by pointCount.
            pointCount = valuesCount;

            mainPaint.setColor(0x80d2e4bc);
            Path pathFill = new Path();
            // Beginning and ending the path on the X axis and closing it makes a polygon filled
            // under the curve; the same shape is then stroked as its outline.
            pathFill.moveTo(marginLeft, viewHeight - marginBottom);
            for (int i = 0; i < valuesCount; i++) {
                pathFill.lineTo(indexToX(i), valueToY(values.get(i) - yMin));

            }
            pathFill.lineTo(indexToX(valuesCount - 1), viewHeight - marginBottom);
            pathFill.close();

            canvas.drawPath(pathFill, mainPaint);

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

    /**
     * 绘制
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Axes are drawn first so the fill and the outline cover them.
        drawAxes(canvas);

        drawCurve(canvas);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 1.获取系统传递下来的为此控件设定的参考宽高
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // The spec sizes are used as given in every measure mode; the coordinate helpers read them
        // again on each draw.
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // 2.给控件真正设定宽高
        viewWidth = widthSize;
        viewHeight = heightSize;
        setMeasuredDimension(viewWidth, viewHeight);
    }

}
