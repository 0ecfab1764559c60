/*
 * Shows a string in a child text view and cuts long text down to a prefix, with a read-more
 * control and a close control. All three are inflated from a layout into this LinearLayout.
 * setText picks the starting state, the two controls switch between full and cut text, and each
 * switch is reported to an optional listener.
 */
package com.draralor.vitaphone.activity.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralor.vitaphone.R;

public class MoreTextView extends LinearLayout implements View.OnClickListener {

    // 默认最大文字长度
    private int maxLength = 350;

    private TextView textView;
    // 完整文字
    private String text;
    // 打开全文
    private TextView readMoreView;
    // 关闭全文
    private TextView closeView;

    private LayoutInflater inflater;

    public MoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        inflater = LayoutInflater.from(getContext());
        // Attaching to this view (true) makes the inflated children its own, so the findViewById
        // calls below can find them.
        inflater.inflate(R.layout.more_text, MoreTextView.this, true);
        textView = findViewById(R.id.text1);
        readMoreView = findViewById(R.id.tv_read_more);
        closeView = findViewById(R.id.tv_close);
        readMoreView.setOnClickListener(MoreTextView.this);
        closeView.setOnClickListener(this);

    }


    public String getText() {
        return text;
    }

    /**
     * The view's state changes first, then the listener receives true after expanding and false
     * after collapsing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_read_more:
                expandText();
                notifyStateChanged(true);
                break;
            case R.id.tv_close:
                truncateText();
                notifyStateChanged(false);
                break;
        }
    }

    private void notifyStateChanged(boolean isExpand) {
        if (stateChangeListener != null) {
            stateChangeListener.onStateChanged(isExpand);
        }
    }

    /**
     * Keeps the first maxLength characters and appends an ellipsis, so a 400-character text shows
     * 350 characters plus "...". It needs text longer than maxLength, which setText checks before
     * calling it.
     */
    private void truncateText() {
        String shortText = text.substring(0, maxLength) + "...";
        textView.setText(shortText);

        readMoreView.setVisibility(VISIBLE);
        closeView.setVisibility(View.GONE);

    }

    private void expandText() {
        textView.setText(text);
        readMoreView.setVisibility(View.GONE);
        closeView.setVisibility(View.VISIBLE);
    }

    /**
     * Null or empty input is ignored, so the previous text and toggle state stay. Text of at most
     * maxLength characters is shown whole, with both toggles hidden.
     */
    public void setText(String text) {
        if(TextUtils.isEmpty(text))return;
        this.text = text;

        if (text.length() <= maxLength) {
            textView.setText(text);
            readMoreView.setVisibility(View.GONE);
            closeView.setVisibility(View.GONE);
        } else {
            // 文字截取
            truncateText();
        }
    }

    private StateChangeListener stateChangeListener;

    public void setOnStateChangeListener(StateChangeListener listener) {
        stateChangeListener = listener;
    }

    public interface StateChangeListener {
        public void onStateChanged(boolean isExpand);
    }
}
