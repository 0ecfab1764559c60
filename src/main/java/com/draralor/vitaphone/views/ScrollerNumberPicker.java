/*
 * A WheelView whose items are strings. setData hands the list to an ArrayWheelAdapter and also
 * keeps it, so getSelectedText can map the wheel's current index back to its string.
 */
package com.draralor.vitaphone.views;

import android.content.Context;
import android.util.AttributeSet;

import com.draralor.vitaphone.views.wheel.ArrayWheelAdapter;
import com.draralor.vitaphone.views.wheel.WheelView;

import java.util.ArrayList;

/**
 * 滚动选择器：一列文字选项的滚轮，用在时间选择对话框中
 */
public class ScrollerNumberPicker extends WheelView {

    private ArrayList<String> data = new ArrayList<String>();

    public ScrollerNumberPicker(Context context) {
        super(context);
    }

    public ScrollerNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The list is copied into the adapter, so later changes to it are not shown.
     */
    public void setData(ArrayList<String> data) {
        this.data = data;
        setAdapter(new ArrayWheelAdapter<String>(data.toArray(new String[data.size()])));
    }

    /** 默认选中项的下标 */
    public void setDefault(int index) {
        setCurrentItem(index);
    }

    /** 当前选中项的文字；没有数据时为空串 */
    public String getSelectedText() {
        int index = getCurrentItem();
        // Covers a wheel with no data yet: currentItem stays 0, and against an empty list that
        // index is out of range, so the method returns an empty string.
        if (data == null || index < 0 || index >= data.size()) {
            return "";
        }
        return data.get(index);
    }
}
