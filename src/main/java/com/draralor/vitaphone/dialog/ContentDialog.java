/*
 * A Dialog whose window has no title bar; the feature is requested in the constructor because it
 * has to come before any setContentView a subclass makes.
 */
package com.draralor.vitaphone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * <p/>
 * 描述：无标题的内容对话框，子类用setContentView放入自己的布局<br/>
 */
public class ContentDialog extends Dialog {

    public ContentDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

}
