/*
 * Shows toasts, one- and two-button alert dialogs built from the app's dialog classes, and a
 * loading dialog. The loading dialog is kept in a static field, so only one is tracked at a time.
 * Each show dismisses the previous one before making a new one, and dismiss clears the field.
 */
package com.draralor.vitaphone.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.dialog.LoadingDialog;
import com.draralor.vitaphone.dialog.OneButtonAlertDialog;
import com.draralor.vitaphone.dialog.TwoButtonAlertDialog;

/**
 * 提示、确认框与加载框。加载框同一时间只有一个。
 */
public class DialogUtils {

	private static LoadingDialog loadingDialog;

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/** 只有一个确定按钮的提示框 */
	public static void showMessageDialog(Context context, String message) {
		OneButtonAlertDialog dialog = new OneButtonAlertDialog(context);
		dialog.setMessage(message);
		dialog.setFirstButtonText(context.getString(R.string.ok));
		dialog.show();
	}

	/** 确定/取消确认框，确定时执行 listener */
	public static void showConfirmDialog(Context context, String title, String message, boolean cancelable,
			View.OnClickListener listener) {
		// The first button gets the confirm text and the listener; here the second button gets
		// only the cancel text.
		TwoButtonAlertDialog dialog = new TwoButtonAlertDialog(context, cancelable);
		dialog.setTitleText(title);
		dialog.setMessage(message);
		dialog.setFirstButtonText(context.getString(R.string.ok));
		dialog.setSecondButtonText(context.getString(R.string.cancel));
		dialog.setFirstClickListener(listener);
		dialog.show();
	}

	/** 确认后退出应用 */
	public static void showExitDialog(Context context) {
		// Cancelable is true so the user can back out; only the confirm button calls exitApp.
		showConfirmDialog(context, context.getString(R.string.warm_suggest),
				context.getString(R.string.util_exit_confirm), true, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VitaPhoneApplication.getInstance().exitApp();
					}
				});
	}

	/** 请求用户打开蓝牙 */
	public static void openBluetooth(Context context) {
		context.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
	}

	public static void showLoadingDialog(Context context, String message) {
		// Defaults to cancelable, so Back can close the loading dialog.
		showLoadingDialog(context, message, true);
	}

	/** 显示加载框（先关闭前一个） */
	public static void showLoadingDialog(Context context, String message, boolean cancelable) {
		dismissLoadingDialog();
		loadingDialog = new LoadingDialog(context, message);
		loadingDialog.setCancelable(cancelable);
		loadingDialog.show();
	}

	public static void dismissLoadingDialog() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// The field is cleared even when the dialog was no longer showing, so the next show
			// starts fresh.
			loadingDialog = null;
		}
	}
}
