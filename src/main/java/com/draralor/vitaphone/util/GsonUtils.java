/*
 * Keeps one shared Gson, built with an ActiveAndroidExclusion strategy over Model.class, and uses
 * it to map a JsonObject onto a requested class.
 */
package com.draralor.vitaphone.util;

import com.activeandroid.Model;

/**
 * Gson Helper
 * 
 */
public class GsonUtils {
    private static com.google.gson.Gson gson = new com.google.gson.GsonBuilder()
            .setExclusionStrategies(new ActiveAndroidExclusion(null, Model.class)).create();

    public static <T> T fromJson(com.google.gson.JsonObject json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

}
