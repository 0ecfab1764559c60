/*
 * Robolectric tests of the new-friend list against a local backend. invitations() logs both
 * accounts in and sends an IM friend request from the first to the second. It then opens the list
 * as the second account and waits for the one invitation row. One test accepts the row and expects
 * a stored friend with a conversation id and the row shown as added. The other refuses the row and
 * expects a reopened list to show it with the invite_out_time text.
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
	/**
	 * The ids Friends.login returns for the inviting and the invited account; the stored friend
	 * rows are looked up by them.
	 */
	private long inviter;
	private long me;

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

	/** 13800003001 invites 13800003002, who opens the new-friend list and finds the invitation's row. */
	private NewFriendActivity invitations() {
		inviter = Friends.login("13800003001");
		me = Friends.login("13800003002");
		// the inviter's request, as the search screen sends it, delivered in-process by the IM stand-in
		String huanxin = RuntimeEnvironment.getApplication().getString(R.string.huanxin);
		// The app is switched to the inviter for the IM request and back to the invited user, who
		// then opens the list.
		Friends.login("13800003001");
		IMManager.getInstance().addFriend(huanxin + me, "", null);
		Friends.login("13800003002");

		NewFriendActivity activity = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.lv_new_friend);
		Backend.await("the invitation", () -> list.getAdapter().getCount() == 1);
		return activity;
	}

	@Test
	public void invitationIsAcceptedAndTheInviterBecomesAFriend() {
		NewFriendActivity activity = invitations();
		ListView list = activity.findViewById(R.id.lv_new_friend);
		View row = list.getAdapter().getView(0, null, list);
		View add = row.findViewById(R.id.btn_add);
		assertEquals(View.VISIBLE, add.getVisibility());
		// Only an up event is sent, at (0,0) with down time 0, and the add button is expected to
		// act on it.
		add.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));

		Backend.await("the new friend", () -> FriendsInfoBean.containFriend(me + "", inviter + ""));
		// The row is built again from the adapter to read its state after the accept.
		row = list.getAdapter().getView(0, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.btn_add).getVisibility());
		assertEquals(activity.getString(R.string.invite_has_add),
				((TextView) row.findViewById(R.id.tv_has_add)).getText().toString());
		// A conversation id above 0 shows that the new friend row was stored with the conversation
		// created for it.
		assertTrue(FriendsInfoBean.findBeanByAid(inviter + "", me + "").getConversation_id() > 0);
	}

	@Test
	public void refusedInvitationIsStoredAsRefused() {
		NewFriendActivity activity = invitations();
		ListView list = activity.findViewById(R.id.lv_new_friend);
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_refuse).performClick();

		// reopened, the list shows the row as refused, not as added
		ListView reopened = Robolectric.buildActivity(NewFriendActivity.class).setup().get().findViewById(R.id.lv_new_friend);
		Backend.await("the invitation", () -> reopened.getAdapter().getCount() == 1);
		View row = reopened.getAdapter().getView(0, null, reopened);
		assertEquals(activity.getString(R.string.invite_out_time),
				((TextView) row.findViewById(R.id.tv_has_add)).getText().toString());
	}
}
