/*
 * Reports the running platform's API level, read from the build constants.
 */
package com.bravitec.app.util;

import android.content.Context;
import android.os.Build;

public class SystemUtils {

	public static int getSdkVersion(Context context) {
		return Build.VERSION.SDK_INT;
	}
}
