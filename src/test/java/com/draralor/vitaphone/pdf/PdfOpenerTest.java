/*
 * Checks that PdfOpener refuses, with a toast for each case, a file that is not a PDF and a PDF
 * path that does not exist, and that it starts no viewer for either.
 */
package com.draralor.vitaphone.pdf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.draralor.vitaphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PdfOpenerTest {

	@Test
	public void refusesAFileThatIsNoPdfOrDoesNotExist() throws Exception {
		// A plain Activity is enough as the context for the toasts and starts.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File text = File.createTempFile("report", ".txt");
		// The .txt file exists, so this call checks the file type, not the existence check.
		new PdfOpener().openPdf(activity, text);
		assertEquals(activity.getString(R.string.open_failed_because_no_pdf), ShadowToast.getTextOfLatestToast());

		// The name ends in .pdf but the file is never created in the temporary folder, so only the
		// existence check can refuse it.
		File missing = new File(text.getParentFile(), "missing-report.pdf");
		new PdfOpener().openPdf(activity, missing);
		assertEquals(activity.getString(R.string.file_not_exist), ShadowToast.getTextOfLatestToast());
		// Neither refusal may start an activity to open the file.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		text.delete();
	}
}
