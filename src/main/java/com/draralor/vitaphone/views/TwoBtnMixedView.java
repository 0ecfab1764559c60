/*
 * A header with two mutually exclusive text options. flag records the choice as 0 (none), 1
 * (first) or 2 (second). A tap updates selection state, text colours and flag, then passes flag to
 * the OnSelectListener along with the layout and edit text given to setListener. setFlag applies a
 * choice from code without notifying the listener.
 */
package com.draralor.vitaphone.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralor.vitaphone.R;

public class TwoBtnMixedView extends LinearLayout implements View.OnClickListener {

    private TextView tvHead;
    private TextView tvOne;
    private TextView tvTwo;
    private OnSelectListener listener;
    private LinearLayout extraLayout;
    private EditText editText;
    private int flag = 0;

    public TwoBtnMixedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        //初始化
        View view = View.inflate(context, R.layout.view_two_btn, null);
        tvHead = (TextView) view.findViewById(R.id.tv_head);
        tvOne = (TextView) view.findViewById(R.id.tv_one);
        tvTwo = (TextView) view.findViewById(R.id.tv_two);

        tvOne.setOnClickListener(this);
        tvTwo.setOnClickListener(this);

        /**addView（View child, int width, int height)
         * 参数说明：
         * child: 要加载的组件
         * width: 组件的宽度
         * height组件的高度
         */
        this.getLayoutParams();
        this.getLayoutParams();
        // The inflated layout fills this view in both directions.
        addView(view,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
    }

    /**
     * Changes text colours only; selection state and flag stay as they are, which is why setFlag
     * calls setSelected alongside it.
     */
    public void setOneSelectedStyle() {
        tvOne.setTextColor(Color.WHITE);
        tvTwo.setTextColor(this.getResources().getColor(R.color.text_color_14));
    }
    /**
     * extraLayout and editText are only stored and handed back unchanged in onSelected.
     */
    public void setListener(OnSelectListener listener, LinearLayout extraLayout, EditText editText) {
        this.listener = listener;
        this.extraLayout = extraLayout;
        this.editText = editText;
    }

    public void setTwoSelectedStyle() {
        tvOne.setTextColor(this.getResources().getColor(R.color.text_color_14));
        tvTwo.setTextColor(Color.WHITE);
    }
    public int getFlag() {
        return flag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_one:
                // Tapping an option that is already selected changes nothing here, but the
                // listener below is still called with the current flag.
                if (!tvOne.isSelected()) {
                    tvOne.setSelected(true);
                    tvOne.setTextColor(Color.WHITE);
                    tvTwo.setSelected(false);
                    tvTwo.setTextColor(this.getResources().getColor(R.color.text_color_14));
                    flag = 1;
                }
                break;
            case R.id.tv_two:
                if (!tvTwo.isSelected()) {
                    tvOne.setSelected(false);
                    tvOne.setTextColor(this.getResources().getColor(R.color.text_color_14));
                    tvTwo.setTextColor(Color.WHITE);
                    tvTwo.setSelected(true);
                    flag = 2;
                }
                break;
        }

        if (listener != null) {
            listener.onSelected(extraLayout, editText, flag);
        }
    }

    public void setFlag(int flag) {
        // Flag 0 clears selection but leaves the text colours as they were. Values other than 0, 1
        // and 2 change no view but are still stored.
        if (flag==0) {
            tvOne.setSelected(false);
            tvTwo.setSelected(false);
        } else if (flag==1) {
            tvOne.setSelected(true);
            tvTwo.setSelected(false);
            setOneSelectedStyle();
        } else if (flag==2) {
            tvOne.setSelected(false);
            tvTwo.setSelected(true);
            setTwoSelectedStyle();
        }
        this.flag = flag;
    }

    public void setTv_head(String head) {
        tvHead.setText(head);
    }

    public void setTv_one(String one) {
        tvOne.setText(one);
    }

    public void setTv_two(String two) {
        tvTwo.setText(two);
    }

    public interface OnSelectListener {
        public void onSelected(LinearLayout extraLayout, EditText editText, int flag);
    }
}
