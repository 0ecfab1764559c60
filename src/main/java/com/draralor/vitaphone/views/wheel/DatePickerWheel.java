/*
 * Builds year, month and day selectors on WheelView widgets found by id under a root view, and
 * reads the choice back as text or epoch milliseconds. The constructor stores the root and resets
 * the static maxYear to the current year. setupDate or setupYearMonth must run before any getter,
 * since they create the wheels the getters read. Each wheel stores a zero-based index: the year
 * index is offset by minYear, and the month and day indexes by one. In setupDateWheels, change
 * listeners on the year and month wheels rebuild the day wheel's range so it matches the month
 * length and leap year.
 */
package com.draralor.vitaphone.views.wheel;

import android.annotation.SuppressLint;
import android.view.View;

import com.draralor.vitaphone.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日期
 * 
 */
@SuppressLint("SimpleDateFormat")
public class DatePickerWheel
{

    /**
     * Lowest selectable year. It is static, so setMinYear changes it for every instance, and it is
     * the offset added to the year wheel's index.
     */
    private static int minYear = 1927;

    /**
     * Highest selectable year. It is also static, and each constructor call overwrites it with the
     * current year, so a value from setMaxYear lasts only until the next instance is created.
     */
    private static int maxYear = 2015;

    private WheelView monthWheel;

    private WheelView yearWheel;

    private WheelView dayWheel;

    /**
     * Chooses the output form of getDate, getYearMonth and the millisecond getters, and the text
     * size factor: 3 when true, 4 when false.
     */
    private boolean fullDate;

    /**
     * Screen height in pixels, which the caller sets before a setup method runs. The wheel text
     * size is taken as a percentage of it, so leaving it 0 gives text size 0.
     */
    public int screenHeight;

    private View rootView;

    public static void setMinYear(int minYear)
    {
        DatePickerWheel.minYear = minYear;
    }

    public static void setMaxYear(int maxYear)
    {
        DatePickerWheel.maxYear = maxYear;
    }

    private void resetMaxYear()
    {
        maxYear = Calendar.getInstance().get(Calendar.YEAR);
    }

    public DatePickerWheel(View root, boolean fullDate)
    {
        rootView = root;
        this.fullDate = fullDate;
        setView(root);
        resetMaxYear();
    }

    /**
     * Joins year, month and day as unpadded numbers. For example, year index 63, month index 2 and
     * day index 4 give 1990-3-5 when fullDate is true, and 1990-3-5- with a trailing dash when it
     * is false. It needs setupDate first, since it reads dayWheel.
     */
    public String getDate()
    {
        StringBuffer sb = new StringBuffer();
        if (!fullDate)
            sb.append((yearWheel.getCurrentItem() + minYear)).append("-").append((monthWheel.getCurrentItem() + 1))
                    .append("-").append((dayWheel.getCurrentItem() + 1)).append("-");
        else
            sb.append((yearWheel.getCurrentItem() + minYear)).append("-").append((monthWheel.getCurrentItem() + 1))
                    .append("-").append((dayWheel.getCurrentItem() + 1));
        return sb.toString();
    }

    /**
     * Sets up only the year and month wheels, so afterwards getYearMonth and getYearMonthMillis
     * work but getDate does not. month is the zero-based wheel index, so 0 shows 1.
     */
    public void setupYearMonth(int year, int month)
    {
        yearWheel = (WheelView) rootView.findViewById(R.id.year);
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(minYear, maxYear);
        yearWheel.setAdapter(numericWheelAdapter1);// 设置"年"的显示数据
        yearWheel.setCyclic(true);// 可循环滚动
        yearWheel.setCurrentItem(year - minYear);// 初始化时显示的数据

        monthWheel = (WheelView) rootView.findViewById(R.id.month);
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(1, 12);
        monthWheel.setAdapter(numericWheelAdapter2);// 设置"月"的显示数据
        monthWheel.setCyclic(true);// 可循环滚动
        monthWheel.setCurrentItem(month);// 初始化时显示的数据

        int textSize;
        if (fullDate)
        {
            // The division happens before the multiplication, so the remainder of screenHeight / 100
            // is dropped.
            textSize = screenHeight / 100 * 3;
        }
        else
        {
            textSize = screenHeight / 100 * 4;
        }
        // Example: screenHeight 1920 with fullDate true gives 19 * 3 = 57 pixel text and 60 pixel
        // rows; with fullDate false it gives 76 and 79.
        monthWheel.textSize = textSize;
        yearWheel.textSize = textSize;
        monthWheel.itemHeight = textSize + 3;
        yearWheel.itemHeight = textSize + 3;
    }

    public void setupDate(int year, int month, int day)
    {
        setupDateWheels(year, month, day, 0, 0);
    }

