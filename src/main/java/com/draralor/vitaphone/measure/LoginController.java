/*
 * Performs password login or phone-and-code login through UploadRequest and reports the outcome to
 * a LoginListener. A successful login reply saves the account (and the password, for password
 * login only), fills the application's user info from the JSON object, saves pid and aid and
 * reloads friends. If the user's estatus is 0, easemobActive is called and the listener is told
 * only on that reply; otherwise it is told at once. A device-list result from
 * DeviceRequestDispatcher sets the bind flag, reloads friends, starts the XMPP service and resumes
 * pending uploads before reporting success.
 */
package com.draralor.vitaphone.measure;

import android.app.Activity;
import android.content.Context;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.calibration.DeviceRequestDispatcher;
import com.draralor.vitaphone.util.UserUtils;
import com.bravitec.app.support.Logger;

import org.json.JSONObject;

/**
 * 登录控制
 */
public class LoginController implements ResponseCallback, DeviceRequestDispatcher.MeasureResultListener {
	static final String TAG = LoginController.class.getSimpleName();
	
	private UploadRequest requestManager;
	private String account;
	private String password;
	private Context context;
	private LoginListener listener;
	private VitaPhoneApplication app;
	private DeviceRequestDispatcher deviceDispatcher;
	
	public interface LoginListener {
		void onResult(int tips, Object obj, int state2);
	}
	
	public LoginController(Context c, LoginListener l) {
		requestManager = new UploadRequest(this);
		listener = l;
		context = c;
		// The context must be an Activity, or this cast fails.
		app = (VitaPhoneApplication) ((Activity) context).getApplication();
		deviceDispatcher = new DeviceRequestDispatcher();
		deviceDispatcher.setDeviceListListener(this);
	}
	
	private void initAppContext() {
		FriendsManager.getInstance().startXmppService(context.getApplicationContext());
	}
	
	/**
	 * The listener takes (tips, obj, state2), so connectionId here lands in the last position and state
	 * in the first.
	 */
	private void notifyListener(int connectionId, int state, Object obj) {
		if (listener != null) {
			listener.onResult(state, obj, connectionId);
		}
	}
	
	@Override
	public void onDeviceListResult(int state, int count, Object data, int bindState) {
		// The flag is only ever set here, never cleared: state 0, count 1 and a successful bind
		// state set it, while a count of 0 leaves it as it was.
		if (state == 0 && count > 0 && bindState == DeviceInfo.BIND_STATUS_SUCCESS_BIND) {
			DeviceInfo.getInstance().setBind(true);
		}
		FriendListManager.getInstance().reloadFriends(account);
		initAppContext();
		PendingUploadTask.resumePendingUploads(context); // 开始上传失败数据
		// Reported as success: tips 0, no object, state2 0.
		notifyListener(0, 0, null);
	}
	
	@Override
	public void onResponse(int state, Object obj, int urlId, int connectionId) {
		Logger.info(TAG, "state:" + state + ", " + obj);
		if (urlId == R.string.login || urlId == R.string.dynamic_login) {
			if (state == 0) {
				if (urlId == R.string.login) { // 登录
					UserUtils.savePassword(password);
				}
				UserUtils.saveAccount(account);
				
				app.getUserInfo().createFromJSONObject((JSONObject) obj);
				// After a dynamic login, password holds whatever an earlier password login on this
				// instance stored, or null.
				app.getUserInfo().setPassword(password);
				UserUtils.savePid(app.getUserInfo().getPid());
				UserUtils.saveAid(app.getUserInfo().getAid());
				// onDeviceListResult, which reloads the friend list too, waits on a device-list reply no code asks for
				FriendListManager.getInstance().reloadFriends(account);
				if (app.getUserInfo().getEstatus() == 0) {
					requestManager.easemobActive(password);
				} else {
					notifyListener(connectionId, state, obj);
				}
			} else {
				notifyListener(connectionId, state, obj);
			}
		} else if (urlId == R.string.easemob_active) {
			// The activation reply is always reported with tips 0, whatever state the server
			// returned.
			notifyListener(connectionId, 0, obj);
		}
	}
	
	public void login(String account, String password) {
		this.account = account;
		this.password = password;
		requestManager.login(account, password);
	}
	
	/*
	 * 验证码登录的方法
	 */
	public void loginDynamic(String phone, String code) {
		// Only the account is stored; the password field is left unchanged.
		this.account = phone;
		requestManager.dynamicLogin(phone, code);
	}
}
