/*
 * Photo-upload dialog that sets its own frame layout, stretches the window to full width with
 * wrap-content height, and redirects the int and View setContentView calls into the frame's inner
 * LinearLayout. getContentLayout exposes that region to callers.
 */
package com.draralor.vitaphone.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.draralor.vitaphone.R;

/**
 * <p/>
 * 描述：上传照片的对话框<br/>
 */
public class UploadPhotoDialog extends ContentDialog {
    private LinearLayout contentLayout;

    public UploadPhotoDialog(Context context) {
        super(context);
        // Calls the superclass method directly, because the overrides here depend on
        // contentLayout, which is looked up right after.
        super.setContentView(R.layout.dialog_uplaod_photo_base);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout = (LinearLayout) findViewById(R.id.fr_content);
    }

    public View getContentLayout() {
        return contentLayout;
    }

    @Override
    public void setContentView(int layoutResID) {
        View view = View.inflate(getContext(), layoutResID, null);
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        // Earlier content is cleared; weight 1 lets the new view take the spare height.
        contentLayout.removeAllViews();
        contentLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }
}
