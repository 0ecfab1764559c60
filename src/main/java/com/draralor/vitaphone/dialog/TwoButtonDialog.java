/*
 * Untitled dialog at 95% of display width with wrap-content height, dimmed by 0.6, holding a
 * content FrameLayout and two text buttons at left and right. The setContentView overloads place
 * views into that frame, replacing earlier content. Each button click calls its optional listener
 * and then dismisses, so both buttons close the dialog. Button labels are resolved from string
 * resources through the stored context.
 */
package com.draralor.vitaphone.dialog;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralor.vitaphone.R;

/**
 * 文件：TwoButtonDialog<br/>
 * <p/>
 * 描述：带双按钮的弹出窗口<br/>
 */
public class TwoButtonDialog extends BaseDialog implements View.OnClickListener {
    private TextView leftButton;
    private TextView rightButton;
    private FrameLayout contentFrame;
    private OnRightClickListener rightListener;
    private OnLeftClickListener  leftListener;
    private Context context;

    public TwoButtonDialog(Context context) {
        super(context);
        // The base setContentView is needed first, because the overrides below use contentFrame,
        // which is only found once this layout is set.
        super.setContentView(R.layout.dialog_base_no_title);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.6f;

        Display display = window.getWindowManager().getDefaultDisplay();
        // On a 1080-wide display this gives 1026 pixels; the height wraps the content.
        int width = (int) (display.getWidth() * 0.95); //设置宽度
        int height = display.getHeight();
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

        contentFrame = findViewById(R.id.fr_context);
        leftButton = findViewById(R.id.tv_left);
        rightButton = findViewById(R.id.tv_right);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // Kept so the button label strings can be resolved.
        this.context = context;
    }

    public void setLeftText(int resid) {
        leftButton.setText(context.getString(resid));
    }

    public void setLeftListener(OnLeftClickListener leftListener) {
        this.leftListener = leftListener;
    }

    public void setRightListener(OnRightClickListener rightListener) {
        this.rightListener = rightListener;
    }

    public void setRightText(int resid) {
        rightButton.setText(context.getString(resid));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //取消
            case R.id.tv_cancel:
                dismiss();
                break;
            //左侧
            case R.id.tv_left:
                // The listener runs before dismiss. A null listener is skipped, and the dialog
                // still closes.
                if (leftListener != null) {
                    leftListener.onLeftClick();
                }
                dismiss();
                break;
            //右侧
            case R.id.tv_right:
                if (rightListener != null) {
                    rightListener.onRightClick();
                }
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
        contentFrame.removeAllViews();
        // The FrameLayout converts these LinearLayout params on add, keeping width and height but
        // not the weight.
        contentFrame.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentFrame.removeAllViews();
        contentFrame.addView(view, params);
    }

    /**
     * The callbacks take no arguments; the interface itself tells which button fired.
     */
    public interface OnLeftClickListener {
        void onLeftClick();
    }

    public interface OnRightClickListener {
        void onRightClick();
    }

}
