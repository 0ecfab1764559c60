package com.lordavik.im.huanxin.session;

import com.bravitec.app.support.Logger;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.lordavik.im.chat.session.SessionCallback;
import com.lordavik.im.chat.session.SessionManager;

/**
 * Opens the chat session by logging in to EMClient.
 */
public class LoginManagerImpl implements SessionManager {
    private static final String TAG = LoginManagerImpl.class.getCanonicalName();

    @Override
    public int getUnreadCount(boolean b) {
        return EMClient.getInstance().logout(true);
    }

    @Override
    public void createSession(String account, String password, final SessionCallback callback) {
        // Error codes and messages are passed on unchanged. Progress updates are ignored.
        EMClient.getInstance().login(account, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                Logger.info(TAG, "登录聊天服务器成功！");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
                Logger.info(TAG, "登录聊天服务器失败！" + message);
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        });
    }
}
