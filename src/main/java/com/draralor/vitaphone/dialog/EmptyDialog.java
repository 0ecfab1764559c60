/*
 * Bare large dialog with no title or buttons. It sets a frame layout as window content, dims the
 * background by 0.6, sizes the window to 90% of display width and 80% of height, and routes every
 * setContentView overload into an inner LinearLayout. A flag set by enableBackCancel makes
 * onKeyDown consume the back key.
 */
package com.draralor.vitaphone.dialog;

import android.content.Context;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.draralor.vitaphone.R;

public class EmptyDialog extends BaseDialog {
    private LinearLayout contentLayout;

    private boolean backCancelable = false;

    public EmptyDialog(Context context) {
        super(context);
        // The frame must be set through super first, because the overrides below depend on
        // contentLayout.
        super.setContentView(R.layout.dialog_empty_base);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.6f;

        Display display = window.getWindowManager().getDefaultDisplay();
        // On a 720x1280 display this yields 648 wide and 1024 high.
        int width = (int) (display.getWidth() * 0.9); //设置宽度

        int height = (int) (display.getHeight() * 0.8); //设置高度

        window.setLayout(width, height);

        contentLayout = (LinearLayout) findViewById(R.id.fr_content);
    }

    public View findContentViewById(int id) {
        return contentLayout.findViewById(id);
    }

    //设置后返回键被拦截，对话框无法通过返回键关闭
    public void enableBackCancel() {
        this.backCancelable = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A consumed back press never reaches Dialog's default handling, so the dialog stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && backCancelable)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setContentView(int layoutResID) {
        View view = View.inflate(getContext(), layoutResID, null);
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        // Replaces whatever the region held; weight 1 fills the remaining height.
        contentLayout.removeAllViews();
        contentLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentLayout.removeAllViews();
        contentLayout.addView(view, params);
    }
}
