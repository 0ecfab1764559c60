/*
 * Full-width popup with a single text line, sliding in with the AnimTop style at match-parent
 * width and wrap-content height. onClick forwards clicks on the ll_view container to clickListener
 * whenever that field is not null. The caller sets the text content and its gravity.
 */
package com.draralor.vitaphone.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draralor.vitaphone.R;

/**
 * <p/>
 * 描述：获取验证码的提示弹窗<br/>
 */
public class VerifyCodePopupWindow extends PopupWindow implements View.OnClickListener {
    private Context context;
    private TextView textView;

    private OnPopupClickListener clickListener;
    private View                 clickView;

    /**
     * 构造方法
     */
    public VerifyCodePopupWindow(Context context) {
        super();
        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_base_get_vericode, null);
        super.setContentView(view);
        super.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        super.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The window layout mode repeats the same width and height.
        super.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.setAnimationStyle(R.style.AnimTop);

        clickView = view.findViewById(R.id.ll_view);
        clickView.setOnClickListener(this);

        textView = view.findViewById(R.id.tv);
    }



    public void setTextGravity(int gravity){
        // Takes Gravity constants; for example, Gravity.CENTER centers the text inside its view.
        textView.setGravity(gravity);
    }


    public void setText(String text) {
        this.textView.setText(text);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_view:
                // Without a listener the click does nothing, and the popup stays open.
                if (clickListener != null) {
                    clickListener.onPopupClick(v);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    public interface OnPopupClickListener {
        void onPopupClick(View v);
    }

}
