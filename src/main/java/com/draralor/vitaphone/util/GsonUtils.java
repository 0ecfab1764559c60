package com.draralor.vitaphone.util;

import com.activeandroid.Model;

/**
 * Gson Helper
 * 
 */
public class GsonUtils {
    private static com.google.gson.Gson gson = new com.google.gson.GsonBuilder()
            .a(new ActiveAndroidExclusion(null, Model.class)).a();

    public static <T> T fromJson(com.google.gson.JsonObject json, Class<T> classOfT) {
        return gson.a(json, classOfT);
    }

}
