/*
 * Tests the contacts tab of FriendsActivity with two accounts made friends in setUp. It covers the
 * friend list, an unread conversation from a message handed over at login, and a notification for
 * a message that arrives while another app is in front. The screen controller is kept in a field
 * so tearDown can destroy it before the backend stops.
 */
package com.draralor.vitaphone.activity.friends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;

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

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FriendsActivityTest {

	private Backend backend;
	private long me;
	private long friend;
	/**
	 * Stays null in the background test, which builds no screen.
	 */
	private ActivityController<FriendsActivity> screen;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.register("13800005001", "secret1");
		backend.register("13800005002", "secret1");
		// befriend leaves 13800005001 logged in; ids[0] is that account's aid and ids[1] the
		// friend's.
		long[] ids = Friends.befriend("13800005001", "13800005002");
		me = ids[0];
		friend = ids[1];
	}

	@After
	public void tearDown() {
		// leaving the screen takes its IM message listener back (the IM facade outlives the test)
		if (screen != null) {
			screen.pause().stop().destroy();
		}
		backend.stop();
	}

	/**
	 * Reads a TextView inside a list row as a String; the id must name a TextView in that row.
	 */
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
		// The friend's account text is the phone it registered with.
		assertEquals("13800005002", text(list.getAdapter().getView(1, null, list), R.id.tv_user_account));
	}

	@Test
	public void messageFromTheFriendShowsAsUnreadConversation() {
		// the friend's IM client sends a text; the IM stand-in hands it over at the next login
		Friends.login("13800005002");
		String huanxin = RuntimeEnvironment.getApplication().getString(R.string.huanxin);
		// The recipient is the huanxin prefix plus my aid; switching back to my login is what
		// hands the message over.
		EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("hi from a friend", huanxin + me));
		Friends.login("13800005001");

		screen = Robolectric.buildActivity(FriendsActivity.class).setup();
		FriendsActivity activity = screen.get();
		ListView list = activity.findViewById(R.id.lv_user_message);
		// The conversation list can fill after setup, so the test waits for exactly one row.
		Backend.await("the conversation", () -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("hi from a friend", text(row, R.id.tv_context));
		assertEquals("1", text(row, R.id.tv_number));
		// Full opacity on the badge, together with the count "1", shows the conversation as
		// unread.
		assertEquals(1f, row.findViewById(R.id.tv_number).getAlpha(), 0f);
	}

	@Test
	public void messageInTheBackgroundIsNotified() {
		// another app's screen is in front, as the phone's running tasks tell
		ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
		// With the launcher as the top task, the app's own screens are not in front.
		front.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(front));

		String huanxin = app.getString(R.string.huanxin);
		EMMessage message = EMMessage.createTxtSendMessage("are you there", huanxin + me);
		// The sender is set explicitly because the current login is still mine; only the prefix
		// plus the friend's aid marks it as from the friend.
		message.setFrom(huanxin + friend);
		EMClient.getInstance().chatManager().sendMessage(message);

		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		// Exactly one notification must be posted; a second one would leave the wait waiting.
		Backend.await("the notification", () -> shadowOf(notifications).size() == 1);
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		// The notification's EXTRA_TEXT must be the message body itself.
		assertEquals("are you there", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
	}
}
