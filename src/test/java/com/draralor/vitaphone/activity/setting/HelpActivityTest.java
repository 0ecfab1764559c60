/*
 * Robolectric test of the help page. Each of four rows is clicked in turn, and the test checks
 * that it starts its lesson screen and that the lesson builds without finishing.
 */
package com.draralor.vitaphone.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.report.EcgStudyActivity;
import com.draralor.vitaphone.activity.report.HrStudyActivity;
import com.draralor.vitaphone.activity.report.HrvHelpActivity;
import com.draralor.vitaphone.activity.report.NibpStudyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The help page opens the heart rate, ECG, blood pressure and HRV lessons. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void helpRowsOpenTheirLessons() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// Parallel arrays: row i must open lessons[i].
		int[] rows = {R.id.help_comprehend_heart_rate, R.id.help_comprehend_electrocardiogram,
				R.id.help_comprehend_blood_pressure, R.id.help_comprehend_hrv};
		Class<?>[] lessons = {HrStudyActivity.class, EcgStudyActivity.class, NibpStudyActivity.class,
				HrvHelpActivity.class};
		for (int i = 0; i < rows.length; i++) {
			help.findViewById(rows[i]).performClick();
			// Taking the next intent removes it, so each pass checks only the screen its own click
			// started.
			Intent next = shadowOf(help).getNextStartedActivity();
			assertEquals(lessons[i].getName(), next.getComponent().getClassName());
			@SuppressWarnings("unchecked")
			Activity lesson = Robolectric.buildActivity((Class<Activity>) lessons[i], next).setup().get();
			assertFalse(lesson.isFinishing());
		}
	}
}
