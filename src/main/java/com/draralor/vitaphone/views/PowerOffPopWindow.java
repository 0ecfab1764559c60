/*
 * Shows a bottom popup with two text buttons, shut-down and close, both wired to the one listener
 * passed in. The caller tells them apart by view id (R.id.tv_shut_down or R.id.tv_close). The
 * popup spans the screen width, is 81 dp tall (rounded to the nearest pixel), is focusable, and
 * uses the AnimBottom animation style.
 */
package com.draralor.vitaphone.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draralor.vitaphone.R;

public class PowerOffPopWindow extends PopupWindow {
    private final TextView shutDownButton;
    private final TextView closeButton;
    private View contentView;

    public PowerOffPopWindow(Context context, View.OnClickListener listener) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with a null parent, so its root layout params are not applied;
        // the popup's size comes from the setWidth and setHeight calls below.
        contentView = inflater.inflate(R.layout.popwindow_multi, null);
        shutDownButton = (TextView) contentView.findViewById(R.id.tv_shut_down);
        closeButton = (TextView) contentView.findViewById(R.id.tv_close);

        shutDownButton.setOnClickListener(listener);
        closeButton.setOnClickListener(listener);

        // 设置View
        this.setContentView(contentView);
        // 设置宽度
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置高度
        this.setHeight((int) (81 * context.getResources().getDisplayMetrics().density + 0.5f));
        // 设置焦点
        this.setFocusable(true);
        // 设置动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 设置背景
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }
}
