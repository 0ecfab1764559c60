/*
 * Titled dialog sized to 80% of display width with wrap-content height and a lighter 0.4 dim. The
 * frame holding the title view is set as the real window content first. After that, every
 * setContentView overload replaces only the inner LinearLayout, so subclasses keep the title.
 * setTitleText writes directly to that title view.
 */
package com.draralor.vitaphone.dialog;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralor.vitaphone.R;

/**
 * <p/>
 * 描述：带有标题的弹出窗口<br/>
 */
public class TitleDialog extends BaseDialog {

    private LinearLayout contentLayout;
    private TextView titleView;

    public TitleDialog(Context context) {
        super(context);
        super.setContentView(R.layout.dialog_base);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.4f;

        Display display = window.getWindowManager().getDefaultDisplay();
        // On a 1080-wide display the window is 864 pixels wide; the height follows the content.
        window.setLayout((int) (display.getWidth() * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
        contentLayout = (LinearLayout) findViewById(R.id.fr_content);
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    @Override
    public void setContentView(int layoutResID) {
        View view = View.inflate(getContext(), layoutResID, null);
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        // Earlier content is cleared first; weight 1 lets the view take the spare height.
        contentLayout.removeAllViews();
        contentLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The params are passed on unchanged. LinearLayout converts foreign types, such as
        // FrameLayout.LayoutParams, when it checks them on add.
        contentLayout.removeAllViews();
        contentLayout.addView(view, params);
    }

}
