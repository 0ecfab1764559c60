/*
 * Loading dialog with a clock progress view, built like the large dialog: the frame is set as
 * window content, the background is dimmed by 0.6, the window is 90% by 80% of the display, and
 * content calls go into an inner LinearLayout. show starts the progress, and dismiss stops both
 * progress and clock, so the view runs only while the dialog is up. Both calls also report the new
 * visibility to an optional listener, letting the caller track the shown state. setProgressResult
 * hands a result straight to the progress view.
 */
package com.draralor.vitaphone.dialog;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.views.ClockProgressBarView;

/**
 * <p/>
 * 描述：带时钟进度的加载对话框<br/>
 */
public class ClockLoadingDialog extends BaseDialog implements View.OnClickListener {
    private LinearLayout contentLayout;
    private ImageView cancelButton;
    private ClockProgressBarView progressBar;


    private OnVisibilityChangeListener visibilityListener;

    public ClockLoadingDialog(Context context) {
        super(context);
        // The base setContentView must come first, because the overrides below need contentLayout,
        // which is only found after this frame is set.
        super.setContentView(R.layout.dialog_clock_loading_base);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.6f;

        Display display = window.getWindowManager().getDefaultDisplay();
        int width = (int) (display.getWidth() * 0.9); //设置宽度
        int height = (int) (display.getHeight() * 0.8); //设置高度
        window.setLayout(width, height);

        contentLayout = (LinearLayout) findViewById(R.id.fr_content);
        cancelButton = (ImageView) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        // Looked up once; show, dismiss and setProgressResult all use this reference.
        progressBar = (ClockProgressBarView) findViewById(R.id.clock_progress_bar);


    }


    public View getContentLayout() {
        return contentLayout;
    }

    public void setVisibilityListener(OnVisibilityChangeListener listener) {
        this.visibilityListener = listener;
    }

    public void setProgressResult(boolean result) {
        progressBar.setResult(result);
    }


    public void showCancelButton() {
        cancelButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismiss() {
        // The platform dismiss runs first, then progress and clock are stopped, then the listener
        // receives false. Cancel-button clicks take this same path.
        super.dismiss();
        progressBar.stopProgress();
        progressBar.stopClock();

        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        View view = View.inflate(getContext(), layoutResID, null);
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        contentLayout.removeAllViews();
        // Each call clears the region first; weight 1 gives the new view the spare height.
        contentLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentLayout.removeAllViews();
        contentLayout.addView(view, params);
    }


    @Override
    public void show() {
        super.show();
        // Progress starts only after the window is shown. The listener is then told true, or
        // skipped when null.
        progressBar.startProgress();
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(true);
        }
    }


    /**
     * Receives true from show and false from dismiss.
     */
    public interface OnVisibilityChangeListener {
        void onVisibilityChanged(boolean visibility);
    }
}
