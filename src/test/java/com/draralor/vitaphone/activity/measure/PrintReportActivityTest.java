/*
 * Robolectric tests that print a dynamic blood-pressure report to PDF, run against a local backend
 * after logging in through the login screen. print() passes PrintReportActivity a measurement
 * table and the kept and deleted readings in its intent. It waits for the chart tab, taps create,
 * waits for the uploadReport broadcast and takes the PDF path from the queued upload row in that
 * broadcast. The tests read page 1 with iText and check the filled-in values, and tearDown deletes
 * the PDF.
 */
package com.draralor.vitaphone.activity.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.user.LoginActivity;
import com.draralor.vitaphone.bean.DynamicDetailDateTable;
import com.draralor.vitaphone.bean.DynamicMeasureTable;
import com.draralor.vitaphone.bean.UploadFileTable;
import com.draralor.vitaphone.receiver.UploadReportReceiver;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrintReportActivityTest {

	private Backend backend;
	/**
	 * The PDF from the last print() call. It stays null when print() fails before finding it, and
	 * tearDown then has nothing to delete.
	 */
	private File pdf;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.register("13800000022", "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_account)).setText("13800000022");
		((EditText) login.findViewById(R.id.et_password)).setText("secret1");
		login.findViewById(R.id.btn_login).performClick();
		// Any started next screen is taken as the sign that the login finished; peek leaves it
		// queued.
		Backend.await("the login", () -> shadowOf(login).peekNextStartedActivity() != null);
	}

	@After
	public void tearDown() {
		backend.stop();
		if (pdf != null) {
			pdf.delete();
		}
	}

	/**
	 * Builds one reading that lasts 40000 ms, with mean pressure (sys + 2 × dia) / 3 in integer
	 * division. For 151/95 that is (151 + 190) / 3 = 113.
	 */
	private static DynamicDetailDateTable reading(long sts, int sys, int dia, int hr) {
		DynamicDetailDateTable row = new DynamicDetailDateTable();
		row.setSts(sts);
		row.setEts(sts + 40000);
		row.setSys(sys);
		row.setDia(dia);
		row.setHr(hr);
		row.setAp((sys + 2 * dia) / 3);
		return row;
	}

	/**
	 * Opens the print screen for a dynamic measurement with these readings, taps create and waits for the
	 * upload broadcast; pdf is the file that the upload queue's row names.
	 */
	private PrintReportActivity print(String number, long start, long stop, String time,
			List<DynamicDetailDateTable> kept, List<DynamicDetailDateTable> deleted) throws Exception {
		DynamicMeasureTable table = new DynamicMeasureTable();
		table.setMeaNumber(number);
		table.setStartTime(start);
		table.setStopTime(stop);
		table.setDperiod("08:00-22:00");
		table.setNperiod("22:00-08:00");
		table.setDinterval(30);
		table.setNinterval(60);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrintReportActivity.class);
		intent.putExtra("TIME", time);
		// The lists are cast to Serializable so putExtra stores them whole, which ArrayList
		// allows.
		intent.putExtra("LIST", (Serializable) kept);
		intent.putExtra("LISTDELETE", (Serializable) deleted);
		intent.putExtra("TABLE", table);
		intent.putExtra("UUID", "uuid-" + number);
		PrintReportActivity activity = Robolectric.buildActivity(PrintReportActivity.class, intent).setup().get();
		// Create is tapped only after the TAB0 chart fragment exists.
		Backend.await("the charts", () -> activity.getSupportFragmentManager().findFragmentByTag("TAB0") != null);
		activity.findViewById(R.id.btn_create).performClick();
		Backend.await("the report broadcast", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
				.stream().anyMatch(i -> "uploadReport".equals(i.getAction())));

		// The upload queue's row names the file; the report folder is shared by every run on this machine.
		UploadFileTable queued = (UploadFileTable) shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
				.stream().filter(i -> "uploadReport".equals(i.getAction())).findFirst().get().getSerializableExtra("TABLE");
		pdf = new File(queued.getFilePath());
		return activity;
	}

	@Test
	public void printsTheDynamicReportIntoAPdfFile() throws Exception {
		Calendar day = Calendar.getInstance();
		// Calendar.set leaves the milliseconds of the current time in place, so start carries
		// them. The checked texts show minutes only.
		day.set(2026, Calendar.MARCH, 2, 9, 0, 0);
		long start = day.getTimeInMillis();
		List<DynamicDetailDateTable> kept = new ArrayList<>();
		kept.add(reading(start + 3600000L, 151, 95, 80));
		kept.add(reading(start + 4 * 3600000L, 132, 85, 72));
		kept.add(reading(start + 15 * 3600000L, 117, 71, 60));
		List<DynamicDetailDateTable> deleted = new ArrayList<>();
		deleted.add(reading(start + 16 * 3600000L, 250, 30, 40));
		// The record runs 20 hours, from 09:00 to 05:00 the next day, and the time text is passed
		// in separately.
		PrintReportActivity activity = print("DYN-1", start, start + 20 * 3600000L, "03-03 07:30", kept, deleted);
		long pid = ((VitaPhoneApplication) RuntimeEnvironment.getApplication()).getUserInfo().getPid();
		// The report folder is the save_user_report string followed by the user's pid.
		assertEquals(new File(activity.getString(R.string.save_user_report) + pid), pdf.getParentFile());
		PdfReader reader = new PdfReader(pdf.getPath());
		assertEquals(4, reader.getNumberOfPages());
		String page1 = PdfTextExtractor.getTextFromPage(reader, 1);
		reader.close();
		// The figures follow from the readings. 3 kept of 4 in all gives 75.00%. Systolics average
		// (151 + 132 + 117) / 3 = 133.33, shown as 133, and diastolics (95 + 85 + 71) / 3 = 83.67,
		// shown as 84. The deleted 250 reading is left out of the maximum.
		for (String filled : new String[]{"Date 2026/03/02 09:00", "Phone 13800000022", "Valid readings 3",
				"Valid rate 75.00%", "Average BP 133/84", "Max systolic 151", "Min systolic 117"}) {
			assertTrue(page1, page1.contains(filled));
		}

		// the home screen's receiver uploads the report ten seconds on, with the record's length in hours
		Intent uploadReport = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "uploadReport".equals(i.getAction())).findFirst().get();
		// onReceive is called directly with the captured broadcast. idleFor then moves the main
		// looper on ten seconds, so the delayed upload runs without real waiting.
		new UploadReportReceiver().onReceive(activity, uploadReport);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Backend.await("the report upload", () -> backend.server.rows("dynamic").stream().anyMatch(row -> "DYN-1".equals(row.get("dyntag"))));
		// The stop minus the start is 20 × 3600000 ms, so "20" is expected.
		assertEquals("20", backend.server.rows("dynamic").stream().filter(row -> "DYN-1".equals(row.get("dyntag")))
				.findFirst().get().get("duration"));
	}

	@Test
	public void printsAReportWhoseReadingsFallOnTheSameClockTime() throws Exception {
		Calendar day = Calendar.getInstance();
		day.set(2026, Calendar.MARCH, 2, 13, 5, 0);
		long start = day.getTimeInMillis();
		List<DynamicDetailDateTable> kept = new ArrayList<>();
		kept.add(reading(start, 128, 82, 70));
		kept.add(reading(start + 24 * 3600000L, 131, 85, 74));
		// The second reading is exactly 24 hours after the first, at the same clock time, 13:05.
		// The stop is one minute later so that it falls inside the record.
		print("DYN-2", start, start + 24 * 3600000L + 60000L, "03-02 13:05", kept, new ArrayList<DynamicDetailDateTable>());
		PdfReader reader = new PdfReader(pdf.getPath());
		String page1 = PdfTextExtractor.getTextFromPage(reader, 1);
		reader.close();
		// Both readings must count, which shows that readings at the same clock time on different
		// days are not merged.
		assertTrue(page1, page1.contains("Valid readings 2"));
	}
}
