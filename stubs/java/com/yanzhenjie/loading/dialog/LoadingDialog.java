/*
 * Stand-in for com.yanzhenjie.loading.dialog.LoadingDialog of com.yanzhenjie:loading:1.0.2 (needed
 * by Album 2.0.2), which no registry serves: a plain dialog with a spinning progress bar that
 * Album's tasks show while they work and dismiss when done.
 */
package com.yanzhenjie.loading.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
    }
}
