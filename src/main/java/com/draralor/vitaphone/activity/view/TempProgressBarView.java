/*
 * Draws a fixed bar of five equal coloured blocks with hard-coded Chinese labels and a marker
 * above the block that getPointX picks. Geometry is in pixels: x from 40, y 50, height 80, and
 * segmentWidths gives right edges relative to startX. getPointX turns a value into a block centre
 * by testing inclusive ranges in order. drawSegments calls it with the constant 36.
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
public class TempProgressBarView extends View {

    private Paint paint;
    private Bitmap pointBitmap;

    private int startX;
    private int startY;
    private int paddingLeft;
    private int paddingTop;
    private int measuredWidth, measuredHeight;

    /**
     * Right edges relative to startX: each block is 130 wide and the bar spans x 40 to 690.
     */
    float[] segmentWidths = {130, 260, 390, 520, 650};

    float barHeight = 80;

    public TempProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The same Paint is reused for all rectangles, labels and the bitmap, so each step sets
        // the colour and size it needs.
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
        if (inputValue >= 37.3 && inputValue <= 38) {
            // Ranges are tested top to bottom with inclusive bounds. For example, 37.5 gives 40 +
            // 130 + 65 = 235, 38.5 gives 365, 40 gives 495, and 41.1 or above gives 625.
            return startX +
                    segmentWidths[0] + segmentWidths[0] / 2;
        } else if (inputValue >= 38.1 && inputValue <= 39) {
            return startX +
                    segmentWidths[1] + segmentWidths[0] / 2;
        } else if (inputValue >= 39.1 && inputValue <= 41) {
            return startX +
                    segmentWidths[2] + segmentWidths[0] / 2;
        } else if (inputValue >= 41.1) {
            return startX +
                    segmentWidths[3] + segmentWidths[0] / 2;
        } else {
            // Values below 37.3 land here, as does any value that fits none of the ranges above.
            // For example, 36 gives 40 + 65 = 105.
            return startX + segmentWidths[0] / 2; // 其他值对应第一段的中心
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSegments(canvas);
    }


    // 绘制各分段色块、文字和指示图标
    private void drawSegments(Canvas canvas) {
        // 第一段
        paint.setColor(0xFF0DE915);
        // Five rectangles are painted left to right, then five labels on top. Each label is
        // centred at its block's left edge plus 65, giving x 105, 235, 365, 495 and 625 at y 90.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(startX, startY, startX + segmentWidths[0],
                startY + barHeight, paint);

        paint.setColor(0xFFFB5A00);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(startX + segmentWidths[0], startY, startX + segmentWidths[1],
                startY + barHeight, paint);

        paint.setColor(0xFFF90D00);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(startX + segmentWidths[1], startY, startX + segmentWidths[2],
                startY + barHeight, paint);

        paint.setColor(0xFFAA110C);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(startX + segmentWidths[2], startY, startX + segmentWidths[3],
                startY + barHeight, paint);

        paint.setColor(0xFFAA110C);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(startX + segmentWidths[3], startY, startX + segmentWidths[4],
                startY + barHeight, paint);

        paint.setTextSize(18);
        paint.setColor(Color.WHITE);
        // Labels are literal strings here rather than string resources, so they do not follow the
        // device language.
        drawCenteredText("正常", startX
                        + segmentWidths[0] / 2,
                startY + barHeight / 2, paint, canvas);

        paint.setTextSize(18);
        paint.setColor(Color.WHITE);
        drawCenteredText("低热", startX
                        + segmentWidths[0] + segmentWidths[0] / 2,
                startY + barHeight / 2, paint, canvas);

        paint.setTextSize(18);
        paint.setColor(Color.WHITE);
        drawCenteredText("中等热度", startX
                        + segmentWidths[1] + segmentWidths[0] / 2,
                startY + barHeight / 2, paint, canvas);

        paint.setTextSize(18);
        paint.setColor(Color.WHITE);
        drawCenteredText("高热", startX
                        + segmentWidths[2] + segmentWidths[0] / 2,
                startY + barHeight / 2, paint, canvas);

        paint.setTextSize(18);
        paint.setColor(Color.WHITE);
        drawCenteredText("超高热", startX
                        + segmentWidths[3] + segmentWidths[0] / 2,
                startY + barHeight / 2, paint, canvas);

        // With the constant 36 the marker's centre is x 105, over the first block. Its bottom edge
        // rests on the bar's top at y 50, and half its width is taken with integer division.
        canvas.drawBitmap(pointBitmap, getPointX(36) - pointBitmap.getWidth() / 2, startY - pointBitmap.getHeight(), paint);
    }


    // 辅助方法：在Canvas上绘制居中文本
    private static void drawCenteredText(String text, float x, float y, Paint paint, Canvas canvas) {
        paint.setTextAlign(Paint.Align.CENTER);
        // The quarter-line-height offset is integer arithmetic, since getTextHeight returns an
        // int. A 22-pixel height adds 5, not 5.5.
        canvas.drawText(text, x, y + getTextHeight(paint) / 4, paint);
    }

    // 辅助方法：获取文本高度
    private static int getTextHeight(Paint textPaint) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Font extent from top to bottom at the current text size, rounded up to a whole pixel.
        return (int) Math.ceil(fm.bottom - fm.top);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure mode is ignored, so the view reports the parent's offered width and height even
        // for wrap_content.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
