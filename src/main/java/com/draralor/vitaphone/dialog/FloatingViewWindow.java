/*
 * Shows an inflated layout as a floating window, added directly through the application's
 * WindowManager rather than through a Dialog. The constructor fixes the window parameters once:
 * system-alert type, portrait orientation, dimmed behind by 0.6, and 90% by 80% of the display.
 * show and hide add and remove the view and keep the shown flag in step, so repeated calls are
 * ignored. The back key, caught on the content view, hides the window unless disableBackDismiss
 * was called.
 */
package com.draralor.vitaphone.dialog;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

public class FloatingViewWindow {
    private final String tag = "WindowUtils";

    private View contentView = null;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams;

    public Boolean shown = false;
    private boolean backDismissable = true;

    public FloatingViewWindow(Context context, int layoutId) {

        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        contentView = createContentView(context, layoutId);
        layoutParams = new WindowManager.LayoutParams();
        // TYPE_SYSTEM_ALERT windows sit above ordinary app windows, and Android requires the
        // overlay permission to add them.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // This assignment replaces all default flags. Because FLAG_NOT_FOCUSABLE is not among
        // them, the window stays focusable, which lets the content view receive the back key.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_DIM_BEHIND;                    //背景变暗
        layoutParams.dimAmount = 0.6f;
        layoutParams.width = (int) (windowManager.getDefaultDisplay().getWidth() * 0.9f);
        layoutParams.height = (int) (windowManager.getDefaultDisplay().getHeight() * 0.8f);
    }

    private View createContentView(Context context, int layoutId) {
        View contentView = LayoutInflater.from(context).inflate(layoutId, null);

        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                // onKey fires for both the down and the up event. The first calls hide; the second
                // finds shown false and returns early. Only the back key is consumed, even when
                // dismissal is disabled.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (backDismissable) hide();
                        ret = true;
                        break;
                }
                return ret;
            }
        });

        return contentView;
    }

    public void show() {
        // The guard keeps the same view from being added twice, which WindowManager refuses.
        if (shown || contentView == null) return;
        windowManager.addView(contentView, layoutParams);
        shown = true;
    }

    public void hide() {
        // The flag gates removal so that a view that was never added is not removed.
        if (!shown || contentView == null) return;
        windowManager.removeView(contentView);
        shown = false;
    }

    public View getContentView() {
        return contentView;
    }

    public Boolean isShowing() {
        return this.shown;
    }

    public void disableBackDismiss() {
        backDismissable = false;
    }
}
