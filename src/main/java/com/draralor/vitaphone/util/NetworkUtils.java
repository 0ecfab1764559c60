/*
 * Collects small helpers for network checks, phone and email checks and masking, random strings,
 * rounding and bitmap loading. checkNetwork builds on isNetworkAvailable and adds a toast; the
 * other methods stand alone.
 */
package com.draralor.vitaphone.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.draralor.vitaphone.R;

import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 网络状态及一些通用的小工具方法
 */
public class NetworkUtils {

	/**
	 * Eleven digits, starting with 1 and then a digit from 3 to 9.
	 */
	private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * The domain needs at least one dot; the local part allows word characters, dot, plus and
	 * hyphen.
	 */
	private static final Pattern EMAIL_PATTERN = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final Random RANDOM = new Random();

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 网络不可用时提示用户 */
	public static boolean checkNetwork(Context context) {
		boolean available = isNetworkAvailable(context);
		if (!available) {
			Toast.makeText(context, R.string.util_network_unavailable, Toast.LENGTH_SHORT).show();
		}
		return available;
	}

	/** 是否为 11 位手机号 */
	public static boolean isMobileNumber(String text) {
		return text != null && MOBILE_PATTERN.matcher(text).matches();
	}

	public static boolean isEmail(String text) {
		return text != null && EMAIL_PATTERN.matcher(text).matches();
	}

	/** 手机号中间四位用*代替 */
	public static String maskPhone(String phone) {
		// Strings shorter than 7 characters are returned unchanged; an 11-digit number keeps its
		// first 3 and last 4 digits.
		if (phone == null || phone.length() < 7) {
			return phone;
		}
		return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
	}

	/** 邮箱用户名只保留首字符 */
	public static String maskEmail(String email) {
		int at = email == null ? -1 : email.indexOf('@');
		if (at <= 0) {
			return email;
		}
		return email.charAt(0) + "****" + email.substring(at);
	}

	/** 由字母和数字组成的随机字符串 */
	public static String generateRandomString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Each character is picked on its own from the 62 letters and digits.
			sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
		}
		return sb.toString();
	}

	public static String generateUuid() {
		return UUID.randomUUID().toString();
	}

	/** 屏幕密度（1dp 对应的像素数） */
	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/** 四舍五入保留 scale 位小数 */
	public static double round(double value, int scale) {
		double factor = Math.pow(10, scale);
		// Math.round rounds halves up: round(3.14159, 2) rounds 314.159 to 314, then divides to
		// give 3.14.
		return Math.round(value * factor) / factor;
	}

	public static Bitmap loadBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap readBitmap(Context context, int resId) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel, half of ARGB_8888, and has no alpha channel.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opts);
	}

	/** null 显示为空串 */
	public static String toDisplayText(String text) {
		return text == null ? "" : text;
	}
}
