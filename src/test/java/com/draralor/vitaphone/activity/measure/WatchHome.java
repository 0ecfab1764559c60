/*
 * Static helpers shared by the measure tests. calibrate builds a calibration bean for the
 * logged-in user, uploads it through UploadRequest and blocks until the server replies. menu opens
 * the home screen's watch dialog and clicks the row whose text matches a string resource. single
 * uses menu to reach the wear screen and then the single BP measurement screen, building each
 * activity from the intent the previous one queued. ecgSamples reads, by reflection, how many
 * samples the ECG wave view has queued.
 */
package com.draralor.vitaphone.activity.measure;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.MainActivity;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.ChangeCaliValueBean;

import com.draralor.vitaphone.widget.wave.WaveByEraseView;

import java.util.Collection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Test support: the user's calibration on the server, the home screen's watch menu, and its single measurement. */
public final class WatchHome {

	/**
	 * Private and empty, because the class holds only static helpers.
	 */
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
		// The valid count follows the number of coefficients passed, so calling with none uploads
		// an empty array with a count of 0.
		calibration.setCaliValidCount(coefficients.length);
		// A one-element array lets the callback lambda store the reply code. Await polls until any
		// code arrives, so a reply with any result code ends the wait.
		Object[] code = new Object[1];
		new UploadRequest((c, data, urlId, connectionId) -> code[0] = c).uploadThreeCalibrate(true, calibration);
		Backend.await("the calibration", () -> code[0] != null);
	}

	/** Chooses a row of the home screen's watch menu by its text. */
	static void menu(MainActivity home, int text) {
		home.findViewById(R.id.btn_right).performClick();
		// Relies on the click above having just shown the menu dialog, because it takes the latest
		// dialog.
		ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.ll_container);
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Children without a tv_menu view give null and are skipped.
			TextView row = rows.getChildAt(i).findViewById(R.id.tv_menu);
			if (row != null && home.getString(text).equals(row.getText().toString())) {
				row.performClick();
				return;
			}
		}
		// Fails the test when no row matches the text.
		throw new AssertionError("no menu row " + home.getString(text));
	}

	/** Starts a single BP measurement from the watch menu: the wear screen, then the measurement screen. */
	static NibpSingleSurveyActivity single(MainActivity home) {
		menu(home, R.string.my_watch_single_nibp);
		// Polls until home has queued the wear screen. The peek leaves the intent in the queue, so
		// the next line can take it and build the screen.
		Backend.advance("the wear screen", () -> shadowOf(home).peekNextStartedActivity() != null);
		WearActivity wear = Robolectric.buildActivity(WearActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		Backend.advance("the measurement", () -> shadowOf(wear).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(NibpSingleSurveyActivity.class, shadowOf(wear).getNextStartedActivity()).setup().get();
	}

	/** The samples the measurement's ECG wave holds to draw (no surface draws them under Robolectric). */
	static int ecgSamples(NibpSingleSurveyActivity survey) {
		ViewGroup wave = survey.findViewById(R.id.ecg_wave);
		// The ecg_wave id is used twice: once for the outer container, and again for the
		// WaveByEraseView found inside its first child.
		WaveByEraseView trace = ((ViewGroup) wave.getChildAt(0)).findViewById(R.id.ecg_wave);
		// Reads the private dataQueue field, because drawing never consumes it here.
		return ReflectionHelpers.<Collection<?>>getField(trace, "dataQueue").size();
	}
}
