/*
 * Draws a fixed horizontal bar of four equal coloured blocks, each with a centred label, and a
 * marker bitmap resting on top of the first block. All geometry is hard-coded in pixels: the bar
 * starts at x 40, y 50 and is 80 tall. segmentWidths holds each block's right edge relative to
 * startX, not its width. No reading feeds the drawing, so onDraw paints the same picture each
 * time.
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
public class NibpProgressBarView extends View {

    private Paint paint;
    private Bitmap pointBitmap;

    private int startX;
    private int startY;
    private int paddingLeft;
    private int paddingTop;
    private int measuredWidth, measuredHeight;
    private Context context;

    /**
     * These are cumulative right edges. Block i runs from startX + segmentWidths[i-1] to startX +
     * segmentWidths[i], so each block is 140 wide and the bar spans x 40 to 600.
     */
    float[] segmentWidths = {140, 280, 420, 560};

    float barHeight = 80;

    public NibpProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // This single Paint is reused for every rectangle, label and bitmap. drawSegments
        // therefore sets colour, style and text size again before each use.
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


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSegments(canvas);
    }


    /**
     * Centre of the first block, 40 + 140 / 2 = 110; the marker is centred on this x.
     */
    private float getXpos() {
        return startX + segmentWidths[0] / 2;
    }

    // 绘制各分段色块、文字和指示图标
    private void drawSegments(Canvas canvas) {
        // 第一段
        paint.setColor(0xFFFB5A00);
        // Blocks are drawn before labels so the white text lands on top. Each label sits at its
        // block's left edge plus segmentWidths[0] / 2, which matches the centre only because every
        // block is 140 wide. That gives x 110, 250, 390 and 530, all at y 90.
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

        paint.setColor(0xFFAA110C);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(startX + segmentWidths[2], startY, startX + segmentWidths[3],
                startY + barHeight, paint);

        paint.setTextSize(18);
        paint.setColor(Color.WHITE);
        drawCenteredText(context.getString(R.string.nibp_low), startX
                        + segmentWidths[0] / 2,
                startY + barHeight / 2, paint, canvas);

        paint.setTextSize(18);
        paint.setColor(Color.WHITE);
        drawCenteredText(context.getString(R.string.public_normal), startX
                        + segmentWidths[0] + segmentWidths[0] / 2,
                startY + barHeight / 2, paint, canvas);

        paint.setTextSize(18);
        paint.setColor(Color.WHITE);
        drawCenteredText(context.getString(R.string.public_normal_vlaue), startX
                        + segmentWidths[1] + segmentWidths[0] / 2,
                startY + barHeight / 2, paint, canvas);
        paint.setTextSize(18);
        paint.setColor(Color.WHITE);
        drawCenteredText(context.getString(R.string.nibp_high), startX
                        + segmentWidths[2] + segmentWidths[0] / 2,
                startY + barHeight / 2, paint, canvas);
        // The bitmap's bottom edge sits on the bar's top at y 50. Its left edge is x 110 minus
        // half its width, halved with integer division.
        canvas.drawBitmap(pointBitmap, getXpos() - pointBitmap.getWidth() / 2, startY - pointBitmap.getHeight(), paint);
    }


    // 辅助方法：在Canvas上绘制居中文本
    private static void drawCenteredText(String text, float x, float y, Paint paint, Canvas canvas) {
        // Moves the baseline down by a quarter of the line height so the glyphs sit roughly
        // centred on y. A 24-pixel line height, for example, adds 6.
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, x, y + getTextHeight(paint) / 4, paint);
    }

    // 辅助方法：获取文本高度
    private static int getTextHeight(Paint textPaint) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Line height from the font's top to its bottom, rounded up to whole pixels.
        return (int) Math.ceil(fm.bottom - fm.top);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered sizes whatever the measure mode, so the view fills what the parent
        // offers. The drawing itself does not use these sizes.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
