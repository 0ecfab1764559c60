/*
 * Draws a chart of up to four integer series over a vertical scale split into three bands:
 * minLevel to midLevel, midLevel to highLevel, and highLevel to maxLevel, each with its own pixel
 * height. setDatas flattens a list of TrendData into per-series value lists and a label list.
 * onLayout sizes the bands to fit the space between marginTop and marginBottom. Each onDraw first
 * draws the dashed band borders with their level numbers and the x labels, then rebuilds every
 * series' points from the current width and band heights and strokes them.
 */
package com.draralor.vitaphone.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.draralor.vitaphone.R;

import java.util.ArrayList;
import java.util.List;

public class HrvTrendView extends View {
    /**
     * Margins in pixels; initAttributes replaces these initial values with styled attributes or
     * dp-based defaults.
     */
    private float marginLeft = 80;
    private float marginTop = 20;
    private float marginBottom = 80;

    /**
     * When true, updateSectionHeights splits the plot height into three equal bands; otherwise
     * section1Height (top band) and section2Height are kept and section3Height (bottom band) takes
     * whatever height is left.
     */
    private boolean equalSections = true;
    private float section1Height = 100;
    private float section2Height = 140;
    private float section3Height = 180;
    /**
     * Level values at the band borders from top to bottom: maxLevel on the top line, highLevel
     * under section1, midLevel under section2, minLevel on the baseline. valueToY divides by the
     * gap between neighbouring levels, so it needs minLevel < midLevel < highLevel < maxLevel.
     */
    private int maxLevel = 100;
    private int highLevel = 66;
    private int midLevel = 33;
    private int minLevel = 0;

    private float axisTextSize = 20;
    private int axisTextColor = Color.BLACK;
    private float labelTextSize = 20;
    private int labelTextColor = Color.BLACK;

    private int line0Color = 0xffff6700;
    private int line1Color = 0xff4d7bff;
    private int line2Color = 0xff91dbff;
    private int line3Color = 0xffd297ff;

    /**
     * Parallel lists filled by setDatas, one entry per TrendData in list order; index i of every
     * list belongs to the same x slot.
     */
    private List<String> labels;
    private List<Integer> seriesValues0, seriesValues1, seriesValues2, seriesValues3;
    /**
     * Pixel points for each series, rebuilt by buildSeries on every draw; y is negative because
     * drawing happens with the origin on the plot baseline.
     */
    private List<Point2> line0Points, line1Points, line2Points, line3Points;

    private Paint paint;
    private List<TrendData> datas;
    private float pointRadius = 5;

    public HrvTrendView(Context context) {
        super(context);
        initAttributes(null);
    }

