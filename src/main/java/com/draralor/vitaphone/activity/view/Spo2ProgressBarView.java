/*
 * Draws a fixed bar of three equal coloured blocks, each labelled from string resources, with a
 * marker bitmap above it. Geometry is hard-coded in pixels: start at x 40, y 50, height 80.
 * segmentWidths holds right edges, not widths. getPointX maps a value to a block centre, and
 * drawSegments is its only caller.
 */
package com.draralor.vitaphone.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.draralor.vitaphone.R;

/**
 * 分段进度条
 */
public class Spo2ProgressBarView extends View {

    private Paint paint;
    private Bitmap pointBitmap;

    private int startX;
    private int startY;
    private int paddingLeft;
    private int paddingTop;
    private int measuredWidth, measuredHeight;
    private Context context;

    /**
     * Right edges relative to startX: the blocks span x 40–180, 180–320 and 320–460, each 140
     * wide.
     */
    float[] segmentWidths = {140, 280, 420};

    float barHeight = 80;

    public Spo2ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // One Paint serves every draw step, so drawSegments sets its colour and size again before
        // each rectangle and label.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(15);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        paddingLeft = 40;
        startX = paddingLeft;

        startY = 50;
        paddingTop = 50;
        pointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.nibp_view_point);
    }

    // 将输入的值映射到对应段的X坐标
    private float getPointX(float inputValue) {
        // 根据输入值确定所在的段并计算相应的X坐标
        if (inputValue >= 95 && inputValue <= 100) {
            // 95 to 100 inclusive reaches the first segment centre, 40 + 70 = 110. Anything
            // else, above 100 included, gets 40 + 140 + 70 = 250.
            return startX + segmentWidths[0] / 2;
        } else {
            return startX +
                    segmentWidths[0] + segmentWidths[0] / 2;
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Each draw repaints the whole bar from the fixed fields, so nothing has to be cleared
        // first.
        super.onDraw(canvas);
        drawSegments(canvas);
    }


    // 绘制各分段色块、文字和指示图标
    private void drawSegments(Canvas canvas) {
        // 第一段
        paint.setColor(0xFF01FF13);
        // The three rectangles are painted first, then the labels on top. Labels are centred at a
        // block's left edge plus 70, giving x 110, 250 and 390 at y 90. The second and third
        // blocks use the same string resource.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(startX, startY, startX + segmentWidths[0],
                startY + barHeight, paint);

        paint.setColor(0xFF0DE915);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(startX + segmentWidths[0], startY, startX + segmentWidths[1],
                startY + barHeight, paint);

        paint.setColor(0xFFFA0C00);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(startX + segmentWidths[1], startY, startX + segmentWidths[2],
                startY + barHeight, paint);

        paint.setTextSize(18);
        paint.setColor(Color.WHITE);
        drawCenteredText(context.getString(R.string.public_normal), startX
                        + segmentWidths[0] / 2,
                startY + barHeight / 2, paint, canvas);

        paint.setTextSize(18);
        paint.setColor(Color.WHITE);
        drawCenteredText(context.getString(R.string.public_low_normal), startX
                        + segmentWidths[0] + segmentWidths[0] / 2,
                startY + barHeight / 2, paint, canvas);

        paint.setTextSize(18);
        paint.setColor(Color.WHITE);
        drawCenteredText(context.getString(R.string.public_low_normal), startX
                        + segmentWidths[1] + segmentWidths[0] / 2,
                startY + barHeight / 2, paint, canvas);
        // The marker value is fixed at 95, so the marker is always at x 110 whatever the reading.
        // Half the bitmap width is taken with integer division.
        canvas.drawBitmap(pointBitmap, getPointX(95) - pointBitmap.getWidth() / 2, startY - pointBitmap.getHeight(), paint);
    }


    // 辅助方法：在Canvas上绘制居中文本
    private static void drawCenteredText(String text, float x, float y, Paint paint, Canvas canvas) {
        // The baseline is lowered by a quarter of the rounded line height. With a 20-pixel height
        // the text is drawn at y 95 instead of 90.
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, x, y + getTextHeight(paint) / 4, paint);
    }

    // 辅助方法：获取文本高度
    private static int getTextHeight(Paint textPaint) {
        // Ascent-to-descent extent of the current text size, rounded up. It changes with
        // setTextSize, so it must be read after the size is set.
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return (int) Math.ceil(fm.bottom - fm.top);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size part of each spec is used and the mode ignored, so the view takes whatever
        // space the parent offers.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
