package com.draralor.vitaphone.activity.friends;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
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

@RunWith(RobolectricTestRunner.class)
public class FriendsActivityTest {

	private Backend backend;
	private long me;
	private ActivityController<FriendsActivity> screen;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.register("13800005001", "secret1");
		backend.register("13800005002", "secret1");
		me = Friends.befriend("13800005001", "13800005002")[0];
	}

	@After
	public void tearDown() {
		// leaving the screen takes its IM message listener back (the IM facade outlives the test)
		screen.pause().stop().destroy();
		backend.stop();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void contactsTabListsTheFriendsLoadedAtLogin() {
		screen = Robolectric.buildActivity(FriendsActivity.class).setup();
		FriendsActivity activity = screen.get();
		ListView list = activity.findViewById(R.id.lv_friends);

		// the own row first, then the friend
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("13800005002", text(list.getAdapter().getView(1, null, list), R.id.tv_user_account));
	}

	@Test
	public void messageFromTheFriendShowsAsUnreadConversation() {
		// the friend's IM client sends a text; the IM stand-in hands it over at the next login
		Friends.login("13800005002");
		String huanxin = RuntimeEnvironment.getApplication().getString(R.string.huanxin);
		EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("hi from a friend", huanxin + me));
		Friends.login("13800005001");

		screen = Robolectric.buildActivity(FriendsActivity.class).setup();
		FriendsActivity activity = screen.get();
		ListView list = activity.findViewById(R.id.lv_user_message);
		Backend.await("the conversation", () -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("hi from a friend", text(row, R.id.tv_context));
		assertEquals("1", text(row, R.id.tv_number));
		assertEquals(1f, row.findViewById(R.id.tv_number).getAlpha(), 0f);
	}
}