    public HrvTrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public HrvTrendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }


    /**
     * Returns a value's height in pixels above the baseline, interpolating linearly inside its
     * band: bottom covers (minLevel, midLevel], middle (midLevel, highLevel], top (highLevel,
     * maxLevel]. Example with 100 px bands and levels 0/33/66/100: value 50 gives 100 + 100 / 33 *
     * 17 ≈ 151.5. A value equal to minLevel gives 0, and anything outside minLevel..maxLevel gives
     * -1, which buildSeries skips. size and index are not read.
     */
    private float valueToY(int value, int size, int index) {
        float result = -1;
        if (value <= midLevel && value > minLevel) {
            result = 1.0f * section3Height / (midLevel - minLevel) * (value - minLevel);
            return result;
        }
        if (value <= highLevel && value > midLevel) {
            result = section3Height + 1.0f * section2Height / (highLevel - midLevel) * (value - midLevel);
            return result;
        }
        if (value <= maxLevel && value > highLevel) {
            result = 1.0f * section1Height / (maxLevel - highLevel) * (value - highLevel)
                    + section3Height
                    + section2Height;
            return result;
        }
        // With ordered levels, only value == minLevel reaches this point, since every larger value
        // up to maxLevel was taken by a band above.
        if (value <= maxLevel && value >= minLevel) {
            result = 0;
            return result;
        }
        return result;
    }


    /**
     * Converts dp to pixels with the default display's density, truncating the result; for
     * example, density 2.75 and 30 dp give 82.
     */
    public static int dpToPx(Context context, int dp) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        return (int) (metrics.density * dp);
    }

    /**
     * Full line height from the font's top to bottom extents, rounded up to whole pixels.
     */
    private static int getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.bottom - fm.top);
    }

    /**
     * Called from onLayout. Example: height 500 with margins 10 and 30 leaves r = 460. Unequal
     * bands of 200 and 200 leave 60 for the bottom band, while 300 and 200 would leave -40, so the
     * view switches to equal bands of about 153.3 each and stays in that mode.
     */
    private void updateSectionHeights() {
        if (equalSections) {
            section1Height = section2Height = section3Height = 1.0f * (getHeight() - marginTop - marginBottom) / 3;
        } else {
            float total = section1Height + section2Height + section3Height;
            float r = (getHeight() - marginTop - marginBottom);
            if (total > r) {
                section3Height = r - section1Height - section2Height;
                if (section3Height < 0) {
                    // The flag is set before recursing, so the second call takes the equal branch
                    // and the recursion stops after one level.
                    equalSections = true;
                    updateSectionHeights();
                }
            } else {
                section3Height = r - section1Height - section2Height;
            }
        }
    }

    /**
     * Recreates the point list of one series (0 to 3) from its values and the current view width.
     * For any other index, points stays null and the method returns. Null values, as before any
     * data is set, leave an empty list, which the draw methods treat as nothing to draw.
     */
    private void buildSeries(int lineIdex) {
        List<Integer> values = null;
        List<Point2> points = null;
        switch (lineIdex) {
            case 0:
                line0Points = new ArrayList<>();
                values = seriesValues0;
                points = line0Points;
                break;
            case 1:
                line1Points = new ArrayList<>();
                values = seriesValues1;
                points = line1Points;
                break;
            case 2:
                line2Points = new ArrayList<>();
                values = seriesValues2;
                points = line2Points;
                break;
            case 3:
                line3Points = new ArrayList<>();
                values = seriesValues3;
                points = line3Points;
                break;

        }
        if (points == null) {
            return;
        }
        if (values == null) {
            return;
        }
        int size = values.size();
        for (int i = 0; i < size; i++) {
            int value = values.get(i);
            // Values of zero or below are not plotted, and that includes unset TrendData fields. A
            // skipped value still uses up its x slot, because x depends on i.
            if (value > 0) {
                float y = valueToY(value, size, i);
                if (y < 0) {
                    continue;
                }
                // Negated so the point sits above the baseline that drawSeries moves the origin
                // to.
                y = -y;
                float x;
                // A single value is placed at x = 0, on the vertical axis line.
                if (size <= 1) {
                    x = 0f;
                } else {
                    // Splits the width right of the left margin into size + 1 gaps, so points sit
                    // at delta, 2·delta and so on up to size·delta. For width 880, marginLeft 80
                    // and 4 values, delta is 160 and x runs 160, 320, 480, 640; drawAxes spaces
                    // labels the same way.
                    float delta = (getWidth() - marginLeft) / ((size + 1) * 1.0f);
                    x = delta + i * delta;
                }
                Point2 point = new Point2(x, y);
                points.add(point);
            }
        }

    }


    /**
     * Draws in a frame shifted by the margins, so y 0 is the top border and the summed band
     * heights give the baseline. Level numbers are centered in the left margin at x = -marginLeft
     * / 2.
     */
    private void drawAxes(Canvas canvas) {
        int width = getWidth();
        canvas.save();
        canvas.translate(marginLeft, marginTop);
        drawDashedLine(canvas, 0, 0, width, 0x33000000);
        drawDashedLine(canvas, 0, section1Height, width, 0x33000000);
        drawDashedLine(canvas, 0, section1Height + section2Height, width, 0x33000000);
        drawDashedLine(canvas, 0, section1Height + section2Height + section3Height,
                width, 0x33000000);
        paint.setTextSize(axisTextSize);
        paint.setColor(axisTextColor);
        drawCenteredText("" + maxLevel, -marginLeft / 2, 0, canvas, paint);
        drawCenteredText("" + highLevel, -marginLeft / 2, section1Height, canvas, paint);
        drawCenteredText("" + midLevel, -marginLeft / 2, section1Height + section2Height, canvas, paint);
        drawCenteredText("" + minLevel, -marginLeft / 2,
                section1Height + section2Height + section3Height, canvas, paint);
        // Labels are drawn only when there are more than two, halfway down the bottom margin, at
        // the same x slots buildSeries uses for points.
        if (labels != null && labels.size() != 0) {
            paint.setTextSize(labelTextSize);
            paint.setColor(labelTextColor);
            int size = labels.size();
            if (size > 2) {
                float delta = (getWidth() - marginLeft) / ((size + 1) * 1.0f);
                float y = section1Height + section2Height + section3Height + marginBottom / 2;
                for (int i = 0; i < size; i++) {
                    float x = delta + i * delta;
                    drawCenteredText(labels.get(i), x, y, canvas, paint);
                }
            }
        }
        canvas.restore();

    }

    /**
     * Draws one horizontal dashed line at height y from x start to x stop. It uses a new Paint
     * each call, so the text size and color on the shared paint stay unchanged.
     */
    private static void drawDashedLine(Canvas canvas, float start, float y, float stop, int color) {
        Paint paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setStyle(Style.STROKE);
        paint.setColor(color);

        Path path = new Path();
        path.moveTo(start, y);
        path.lineTo(stop, y);
        paint.setPathEffect(new DashPathEffect(new float[]{3, 3, 3, 3}, 1));
        canvas.drawPath(path, paint);
    }

    /**
     * Reads each setting by its index in the HrvTrendView styleable array, so these indices must
     * follow that array's attribute order. A missing attribute falls back to the given default,
     * which overrides the field initializer. Also creates the shared anti-aliased paint used for
     * text.
     */
    private void initAttributes(AttributeSet attrs) {
        paint = new Paint();
        paint.setAntiAlias(true);
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.HrvTrendView);
        marginTop = a.getDimension(1,
                dpToPx(getContext(), 10));
        marginLeft = a.getDimension(2,
                dpToPx(getContext(), 30));
        marginBottom = a.getDimension(3,
                dpToPx(getContext(), 30));
        axisTextSize = a.getDimension(4,
                dpToPx(getContext(), 12));
        labelTextSize = a.getDimension(5,
                dpToPx(getContext(), 12));
        axisTextColor = a.getColor(6, 0xb24e525e);
        labelTextColor = a.getColor(7, 0xb24e525e);

        equalSections = a.getBoolean(8, true);
        section1Height = a.getDimension(9,
                dpToPx(getContext(), 50));
        section2Height = a.getDimension(10,
                dpToPx(getContext(), 50));
        section3Height = a.getDimension(11,
                dpToPx(getContext(), 50));

        maxLevel = a.getInt(12, 100);
        highLevel = a.getInt(13, 66);
        midLevel = a.getInt(14, 33);
        minLevel = a.getInt(15, 0);
        line0Color = a.getColor(16, 0xffff6700);
        line1Color = a.getColor(17, 0xff4d7bff);
        line2Color = a.getColor(18, 0xff91dbff);
        line3Color = a.getColor(19, 0xffd297ff);

        pointRadius = a.getDimension(0,
                dpToPx(getContext(), 5));
        // Releases the TypedArray; nothing may be read from it after this.
        a.recycle();

    }


    /**
     * Centers text horizontally on x and moves the baseline down by a quarter of the line height,
     * so the text sits roughly centered on y. The quarter uses integer division, so a 27 px line
     * shifts by 6.
     */
    private static void drawCenteredText(String text, float x, float y, Canvas canvas, Paint paint) {
        paint.setTextAlign(Align.CENTER);
        canvas.drawText(text, x, getTextHeight(paint) / 4 + y, paint);
    }

    /**
     * Puts the origin at the plot's left edge on the baseline (getHeight() - marginBottom). This
     * matches the drawAxes baseline once updateSectionHeights has made the bands fill the height
     * between the margins. Series are drawn in order 0 to 3, so later lines paint over earlier
     * ones.
     */
    private void drawSeries(Canvas canvas) {
        canvas.save();
        canvas.translate(marginLeft, getHeight() - marginBottom);

        drawLine0(canvas);
        drawLine1(canvas);
        drawLine2(canvas);
        drawLine3(canvas);

        canvas.restore();
    }

    /**
     * Series 0 is stroked 4 px wide, the others 2 px. A series with one point is shown as a filled
     * dot of pointRadius; two or more points are joined by straight segments in list order.
     */
    private void drawLine0(Canvas canvas) {
        buildSeries(0);
        if (line0Points == null || line0Points.size() == 0) {
            return;
        }
        int size = line0Points.size();
        Path path = new Path();
        Paint bPaint = new Paint();
        bPaint.setColor(line0Color);
        bPaint.setStyle(Style.STROKE);
        bPaint.setStrokeWidth(4);
        bPaint.setAntiAlias(true);

        Point2 point0 = line0Points.get(0);
        //只有一个点
        if (size == 1) {
            bPaint.setStyle(Style.FILL);
            canvas.drawCircle(point0.getX(), point0.getY(), pointRadius, bPaint);
        } else {
            path.moveTo(point0.getX(), point0.getY());
            for (int i = 1; i < size; i++) {
                Point2 point = line0Points.get(i);
                path.lineTo(point.getX(), point.getY());
            }
            canvas.drawPath(path, bPaint);
        }

    }

    /**
     * Same steps as drawLine0, using series 1's color and a 2 px stroke.
     */
    private void drawLine1(Canvas canvas) {
        buildSeries(1);
        if (line1Points == null || line1Points.size() == 0) {
            return;
        }
        int size = line1Points.size();
        Path path = new Path();
        Paint bPaint = new Paint();
        bPaint.setColor(line1Color);
        bPaint.setStyle(Style.STROKE);
        bPaint.setStrokeWidth(2);
        bPaint.setAntiAlias(true);

        Point2 point0 = line1Points.get(0);
        //只有一个点
        if (size == 1) {
            bPaint.setStyle(Style.FILL);
            canvas.drawCircle(point0.getX(), point0.getY(), pointRadius, bPaint);
        } else {
            path.moveTo(point0.getX(), point0.getY());
            for (int i = 1; i < size; i++) {
                Point2 point = line1Points.get(i);
                path.lineTo(point.getX(), point.getY());
            }

            canvas.drawPath(path, bPaint);
        }
    }

    /**
     * Same steps for series 2.
     */
    private void drawLine2(Canvas canvas) {
        buildSeries(2);
        if (line2Points == null || line2Points.size() == 0) {
            return;
        }
        int size = line2Points.size();
        Path path = new Path();
        Paint bPaint = new Paint();
        bPaint.setColor(line2Color);
        bPaint.setStyle(Style.STROKE);
        bPaint.setStrokeWidth(2);
        bPaint.setAntiAlias(true);

        Point2 point0 = line2Points.get(0);
        //只有一个点
        if (size == 1) {
            bPaint.setStyle(Style.FILL);
            canvas.drawCircle(point0.getX(), point0.getY(), pointRadius, bPaint);
        } else {
            path.moveTo(point0.getX(), point0.getY());
            for (int i = 1; i < size; i++) {
                Point2 point = line2Points.get(i);
                path.lineTo(point.getX(), point.getY());
            }
            canvas.drawPath(path, bPaint);
        }
    }

    /**
     * Same steps for series 3, which is drawn last and lies on top.
     */
    private void drawLine3(Canvas canvas) {
        buildSeries(3);
        if (line3Points == null || line3Points.size() == 0) {
            return;
        }
        int size = line3Points.size();
        Path path = new Path();
        Paint bPaint = new Paint();
        bPaint.setColor(line3Color);
        bPaint.setStyle(Style.STROKE);
        bPaint.setStrokeWidth(2);
        bPaint.setAntiAlias(true);

        Point2 point0 = line3Points.get(0);
        //只有一个点
        if (size == 1) {
            bPaint.setStyle(Style.FILL);
            canvas.drawCircle(point0.getX(), point0.getY(), pointRadius, bPaint);
        } else {
            path.moveTo(point0.getX(), point0.getY());
            for (int i = 1; i < size; i++) {
                Point2 point = line3Points.get(i);
                path.lineTo(point.getX(), point.getY());
            }
            canvas.drawPath(path, bPaint);
        }
    }

    /**
     * Axes come first, so the series lines are drawn over the dashed borders and labels.
     */
    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        drawAxes(canvas);
        drawSeries(canvas);

        super.onDraw(canvas);
    }

    /**
     * Band heights are recomputed after every layout, so a size change takes effect on the next
     * draw.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateSectionHeights();
    }

    /**
     * Immutable point in the drawSeries frame.
     */
    private class Point2 {
        private float x;
        private float y;

        public Point2(float x, float y) {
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


    /**
     * One x position: its label and one value for each of the four series. Values left unset stay
     * 0 and are not plotted.
     */
    public static class TrendData {
        private String label;
        private int value0, value1, value2, value3;

        public String getLabel() {
            return label;
        }

        public void setValue0(int value0) {
            this.value0 = value0;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public int getValue0() {
            return value0;
        }

        public void setValue1(int value1) {
            this.value1 = value1;
        }

        public int getValue1() {
            return value1;
        }

        public void setValue2(int value2) {
            this.value2 = value2;
        }

        public int getValue2() {
            return value2;
        }

        public void setValue3(int value3) {
            this.value3 = value3;
        }

        public int getValue3() {
            return value3;
        }

    }

    /**
     * Copies each item into the label list and the four value lists, then requests a redraw. A
     * null or empty list returns before anything is replaced or redrawn, so the previous chart
     * stays on screen.
     */
    public void setDatas(List<TrendData> list) {
        this.datas = list;
        if (datas == null || datas.size() == 0) {
            return;
        }
        this.labels = new ArrayList<>();
        this.seriesValues0 = new ArrayList<>();
        this.seriesValues1 = new ArrayList<>();
        this.seriesValues2 = new ArrayList<>();
        this.seriesValues3 = new ArrayList<>();
        for (int idex = 0, len = datas.size(); idex < len; idex++) {
            TrendData data = datas.get(idex);
            {
                labels.add(data.getLabel());

                seriesValues0.add(data.getValue0());
                seriesValues1.add(data.getValue1());
                seriesValues2.add(data.getValue2());
                seriesValues3.add(data.getValue3());
            }
        }
        invalidate(); // 重绘View
    }

}
