/*
 * Alert dialog built on the titled dialog. The constructor places the alert layout in the title
 * dialog's content region, caches its message view, divider and two buttons, and routes both
 * button clicks to onClick. Each click calls the matching optional listener first and then cancel,
 * so either button closes the dialog. Subclasses reach the views through the protected fields.
 */
package com.draralor.vitaphone.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.vitaphone.R;

/**
 * 类名称：TwoButtonAlertDialog<br>
 * 功能简述：两个按钮的提示框<br>
 */
public class TwoButtonAlertDialog extends TitleDialog implements View.OnClickListener {
    protected TextView  messageView;
    protected ImageView dividerView;
    protected Button    firstButton;
    protected Button    secondButton;

    private View.OnClickListener  firstClickListener;
    private View.OnClickListener  secondClickListener;

    public TwoButtonAlertDialog(Context context) {
        // By default the dialog is cancelable.
        this(context, true);
    }

    public TwoButtonAlertDialog(Context context, boolean isCancle) {
        super(context);
        // This goes through TitleDialog's override, so the alert layout replaces the inner region
        // while the title frame stays. findViewById afterwards finds views in either part.
        setContentView(View.inflate(getContext(), R.layout.dialog_alert3, null),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        messageView = (TextView) findViewById(R.id.tv_msg);
        setCancelable(isCancle);
        // This is Dialog.setTitle; TitleDialog's own title view is written only by setTitleText.
        setTitle(R.string.warm_suggest);
        dividerView = (ImageView) findViewById(R.id.iv_line);
        firstButton = (Button) findViewById(R.id.btn1);
        secondButton = (Button) findViewById(R.id.btn2);
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
    }

    public void setFirstClickListener(View.OnClickListener l) {
        this.firstClickListener = l;
    }

    public void setSecondClickListener(View.OnClickListener l) {
        this.secondClickListener = l;
    }

    public void setMessage(String text) {
        messageView.setText(text);
    }

    public void setFirstButtonText(String text) {
        firstButton.setText(text);
    }

    public void setSecondButtonText(String text) {
        secondButton.setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn1:
                if (firstClickListener != null) {
                    firstClickListener.onClick(v);
                }
                // cancel runs after the listener. It notifies any cancel listener before
                // dismissing.
                cancel();
                break;
            case R.id.btn2:
                if (secondClickListener != null) {
                    secondClickListener.onClick(v);
                }
                cancel();
                break;
        }
    }

}
