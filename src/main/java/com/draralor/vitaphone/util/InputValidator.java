/*
 * Checks login and registration input, showing a toast for the first problem found and returning
 * false.
 */
package com.draralor.vitaphone.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.draralor.vitaphone.R;

/**
 * 账号、密码输入检查，不通过时自己提示原因
 */
public class InputValidator {

	/** 账号不能为空，密码不能为空且为 6 到 20 位 */
	public static boolean validateAccountAndPassword(Context context, String account, String password) {
		// The checks run in order and the first failure wins, so an empty account is reported even
		// when the password is also wrong. A password of 5 characters is too short, 21 is too
		// long, and 6 to 20 passes.
		int error = 0;
		if (TextUtils.isEmpty(account)) {
			error = R.string.util_account_empty;
		} else if (TextUtils.isEmpty(password)) {
			error = R.string.util_password_empty;
		} else if (password.length() < 6) {
			error = R.string.util_password_short;
		} else if (password.length() > 20) {
			error = R.string.util_password_long;
		}
		if (error != 0) {
			Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/** 同上，并且两次输入的密码须一致 */
	public static boolean validateRegisterForm(Context context, String account, String password,
			String confirmPassword) {
		if (!validateAccountAndPassword(context, account, password)) {
			return false;
		}
		// password is not empty at this point; a null confirmPassword counts as a mismatch.
		if (!password.equals(confirmPassword)) {
			Toast.makeText(context, R.string.util_password_mismatch, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
