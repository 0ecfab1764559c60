/*
 * Builds the string array for ArrayWheelAdapter from an inclusive integer range; for example, 1 to
 * 12 gives the twelve strings "1" to "12". An inverted range gives an empty wheel instead of a
 * negative array size.
 */
package com.draralor.vitaphone.views.wheel;

/**
 * 数字滚轮的数据源：从 minValue 到 maxValue（含两端）的整数
 */
public class NumericWheelAdapter extends ArrayWheelAdapter<String> {

    public NumericWheelAdapter(int minValue, int maxValue) {
        super(range(minValue, maxValue));
    }

    private static String[] range(int minValue, int maxValue) {
        String[] values = new String[Math.max(0, maxValue - minValue + 1)];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(minValue + i);
        }
        return values;
    }
}
