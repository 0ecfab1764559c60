/*
 * Throws an uncaught exception on a worker thread and checks that the app's crash handler reports
 * it, with the stack trace stored in the backend's crash rows.
 */
package com.draralor.vitaphone.measure;

import static org.junit.Assert.assertTrue;

import com.draralor.vitaphone.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Crash report: the app's handler posts an uncaught exception to the server, which stores it. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void uncaughtExceptionIsReported() throws Exception {
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("crash report test");
		});
		worker.start();
		// Joining makes sure the exception has been thrown; the report itself is sent
		// asynchronously and is awaited next.
		worker.join();
		Backend.await("the crash report", () -> !backend.server.rows("crash").isEmpty());

		// The stored trace must contain the exception's message.
		assertTrue(String.valueOf(backend.server.rows("crash").get(0).get("trace")).contains("crash report test"));
	}
}
