/*
 * Draws a blood-pressure trend chart with a four-level y scale, a shaded band between the systolic
 * and diastolic polylines, and a dot for each value. Every constructor calls readAttributes to
 * load sizes, colors and scale values and to create the Paint. onLayout calls computeSpans to fit
 * the vertical spans to the view height. On each onDraw, drawAxes paints the axes, grid and
 * labels; then drawTrend rebuilds the point lists from readings with buildPoints, fills the band
 * and calls drawSeries for the lines and dots. In this class, readings are set only by
 * loadSampleData.
 */
package com.draralor.vitaphone.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.draralor.vitaphone.AttrResources;

import java.util.ArrayList;
import java.util.List;

/** 显示血压趋势图的视图类。 功能：显示血压数据的收缩压和舒张压趋势； 支持自定义刻度、点样式、颜色及布局参数； */
public class NibpTrendView extends View {

    /**
     * Shared by drawAxes and drawTrend. drawSeries replaces it with a fresh Paint on each call, so
     * later draws use that new Paint.
     */
    private Paint paint;

    /** 上边距 */
    private float topMargin = 40;

    /** 底边距 */
    private float bottomMargin = 60;

    /** 左边距 */
    private float leftMargin = 100;

    /** 刻度上的文字尺寸 */
    private float scaleTextSize = 18;

    private int scaleTextColor = Color.BLACK;

    /** 刻度单位大小和颜色 */
    private float unitTextSize = 18;

    private int unitTextColor = Color.BLACK;

    /**
     * Radius in pixels of each data dot.
     */
    private float pointRadius = 10;

    /**
     * Stroke color of both polylines; systolic and diastolic dots each use their own color.
     */
    private int lineColor = Color.BLUE;
    private int systolicPointColor = Color.RED;
    private int diastolicPointColor = Color.GREEN;

    /**
     * Band fill color; drawTrend overwrites its alpha with lineAlpha when filling.
     */
    private int fillColor = 0xFFBBF7F2;
    /**
     * Alpha from 0 to 255, applied to the band fill and to both polylines.
     */
    private int lineAlpha = 125;
    private int yAxisColor = Color.BLACK, xAxisColor = Color.BLACK;

    /**
     * Source values, which buildPoints turns into the two point lists on every draw.
     */
    private List<NibpReading> readings;

    /**
     * Pixel points relative to the plot origin. buildPoints adds to both lists together, so they
     * always have the same length and share x positions.
     */
    private List<TrendPoint> systolicPoints;
    private List<TrendPoint> diastolicPoints;

    /** 刻度值 */
    private int scaleTop = 130;

    /**
     * Scale levels from top to bottom. valueToY expects scaleTop > scaleMid > scaleLow > scaleMin,
     * and values outside scaleMin to scaleTop are not plotted.
     */
    private int scaleMid = 100;
    private int scaleLow = 70;
    private int scaleMin = 40;

    /** 刻度长度是否等长 */
    private boolean autoLayout = true;

    /** 刻度间距 */
    private float span1 = 60;

    /**
     * span1 is the headroom above scaleTop; span2, span3 and span4 are the gaps between
     * consecutive scale levels.
     */
    private float span2 = 120;
    private float span3 = 120;
    private float span4 = 120;

    /** 点的横向起始偏移 */
    private float leftPadding = 10;

    /** color of grid line.网格线的颜色 */
    private int gridLineColor = Color.BLACK;

    /**
     * Drawn right-aligned in the lower right corner, below the x axis.
     */
    private String rightText = "";

    public NibpTrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public NibpTrendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    public NibpTrendView(Context context) {
        super(context);
        readAttributes(null);
    }

    /**
     * Returns the pixel offset below the scaleTop grid line, interpolating linearly inside the
     * band that holds val; scaleTop maps to 0 and scaleMin to span2+span3+span4. With levels
     * 130/100/70/40 and spans of 120, the value 110 gives 120 - 4*10 = 80 and 85 gives 240 - 4*15
     * = 180. Values above scaleTop keep the initial -1 and values below scaleMin return -1, which
     * buildPoints treats as out of range.
     */
    private float valueToY(int val) {
        float y = -1;
        if (val <= scaleTop && val >= scaleMid) {
            y = span2 - span2 * 1.0f / (scaleTop - scaleMid) * (val - scaleMid);
        } else if (val < scaleMid && val >= scaleLow) {
            y =
                    span2
                            + span3
                            - span3 * 1.0f / (scaleMid - scaleLow) * (val - scaleLow);
        } else if (val < scaleLow && val >= scaleMin) {
            y =
                    span2
                            + span3
                            + span4
                            - span4 * 1.0f / (scaleLow - scaleMin) * (val - scaleMin);
        } else if (val < scaleMin) {
            return -1;
        }
        return y;
    }

