/*
 * Alert dialog that reuses the two-button alert with its divider and second button hidden. The
 * remaining first button still calls its listener and cancels the dialog.
 */
package com.draralor.vitaphone.dialog;

import android.content.Context;
import android.view.View;

/**
 * 类名称：OneButtonAlertDialog<br>
 * 功能简述：带一个按钮的提示框<br>
 */
public class OneButtonAlertDialog extends TwoButtonAlertDialog implements View.OnClickListener {

  public OneButtonAlertDialog(Context context) {
    super(context);
    dividerView.setVisibility(View.GONE);
    secondButton.setVisibility(View.GONE);
  }

}
