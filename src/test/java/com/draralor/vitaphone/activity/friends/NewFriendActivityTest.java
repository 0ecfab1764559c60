/*
 * Tests that a friend invitation shown on NewFriendActivity can be accepted. Both users log in
 * once to learn their aids. The inviter then sends an IM friend request, and the invitee's next
 * login receives it. Tapping the row's add button must store the friendship, switch the row to its
 * "added" state and give the friend a conversation id.
 */
package com.draralor.vitaphone.activity.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.lordavik.im.chat.IMManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewFriendActivityTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.register("13800003001", "secret1");
		backend.register("13800003002", "secret1");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void invitationIsAcceptedAndTheInviterBecomesAFriend() {
		long inviter = Friends.login("13800003001");
		long me = Friends.login("13800003002");
		// the inviter's request, as the search screen sends it, delivered in-process by the IM stand-in
		String huanxin = RuntimeEnvironment.getApplication().getString(R.string.huanxin);
		// The inviter logs in again so that addFriend below is sent from the inviter's account.
		Friends.login("13800003001");
		// The request goes to the huanxin prefix plus the invitee's aid, with an empty reason and
		// no callback.
		IMManager.getInstance().addFriend(huanxin + me, "", null);
		Friends.login("13800003002");

		NewFriendActivity activity = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.lv_new_friend);
		Backend.await("the invitation", () -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		View add = row.findViewById(R.id.btn_add);
		assertEquals(View.VISIBLE, add.getVisibility());
		// The add button gets a touch-up event rather than performClick; the event's down time is
		// 0.
		add.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));

		Backend.await("the new friend", () -> FriendsInfoBean.containFriend(me + "", inviter + ""));
		// The row is built again from the adapter, because the earlier row view does not show the
		// new state.
		row = list.getAdapter().getView(0, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.btn_add).getVisibility());
		assertEquals(activity.getString(R.string.invite_has_add),
				((TextView) row.findViewById(R.id.tv_has_add)).getText().toString());
		// A positive conversation id means that accepting also set up a conversation with the
		// inviter.
		assertTrue(FriendsInfoBean.findBeanByAid(inviter + "", me + "").getConversation_id() > 0);
	}
}
