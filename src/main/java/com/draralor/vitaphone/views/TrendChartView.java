/*
 * Plots each item as a column of vertical range bars with start and end icons, scaled between the
 * smallest positive value and the largest value across all items. setDatas stores the list,
 * recomputes the scale and requests a redraw. onLayout recomputes the scale again, because
 * calculateScale depends on width and height, which are zero before layout. onDraw either draws an
 * empty frame or draws labels, lines and then items, mostly in a canvas translated to the plot
 * origin. maxValue, minValue, yScale and columnWidth are shared state written by calculateScale
 * and read by the drawing methods.
 */
package com.draralor.vitaphone.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.draralor.vitaphone.AttrResources.Styleable;
import com.draralor.vitaphone.util.DensityUtils;

import java.util.List;

public class TrendChartView extends View {
    static final String simpleName = TrendChartView.class.getSimpleName();

    /**
     * readAttributes replaces these padding and offset values with its own dp-based defaults.
     */
    private float paddingTop = 10;
    private float paddingBottom = 20;
    private float paddingLeft = 30;

    /**
     * The plot area runs from paddingTop + topOffset down to height - paddingBottom -
     * bottomOffset.
     */
    private float topOffset = 50;
    private float bottomOffset = 50;

    private Paint paint;
    private int paintColor = Color.RED;

    private float columnWidth;
    /**
     * These starting values stay in place when no positive value exists; drawLabels skips the max
     * label while maxValue is 0 and the min label while minValue is Integer.MAX_VALUE.
     */
    private int maxValue = 0;
    private int minValue = Integer.MAX_VALUE;
    /**
     * valueScale only divides the numbers printed as max and min labels; bars are positioned from
     * raw values.
     */
    private float valueScale;
    private float yScale;

    private float textSize;

    private List<TrendItem> items;

    private String topLabel = "300";
    private String bottomLabel = "0";

    /**
     * Every constructor reaches readAttributes, which sets these flags to false when the attribute
     * is absent.
     */
    private boolean showBottomLine = true;
    private boolean showTopLine = true;
    private boolean showFrame = true;

    private int bottomLineColor = 0x33000000;
    private int topLineColor = 0x33000000;
    private int frameColor = 0x33000000;
    private int baseLineColor = 0x33000000;

    private int highlightColor = 0x33000000;
    private int itemTextColor = 0xB24E525E;
    private int labelColor = 0xB24E525E;
    private Drawable startDrawable;
    private Drawable endDrawable;
    private int barColor = 0xFFD4FFA1;
    private float iconWidth;
    private String unitLabel = "bmp";
    private float unitTextSize = 10;

    public TrendChartView(Context context) {
        this(context, null);
    }

    public TrendChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrendChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    /**
     * Returns y relative to the plot top, because the canvas is already translated there. With
     * height 300, paddings 10 and 20, and offsets 30 and 30, the plot is 210 px. If max is 120 and
     * min is 60, yScale is 3.5: value 90 maps to 105, max maps to 0 and min maps to 210. When
     * yScale is 0, every value lands at mid-plot.
     */
    private float valueToY(float value) {
        if (yScale == 0) {
            return ((getHeight() - paddingTop - topOffset - paddingBottom - bottomOffset) / 2);
        }
        return (maxValue - value) * yScale;
    }

