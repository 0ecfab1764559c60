/*
 * Checks that a new account which completes its profile at login ends on the home screen, with
 * that profile stored on the server.
 */
package com.draralor.vitaphone.activity.archives;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.activity.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateUserInfoActivityTest {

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
	public void newAccountCompletesItsProfileAndGoesHome() throws Exception {
		// loginWithProfile returns the account's pid. The surname, first name, weight and height
		// asserted below are the values it is expected to have filled in.
		String pid = Session.loginWithProfile(backend, "13800000111");

		// This is the next activity the application started, read from its shadow.
		assertEquals(MainActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// The stored profile is asked from the server by pid and read back as a JSONObject.
		JSONObject profile = (JSONObject) Session.ask(r -> r.userProfile(pid));
		assertEquals("张", profile.getString("surname"));
		assertEquals("三", profile.getString("firstname"));
		assertEquals("70", profile.getString("weight"));
		assertEquals("160", profile.getString("height"));
	}
}
