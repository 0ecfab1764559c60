/*
 * Wraps a subclass screen in a shared title-bar layout. onCreate installs that layout, looks up
 * the bar's views and wires the left and right buttons. The overridden setContentView variants
 * then place the subclass's own layout inside the content frame instead of replacing the whole
 * window. Subclasses must call super.onCreate before setContentView or any setter, since the view
 * fields stay null until then. The left button and system back both lead to the onExit hook, and
 * the public setters change the text, images, colors and visibility of the bar's parts.
 */
package com.draralor.vitaphone.base;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralor.vitaphone.R;

/**
 * 基类，有自定义标题
 *
 */
@SuppressLint("ResourceAsColor")
public class BaseTitleActivity extends BaseControlActivity {
    protected ImageButton leftButton;
    protected ImageView rightButton;
    protected TextView titleText;
    protected TextView centerTitleText;
    protected RelativeLayout titleBarContainer;
    protected Button rightTextButton;
    protected ImageView rightLeftButton;
    protected TextView contextText;     //中间按钮
    /**
     * Holds the subclass's content. Each setContentView override clears it first, so at most one
     * content view is present at a time.
     */
    private FrameLayout contentFrame;
    private View titleShadow;

    /**
     * Closes the activity from the left button unless shouldInterceptBack returns true. With the
     * default shouldInterceptBack, onExit runs before finish.
     */
    protected void bindLeftButton() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!shouldInterceptBack()) {
                    // 完成，退出。
                    finish();
                }
            }
        });
    }

    /**
     * 标题右侧点击事件
     */
    private void initRightButton(){
        // Sends taps to the onRightButtonClick hook so subclasses can override it.
        // setRightButtonListener replaces this listener entirely.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRightButtonClick();
            }
        });
    }

    /**
     * 此函数可重写
     */
    protected void onRightButtonClick() {

    }

    /**
     * 是否丢弃事件，不返回退出
     *
     */
    protected boolean shouldInterceptBack() {
        // The default runs the exit hook and lets the caller finish. An override that returns true
        // keeps the activity open, and it must then call onExit itself if that is wanted.
        onExit();
        return false;
    }

    /**
     * 退出方法
     */
    protected void onExit() {

    }

    /**
     * 设置标题栏背景
     *
     * @param drawable
     */
    @SuppressLint("NewApi")
    public void setTitleBarBackground(Drawable drawable) {
        // View.setBackground needs API level 16, which is why the NewApi lint check is suppressed
        // on this method.
        titleBarContainer.setBackground(drawable);
    }

    public void setTitleBarBackground(int id) {
        titleBarContainer.setBackgroundResource(id);
    }

    /**
     * 设置标题右边按钮,以便用户做一些重载
     *
     * @param clickListener
     */
    public void setRightButtonListener(View.OnClickListener clickListener) {
        // Overwrites the listener set in initRightButton, so onRightButtonClick stops firing once
        // this is called.
        rightButton.setOnClickListener(clickListener);
    }

    /**
     * 设置标题右边靠左按钮,以便用户做一些重载
     *
     * @param clickListener
     */
    public void setRightLeftButtonListener(View.OnClickListener clickListener) {
        rightLeftButton.setOnClickListener(clickListener);
    }

    public void setTitleText(String title) {
        // titleText is assigned in onCreate; this guard makes calls made before then do nothing
        // instead of throwing.
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    /**
     * 设置中间按钮监听器
     *
     * @param clickListener
     */
    public void setContextButtonListener(View.OnClickListener clickListener){
        contextText.setOnClickListener(clickListener);
    }

    /**
     * 设置顶部中间字符串
     *
     * @param centerTitle
     */
    public void setCenterTitle(String centerTitle) {
        String stringTitle = centerTitle;
        // Titles longer than five characters are cut to their first five, e.g. "Blood pressure"
        // becomes "Blood". Null or empty text passes through unchanged, and the view is made
        // visible in every case.
        if (!TextUtils.isEmpty(stringTitle) && stringTitle.length() > 5) {
            stringTitle = stringTitle.substring(0, 5);
        }
        centerTitleText.setText(stringTitle);
        centerTitleText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Runs the exit hook before the platform back handling finishes the activity. This path
        // does not consult shouldInterceptBack, so returning true there does not keep the activity
        // open on system back.
        onExit();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass version because this class's own setContentView puts views into
        // contentFrame, which is not looked up until the next line.
        super.setContentView(R.layout.activity_title);
        contentFrame = (FrameLayout) findViewById(R.id.fr_content);
        titleBarContainer = (RelativeLayout) findViewById(R.id.ll_title_bar_container);
        leftButton = (ImageButton) findViewById(R.id.btn_left);
        rightButton = (ImageButton) findViewById(R.id.btn_right);
        rightTextButton = (Button) findViewById(R.id.btn_right_btn);
        titleText = (TextView) findViewById(R.id.tv_title);
        centerTitleText = (TextView) findViewById(R.id.tv_title_center);
        titleShadow = findViewById(R.id.ll_title_below_shadow);
        rightLeftButton = (ImageView) findViewById(R.id.btn_right_left);
        contextText = (TextView) findViewById(R.id.tv_context_btn);
        // The listeners are attached after the lookups so the button fields are non-null.
        bindLeftButton();
        initRightButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResourceID) {
        // Inflates against contentFrame with attachToRoot false, so the layout root's LayoutParams
        // are built for a FrameLayout; the previous content is then replaced.
        View view = getLayoutInflater().inflate(layoutResourceID, contentFrame, false);
        contentFrame.removeAllViews();
        contentFrame.addView(view);
    }

    @Override
    public void setContentView(View view) {
        contentFrame.removeAllViews();
        // A view passed without params fills the content frame in both directions.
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
        // Sends the platform title to the custom bar's TextView rather than to the window title.
        setTitleText(getString(resId));
    }

    @Override
    public void setTitleColor(int color) {
        if (titleText != null) {
            // The argument is a color resource id, not a color value, because it is resolved
            // through getResources. setCenterTitleColor takes a color value instead.
            titleText.setTextColor(getResources().getColor(color));
        }
    }

    public void setTitleBarBackgroundResource(int id) {
        titleBarContainer.setBackgroundResource(id);
    }

    public void setTitleBarBackgroundId(int id) {
        titleBarContainer.setBackgroundResource(id);
    }

    /**
     * Takes a packed ARGB color value, e.g. 0xFF2196F3, and wraps it in a ColorDrawable.
     */
    public void setTitleBarColor(int color) {
        Drawable drawable = new ColorDrawable(color);
        setTitleBarBackground(drawable);
    }

    public void setLeftButtonBackgroundResource(int id) {
        leftButton.setBackgroundResource(id);
    }

    public void setLeftButtonImage(int id) {
        leftButton.setImageResource(id);
    }

    public void setRightButtonImage(int id) {
        // Setting an image also makes the right button visible; the background setter below does
        // the same.
        rightButton.setImageResource(id);
        rightButton.setVisibility(View.VISIBLE);
    }

    public void setRightButtonBackgroundResource(int id) {
        rightButton.setBackgroundResource(id);
        rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * 设置自定义标题控件
     *
     * @param titleView
     */
    public void setTitleView(View titleView) {
        // Drops every default child of the bar and puts the given view in, at full width and
        // wrapped height.
        titleBarContainer.removeAllViews();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleBarContainer.addView(titleView, params);
    }

    /**
     * 中间文字内容
     *
     * @param resourseId
     */
    public void setContextTextResource(int resourseId) {
        // Resolves the string resource, then shows the middle text.
        contextText.setText(getString(resourseId));
        contextText.setVisibility(View.VISIBLE);
    }

    /**
     * 设置中间大标题颜色
     *
     * @param color
     */
    public void setCenterTitleColor(int color) {
        // Expects a color value such as 0xFFFFFFFF, unlike setTitleColor, which expects a resource
        // id.
        if (centerTitleText != null) {
            centerTitleText.setTextColor(color);
        }
    }

    public void showRightTextButton() {
        rightTextButton.setVisibility(View.VISIBLE);
    }

    public void setRightText(int resid) {
        rightTextButton.setText(resid);
        rightTextButton.setVisibility(View.VISIBLE);
    }

    public void setRightTextClickListener(View.OnClickListener clickListener) {
        rightTextButton.setOnClickListener(clickListener);
    }

    public void showTitleBar() {
        titleBarContainer.setVisibility(View.VISIBLE);
    }

    public void hideTitleShadow() {
        // GONE also removes the shadow's space, so the content moves up directly under the bar.
        titleShadow.setVisibility(View.GONE);
    }
}
