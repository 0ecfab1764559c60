/*
 * Buckets a reading into levels 0–6 by the first bound it meets; only level 3, from 60 to 100
 * inclusive, is normal, so 59 gives level 2 and counts as abnormal.
 */
package com.draralor.vitaphone.arithmetic;

public class HeartRateUtil {

    public static int getHeartRateLevel(int result) {
        if (result <= 0) {
            return 0;
        } else if (result <= 50) {
            return 1;
        } else if (result < 60) {
            return 2;
        } else if (result <= 100) {
            return 3;
        } else if (result <= 120) {
            return 4;
        } else if (result <= 150) {
            return 5;
        } else {
            return 6;
        }
    }


    public static boolean isAbnormalHeartRate(int result) {
        return getHeartRateLevel(result) != 3;
    }
}
