/*
 * Robolectric tests of the friend detail screen, the report-permission list and the blood-pressure
 * alert switch, all against a local backend. setUp registers two accounts, makes them friends,
 * keeps their ids and opens the contacts screen. tapContact reaches a friend's details from the
 * contacts list, relationToTheFriend returns the server's relation row, and toggle slides a switch
 * by touch. The tests then wait on values in that row changing, and tearDown closes the contacts
 * screen before stopping the backend.
 */
package com.draralor.vitaphone.activity.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.bean.FriendsInfoBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

	private Backend backend;
	private ActivityController<FriendsActivity> friends;
	private long[] ids;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.register("13800007001", "secret1");
		backend.register("13800007002", "secret1");
		// ids holds the two accounts' ids in the order of the phones. The permission test looks up
		// the friend's stored row with ids[1] first and ids[0] second.
		ids = Friends.befriend("13800007001", "13800007002");
		// The controller is kept so that tearDown can pause, stop and destroy the contacts screen.
		friends = Robolectric.buildActivity(FriendsActivity.class).setup();
	}

	@After
	public void tearDown() {
		friends.pause().stop().destroy();
		backend.stop();
	}

	/** Taps the contacts row and returns the screen it starts. */
	private Intent tapContact(int position) {
		ListView list = friends.get().findViewById(R.id.lv_friends);
		// The row view is built through the adapter, so the item listener gets a real view for
		// that position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Intent next = shadowOf(friends.get()).getNextStartedActivity();
		// (skips the screen's own permission request, if it went out first)
		while (next != null && next.getComponent().getClassName().startsWith("com.yanzhenjie")) {
			next = shadowOf(friends.get()).getNextStartedActivity();
		}
		// Returns null when nothing other than com.yanzhenjie screens was started.
		return next;
	}

	/** The server's row of my relation to the friend. */
	private Map<String, Object> relationToTheFriend() {
		long me = VitaPhoneApplication.getInstance().getUserInfo().getPid();
		// The waits below see later server changes in this map, because rows() copies the table's
		// list but not the row maps in it. findFirst().get() throws if there is no relation row
		// for this pid.
		return backend.server.rows("relation").stream()
				.filter(r -> String.valueOf(me).equals(String.valueOf(r.get("pid")))).findFirst().get();
	}

	/** Slides a switch to its left end. */
	private static void toggle(View toggle) {
		long t = SystemClock.uptimeMillis();
		toggle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		toggle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 1, 1, 0));
		toggle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void friendDetailsAreLoadedAndOfferAChat() {
		Intent details = tapContact(1);
		assertEquals(DetailActivity.class.getName(), details.getComponent().getClassName());
		DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, details).setup().get();
		TextView detail = activity.findViewById(R.id.tv_detail);
		Backend.await("the friend's profile", () -> detail.getText().toString().contains("13800007002"));

		activity.findViewById(R.id.btn_send_message).performClick();
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		Robolectric.buildActivity(ChatActivity.class, chat).setup().pause().stop().destroy();
	}

	@Test
	public void reportPermissionIsSwitchedForAFriend() {
		// as the own detail screen (SelfDetailActivity, rl_my_power_privacy) starts it
		PowerPrivacyActivity privacy = Robolectric.buildActivity(PowerPrivacyActivity.class).setup().get();
		ListView list = privacy.findViewById(R.id.power_privacy_listview);
		// There is exactly one row, for the single friend made in setUp.
		assertEquals(1, list.getAdapter().getCount());

		Map<String, Object> relation = relationToTheFriend();
		// The value is kept from before the toggle, so the wait can detect any change rather than
		// expect a fixed value.
		Object before = relation.get("passiveauth");
		toggle(list.getAdapter().getView(0, null, list).findViewById(R.id.sb_privacy));

		Backend.await("the permission on the server", () -> !String.valueOf(before).equals(String.valueOf(relation.get("passiveauth"))));
		// After the server changes, the app's stored row for the friend must come to hold the same
		// passiveauth value.
		Backend.await("the friend's row", () -> String.valueOf(relation.get("passiveauth")).equals(
				String.valueOf(FriendsInfoBean.findBeanByAid(ids[1] + "", ids[0] + "").getPassiveauth())));
	}

	@Test
	public void aCancelledTouchLeavesThePermissionSwitch() {
		PowerPrivacyActivity privacy = Robolectric.buildActivity(PowerPrivacyActivity.class).setup().get();
		ListView list = privacy.findViewById(R.id.power_privacy_listview);
		View toggle = list.getAdapter().getView(0, null, list).findViewById(R.id.sb_privacy);
		// The latest dialog is noted before the touch. If the switch sent a change, a new dialog
		// would appear and assertSame would fail.
		Dialog shown = ShadowDialog.getLatestDialog();
		// the list takes over a touch that turns into a scroll, and the switch gets a cancel
		long t = SystemClock.uptimeMillis();
		toggle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		toggle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 1, 1, 0));

		assertSame("no change is sent", shown, ShadowDialog.getLatestDialog());
	}

	@Test
	public void bloodPressureAlertIsSwitchedOffForAFriend() {
		DetailActivity details = Robolectric.buildActivity(DetailActivity.class, tapContact(1)).setup().get();
		details.findViewById(R.id.v_advice_call).performClick();
		Intent next = shadowOf(details).getNextStartedActivity();
		assertEquals(NibpWarningActivity.class.getName(), next.getComponent().getClassName());
		NibpWarningActivity warning = Robolectric.buildActivity(NibpWarningActivity.class, next).setup().get();
		TextView tip = warning.findViewById(R.id.tv_nibp_warning_tip);
		// The tip must read nibp_warning_tip_on once the friend's settings have loaded, before the
		// switch is touched.
		Backend.await("the friend's alert settings", () -> warning.getString(R.string.nibp_warning_tip_on).equals(tip.getText().toString()));

		Map<String, Object> relation = relationToTheFriend();
		toggle(warning.findViewById(R.id.sb_warning));
		// Switching off must set activeauth to "0" in the server's relation row, and the tip must
		// then change to nibp_warning_tip_off.
		Backend.await("the alert off on the server", () -> "0".equals(String.valueOf(relation.get("activeauth"))));
		Backend.await("the alert off on the screen", () -> warning.getString(R.string.nibp_warning_tip_off).equals(tip.getText().toString()));
	}
}
