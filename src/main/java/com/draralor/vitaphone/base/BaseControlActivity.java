/*
 * Hides the soft keyboard and clears focus when a touch lands outside chosen views while a chosen
 * EditText holds focus. Subclasses opt in by overriding getKeyboardHidingEditTextIds and
 * getTouchViews. Both return null here, so dispatchTouchEvent passes every touch straight through.
 * Each instance is added to the application's activity manager in onCreate and removed in
 * onDestroy.
 */
package com.draralor.vitaphone.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.util.KeyboardUtils;

/**
 * 
 * 控件相关方法基类
 */
public class BaseControlActivity extends FragmentActivity {

    /**
     * Clears focus only when the view's own id is in ids; children of the view are not checked. A
     * null view or empty ids does nothing.
     */
    public void clearFocusById(View view, int... ids) {
        if (view == null || ids == null || ids.length <= 0) {
            return;
        }
        int focusedId = view.getId();
        for (int id : ids) {
            if (focusedId == id) {
                view.clearFocus();
                break;
            }
        }
    }

    /**
     * Bounds come from getLocationOnScreen plus width and height, and every edge is exclusive. For
     * a view at (100, 200) sized 50 by 40, x must fall strictly between 100 and 150 and y strictly
     * between 200 and 240.
     */
    public boolean isTouchInsideViews(View[] views, MotionEvent ev) {
        if (views == null || views.length == 0) {
            return false;
        }
        // One buffer is reused for all views, since getLocationOnScreen overwrites both entries.
        int[] leftTop = { 0, 0 };
        for (View view : views) {
            view.getLocationOnScreen(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null or non-EditText view returns false before ids is read.
     */
    public boolean isEditTextWithId(View view, int... ids) {
        if (view instanceof EditText) {
            EditText edittextView = (EditText) view;
            for (int id : ids) {
                if (edittextView.getId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    public int[] getKeyboardHidingEditTextIds() {
        return null;
    }

    public View[] getTouchViews() {
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is examined; moves and ups always pass through unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View insideView = getCurrentFocus();
            // 触摸点在指定区域内时不隐藏键盘
            if (isTouchInsideViews(getTouchViews(), ev)) {
                return super.dispatchTouchEvent(ev);
            }

            if (getKeyboardHidingEditTextIds() == null || getKeyboardHidingEditTextIds().length == 0) {
                return super.dispatchTouchEvent(ev);
            }

            // The listed ids are the EditTexts whose keyboard is hidden and whose focus is
            // cleared. A null focus fails the instanceof check.
            if (isEditTextWithId(insideView, getKeyboardHidingEditTextIds())) {
                KeyboardUtils.hideSoftInput(this);
                clearFocusById(insideView, getKeyboardHidingEditTextIds());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VitaPhoneApplication.getActivityManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VitaPhoneApplication.getActivityManager().removeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
