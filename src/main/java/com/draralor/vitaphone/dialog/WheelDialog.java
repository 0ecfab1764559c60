/*
 * A full-width dialog that hosts caller content inside the fr_content container of its own
 * dialog_wheel layout; both setContentView overrides place the given content there instead of
 * replacing the window content.
 */
package com.draralor.vitaphone.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.draralor.vitaphone.R;

public class WheelDialog extends ContentDialog {

    private LinearLayout contentLayout;

    public WheelDialog(Context context) {
        super(context);
        // Calls the superclass directly because this class's override would put the frame into
        // contentLayout, which is still null at this point.
        super.setContentView(R.layout.dialog_wheel);
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout = (LinearLayout) findViewById(R.id.fr_content);
    }


    public View getContentLayout() {
        return contentLayout;
    }

    @Override
    public void setContentView(int layoutResID) {
        View contentView = View.inflate(getContext(), layoutResID, null);
        setContentView(contentView);
    }

    @Override
    public void setContentView(View view) {
        // Holds only one content view at a time, stretched to full width with weight 1.
        contentLayout.removeAllViews();
        contentLayout.addView(view,
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }
}
