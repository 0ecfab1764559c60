/*
 * Provides a lighter title-bar base activity built on a different layout: a left back button, a
 * title and a tappable right text. onCreate installs that layout and looks up its views. The
 * setContentView overrides then put subclass content into the inner frame. Subclasses customise
 * behaviour by overriding shouldInterceptBack and onRightTextClick, and they must call
 * super.onCreate before any setter.
 */
package com.draralor.vitaphone.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralor.vitaphone.R;

public class BaseTitleTextActivity extends BaseControlActivity {
    protected ImageButton leftButton;
    protected TextView titleText;
    protected TextView rightText;
    protected RelativeLayout titleBarContainer;
    private FrameLayout contentFrame;

    protected void bindLeftButton() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No exit hook runs here. An override of shouldInterceptBack that returns true
                // keeps the activity open.
                if (!shouldInterceptBack()) {
                    // 完成，退出。
                    finish();
                }
            }
        });
    }

    private void bindRightText() {
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightTextClick();
            }
        });
    }

    /**
     * The default lets the left button finish the activity.
     */
    protected boolean shouldInterceptBack() {
        return false;
    }

    protected void onRightTextClick() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass version because the override below needs contentFrame, which is
        // looked up on the next line.
        super.setContentView(R.layout.activity_other_title);
        contentFrame = (FrameLayout) findViewById(R.id.fr_content);
        titleBarContainer = (RelativeLayout) findViewById(R.id.ll_title_bar_container);
        leftButton = (ImageButton) findViewById(R.id.btn_left);
        rightText = (TextView) findViewById(R.id.tv_right);
        titleText = (TextView) findViewById(R.id.tv_title);
        bindLeftButton();
        bindRightText();
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitleText(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    @Override
    public void setContentView(int layoutResourceID) {
        // Inflates with contentFrame as parent but not attached, so the root keeps FrameLayout
        // params, then replaces the previous content.
        View view = getLayoutInflater().inflate(layoutResourceID, contentFrame, false);
        contentFrame.removeAllViews();
        contentFrame.addView(view);
    }

    @Override
    public void setContentView(View view) {
        contentFrame.removeAllViews();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentFrame.addView(view, params);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentFrame.removeAllViews();
        contentFrame.addView(view, params);
    }

    @Override
    public void setTitle(int resId) {
        setTitleText(getString(resId));
    }

    @Override
    public void setTitleColor(int color) {
        if (titleText != null) {
            // The argument is a color resource id, resolved through getResources.
            titleText.setTextColor(getResources().getColor(color));
        }
    }

    /**
     * 设置自定义标题控件
     *
     * @param titleView
     */
    public void setTitleView(View titleView) {
        // Removes every default child of the bar before adding the custom view at full width and
        // wrapped height.
        titleBarContainer.removeAllViews();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleBarContainer.addView(titleView, params);
    }
}
