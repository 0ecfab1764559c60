/*
 * Process-wide singleton that wires the app to the IM client. init stores the application context
 * and user and registers a connection callback that tracks connection state and handles an account
 * conflict. It then registers an IncomingMessageHandler and a contact listener with IMManager
 * under the TAG key. The contact listener turns accepted requests and invitations into friend
 * records or saved invites and announces each change with a broadcast. init must run before any
 * contact event, since the callbacks use the stored context.
 */
package com.draralor.vitaphone.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.MainActivity;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.bean.UserInfo;
import com.draralor.vitaphone.message.entity.InviteFriend;
import com.draralor.vitaphone.message.listener.MessageEventListener;
import com.draralor.vitaphone.util.DevicePrefs;
import com.draralor.vitaphone.util.JsonUtils;
import com.draralor.vitaphone.util.UserUtils;
import com.bravitec.app.support.Logger;
import com.lordavik.im.chat.ConnectionCallback;
import com.lordavik.im.chat.IMManager;
import com.lordavik.im.chat.contact.ContactListener;
import com.lordavik.im.chat.contact.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {

	private static SessionManager instance = null;
	private Context context;
	private UserInfo user;
	MessageEventListener store;
	ConnectionCallback imClient;

	static final String TAG = SessionManager.class.getSimpleName();

	ContactListener listener = new ContactListener() {

		@Override
		public void onFriendRequestDeclined(String username) {
		}

		@Override
		public void onFriendRequestAccepted(String username) {
			// The first six characters of the IM username are dropped to get the id for
			// addFriendWithResult; "abcdef123" gives "123". A username shorter than six characters
			// throws here.
			String from = username.substring(6, username.length());
			IMManager.getInstance().addFriendWithResult(null, from, new ResultCallback<FriendsInfoBean>() {
				@Override
				public void onResult(boolean success, FriendsInfoBean bean) {
					if (!success) {
						Logger.info(TAG, "NO");
					} else {
						Logger.info(TAG, "YES");
						// A successful lookup becomes a mutual friend: both auth flags are set to
						// 1, and relation becomes "0" when rid is 2. It is inserted under the
						// current user's aid, then action.refreshAddFriend is broadcast.
						bean.setPassiveauth(1);
						bean.setActiveauth(1);
						if (bean.getRid() == 2) {
							bean.setRelation("0");
						}
						FriendsInfoBean.insertFriendTable(bean, UserUtils.getAid());
						Intent intent = new Intent();
						intent.setAction("action.refreshAddFriend");
						context.sendBroadcast(intent);
					}
				}

				@Override
				public void onComplete() {
				}

			});
		}

		@Override
		public void onContactInvited(String username, final String reason) {
			Logger.info(TAG, "2");
			// reason picks the case. Empty means a new invitation, "1" is handled like an accepted
			// request, and anything else must be JSON carrying a groupId.
			if (TextUtils.isEmpty(reason)) {
				final String from = username.substring(6, username.length());
				final UserInfo userInfo = ((VitaPhoneApplication) context).getUserInfo();
				IMManager.getInstance().addFriendWithResult(null, from, new ResultCallback<FriendsInfoBean>() {
					@Override
					public void onResult(boolean success, FriendsInfoBean bean) {
						if (success) {
							// An invitation is only saved and flagged as a new friend for the
							// account, not inserted into the friend table; action.refreshNewFriend
							// is broadcast for it.
							InviteFriend.saveInvite(userInfo.getPid(), reason, bean);
							Intent intent = new Intent();
							if (userInfo != null) {
								DevicePrefs.setNewFriend(userInfo.getAccount(), true);
							}
							intent.setAction("action.refreshNewFriend");
							context.sendBroadcast(intent);
						}
					}

					@Override
					public void onComplete() {
					}

				});
			} else if ("1".equals(reason)) {
				final String from = username.substring(6, username.length());
				IMManager.getInstance().addFriendWithResult(null, from, new ResultCallback<FriendsInfoBean>() {

					@Override
					public void onResult(boolean success, FriendsInfoBean bean) {
						if (!success) {
							Logger.info(TAG, "NO");
						} else {
							Logger.info(TAG, "YES");
							bean.setPassiveauth(1);
							bean.setActiveauth(1);
							if (bean.getRid() == 2) {
								bean.setRelation("0");
							}
							FriendsInfoBean.insertFriendTable(bean, UserUtils.getAid());
							Intent intent = new Intent();
							intent.setAction("action.refreshAddFriend");
							context.sendBroadcast(intent);
						}
					}

					@Override
					public void onComplete() {
					}
				});
			} else {
				final String from = username.substring(6, username.length());
				long groupId = 0;
				try {
					Logger.info(TAG, "reason===" + reason);
					groupId = JsonUtils.getLong(new JSONObject(reason), "groupId");
					Logger.info(TAG, "groupid===" + groupId);
				} catch (JSONException e) {
					// Non-JSON reason: the invite is ignored and no friend is added.
					return;
				}
				// groupId is reassigned above, so this final copy is what the anonymous callback
				// captures.
				final long temp = groupId;
				IMManager.getInstance().addFriendWithResult(null, from, new ResultCallback<FriendsInfoBean>() {

					@Override
					public void onResult(boolean success, FriendsInfoBean bean) {
						if (!success) {
							Logger.info(TAG, "NO");
						} else {
							Logger.info(TAG, "YES");
							bean.setPassiveauth(1);
							bean.setActiveauth(1);
							if (bean.getRid() == 2) {
								bean.setRelation("0");
							}
							// Same as the accepted path, except the friend is also placed in the
							// parsed group.
							bean.setGroupid(temp);
							FriendsInfoBean.insertFriendTable(bean, UserUtils.getAid());
							Intent intent = new Intent();
							intent.setAction("action.refreshAddFriend");
							context.sendBroadcast(intent);
						}
					}

					@Override
					public void onComplete() {
					}
				});
			}

		}

		@Override
		public void onContactDeleted(String username) {
		}

		@Override
		public void onContactAdded(String username) {
		}
	};

	private SessionManager() {
	}

	/**
	 * Synchronized, so concurrent first calls still create a single instance.
	 */
	public static synchronized SessionManager getInstance() {

		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	public void init(final Context context) {
		this.context = context;
		user = ((VitaPhoneApplication) context).getUserInfo();

		imClient = new ConnectionCallback() {

			@Override
			public void onConnected() {
				Logger.info(TAG, "连上环信服务器");
                UserUtils.setImConnected(true);
			}

			@Override
			public void onError(int messageCode, String message) {
				// 207 is ignored and 206 opens MainActivity with account_conflict set. Only other
				// codes mark the IM connection as lost, so neither of these two changes the
				// connected flag.
				if (messageCode == 207) {
				} else if (messageCode == 206) {
					// 账号冲突
					Intent intent = new Intent(context, MainActivity.class);
					intent.putExtra("account_conflict", true);
					// NEW_TASK is required because the activity is started from the application
					// context rather than from an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else {
                    UserUtils.setImConnected(false);
				}
			}
		};

		// IMManager is initialized before any listener is attached to it.
		IMManager.getInstance().init(context);
		IMManager.getInstance().setConnectionListener(imClient);
        IMManager.getInstance().registerMessageListener();
		IMManager.getInstance().registerVitaListener();

		// Registered under TAG, the same key addAccount later uses to attach a new
		// IncomingMessageHandler.
		IMManager.getInstance().setMessageListener(TAG, new IncomingMessageHandler(context));
		IMManager.getInstance().setContactListener(TAG, listener);
	}

	public void clearStore() {
		this.store = null;
	}

	public void addAccount() {
		Logger.info(TAG, "ADD");
		IMManager.getInstance().setMessageListener(TAG, new IncomingMessageHandler(context));
	}

	public void removeAccount() {
		Logger.info(TAG, "DELETE");
		// Clears whatever IMManager holds under the TAG key.
		IMManager.getInstance().clearConversation(TAG);
	}
}