    /**
     * Returns the full line height from font top to bottom, rounded up; drawCenteredText uses it.
     */
    private static int textHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return (int) Math.ceil(metrics.bottom - metrics.top);
    }

    /**
     * maxValue and minValue are reset here and recomputed from the current items on each call.
     */
    private void calculateScale() {
        if (items == null) {
            return;
        }

        // n items get n + 1 equal slots, and item i is centred at (i + 1) * columnWidth right of
        // paddingLeft. With width 330, paddingLeft 30 and 5 items, columnWidth is 50 and centres
        // fall at 50 to 250, leaving one slot free on each side.
        columnWidth = (getWidth() - paddingLeft) / (items.size() + 1);
        // Bounds are reset before the scan, so a new data set does not inherit the previous
        // extremes.
        maxValue = 0;
        minValue = Integer.MAX_VALUE;
        for (int i = 0; i < items.size(); i++) {
            List<Integer> values = items.get(i).getValues();

            if (values != null && values.size() > 0) {

                for (int k = 0; k < values.size(); k++) {
                    if (values.get(k) > maxValue) {
                        maxValue = values.get(k);
                    }
                    // Zero and negative values can raise maxValue but never set minValue, so the
                    // scale spans from the smallest positive value.
                    if (values.get(k) > 0 && values.get(k) < minValue) {
                        minValue = values.get(k);
                    }
                }

            }
        }

        // Equal bounds would divide by zero here, so yScale 0 tells valueToY to centre everything.
        if (maxValue == minValue) {
            yScale = 0;
        } else {
            // The difference is an int, but it is divided into a float height, so yScale keeps its
            // fraction.
            yScale = (getHeight() - paddingTop - topOffset - paddingBottom - bottomOffset) / (maxValue - minValue);
        }

    }

    /**
     * Used when there are no items: the dashed lines sit at the padding edges, and only the fixed
     * top and bottom labels are drawn.
     */
    private void drawEmpty(Canvas canvas) {
        paint.setStrokeWidth(2);
        if (showBottomLine) {
            drawDashedLine(
                    canvas,
                    paddingLeft,
                    getHeight() - paddingBottom,
                    getWidth(),
                    bottomLineColor
            );
        }
        paint.setStrokeWidth(2);
        if (showTopLine) {
            drawDashedLine(
                    canvas,
                    paddingLeft,
                    paddingTop,
                    getWidth(),
                    topLineColor
            );
        }

        paint.setColor(labelColor);
        if (!TextUtils.isEmpty(bottomLabel)) {
            drawCenteredText(bottomLabel, paddingLeft / 2, getHeight() - paddingBottom, canvas, paint);
        }
        if (!TextUtils.isEmpty(topLabel)) {
            drawCenteredText(topLabel, paddingLeft / 2, paddingTop, canvas, paint);
        }

    }

    /**
     * Draws a horizontal line at startY with its own Paint, so stroke widths set on the shared
     * paint do not affect it. Dashes are 3 px on and 3 px off.
     */
    private void drawDashedLine(Canvas canvas, float startX, float startY, float endX, int color) {
        Paint paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setStyle(Style.STROKE);
        paint.setColor(color);
        Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(endX, startY);
        PathEffect effects = new DashPathEffect(new float[]{3, 3, 3, 3}, 1);
        paint.setPathEffect(effects);
        canvas.drawPath(path, paint);
    }

    private void readAttributes(AttributeSet attrs) {
        // The numeric indices are positions in the Styleable.TrendChartView array, so reordering
        // that array changes which attribute each read picks up.
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, Styleable.TrendChartView);

        paddingTop = attributes.getDimension(1, DensityUtils.dipToPx(getContext(), 10));
        paddingBottom = attributes.getDimension(2, DensityUtils.dipToPx(getContext(), 20));
        paddingLeft = attributes.getDimension(3, DensityUtils.dipToPx(getContext(), 30));
        topOffset = attributes.getDimension(4, DensityUtils.dipToPx(getContext(), 30));
        bottomOffset = attributes.getDimension(5, DensityUtils.dipToPx(getContext(), 30));
        // Dimension defaults are converted from dp through DensityUtils; the unitTextSize default
        // further down is 10 raw pixels.
        textSize = attributes.getDimension(0, DensityUtils.dipToPx(getContext(), 12));

        // getString returns null for an absent attribute; the drawing code checks with
        // TextUtils.isEmpty, so an unset label is skipped.
        bottomLabel = attributes.getString(7);
        topLabel = attributes.getString(6);

        showBottomLine = attributes.getBoolean(8, false);
        showTopLine = attributes.getBoolean(9, false);
        showFrame = attributes.getBoolean(10, false);

        bottomLineColor = attributes.getColor(11, 0x33000000);
        topLineColor = attributes.getColor(12, 0x33000000);
        frameColor = attributes.getColor(13, 0x33000000);

        baseLineColor = attributes.getColor(16, 0x33000000);
        highlightColor = attributes.getColor(17, 0x33000000);
        itemTextColor = attributes.getColor(14, 0xB24E525E);
        labelColor = attributes.getColor(15, 0xB24E525E);

        startDrawable = attributes.getDrawable(19);
        endDrawable = attributes.getDrawable(20);

        barColor = attributes.getColor(18, 0xFFD4FFA1);
        iconWidth = attributes.getDimension(21, 0);

        unitLabel = attributes.getString(23);
        unitTextSize = attributes.getDimension(24, 10);

        valueScale = attributes.getFloat(22, 1);

        // Without an explicit icon width, bars and icons take startDrawable's intrinsic width.
        // With neither set, iconWidth stays 0, so bars and icons have zero width.
        if ((iconWidth == 0) && (startDrawable != null)) {
            iconWidth = startDrawable.getIntrinsicWidth();
        }

        // recycle comes only after every read, since a TypedArray cannot be read once recycled.
        attributes.recycle();

        // The paint is built last so it picks up the textSize read above; all text drawing shares
        // it.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(paintColor);
        paint.setTextSize(textSize);

    }

    private void drawItem(TrendItem item, int index, Canvas canvas) {
        List<Integer> values = item.getValues();
        if (values == null || values.size() <= 0) {
            return;
        }

        // This is the column centre for the item, so with 50 px columns item 2 is centred at 150.
        float columnOffset = columnWidth + index * columnWidth;
        // Values are read as start/end pairs, one bar per pair. [60, 90, 70, 110] gives bars 60–90
        // and 70–110. An odd trailing value gets an icon but no bar.
        int itemCount = values.size() / 2;
        for (int i = 0; i < itemCount; i++) {
            float start = valueToY((float) values.get(i * 2));
            float end = valueToY((float) values.get(i * 2 + 1));

            paint.setColor(barColor);
            float top, bottom;
            // A larger value maps to a smaller y, so the pair is ordered to give drawRect top <
            // bottom whichever value is bigger.
            if (start > end) {
                top = end;
                bottom = start;
            } else {
                top = start;
                bottom = end;
            }
            canvas.drawRect(columnOffset - iconWidth / 2, top, columnOffset + iconWidth / 2, bottom, paint);

        }

        for (int i = 0; i < values.size(); i++) {
            float y = valueToY((float) values.get(i));

            // 使用icon区分开始和结束
            Drawable drawable = null;
            // With exactly two values, the first gets the start icon and the second the end icon.
            // Otherwise indices 0 and 1 get the start icon and every later index gets the end
            // icon.
            if (values.size() == 2) {
                if (i == 0) {
                    drawable = startDrawable;
                } else {
                    drawable = endDrawable;
                }
            } else {
                if (i < 2) {
                    drawable = startDrawable;
                } else {
                    drawable = endDrawable;
                }
            }
            if (drawable != null) {
                // Each icon is a square of side iconWidth centred on the point (columnOffset, y).
                drawable.setBounds((int) (columnOffset - iconWidth / 2), (int) (y - iconWidth / 2), (int) (columnOffset + iconWidth / 2), (int) (y + iconWidth / 2));
                drawable.draw(canvas);
            }
        }

    }

    private static void drawCenteredText(String text, float x, float y, Canvas canvas, Paint paint) {
        paint.setTextAlign(Align.CENTER);
        // The baseline moves down by a quarter of the text height so the text sits roughly centred
        // on y.
        canvas.drawText(text, x, textHeight(paint) / 4 + y, paint);
    }


    /**
     * The unit label goes at paddingTop / 3 in unitTextSize, and the shared paint's size is then
     * restored to textSize for the other labels.
     */
    private void drawLabels(Canvas canvas) {
        paint.setColor(labelColor);

        if (!TextUtils.isEmpty(bottomLabel)) {
            drawCenteredText(bottomLabel, paddingLeft / 2, getHeight() - paddingBottom, canvas, paint);
        }
        if (!TextUtils.isEmpty(topLabel)) {
            drawCenteredText(topLabel, paddingLeft / 2, paddingTop, canvas, paint);
        }
        if (!TextUtils.isEmpty(unitLabel)) {
            paint.setTextSize(unitTextSize);
            drawCenteredText(unitLabel, paddingLeft / 2, paddingTop / 3, canvas, paint);
        }
        paint.setTextSize(textSize);
        canvas.save();
        // Until restore, y coordinates come from valueToY and are relative to the plot top.
        canvas.translate(0, paddingTop + topOffset);
        if (maxValue != 0) {
            if (valueScale == 1) {
                drawCenteredText(maxValue+"", paddingLeft / 2, valueToY(maxValue), canvas, paint);
            } else {

                // Dividing an int by a float gives float text: maxValue 1200 with valueScale 10
                // prints "120.0".
                drawCenteredText(maxValue / valueScale+"", paddingLeft / 2, valueToY(maxValue), canvas, paint);
            }


        }

        if (minValue != Integer.MAX_VALUE) {
            if (valueScale == 1) {
                drawCenteredText(minValue+"", paddingLeft / 2, valueToY(minValue), canvas, paint);
            } else {

                drawCenteredText(minValue / valueScale+"", paddingLeft / 2, valueToY(minValue), canvas, paint);
            }
        }

        paint.setStrokeWidth(2);
        if (showBottomLine) {
            // The line enabled by showBottomLine is drawn at maxValue's y, the plot top; the one
            // enabled by showTopLine is drawn at minValue's y, the plot bottom.
            drawDashedLine(canvas, paddingLeft, valueToY(maxValue), getWidth(), bottomLineColor);
        }
        paint.setStrokeWidth(2);
        if (showTopLine) {
            drawDashedLine(canvas, paddingLeft, valueToY(minValue), getWidth(), topLineColor);
        }

        canvas.restore();

        // After restore, coordinates are view-absolute again. The frame line sits at paddingTop,
        // and the base line is always drawn at height - paddingBottom.
        paint.setStrokeWidth(3);
        if (showFrame) {
            drawDashedLine(canvas, paddingLeft, paddingTop, getWidth(), frameColor);
        }
        paint.setStrokeWidth(3);
        drawDashedLine(canvas, paddingLeft, getHeight() - paddingBottom, getWidth(), baseLineColor);


        paint.setColor(itemTextColor);
        canvas.save();
        canvas.translate(paddingLeft, 0);

        for (int i = 0; i < items.size(); i++) {
            // Names are centred under their columns in the band below the base line. The canvas is
            // shifted by paddingLeft, so x matches drawItem's columnOffset.
            drawCenteredText(items.get(i).getName(), columnWidth + columnWidth * i, getHeight() - paddingBottom / 2, canvas, paint);
        }

        canvas.restore();

    }

    private void drawItems(Canvas canvas) {
        canvas.save();
        canvas.translate(paddingLeft, paddingTop + topOffset);
        for (int i = 0; i < items.size(); i++) {
            drawItem(items.get(i), i, canvas);
        }

        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A null or empty list ends here, so drawLabels and drawItems can assume items is non-null
        // and non-empty.
        if (items == null || items.size() == 0) {
            drawEmpty(canvas);
            return;
        }

        drawLabels(canvas);
        drawItems(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The scale is redone on every layout because columnWidth and yScale depend on measured
        // size.
        calculateScale();
    }

    /**
     * The list is kept by reference; later changes to it are not rescaled until setDatas or a new
     * layout runs calculateScale again.
     */
    public void setDatas(List<TrendItem> items) {
        this.items = items;
        calculateScale();
        invalidate();
    }

    /**
     * One column: the name is shown under it, and the values are read as start/end pairs.
     */
    public static class TrendItem {
        private String name;
        private List<Integer> values;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }


        public void setValues(List<Integer> values) {
            this.values = values;
        }

        public List<Integer> getValues() {
            return values;
        }
    }
}
