/*
 * Large dialog that sets a frame layout as the real window content, then redirects every
 * setContentView overload into an inner LinearLayout. Callers therefore replace only the middle
 * region, while the frame and its cancel button stay. Both constructors dim the background by 0.6
 * and size the window as a fraction of the default display: 90% by 80% unless other fractions are
 * given. The cancel button dismisses through onClick, and a flag lets onKeyDown swallow the back
 * key.
 */
package com.draralor.vitaphone.dialog;

import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.draralor.vitaphone.R;

/**
 * <p/>
 * 描述：较大的基础对话框<br/>
 */
public class BigBaseDialog extends BaseDialog implements View.OnClickListener {
    private LinearLayout contentLayout;
    private ImageView cancelButton;

    private boolean backCancelable = false;

    public BigBaseDialog(Context context) {
        super(context);
        // super.setContentView is required here because the overrides below write into
        // contentLayout, which stays null until this frame exists and is looked up.
        super.setContentView(R.layout.dialog_big_base);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Assigning flags replaces any earlier window flags with just FLAG_DIM_BEHIND, which is
        // what makes dimAmount take effect.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.6f;

        Display display = window.getWindowManager().getDefaultDisplay();
        // On a 1080x1920 display this gives 972 by 1536 pixels; the cast drops any fraction.
        int width = (int) (display.getWidth() * 0.9); //设置宽度
        int height = (int) (display.getHeight() * 0.8); //设置高度
        window.setLayout(width, height);

        contentLayout = (LinearLayout) findViewById(R.id.fr_content);
        cancelButton = (ImageView) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
    }

    public BigBaseDialog(Context context, float widthPercent, float heightPercent) {
        super(context);
        super.setContentView(R.layout.dialog_big_base);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.6f;

        Display display = window.getWindowManager().getDefaultDisplay();
        // Fractions are expected in the 0–1 range. For example, 0.5 and 0.5 on a 1080x1920 display
        // give 540 by 960.
        int width = (int) (display.getWidth() * widthPercent); //设置宽度
        int height = (int) (display.getHeight() * heightPercent); //设置高度
        window.setLayout(width, height);

        contentLayout = (LinearLayout) findViewById(R.id.fr_content);
        cancelButton = (ImageView) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
    }

    public void setBottomGravity() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * Edits the window's attributes object directly without calling setAttributes, the same way
     * the constructors do.
     */
    public void setDimAmount(float amout) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = amout;
    }

    public void setBackgroundColor2(int color) {
        // Targets the outer view with the id parent, not the replaceable content region.
        findViewById(R.id.parent).setBackgroundColor(color);
    }

    public View getContentLayout() {
        return contentLayout;
    }

    public View findContentViewById(int id) {
        return contentLayout.findViewById(id);
    }

    /**
     * The button starts with the visibility set in the layout; nothing in this class hides it
     * again.
     */
    public void showCancelButton() {
        cancelButton.setVisibility(View.VISIBLE);
    }

    //设置后返回键被拦截，对话框无法通过返回键关闭
    public void enableBackCancel() {
        this.backCancelable = true;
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key before Dialog's default handling, which would
        // otherwise cancel a cancelable dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && backCancelable)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setContentView(int layoutResID) {
        View view = View.inflate(getContext(), layoutResID, null);
        // Delegates to the View overload, so an inflated layout also lands inside contentLayout.
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        // Clearing first makes each call replace the content rather than stack it. Weight 1 lets
        // the view take the remaining height of the LinearLayout.
        contentLayout.removeAllViews();
        contentLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentLayout.removeAllViews();
        contentLayout.addView(view, params);
    }
}
