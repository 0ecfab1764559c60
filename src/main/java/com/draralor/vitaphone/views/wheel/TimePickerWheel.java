/*
 * Sets up hour and minute WheelViews found under a root view and reads the chosen time back. The
 * constructor fills the label arrays, hours 01 to 12 and minutes 00 to 59. setupWheels must run
 * before getTime, getHour or getMinute, because those read the wheels it creates.
 */
package com.draralor.vitaphone.views.wheel;

import android.annotation.SuppressLint;
import android.view.View;

import com.draralor.vitaphone.R;

/**
 * 时间滚轮控件
 * 
 */
@SuppressLint("SimpleDateFormat")
public class TimePickerWheel
{

    /**
     * Hour labels start at 01, so hour wheel index i stands for hour i + 1.
     */
    String[] hours;

    String[] minutes;

    private WheelView hourWheel;

    private WheelView minuteWheel;

    public int screenHeight;

    private View rootView;

    private boolean use24Hour;

    public TimePickerWheel(View root, boolean use24Hour_)
    {
        rootView = root;
        this.use24Hour = use24Hour_;

        setView(root);
        initValues();
    }

    /**
     * 初始化列表数据
     */
    private void initValues()
    {
        hours = new String[] { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12" };

        // Minute labels are zero-padded, so index i shows minute i as two digits.
        minutes = new String[60];
        for (int i = 0; i < minutes.length; i++)
        {
            if (i < 10)
            {
                minutes[i] = "0" + i;
            }
            else
            {
                minutes[i] = "" + i;
            }
        }
    }

    /**
     * 获取时间
     */
    public String getTime()
    {
        // Example: hour index 8 and minute index 5 give "09:05"; both parts are zero-padded to two
        // digits.
        int hour = hourWheel.getCurrentItem() + 1;
        int minute = minuteWheel.getCurrentItem();

        String hStr;
        String mStr;

        if (hour < 10)
        {
            hStr = "0" + hour;
        }
        else
        {
            hStr = "" + hour;
        }
        if (minute < 10)
        {
            mStr = "0" + minute;
        }
        else
        {
            mStr = "" + minute;
        }

        return hStr + ":" + mStr;
    }

    /**
     * 创建时间滚轮
     */
    public void setupWheels(int hour, int minute)
    {

        hourWheel = (WheelView) rootView.findViewById(R.id.hour);
        hourWheel.setAdapter(new ArrayWheelAdapter<String>(hours));
        hourWheel.setCyclic(true);
        // hour is expected in 1..12 and minute in 0..59, since both become indexes into the label
        // arrays.
        hourWheel.setCurrentItem(hour - 1);

        // Fixed pixel sizes, not derived from screenHeight as in the date picker.
        hourWheel.textSize = 23;
        hourWheel.itemHeight = 30;

        minuteWheel = (WheelView) rootView.findViewById(R.id.minute);
        minuteWheel.setAdapter(new ArrayWheelAdapter<String>(minutes));
        minuteWheel.setCyclic(true);
        minuteWheel.setCurrentItem(minute);

        minuteWheel.textSize = 23;
        minuteWheel.itemHeight = 30;
    }

    public void setView(View root)
    {
        rootView = root;
    }

    /** 获取小时 */
    public int getHour()
    {
        return hourWheel.getCurrentItem() + 1;
    }

    /** 获取分钟 */
    public int getMinute()
    {
        return minuteWheel.getCurrentItem();
    }
}
