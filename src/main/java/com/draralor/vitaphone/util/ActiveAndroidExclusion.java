/*
 * Tells Gson what to leave out when it serializes: any value whose type is excludedClass or
 * extends it, and any field declared directly in fieldsOfClass. A null for either argument turns
 * that check off.
 */
package com.draralor.vitaphone.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Gson 排除策略：跳过 excludedClass（及其子类）类型的值，以及 fieldsOfClass（ActiveAndroid 的 Model）
 * 自己声明的字段，使表对象只序列化业务字段。
 */
public class ActiveAndroidExclusion implements ExclusionStrategy {
	private final Class<?> excludedClass;
	private final Class<?> fieldsOfClass;

	public ActiveAndroidExclusion(Class<?> excludedClass, Class<?> fieldsOfClass) {
		this.excludedClass = excludedClass;
		this.fieldsOfClass = fieldsOfClass;
	}

	@Override
	public boolean shouldSkipClass(Class<?> clazz) {
		if (clazz == null || excludedClass == null) {
			return false;
		}
		return excludedClass.isAssignableFrom(clazz);
	}

	@Override
	public boolean shouldSkipField(FieldAttributes f) {
		// The declaring class must match exactly, so fields declared in subclasses of
		// fieldsOfClass are still written.
		return fieldsOfClass != null && f.getDeclaringClass().equals(fieldsOfClass);
	}
}
