/*
 * Robolectric tests of the doctor profile screen, run against a local backend. setUp registers and
 * logs in an account and waits for its first friend list. It then relates the doctor with phone
 * 13900000001 to the account through UploadRequest.changeDoctor and requires reply code 0. Each
 * test reaches the profile by searching the doctor list by name and tapping the hit (open), and
 * presses consult with raw touch events (consult).
 */
package com.draralor.vitaphone.activity.doctor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.friends.ChatActivity;
import com.draralor.vitaphone.activity.friends.PatientInputInquiryInfoActivity;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.measure.FriendListManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The profile of a doctor the user already has (applied, related): consulting opens the inquiry input, then the chat; for
 * another doctor it looks up the doctor's teams. */
@RunWith(RobolectricTestRunner.class)
public class DoctorInfoActivityTest {

	private static final String PHONE = "13800000082";
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.register(PHONE, "secret1");
		Backend.logIn(PHONE, "secret1");
		Backend.await("the first friend list", () -> FriendListManager.getInstance().getFriendList() != null);
		long pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
		// A one-slot array lets the callback lambda store the reply code, because a lambda cannot
		// assign a local variable.
		final Object[] reply = new Object[1];
		new UploadRequest((code, data, urlId, connectionId) -> reply[0] = code).changeDoctor(1, pid + "", "13900000001", 1);
		Backend.await("relating the doctor", () -> reply[0] != null);
		// 0 is the success code of the reply. Any other code means the doctor was not related to
		// the account.
		assertEquals(0, reply[0]);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void consultingMyDoctorOpensTheInquiryInputAndTheChat() {
		Backend.logIn(PHONE, "secret1");
		// the login loads the friend list, which the profile reads once as it opens, and stores the doctor's row
		long me = VitaPhoneApplication.getInstance().getUserInfo().getAid();
		// Both conditions must hold before the profile opens: the friend-list manager knows
		// doc_wang, and the stored rows hold exactly one doctor for this aid.
		Backend.await("the friend list", () -> FriendListManager.getInstance().getFriendByName("doc_wang") != null
				&& FriendsInfoBean.findAllDoctor(me).size() == 1);
		// 王建国 is the doctor related in setUp, so consulting takes the path for a doctor the user
		// already has.
		DoctorInfoActivity info = open("王建国");
		consult(info);

		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(PatientInputInquiryInfoActivity.class.getName(), next.getComponent().getClassName());
		// The inquiry screen is built from the intent the profile started, so it receives the
		// extras the profile put in it.
		PatientInputInquiryInfoActivity inquiry = Robolectric.buildActivity(PatientInputInquiryInfoActivity.class, next).setup().get();
		((EditText) inquiry.findViewById(R.id.et_input)).setText("头晕三天，血压偏高");
		inquiry.findViewById(R.id.btn_applay_server).performClick();

		Intent chat = shadowOf(inquiry).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat intent carries the friend bean under "data", and its username must be the
		// related doctor's.
		assertEquals("doc_wang", ((FriendsInfoBean) chat.getSerializableExtra("data")).getUsername());
		// The chat screen is taken through to destroy, which checks that it starts and shuts down
		// without throwing.
		Robolectric.buildActivity(ChatActivity.class, chat).setup().pause().stop().destroy();
	}

	@Test
	public void aFailedTeamLookupShowsTheError() {
		// consulting a doctor who is not mine looks up the doctor's teams, here with the server gone
		DoctorInfoActivity info = open("李敏");
		// The backend is stopped after open() has found the doctor, so only the team lookup meets
		// the stopped server.
		backend.stop();
		consult(info);

		String error = info.getString(R.string.response_net_error_check);
		Backend.await("the error message", () -> error.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Finds the doctor by name in the doctor list and opens the profile. */
	private static DoctorInfoActivity open(String name) {
		DoctorSearchListActivity search = Robolectric.buildActivity(DoctorSearchListActivity.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.list_doctor);
		// The unfiltered list must first show all three doctors, so the later count of one can
		// only come from the search.
		Backend.await("all doctors", () -> list.getAdapter().getCount() == 3);
		((EditText) search.findViewById(R.id.et_search_input)).setText(name);
		search.findViewById(R.id.iv_search_ic).performClick();
		Backend.await("the found doctor", () -> list.getAdapter().getCount() == 1);
		// With a null view and position 0, this runs the list's item listener for the only hit.
		list.performItemClick(null, 0, 0);

		// The profile is built from the intent the search screen started, so it shows the doctor
		// the search picked.
		return Robolectric.buildActivity(DoctorInfoActivity.class,
				shadowOf(search).getNextStartedActivity()).setup().get();
	}

	/**
	 * Presses the consult button with a raw down and up touch at (1,1) rather than with
	 * performClick.
	 */
	private static void consult(DoctorInfoActivity info) {
		View consult = info.findViewById(R.id.btn_doctor_now_consult);
		consult.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		consult.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
