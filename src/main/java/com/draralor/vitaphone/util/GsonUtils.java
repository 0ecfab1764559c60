package com.draralor.vitaphone.util;

import com.activeandroid.Model;

/**
 * Gson Helper
 * 
 */
public class GsonUtils {
    private static com.a.a.f gson = new com.a.a.g()
            .a(new ActiveAndroidExclusion(null, Model.class)).a();

    public static <T> T fromJson(com.a.a.o json, Class<T> classOfT) {
        return gson.a(json, classOfT);
    }

}
