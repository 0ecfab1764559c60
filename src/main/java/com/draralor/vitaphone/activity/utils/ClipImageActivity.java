/*
 * Crops an image file to a fixed aspect ratio. The caller packs the aspect and both paths into the
 * Intent through Builder, and onCreate reads them back and decodes a size-capped bitmap. The
 * screen is built in code: a PhotoView under a shaded overlay with a centred frame, plus a
 * Cancel/OK bar. getFrameRect is the single rule for where the frame lies. The overlay uses it to
 * draw the frame and saveClip uses it to map the frame onto the bitmap, so what is outlined is
 * what gets saved.
 */
package com.draralor.vitaphone.activity.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.zoom.PhotoView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片：显示 inputPath 的图片，用户缩放、拖动让要保留的部分落在 aspectX:aspectY 的取景框内，
 * 确定后把框内部分存为 JPEG 到 outputPath，以 RESULT_OK 返回（extra "outputPath" 为保存路径）。
 * 用 prepare() 设置参数后 startForResult 打开。
 */
public class ClipImageActivity extends Activity implements View.OnClickListener {

    /**
     * These keys are shared by Builder, onCreate and the result Intent, so a rename must change
     * all three together.
     */
    private static final String EXTRA_ASPECT_X = "aspectX";
    private static final String EXTRA_ASPECT_Y = "aspectY";
    private static final String EXTRA_INPUT_PATH = "inputPath";
    private static final String EXTRA_OUTPUT_PATH = "outputPath";

    /** Longest side the source image is decoded to, in pixels. */
    private static final int MAX_DECODE_SIZE = 2048;

    /**
     * Kept at 1 or more by onCreate, so the divisions by them in getFrameRect and saveClip never
     * divide by zero.
     */
    private int aspectX;
    private int aspectY;
    private String outputPath;

    /**
     * Decoded once in onCreate and used as the source saveClip cuts from. Its size, which may be
     * smaller than the file's, defines the pixel coordinates.
     */
    private Bitmap bitmap;
    private PhotoView photoView;
    private View frameView;
    private Button cancelButton;
    private Button okButton;

    public static Builder prepare() {
        return new Builder();
    }

    public static class Builder {
        /**
         * With these defaults, a caller that sets no aspect gets a square frame.
         */
        private int aspectX = 1;
        private int aspectY = 1;
        private String inputPath;
        private String outputPath;

        public Builder aspectX(int aspectX) {
            this.aspectX = aspectX;
            return this;
        }

        public Builder aspectY(int aspectY) {
            this.aspectY = aspectY;
            return this;
        }

        public Builder inputPath(String inputPath) {
            this.inputPath = inputPath;
            return this;
        }

        /** May be the same as the input path; the crop then replaces the original file. */
        public Builder outputPath(String outputPath) {
            this.outputPath = outputPath;
            return this;
        }

        public void startForResult(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, ClipImageActivity.class);
            intent.putExtra(EXTRA_ASPECT_X, aspectX);
            intent.putExtra(EXTRA_ASPECT_Y, aspectY);
            intent.putExtra(EXTRA_INPUT_PATH, inputPath);
            intent.putExtra(EXTRA_OUTPUT_PATH, outputPath);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Zero and negative values are raised to 1.
        aspectX = Math.max(1, intent.getIntExtra(EXTRA_ASPECT_X, 1));
        aspectY = Math.max(1, intent.getIntExtra(EXTRA_ASPECT_Y, 1));
        outputPath = intent.getStringExtra(EXTRA_OUTPUT_PATH);
        bitmap = decodeBitmap(intent.getStringExtra(EXTRA_INPUT_PATH));
        if (bitmap == null) {
            // Nothing to crop: the file is missing or not an image.
            finish();
            // Returning here skips building the views, which would otherwise be shown without a
            // bitmap.
            return;
        }
        setContentView(createContentView(this));
        // Must follow createContentView, which is where photoView is created.
        photoView.setImageBitmap(bitmap);
    }