    /**
     * year is a calendar year, month is zero-based and day is one-based; max and min are not read.
     * The day wheel's first range is picked here from the starting month and year, and the
     * listeners below keep it in step afterwards.
     */
    public void setupDateWheels(int year, int month, int day, int max, int min)
    {
        String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
        String[] months_little = { "4", "6", "9", "11" };

        // Month lengths are looked up by the one-based month number as a string, so month index 0
        // becomes "1" and matches the 31-day list.
        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        // 年
        yearWheel = (WheelView) rootView.findViewById(R.id.year);
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(minYear, maxYear);
        yearWheel.setAdapter(numericWheelAdapter1);// 设置"年"的显示数据
        yearWheel.setCyclic(true);// 可循环滚动
        // Maps the calendar year to a wheel index; for example, 1990 with minYear 1927 is index
        // 63.
        yearWheel.setCurrentItem(year - minYear);// 初始化时显示的数据

        // 月
        monthWheel = (WheelView) rootView.findViewById(R.id.month);
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(1, 12);
        monthWheel.setAdapter(numericWheelAdapter2);// 设置"月"的显示数据
        monthWheel.setCyclic(true);// 可循环滚动
        monthWheel.setCurrentItem(month);// 初始化时显示的数据

        // 日
        dayWheel = (WheelView) rootView.findViewById(R.id.day);
        dayWheel.setCyclic(true);
        // 判断大小月及是否闰年,用来确定"日"的数据
        if (list_big.contains(String.valueOf(month + 1)))
        {
            dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
        }
        else if (list_little.contains(String.valueOf(month + 1)))
        {
            dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
        }
        else
        {
            // Gregorian leap rule for February: 2000 gives 29 days and 1900 gives 28.
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
            {
                dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
            }
            else
            {
                dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
            }
        }
        dayWheel.setCurrentItem(day - 1);

        // 添加"年"监听
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener()
        {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue)
            {
                // newValue is the year wheel's new index, so adding minYear recovers the calendar
                // year used for the February check.
                int year_num = newValue + minYear;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(monthWheel.getCurrentItem() + 1)))
                {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
                }
                else if (list_little.contains(String.valueOf(monthWheel.getCurrentItem() + 1)))
                {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
                }
                else
                {
                    if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0)
                    {
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
                    }
                    else
                    {
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
                    }
                }
            }
        };

        // 添加"月"监听
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener()
        {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue)
            {
                int month_num = newValue + 1;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(month_num)))
                {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
                }
                else if (list_little.contains(String.valueOf(month_num)))
                {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
                }
                else
                {
                    // The year comes from the year wheel's current index, so switching to February
                    // checks the leap rule against whichever year is shown.
                    if (((yearWheel.getCurrentItem() + minYear) % 4 == 0 && (yearWheel.getCurrentItem() + minYear)
                            % 100 != 0)
                            || (yearWheel.getCurrentItem() + minYear) % 400 == 0)
                    {
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
                    }
                    else
                    {
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
                    }
                }
            }
        };
        // The listeners are registered after the initial setCurrentItem calls, so those starting
        // positions do not pass through them.
        yearWheel.addChangingListener(wheelListener_year);
        monthWheel.addChangingListener(wheelListener_month);

        int textSize;
        if (fullDate)
        {
            textSize = screenHeight / 100 * 3;
        }
        else
        {
            textSize = screenHeight / 100 * 4;
        }
        dayWheel.textSize = textSize;
        monthWheel.textSize = textSize;
        yearWheel.textSize = textSize;
        dayWheel.itemHeight = textSize + 3;
        monthWheel.itemHeight = textSize + 3;
        yearWheel.itemHeight = textSize + 3;
    }

    public void setView(View root)
    {
        rootView = root;
    }

    /**
     * With fullDate the month is zero-padded and marked with 年 and 月, for example 2015年03月.
     * Otherwise the result is year-month without padding, for example 2015-3.
     */
    public String getYearMonth()
    {
        StringBuffer sb = new StringBuffer();
        if (!fullDate)
        {
            sb.append((yearWheel.getCurrentItem() + minYear)).append("-")
                    .append((monthWheel.getCurrentItem() + 1));
        }
        else
        {
            sb.append((yearWheel.getCurrentItem() + minYear)).append("年")
                    .append(String.format("%02d", monthWheel.getCurrentItem() + 1)).append("月");
        }
        return sb.toString();
    }

    /**
     * Parses the shown date in the default time zone, which gives local midnight of that day. When
     * fullDate is false only the year is parsed, so the result is midnight on January 1 of that
     * year. The Calendar read-back only prints the value, and its MONTH field is zero-based.
     */
    public long getTimeMillis()
    {
        SimpleDateFormat sdf = null;

        String time = "";
        time = time + (yearWheel.getCurrentItem() + minYear);
        if (fullDate)
        { // 转换成long
            time = time + "-" + (monthWheel.getCurrentItem() + 1) + "-" + (dayWheel.getCurrentItem() + 1);
            System.out.println(time);
            sdf = new SimpleDateFormat("yyyy-M-d");
        }
        else
        {
            System.out.println(time);
            sdf = new SimpleDateFormat("yyyy");
        }

        Long date = null;
        try
        {
            date = sdf.parse(time).getTime();
            System.out.println("Long date=" + date);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        Date d2 = new Date(date);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(d2);
        System.out.println("Long date=" + c2.get(Calendar.YEAR) + "年，" + c2.get(Calendar.MONTH) + "月，"
                + c2.get(Calendar.DAY_OF_MONTH) + "日");
        return date;
    }

    /**
     * Follows the same path as getTimeMillis but at month precision. With fullDate it yields
     * midnight on the first of the shown month; otherwise it yields January 1 of the shown year.
     */
    public long getYearMonthMillis()
    {
        SimpleDateFormat sdf = null;

        String time = "";
        time = time + (yearWheel.getCurrentItem() + minYear);
        if (fullDate)
        { // 转换成long
            time = time + "-" + (monthWheel.getCurrentItem() + 1);
            System.out.println(time);
            sdf = new SimpleDateFormat("yyyy-M");
        }
        else
        {
            System.out.println(time);
            sdf = new SimpleDateFormat("yyyy");
        }

        Long date = null;
        try
        {
            date = sdf.parse(time).getTime();
            System.out.println("Long date=" + date);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        Date d2 = new Date(date);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(d2);
        System.out.println("Long date=" + c2.get(Calendar.YEAR) + "年，" + c2.get(Calendar.MONTH) + "月");
        return date;
    }
}
