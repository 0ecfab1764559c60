/*
 * Exercises the chat screen between two befriended accounts against a test Backend. setUp
 * registers both accounts and relates them with Friends.befriend. openChat builds ChatActivity for
 * the friend's FriendsInfoBean and keeps its controller, so tearDown can take the screen down
 * before the backend stops. The tests cover sending text (server message row, chat list, local
 * conversation, and delivery to the friend after they log in), receiving text through the IM
 * client, refusing empty text, recording and sending voice, and sending a gallery picture.
 */
package com.draralor.vitaphone.activity.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.bean.MessageBean;
import com.draralor.vitaphone.message.entity.Conversation;
import com.draralor.vitaphone.permission.PermissionUtil;
import com.draralor.vitaphone.views.PressButton;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	private Backend backend;
	/**
	 * These are the aids returned by Friends.befriend, first the user's, then the friend's. They
	 * key the FriendsInfoBean and Conversation lookups and form the IM ids.
	 */
	private long me;
	private long friend;
	/**
	 * Controller of the open chat. It is null when no chat is open, which tearDown checks.
	 */
	private ActivityController<ChatActivity> chat;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.register("13800004001", "secret1");
		backend.register("13800004002", "secret1");
		long[] ids = Friends.befriend("13800004001", "13800004002");
		me = ids[0];
		friend = ids[1];
	}

	@After
	public void tearDown() {
		// leaving the chat takes its IM message listener back (the IM facade outlives the test)
		if (chat != null) {
			chat.pause().stop().destroy();
		}
		backend.stop();
	}

	private ChatActivity openChat() {
		FriendsInfoBean info = FriendsInfoBean.findBeanByAid(friend + "", me + "");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("data", info).putExtra("vid", 0L);
		chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		return chat.get();
	}

	@Test
	public void textGoesToTheServerAndShowsInTheChat() {
		ChatActivity activity = openChat();
		((EditText) activity.findViewById(R.id.et_message_input)).setText("hello there");
		activity.findViewById(R.id.tv_send_message).performClick();

		Backend.await("the message on the server", () -> backend.server.rows("message").size() == 1);
		Map<String, Object> sent = backend.server.rows("message").get(0);
		assertEquals("hello there", sent.get("msg"));
		// The server row must carry the conversation id stored in the local friend bean.
		assertEquals(String.valueOf(FriendsInfoBean.findBeanByAid(friend + "", me + "").getConversation_id()),
				String.valueOf(sent.get("conversation_id")));
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_chat_message)).getRefreshableView();
		// Header and footer views of the pull-to-refresh list are subtracted, so only message rows
		// are counted.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		List<Conversation> conversations = Conversation.listBySelfAid(me + "");
		assertEquals(1, conversations.size());
		assertEquals("hello there", conversations.get(0).getMessage());
		// the friend, logged in on the app afterwards, gets it from the server through the IM service
		chat.pause().stop().destroy();
		// Cleared so that tearDown does not take the closed chat down a second time.
		chat = null;
		Friends.login("13800004002");
		// The friend's aid keys the conversation list, which fills once the message is delivered.
		Backend.await("the friend's conversation", () -> !Conversation.listBySelfAid(friend + "").isEmpty());
		assertEquals("hello there", Conversation.listBySelfAid(friend + "").get(0).getMessage());
	}

	@Test
	public void textFromTheFriendAppearsInTheOpenChat() {
		ChatActivity activity = openChat();
		String huanxin = activity.getString(R.string.huanxin);
		// IM ids are the huanxin string followed by an aid. The message goes to the user from the
		// friend, so the open chat must show it as received.
		EMMessage message = EMMessage.createTxtSendMessage("how are you", huanxin + me);
		message.setFrom(huanxin + friend);
		EMClient.getInstance().chatManager().sendMessage(message);

		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_chat_message)).getRefreshableView();
		// The incoming message is handled asynchronously, so the test waits for the row count.
		Backend.await("the message", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
		assertEquals("how are you", Conversation.listBySelfAid(me + "").get(0).getMessage());
	}

	@Test
	public void emptyTextIsRefused() {
		ChatActivity activity = openChat();
		// Nothing was typed, so the send must stop at the empty-text check.
		activity.findViewById(R.id.tv_send_message).performClick();

		assertEquals(activity.getString(R.string.message_can_not_null), ShadowToast.getTextOfLatestToast());
		assertEquals(0, backend.server.rows("message").size());
	}

	@Test
	public void voiceIsRecordedSentAndShown() throws Exception {
		ChatActivity activity = openChat();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// the host's AudioRecord gives a minimum buffer that fits one channel only
		PermissionUtil.channelConfig = AudioFormat.CHANNEL_IN_MONO;
		// Switches the input bar to voice, and the test waits until the press-to-talk button is
		// visible.
		activity.findViewById(R.id.iv_speek_talk).performClick();
		PressButton press = activity.findViewById(R.id.pbtn_press_record);
		Backend.await("the talk button", () -> press.getVisibility() == View.VISIBLE);

		press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// the host's microphone fills the file the recorder was given
		try (FileOutputStream out = new FileOutputStream(press.getRecordFile())) {
			out.write(new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
		}
		Thread.sleep(1100); // held down for a second (the recorder reads the wall clock)
		// Releasing after the pause ends the recording, which is then sent.
		press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));

		Backend.await("the voice on the server", () -> backend.server.rows("message").size() == 1);
		Map<String, Object> sent = backend.server.rows("message").get(0);
		// Voice is type 3 on the server and in the local MessageBean store, and the server row
		// gets an fid.
		assertEquals("3", String.valueOf(sent.get("type")));
		assertNotNull(sent.get("fid"));
		long conversation = FriendsInfoBean.findBeanByAid(friend + "", me + "").getConversation_id();
		assertEquals(3, MessageBean.findAllItem(me + "", conversation, 0, 10).get(0).getMessageType());
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_chat_message)).getRefreshableView();
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void pictureFromTheGalleryIsSentAndShown() throws Exception {
		ChatActivity activity = openChat();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		activity.findViewById(R.id.tv_pictures).performClick();
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		// The picture button opens a GET_CONTENT chooser, and its result is fed back below with a
		// real PNG file.
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());

		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// An 8×8 bitmap compressed to PNG gives a decodable image for the picture message.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		Backend.await("the picture on the server", () -> backend.server.rows("message").size() == 1);
		// Pictures are stored as type 2.
		assertEquals("2", String.valueOf(backend.server.rows("message").get(0).get("type")));
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_chat_message)).getRefreshableView();
		// Building the first message row after the headers checks that the right-hand picture view
		// shows the sent image.
		ImageView shot = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.iv_picture_right)
				.findViewById(R.id.iv_picture_shot);
		assertNotNull(shot.getDrawable());
	}
}
