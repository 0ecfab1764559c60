/*
 * Maps a temperature to levels 0–4 by the first bound it meets; only level 2, above 36.0 up to
 * 37.0, is normal, so exactly 36.0 gives level 1.
 */
package com.draralor.vitaphone.arithmetic;

public class TemperatureUtil {

    public static int getTemperatureLevel(float temparate) {
        if (temparate <= 0) {
            return 0;
        } else if (temparate <= 36.0f) {
            return 1;
        } else if (temparate <= 37.0f) {
            return 2;
        } else if (temparate <= 39.0f) {
            return 3;
        } else {
            return 4;
        }
    }


    public static boolean isAbnormalTemperature(float temperature) {
        return getTemperatureLevel(temperature) != 2;
    }
}
