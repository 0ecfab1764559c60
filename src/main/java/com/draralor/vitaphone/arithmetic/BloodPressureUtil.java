/*
 * Sorts a pair of high and low readings into levels 0–4; the first matching band wins, so 130/70
 * gives 3, and only level 2 (below 120/80) counts as normal.
 */
package com.draralor.vitaphone.arithmetic;

public class BloodPressureUtil {

    public static int getBloodPressureLevel(int high, int low) {

        if (high <= 10 && low <= 10) {
            return 0;
        } else if (high <= 90 && low <= 60) {
            return 1;
        } else if (high < 120 && low < 80) {
            return 2;
        } else if (high <= 139 && low <= 89) {
            return 3;
        } else {
            return 4;
        }
    }

    public static boolean isAbnormalBloodPressure(int high, int low) {
        return getBloodPressureLevel(high, low) != 2;
    }

}
