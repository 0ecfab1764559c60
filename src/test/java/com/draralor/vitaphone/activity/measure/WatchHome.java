package com.draralor.vitaphone.activity.measure;

import android.view.ViewGroup;
import android.widget.TextView;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.MainActivity;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.ChangeCaliValueBean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test support: the user's calibration on the server, and the home screen's watch menu. */
public final class WatchHome {

	private WatchHome() {
	}

	/** Uploads the logged-in user's calibration as the calibration screen does: cuff 120/80 and the coefficients. */
	public static void calibrate(float... coefficients) {
		VitaPhoneApplication app = (VitaPhoneApplication) RuntimeEnvironment.getApplication();
		ChangeCaliValueBean calibration = new ChangeCaliValueBean();
		calibration.setUserId(String.valueOf(app.getUserInfo().getPid()));
		calibration.setBptag("123456789012345678901234567890");
		calibration.setBptagNumber(3);
		calibration.setSys(120);
		calibration.setDia(80);
		calibration.setCaliArray(coefficients);
		calibration.setCaliValidCount(coefficients.length);
		Object[] code = new Object[1];
		new UploadRequest((c, data, urlId, connectionId) -> code[0] = c).uploadThreeCalibrate(true, calibration);
		Backend.await("the calibration", () -> code[0] != null);
	}

	/** Chooses a row of the home screen's watch menu by its text. */
	static void menu(MainActivity home, int text) {
		home.findViewById(R.id.btn_right).performClick();
		ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.ll_container);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView row = rows.getChildAt(i).findViewById(R.id.tv_menu);
			if (row != null && home.getString(text).equals(row.getText().toString())) {
				row.performClick();
				return;
			}
		}
		throw new AssertionError("no menu row " + home.getString(text));
	}
}