    private View createContentView(Context context) {
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        photoView = new PhotoView(context);
        root.addView(photoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the PhotoView, so it draws on top. As a plain, non-clickable view it lets
        // touches fall through to the PhotoView beneath.
        frameView = new ClipFrameView(context);
        root.addView(frameView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout buttonBar = new LinearLayout(context);
        cancelButton = new Button(context);
        cancelButton.setText(R.string.cancel);
        cancelButton.setOnClickListener(this);
        okButton = new Button(context);
        okButton.setText(R.string.ok);
        okButton.setOnClickListener(this);
        // Zero width with weight 1 on both buttons splits the bar into two equal halves.
        buttonBar.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttonBar.addView(okButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttonBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return root;
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            if (saveClip()) {
                Intent data = new Intent();
                data.putExtra(EXTRA_OUTPUT_PATH, outputPath);
                // When the save fails, the result stays RESULT_CANCELED, the activity's default,
                // and the activity still closes.
                setResult(RESULT_OK, data);
            }
            finish();
        } else if (v == cancelButton) {
            finish();
        }
    }

    /**
     * The frame is centred and as large as fits in 80% of the view's width and height.
     */
    private RectF getFrameRect(int viewWidth, int viewHeight) {
        // Example, a 1000×1600 view at 4:3: width 800 gives height 600, which fits under 1280, so
        // the frame runs from 100,500 to 900,1100. For a 1600×1000 view at 1:1, height 1280
        // exceeds 800, so height becomes 800 and width follows at 800, giving 400,100 to 1200,900.
        float width = viewWidth * 0.8f;
        float height = width * aspectY / aspectX;
        if (height > viewHeight * 0.8f) {
            height = viewHeight * 0.8f;
            width = height * aspectX / aspectY;
        }
        float left = (viewWidth - width) / 2;
        float top = (viewHeight - height) / 2;
        return new RectF(left, top, left + width, top + height);
    }

    /**
     * Maps the frame onto the bitmap through the image's current display rectangle. Where the image
     * does not fill the frame, the part of the frame over the image is kept, cut back to the aspect.
     */
    private boolean saveClip() {
        RectF display = photoView.getDisplayRect();
        // A missing or zero-width display rectangle leaves no scale to map with, so nothing is
        // saved.
        if (display == null || display.width() <= 0) {
            return false;
        }
        RectF frame = getFrameRect(frameView.getWidth(), frameView.getHeight());
        // One factor serves both axes, which holds while the image is shown at its own
        // proportions. For example, a 2000-pixel-wide bitmap shown 1000 wide gives 2, so a frame
        // edge 100 view pixels right of the image's left edge lands at bitmap column 200.
        float scale = bitmap.getWidth() / display.width();
        // Each side is clamped to the bitmap, which can leave the box narrower or shorter than the
        // aspect.
        int left = Math.max(0, Math.round((frame.left - display.left) * scale));
        int top = Math.max(0, Math.round((frame.top - display.top) * scale));
        int right = Math.min(bitmap.getWidth(), Math.round((frame.right - display.left) * scale));
        int bottom = Math.min(bitmap.getHeight(), Math.round((frame.bottom - display.top) * scale));
        int width = right - left;
        int height = bottom - top;
        // The sides are compared by cross-multiplying. A box wider than the aspect loses width,
        // and any other box loses height. The kept region is the largest one of the aspect that
        // fits, anchored at its top-left. For example, 1600×1200 at 1:1 becomes 1200×1200. Integer
        // division rounds the cut side down.
        if (width * aspectY > height * aspectX) {
            width = height * aspectX / aspectY;
        } else {
            height = width * aspectY / aspectX;
        }
        // A frame lying wholly off the image leaves a zero or negative size here, and saving is
        // refused.
        if (width <= 0 || height <= 0) {
            return false;
        }
        Bitmap clip = Bitmap.createBitmap(bitmap, left, top, width, height);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outputPath);
            // The result of compress becomes the method's result and decides whether onClick
            // reports RESULT_OK.
            return clip.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closed in finally so the file is released whether compress succeeds, fails or
            // throws.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Decodes the file, halving its size until the longest side is at most MAX_DECODE_SIZE. */
    private static Bitmap decodeBitmap(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Example: a 5000×3000 image gives 5000, then 2500, then 1250, so sampleSize stops at 4
        // and the bitmap comes out about 1250×750. An unreadable file reports no positive size, so
        // the loop ends at once and the second decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_DECODE_SIZE) {
            // Only powers of two are used, the steps the decoder subsamples by.
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Shades everything outside the frame and outlines the frame. */
    private class ClipFrameView extends View {
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ClipFrameView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Computed from the overlay's own size, the same numbers saveClip passes in from
            // frameView.
            RectF frame = getFrameRect(getWidth(), getHeight());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x99000000);
            // The four bands never overlap, because the side strips span only the frame's height,
            // so no area gets the translucent fill twice.
            canvas.drawRect(0, 0, getWidth(), frame.top, paint);
            canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
            canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(Color.WHITE);
            canvas.drawRect(frame, paint);
        }
    }
}
