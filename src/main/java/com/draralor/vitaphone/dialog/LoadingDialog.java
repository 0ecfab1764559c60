/*
 * Wrap-content loading dialog with a rotating icon and an optional label, dimmed by 0.6 behind.
 * The constructors chain to the four-argument one, which applies the input-method theme, loads the
 * loading animation and attaches it to the icon. The animation starts whenever the window gains
 * focus and is cancelled on dismiss. When showToastOnBack is set, back presses are consumed and
 * answered with a toast, so the dialog stays open; otherwise they follow the normal Dialog path.
 */
package com.draralor.vitaphone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draralor.vitaphone.R;

/**
 * 类名称：LoadingDialog<br>
 * 功能简述：加载窗口<br>
 */
public class LoadingDialog extends Dialog {
  private ImageView loadingIcon;
  private TextView labelView;
  private String toastMessage;

  private Animation loadingAnimation;
  private boolean showToastOnBack;

  public LoadingDialog(Context context) {
    // A null message keeps the label defined in the layout.
    this(context, null);
  }

  public LoadingDialog(Context context, String message) {
    this(context, message, false, null);
  }

  public LoadingDialog(Context context, String message, boolean showToastOnBack, String toastMessage) {
    super(context);
    this.showToastOnBack = showToastOnBack;
    this.toastMessage = toastMessage;
    this.getContext().setTheme(android.R.style.Theme_InputMethod);
    super.setContentView(R.layout.loading_dialog);

    loadingIcon = (ImageView) findViewById(R.id.iv_loading);
    labelView = (TextView) findViewById(R.id.tv_loading_label);

    // A null or empty message leaves the layout's label unchanged.
    if (!TextUtils.isEmpty(message)) {
      setLabel(message);
    }

    Window window = getWindow();
    WindowManager.LayoutParams params = window.getAttributes();
    params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    params.dimAmount = 0.6f;
    window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

    loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
    // setAnimation only attaches the animation; starting it is left to onWindowFocusChanged.
    loadingIcon.setAnimation(loadingAnimation);
  }

  /**
   * 功能简述：设置加载标签<br>
   */
  public void setLabel(String label) {
    if (label != null) {
      labelView.setText(label);
    }
  }

  @Override
  public void dismiss() {
    if (loadingAnimation != null) {
      // Cancelled before the platform dismiss, so the icon stops animating.
      loadingAnimation.cancel();
    }
    super.dismiss();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean ret = false;
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        if (showToastOnBack) {
          ret = true;
          // The two shorter constructors pass a null toastMessage, but they also set
          // showToastOnBack to false, so this branch is never reached from them.
          Toast.makeText(getContext(), this.toastMessage, Toast.LENGTH_SHORT).show();
        } else {
          ret = super.onKeyDown(keyCode, event);
        }
        break;

      default:
        ret = super.onKeyDown(keyCode, event);
    }
    return ret;
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
      // Restarts the animation each time focus returns, for example after a window covering the
      // dialog goes away.
      loadingAnimation.start();
    }
  }
}
