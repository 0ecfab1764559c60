/*
 * Drives a doctor consultation through the friends screens against a fresh Backend for each test.
 * setUp registers a patient and logs them in. It then follows a doctor on the server through
 * UploadRequest.changeDoctor and logs in again, so the login's doctor list fills the local
 * FriendsInfoBean table. Each test then works from FriendsActivity or the screens it starts, and
 * checks the server's "visit" rows or the listed doctor. The `friends` controller is shared by the
 * helpers and tearDown. tearDown destroys it when it is set, so a test that destroys it itself
 * must null it.
 */
package com.draralor.vitaphone.activity.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.UserUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** A consultation with a followed doctor, started from the contacts tab, and the user's doctors. */
@RunWith(RobolectricTestRunner.class)
public class DoctorConsultationTest {

	private Backend backend;
	/**
	 * Set by tapTheDoctor or myDoctorsAreListed; it stays null when no contacts screen was built.
	 */
	private ActivityController<FriendsActivity> friends;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.register("13800008001", "secret1");
		Friends.login("13800008001");
		long pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
		// A one-element array lets the callback lambda hand the reply code out, since a lambda
		// cannot assign a local; null means no reply yet, which is what the await polls for.
		final Object[] reply = new Object[1];
		new UploadRequest((code, data, urlId, connectionId) -> reply[0] = code).changeDoctor(1, pid + "", "13900000001", 0);
		Backend.await("following the doctor", () -> reply[0] != null);
		// The follow must reply with code 0 before the test goes on.
		assertEquals(0, reply[0]);
		// The first login came before the follow, so its doctor list could not hold the doctor;
		// only this second login can bring the doctor in.
		Friends.login("13800008001");
		// the login's doctor list reply comes after the login itself; the contacts tab reads the table once
		Backend.await("the doctor stored", () -> !FriendsInfoBean.findAllDoctor(UserUtils.getAid()).isEmpty());
	}

	@After
	public void tearDown() {
		if (friends != null) {
			// Destroying here runs the activity's own teardown while the backend is still up,
			// since backend.stop comes last.
			friends.pause().stop().destroy();
		}
		UserUtils.saveVid(0, "950001"); // the app's settings cache outlives the test: the next one asks for a visit again
		DialogUtils.dismissLoadingDialog(); // so does its loading dialog, whose window goes with this test
		backend.stop();
	}

	/** Waits until the app starts the screen (skipping others, such as a screen's permission request). */
	private static Intent started(Class<?> screen) {
		Intent[] found = new Intent[1];
		Backend.await(screen.getSimpleName(), () -> {
			// getNextStartedActivity removes the intent from the queue, so each poll drops intents
			// for other screens until the wanted one turns up; once found[0] is set it stays set.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// The component check skips implicit intents, such as a permission request, which have
			// no component.
			if (next != null && next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
				found[0] = next;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Taps the followed doctor on the contacts tab; returns the chat it opens. */
	private Intent tapTheDoctor() {
		friends = Robolectric.buildActivity(FriendsActivity.class).setup();
		ListView list = friends.get().findViewById(R.id.lv_friends);
		// -1 means no doctor found; the loop keeps the last row whose relation is "0".
		int doctor = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("0".equals(((FriendsInfoBean) list.getItemAtPosition(i)).getRelation())) {
				doctor = i;
			}
		}
		// Index 0 is rejected as well as -1, so the doctor must follow at least one other row.
		assertTrue("the doctor is listed", doctor > 0);
		// getView builds the row to pass as the clicked view; the same index serves as both
		// position and id.
		list.performItemClick(list.getAdapter().getView(doctor, null, list), doctor, doctor);
		return started(ChatActivity.class);
	}

	@Test
	public void tappingTheDoctorStartsAVisitAndOpensTheChat() {
		Intent chat = tapTheDoctor();
		// Exactly one visit row must exist, so the tap created one visit and not several.
		assertEquals(1, backend.server.rows("visit").size());
		// Both sides are compared as strings because the server row holds an Object and the extra
		// is a long; a missing extra reads as 0 and fails unless the id is 0.
		assertEquals(String.valueOf(backend.server.rows("visit").get(0).get("id")), String.valueOf(chat.getLongExtra("vid", 0)));
		// The chat is built from the intent it was started with and torn down at once, so the test
		// checks that it opens cleanly.
		Robolectric.buildActivity(ChatActivity.class, chat).setup().pause().stop().destroy();
	}

	@Test
	public void myDoctorsAreListed() {
		friends = Robolectric.buildActivity(FriendsActivity.class).setup();
		friends.get().findViewById(R.id.ll_vita_docotr).performClick();
		VitaDoctorListActivity doctors = Robolectric.buildActivity(VitaDoctorListActivity.class,
				started(VitaDoctorListActivity.class)).setup().get();
		ListView list = doctors.findViewById(R.id.list_doctor);
		Backend.await("the doctor", () -> list.getAdapter().getCount() == 1);
		TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_doctor_name);
		assertTrue(name.getText().toString().contains("王"));
	}

	@Test
	public void endOfTheVisitOpensTheRatingThatReachesTheServer() {
		tapTheDoctor();
		// The contacts screen is destroyed before the end message arrives.
		friends.pause().stop().destroy(); // the app goes to the background
		// Nulled so that tearDown does not destroy the controller a second time.
		friends = null;
		// the doctor's IM client ends the visit (msg_type 101)
		String huanxin = RuntimeEnvironment.getApplication().getString(R.string.huanxin);
		// The message goes to the huanxin prefix plus the patient's aid, and comes from the prefix
		// plus 950001, the same number tearDown passes to UserUtils.saveVid.
		EMMessage end = EMMessage.createTxtSendMessage("over", huanxin + VitaPhoneApplication.getInstance().getUserInfo().getAid());
		end.setFrom(huanxin + 950001);
		end.setAttribute("msg_type", 101);
		EMClient.getInstance().chatManager().sendMessage(end);

		// started() skips any other screens the app opens first and waits for the rating screen.
		PatientGradeToDoctorActivity rating = Robolectric.buildActivity(PatientGradeToDoctorActivity.class,
				started(PatientGradeToDoctorActivity.class)).setup().get();
		((RatingBar) rating.findViewById(R.id.ratingBar_big)).setRating(4);
		((EditText) rating.findViewById(R.id.et_evaluate)).setText("very helpful");
		// The 4-star rating and the text typed above go out with this click.
		rating.findViewById(R.id.btn_finish).performClick();

		// The await polls this one map, so it sees the new status, score and context only if the
		// server updates this row object in place.
		Map<String, Object> visit = backend.server.rows("visit").get(0);
		// Score and context are asserted only after status reads "1", so they are checked after
		// the update and not during it.
		Backend.await("the rating on the server", () -> "1".equals(String.valueOf(visit.get("status"))));
		assertEquals("4", String.valueOf(visit.get("score")));
		assertEquals("very helpful", visit.get("context"));
	}
}
