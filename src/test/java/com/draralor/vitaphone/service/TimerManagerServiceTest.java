/*
 * Checks that a measurement result stored on the phone but not yet uploaded reaches the server in
 * the upload run of TimerManagerService. The test saves a ResultTable row for the logged-in user,
 * builds home so that it starts the service, and then runs one UploadTask directly instead of
 * waiting for the timer. It then waits until no unuploaded rows remain and reads the server's
 * measure rows.
 */
package com.draralor.vitaphone.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.MainActivity;
import com.draralor.vitaphone.bean.ResultTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimerManagerServiceTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.register("13800000211", "secret1");
		Backend.logIn("13800000211", "secret1");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** A result kept on the phone, not yet sent, goes to the server in the upload run of the timer service home starts. */
	@Test
	public void theTimersUploadRunSendsAKeptResult() {
		VitaPhoneApplication app = (VitaPhoneApplication) RuntimeEnvironment.getApplication();
		// The row carries the user's account and pid, an enhs category and a 90-second span from
		// sts to ets, all in milliseconds.
		ResultTable kept = new ResultTable();  // as the result screen stores it
		kept.setAccount(app.getUserInfo().getAccount());
		kept.setPid(app.getUserInfo().getPid());
		kept.setCategory("enhs");
		kept.setSts(System.currentTimeMillis() - 90000);
		kept.setEts(System.currentTimeMillis());
		kept.setSys(118);
		kept.setDia(76);
		kept.setHr(70);
		kept.save();

		// Only built for its side effect of starting services; the activity itself is not used.
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent started;
		// Pops started services in order until TimerManagerService, since home may start others
		// before it.
		do {
			started = shadowOf(app).getNextStartedService();
		} while (!TimerManagerService.class.getName().equals(started.getComponent().getClassName()));
		// Only create() is run, enough for the inner UploadTask to use the service.
		TimerManagerService service = Robolectric.buildService(TimerManagerService.class, started).create().get();
		service.new UploadTask(service).run();  // what its timer runs ten minutes on, then each half hour

		// The run is asynchronous; an empty unuploaded set means the upload has been confirmed.
		Backend.await("the upload", () -> ResultTable.findAllNotUploadConttrastFromDB().isEmpty());
		// Compared as a string because the stored value's type is not fixed by the backend row.
		assertEquals("118", String.valueOf(backend.server.rows("measure").get(0).get("sys")));
	}
}