    /**
     * @return dp value in pixels
     */
    public static int dpToPx(Context context, int dp) {
        // Scales by the default display's density; the cast truncates, so fractional pixels are
        // dropped.
        WindowManager wm =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        return (int) (dp * outMetrics.density);
    }

    /**
     * Line height from font top to font bottom, rounded up.
     */
    private static int getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float height = fm.bottom - fm.top;
        return (int) Math.ceil(height);
    }

    /**
     * Does nothing when there are no readings or when every reading is out of range. The fill path
     * follows the systolic points left to right, then the diastolic points right to left, and
     * close joins the last diastolic point to the first systolic one, enclosing the band between
     * the curves.
     */
    private void drawTrend(Canvas canvas) {

        if (readings == null || readings.size() == 0) {
            return;
        }

        buildPoints();
        paint.setColor(fillColor);
        // Calling setAlpha after setColor replaces the fill color's own alpha with lineAlpha.
        paint.setAlpha(lineAlpha);
        // 移动到原点
        canvas.save();
        // The origin moves to the scaleTop grid line at the y axis, which matches the offsets
        // produced by valueToY and buildPoints.
        canvas.translate(leftMargin, topMargin + span1);
        if (systolicPoints == null
                || systolicPoints.size() == 0
                || diastolicPoints == null
                || diastolicPoints.size() == 0) {
            return;
        }
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.FILL);
        Path mPath = new Path();
        TrendPoint pt = systolicPoints.get(0);
        mPath.moveTo(pt.getX(), pt.getY());
        int size = systolicPoints.size();
        // 绘制路径
        for (int i = 1; i < size; i++) {
            pt = systolicPoints.get(i);
            mPath.lineTo(pt.getX(), pt.getY());
        }
        for (int i = diastolicPoints.size() - 1; i >= 0; i--) {
            pt = diastolicPoints.get(i);
            mPath.lineTo(pt.getX(), pt.getY());
        }
        // 封闭区域
        mPath.close();
        canvas.drawPath(mPath, paint);
        // Lines and dots are drawn after the fill, still in translated coordinates, so they stay
        // visible over it.
        drawSeries(canvas);
        canvas.restore();
    }

    /**
     * Creates the Paint first, then loads every setting from the styled attributes by fixed index,
     * with dp defaults converted by dpToPx.
     */
    private void readAttributes(AttributeSet attrs) {
        paint = new Paint();
        paint.setAntiAlias(true);

        final TypedArray styledAttributes =
                getContext()
                        .obtainStyledAttributes(
                                attrs, AttrResources.Styleable.HighLowNibpChartView);
        topMargin =
                styledAttributes.getDimension(
                        4,
                        dpToPx(getContext(), 40));
        bottomMargin =
                styledAttributes.getDimension(
                        5,
                        dpToPx(getContext(), 60));
        leftMargin =
                styledAttributes.getDimension(
                        6,
                        dpToPx(getContext(), 100));

        scaleTextSize =
                styledAttributes.getDimension(
                        0,
                        dpToPx(getContext(), 20));
        scaleTextColor =
                styledAttributes.getColor(
                        2,
                        Color.BLACK);
        unitTextSize =
                styledAttributes.getDimension(
                        1,
                        dpToPx(getContext(), 20));
        unitTextColor =
                styledAttributes.getColor(
                        3,
                        Color.BLACK);
        pointRadius =
                styledAttributes.getDimension(
                        7,
                        dpToPx(getContext(), 10));

        lineColor =
                styledAttributes.getColor(
                        8, Color.BLUE);
        systolicPointColor =
                styledAttributes.getColor(
                        9, Color.RED);
        diastolicPointColor =
                styledAttributes.getColor(
                        10, Color.GREEN);
        fillColor =
                styledAttributes.getColor(
                        11, 0xFFBBF7F2);
        // Read as an integer and later passed straight to Paint.setAlpha.
        lineAlpha = styledAttributes.getInt(13, 125);

        yAxisColor =
                styledAttributes.getColor(
                        18,
                        Color.BLACK);
        xAxisColor =
                styledAttributes.getColor(
                        19,
                        Color.BLACK);

        // Scale level attributes default to the field initial values 130/100/70/40.
        scaleTop =
                styledAttributes.getInt(14,
                        scaleTop);
        scaleMid =
                styledAttributes.getInt(15,
                        scaleMid);
        scaleLow =
                styledAttributes.getInt(16,
                        scaleLow);
        scaleMin =
                styledAttributes.getInt(17,
                        scaleMin);

        // The span attributes below are kept only when autoLayout is false; otherwise computeSpans
        // replaces them on layout.
        autoLayout =
                styledAttributes.getBoolean(
                        20, true);
        span1 =
                styledAttributes.getDimension(
                        21,
                        dpToPx(getContext(), 60));
        span2 =
                styledAttributes.getDimension(
                        22,
                        dpToPx(getContext(), 120));
        span3 =
                styledAttributes.getDimension(
                        23,
                        dpToPx(getContext(), 120));
        span4 =
                styledAttributes.getDimension(
                        24,
                        dpToPx(getContext(), 120));
        gridLineColor =
                styledAttributes.getColor(
                        12,
                        Color.BLACK);
        leftPadding =
                styledAttributes.getDimension(
                        25,
                        dpToPx(getContext(), 20));

        // Recycled only after all values have been copied into fields.
        styledAttributes.recycle();
    }

    /**
     * Centers text on centerX and lowers the baseline by a quarter of the line height, using
     * integer division, so the text sits roughly centered on the given y.
     */
    private static void drawCenteredText(
            String text, float centerX, float baseline, Canvas canvas, Paint paint) {
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, centerX, baseline + getTextHeight(paint) / 4, paint);
    }

    /**
     * With autoLayout, the plot height is split into seven units: one for span1 and two for each
     * other span. For an 800-pixel view with margins of 40 and 60, the unit is 100, giving spans
     * of 100, 200, 200 and 200.
     */
    private void computeSpans() {
        if (autoLayout) {
            span1 = (getHeight() - topMargin - bottomMargin) * 1.0f / 7f;
            span2 = span1 * 2;
            span3 = span2;
            span4 = span2;
        }
    }

    /**
     * Expects both point lists to be non-empty, which drawTrend checks first. Both polylines are
     * stroked with the same color and alpha, then dots are filled on top, with diastolic dots
     * last.
     */
    private void drawSeries(Canvas canvas) {
        // The new Paint drops the fill settings left by drawTrend and replaces the shared field,
        // so anti-aliasing stays off until drawAxes turns it back on.
        paint = new Paint();
        paint.setStrokeWidth(3);
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(lineAlpha);
        Path mPath = new Path();
        TrendPoint pt = systolicPoints.get(0);
        mPath.moveTo(pt.getX(), pt.getY());
        int size = systolicPoints.size();
        // 绘制路径
        for (int i = 1; i < size; i++) {
            pt = systolicPoints.get(i);
            mPath.lineTo(pt.getX(), pt.getY());
        }
        canvas.drawPath(mPath, paint);

        // 绘制低压路径
        Path mPathDia = new Path();
        pt = diastolicPoints.get(0);
        mPathDia.moveTo(pt.getX(), pt.getY());
        size = diastolicPoints.size();
        // 绘制路径
        for (int i = 1; i < size; i++) {
            pt = diastolicPoints.get(i);
            mPathDia.lineTo(pt.getX(), pt.getY());
        }
        canvas.drawPath(mPathDia, paint);

        // 绘制收缩压的点
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(systolicPointColor);
        size = systolicPoints.size();
        for (int i = 0; i < size; i++) {
            pt = systolicPoints.get(i);
            canvas.drawCircle(pt.getX(), pt.getY(), pointRadius, paint);
        }
        paint.setColor(diastolicPointColor);
        size = diastolicPoints.size();
        for (int i = 0; i < size; i++) {
            pt = diastolicPoints.get(i);
            canvas.drawCircle(pt.getX(), pt.getY(), pointRadius, paint);
        }
    }

    /**
     * Starts text at left, with the same quarter-height baseline shift.
     */
    private static void drawLeftText(
            String text, float left, float baseline, Canvas canvas, Paint paint) {
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(text, left, baseline + getTextHeight(paint) / 4, paint);
    }

    /** 构建点 */
    private void buildPoints() {
        // Points are rebuilt on every draw so they follow the current width. Readings are spread
        // by index across the width right of the y axis: with width 600, leftMargin 100 and five
        // readings, the step is 100, so x values are leftPadding, leftPadding+100 and so on. A
        // reading is dropped if either of its values is out of range, which leaves a gap at its
        // index.
        if (readings == null || readings.size() == 0) {
            return;
        }
        systolicPoints = new ArrayList<>();
        diastolicPoints = new ArrayList<>();
        // 计算步长
        int size = readings.size();
        float step = (getWidth() - leftMargin) * 1.0f / size;
        for (int i = 0; i < size; i++) {
            NibpReading reading = readings.get(i);
            int systolic = reading.getSystolic();
            int diastolic = reading.getDiastolic();
            float ypos = valueToY(systolic);
            float dipos = valueToY(diastolic);
            if (ypos < 0 || dipos < 0) {
                continue;
            }

            float x = i * step + leftPadding;
            TrendPoint trendPoint = new TrendPoint(x, ypos);
            TrendPoint diaPoint = new TrendPoint(x, dipos);
            systolicPoints.add(trendPoint);
            diastolicPoints.add(diaPoint);
        }
    }

    /**
     * Draws both axes in view coordinates, meeting at topMargin plus all four spans, with the x
     * axis running to the full view width. Grid lines and scale labels are drawn after translating
     * to (leftMargin, topMargin).
     */
    private void drawAxes(Canvas canvas) {
        int height = getHeight();
        int width = getWidth();
        paint.setColor(yAxisColor);
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
        // 绘制Y轴
        canvas.drawLine(
                leftMargin,
                topMargin,
                leftMargin,
                topMargin + span1 + span2 + span3 + span4,
                paint);
        // 绘制X轴
        paint.setColor(xAxisColor);
        canvas.drawLine(
                leftMargin,
                topMargin + span1 + span2 + span3 + span4,
                width,
                topMargin + span1 + span2 + span3 + span4,
                paint);

        // 绘制右下角文字
        paint.setTextSize(unitTextSize);
        paint.setColor(unitTextColor);
        // Placed halfway into the bottom margin and right-aligned at the view edge.
        drawRightText(
                rightText,
                width,
                topMargin
                        + span1
                        + span2
                        + span3
                        + span4
                        + bottomMargin / 2.f,
                canvas,
                paint);
        // 绘制Y轴单位
        paint.setTextSize(unitTextSize);
        paint.setColor(unitTextColor);
        // The unit is drawn just right of the y axis, centered in the span1 headroom.
        drawLeftText(
                "mmHg",
                leftMargin + 2,
                topMargin + span1 / 2.f,
                canvas,
                paint);
        canvas.save();

        canvas.translate(leftMargin, topMargin);
        // 网格线
        paint.setColor(gridLineColor);
        // Grid lines mark scaleTop, scaleMid and scaleLow; the x axis already marks scaleMin.
        canvas.drawLine(0, span1, width - leftMargin, span1, paint);
        canvas.drawLine(
                0, span1 + span2, width - leftMargin, span1 + span2, paint);
        canvas.drawLine(
                0,
                span1 + span2 + span3,
                width - leftMargin,
                span1 + span2 + span3,
                paint);
        // 刻度文字
        paint.setTextSize(scaleTextSize);
        paint.setColor(scaleTextColor);
        // y轴刻度
        drawCenteredText(
                String.valueOf(scaleTop), -leftMargin / 2, span1, canvas, paint);
        drawCenteredText(
                String.valueOf(scaleMid),
                -leftMargin / 2,
                span1 + span2,
                canvas,
                paint);
        drawCenteredText(
                String.valueOf(scaleLow),
                -leftMargin / 2,
                span1 + span2 + span3,
                canvas,
                paint);
        drawCenteredText(
                String.valueOf(scaleMin),
                -leftMargin / 2,
                span1 + span2 + span3 + span4,
                canvas,
                paint);
        canvas.restore();
    }

    /**
     * Ends text at right, with the same quarter-height baseline shift.
     */
    private static void drawRightText(
            String text, float right, float baseline, Canvas canvas, Paint paint) {

        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(text, right, baseline + getTextHeight(paint) / 4, paint);
    }

    /**
     * Replaces readings with five fixed pairs, which are used on the next onDraw. With the default
     * levels, every value lies between scaleMin and scaleTop, so all five pairs are plotted.
     */
    public void loadSampleData() {
        readings = new ArrayList<>();
        readings.add(new NibpReading(110, 70));
        readings.add(new NibpReading(130, 50));
        readings.add(new NibpReading(120, 70));
        readings.add(new NibpReading(110, 80));
        readings.add(new NibpReading(100, 60));
    }

    /**
     * Axes first, then the trend, so the fill and lines lie over the grid.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制边框
        drawAxes(canvas);
        // 绘制曲线
        drawTrend(canvas);
        super.onDraw(canvas);
    }

    /**
     * Spans depend on getHeight, which is known only after layout.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        computeSpans();
    }

    /**
     * 高低血压的值
     */
    public static class NibpReading {
        /**
         * 收缩压，高压
         */
        private int systolic;
        /**
         * 舒张压，低压
         */
        private int diastolic;

        /**
         * Stores one systolic and diastolic pair as given; the values are checked against the
         * scale only when plotted.
         */
        public NibpReading(int systolic, int diastolic) {
            this.systolic = systolic;
            this.diastolic = diastolic;
        }

        public int getSystolic() {
            return systolic;
        }

        public int getDiastolic() {
            return diastolic;
        }
    }

    /**
     * 简单点
     */
    class TrendPoint {

        /**
         * Pixel position relative to the translated plot origin, set once in the constructor.
         */
        private float x;

        private float y;

        public TrendPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }
}
