/*
 * Dialog base that sets the Holo input-method theme on its context right after the platform
 * constructor runs. SuppressLint silences the lint check for that theme constant.
 */
package com.draralor.vitaphone.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;

/**
 * <p/>
 * 描述：基础的Dialog,提供扩展功能<br/>
 */
public class BaseDialog extends Dialog {

  @SuppressLint("InlinedApi")
  public BaseDialog(Context context) {
    super(context);
    this.getContext().setTheme(android.R.style.Theme_Holo_InputMethod);
  }

}
