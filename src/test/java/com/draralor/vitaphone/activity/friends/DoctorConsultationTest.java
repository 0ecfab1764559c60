package com.draralor.vitaphone.activity.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.FriendsInfoBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A consultation with a followed doctor, started from the contacts tab. */
@RunWith(RobolectricTestRunner.class)
public class DoctorConsultationTest {

	private Backend backend;
	private ActivityController<FriendsActivity> friends;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.register("13800008001", "secret1");
		Friends.login("13800008001");
		long pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
		final Object[] reply = new Object[1];
		new UploadRequest((code, data, urlId, connectionId) -> reply[0] = code).changeDoctor(1, pid + "", "13900000001", 0);
		Backend.await("following the doctor", () -> reply[0] != null);
		assertEquals(0, reply[0]);
		Friends.login("13800008001");
	}

	@After
	public void tearDown() {
		if (friends != null) {
			friends.pause().stop().destroy();
		}
		backend.stop();
	}

	@Test
	public void tappingTheDoctorStartsAVisitAndOpensTheChat() {
		friends = Robolectric.buildActivity(FriendsActivity.class).setup();
		ListView list = friends.get().findViewById(R.id.lv_friends);
		int doctor = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("0".equals(((FriendsInfoBean) list.getItemAtPosition(i)).getRelation())) {
				doctor = i;
			}
		}
		assertTrue("the doctor is listed", doctor > 0);
		list.performItemClick(list.getAdapter().getView(doctor, null, list), doctor, doctor);

		// (the screen's permission request may start first)
		Intent[] started = new Intent[1];
		Backend.await("the chat", () -> {
			Intent next = shadowOf(friends.get()).getNextStartedActivity();
			if (next != null && ChatActivity.class.getName().equals(next.getComponent().getClassName())) {
				started[0] = next;
			}
			return started[0] != null;
		});
		Intent chat = started[0];
		assertEquals(1, backend.server.rows("visit").size());
		assertEquals(String.valueOf(backend.server.rows("visit").get(0).get("id")), String.valueOf(chat.getLongExtra("vid", 0)));
		Robolectric.buildActivity(ChatActivity.class, chat).setup().pause().stop().destroy();
	}
}
