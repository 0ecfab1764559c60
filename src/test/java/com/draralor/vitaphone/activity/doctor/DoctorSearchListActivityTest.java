/*
 * Robolectric tests of finding and applying to doctors, run against a local backend with a freshly
 * registered and logged-in account. One test opens the recommended list from the doctor group
 * screen and waits for its three rows. The other searches for 神经, opens the single hit's profile
 * and taps apply, then checks the team passed to the application screen. It submits that screen
 * and looks in the server's relation table for the new row linking the patient to the team's
 * doctor.
 */
package com.draralor.vitaphone.activity.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.friends.AddDoctorPermissionActivity;
import com.draralor.vitaphone.measure.FriendListManager;
import com.draralor.vitaphone.util.UserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Doctor search, a doctor's profile, and applying to the doctor's team. */
@RunWith(RobolectricTestRunner.class)
public class DoctorSearchListActivityTest {

	private static final String PHONE = "13800000081";
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.register(PHONE, "secret1");
		Backend.logIn(PHONE, "secret1");
		// the login's friend list reply, late, would answer the application screen too
		Backend.await("the friend list", () -> FriendListManager.getInstance().getFriendList() != null);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * Presses a view with a raw down and up touch at (1,1) and zero event times, for buttons the
	 * tests press by touch rather than with performClick.
	 */
	private static void tap(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void recommendedListShowsTheDoctors() {
		DoctorGroupActivity group = Robolectric.buildActivity(DoctorGroupActivity.class).setup().get();
		group.findViewById(R.id.btn_recommend_doctor).performClick();
		Intent recommend = shadowOf(group).getNextStartedActivity();
		assertEquals(RecommendDoctorListActivity.class.getName(), recommend.getComponent().getClassName());
		RecommendDoctorListActivity screen = Robolectric.buildActivity(RecommendDoctorListActivity.class, recommend).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.list_doctor);
		// The recommended list must fill to three rows, the same count as the full doctor list.
		Backend.await("the recommended doctors", () -> list.getAdapter().getCount() == 3);
	}

	@Test
	public void doctorIsFoundShownAndAppliedTo() {
		DoctorSearchListActivity search = Robolectric.buildActivity(DoctorSearchListActivity.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.list_doctor);
		// Three rows must be listed before the search, so the later count of one can only come
		// from the search.
		Backend.await("all doctors", () -> list.getAdapter().getCount() == 3);
		((EditText) search.findViewById(R.id.et_search_input)).setText("神经");
		search.findViewById(R.id.iv_search_ic).performClick();
		Backend.await("the found doctor", () -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);

		Intent profile = shadowOf(search).getNextStartedActivity();
		assertEquals(DoctorInfoActivity.class.getName(), profile.getComponent().getClassName());
		DoctorInfoActivity info = Robolectric.buildActivity(DoctorInfoActivity.class, profile).setup().get();
		// The profile's name field must contain 赵, the doctor the 神经 search is expected to find.
		assertTrue(((TextView) info.findViewById(R.id.tv_doctor_name)).getText().toString().contains("赵"));
		tap(info.findViewById(R.id.btn_applay_server));
		// peek leaves the intent queued for the get below. The wait covers the team lookup that
		// runs before the application screen starts.
		Backend.await("the application screen", () -> shadowOf(info).peekNextStartedActivity() != null);

		Intent apply = shadowOf(info).getNextStartedActivity();
		assertEquals(AddDoctorPermissionActivity.class.getName(), apply.getComponent().getClassName());
		// The application screen must get team 2 under "TEAM". The default of 0 would show that
		// the extra is missing.
		assertEquals(2L, apply.getLongExtra("TEAM", 0));

		Backend.await("the IM login", UserUtils::isImLoggedIn);
		AddDoctorPermissionActivity application = Robolectric.buildActivity(AddDoctorPermissionActivity.class, apply).setup().get();
		application.findViewById(R.id.btn_submit).performClick();
		// the server relates the patient to the team's doctor, then the IM asks the doctor
		Backend.await("the IM request", () -> application.getString(R.string.added_successfully_waiting_for_confirmation)
				.equals(ShadowToast.getTextOfLatestToast()));
		// Values are compared through String.valueOf on both sides, so a number and its text match
		// alike. The expected row ties this pid to tpid 900003 in group 2, the team taken from the
		// intent.
		long me = VitaPhoneApplication.getInstance().getUserInfo().getPid();
		assertTrue(backend.server.rows("relation").stream().anyMatch(r -> String.valueOf(me).equals(String.valueOf(r.get("pid")))
				&& "900003".equals(String.valueOf(r.get("tpid"))) && "2".equals(String.valueOf(r.get("groupid")))));
	}
}
