/*
 * Full-width popup that slides in with the AnimTop style and shows a center icon, a rotating icon
 * and a text line. The rotating icon starts in showAtLocation and stops in dismiss, so it spins
 * only while shown that way. Clicks on the ll_view container go to an optional
 * OnIconClickListener; the popup itself does not dismiss on click.
 */
package com.draralor.vitaphone.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.views.RotateImageView;

public class RotatePopupWindow extends PopupWindow implements View.OnClickListener {
  private Context context;
  private ImageView centerIcon;
  private RotateImageView rotateIcon;
  private TextView textView;

  private OnIconClickListener clickListener;
  private View clickView;

  /**
   * 构造方法
   */
  public RotatePopupWindow(Context context) {
    super();
    this.context = context;

    View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_base_rotate, null);
    super.setContentView(view);
    super.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    super.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    // The window layout mode is set to the same MATCH_PARENT width and WRAP_CONTENT height.
    super.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    super.setAnimationStyle(R.style.AnimTop);

    clickView = view.findViewById(R.id.ll_view);
    clickView.setOnClickListener(this);

    centerIcon = (ImageView) view.findViewById(R.id.iv_center_icon);
    rotateIcon = (RotateImageView) view.findViewById(R.id.rv_icon);
    textView = (TextView) view.findViewById(R.id.tv);
  }


  public void setTextResource(int res) {
    // Resolves the string with the stored context, then goes through setText.
    String value = context.getResources().getString(res);
    setText(value);
  }

  public void setClickListener(OnIconClickListener l) {
    this.clickListener = l;
  }


  public void setText(String text) {
    this.textView.setText(text);
  }

  @Override
  public void dismiss() {
    super.dismiss();
    // Stopping follows the platform dismiss. Only showAtLocation starts the rotation, so other
    // show methods such as showAsDropDown leave it still.
    this.rotateIcon.stop();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ll_view:
        // With no listener, the click is ignored.
        if (clickListener != null) {
          clickListener.onIconClick(v);
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void showAtLocation(View parent, int gravity, int x, int y) {
    super.showAtLocation(parent, gravity, x, y);
    this.rotateIcon.start();
  }


  public interface OnIconClickListener {
    void onIconClick(View v);
  }

}
