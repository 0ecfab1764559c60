/*
 * Wraps Android Log with two switches: enabled sends messages to Logcat, and fileLogging also
 * appends them to the file at logPath. Each level method queues the file write first, then returns
 * Log's result, or 0 when Logcat output is off. File writes run on TaskRunner's pool, so they
 * finish after the call returns and may land out of order.
 */
package com.bravitec.app.support;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;

public class Logger {
	public static boolean enabled = true;
	/**
	 * Must name a writable file before fileLogging is turned on; it is read when each queued write
	 * runs, not when the write was queued.
	 */
	public static String logPath;
	public static boolean fileLogging = false;

	public static int verbose(String tag, String msg) {
		if (fileLogging) writeLog(tag, msg, "V", null);
		return enabled ? Log.v(tag, msg):0;
	}

	public static int debug(String tag, String msg) {
		if (fileLogging) writeLog(tag, msg, "D", null);
		return enabled ? Log.d(tag, msg):0;
	}

	public static int info(String tag, String msg) {
		if (fileLogging) writeLog(tag, msg, "I", null);
		return enabled ? Log.i(tag, msg):0;
	}

	public static int warn(String tag, String msg) {
		if (fileLogging) writeLog(tag, msg, "W", null);
		return enabled ? Log.w(tag, msg):0;
	}

	public static int error(String tag, String msg) {
		if (fileLogging) writeLog(tag, msg, "E", null);
		return enabled ? Log.e(tag, msg):0;
	}

	public static int warnThrowable(String tag, String msg, Throwable throwable) {
		if (fileLogging) writeLog(tag, msg, "W", throwable);
		return enabled ? Log.w(tag, msg, throwable):0;
	}

	public static int infoThrowable(String tag, String msg, Throwable throwable) {
		if (fileLogging) writeLog(tag, msg, "I", throwable);
		return enabled ? Log.i(tag, msg, throwable):0;
	}

	public static int errorThrowable(String tag, String msg, Throwable throwable) {
		if (fileLogging) writeLog(tag, msg, "E", throwable);
		return enabled ? Log.e(tag, msg, throwable):0;
	}

	/**
	 * Each line holds the local time, the level, the tag between >> and <<, and the message,
	 * separated by tabs; a throwable adds its toString after the message.
	 */
	private static void writeLog(final String tag, final String msg, final String level, final Throwable throwable) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				FileOutputStream stream = null;
				File logLocation = new File(logPath);
				PrintWriter writer = null;
				try {
					// Opens in append mode, so the file grows across calls and restarts.
					stream = new FileOutputStream(logLocation, true);
					writer = new PrintWriter(stream);
					if (throwable != null) {
						writer.println(Calendar.getInstance().getTime().toLocaleString() + "\t" + level + "\t" + ">>" + tag + "<<\t" + msg + '\r' + throwable.toString());
					} else {
						writer.println(Calendar.getInstance().getTime().toLocaleString() + "\t" + level + "\t" + ">>" + tag + "<<\t" + msg + '\r');
					}
					stream.flush();
				} catch (Exception e) {
					// A failed write is logged to Logcat and dropped; the caller never sees it.
					Log.i("save", "", e);
				} finally {
					try {
						if (writer != null) writer.close();
						if (stream != null) stream.close();
					} catch (IOException e) {
					}
				}
			}
		};
		TaskRunner.submit(runnable);
	}
}
