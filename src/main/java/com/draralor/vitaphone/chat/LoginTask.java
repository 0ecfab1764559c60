/*
 * Ensures that the shared XMPP connection exists and is authenticated, and reports the outcome
 * through an optional LoginCallback. execute() submits the task to TaskRunner. run() then asks
 * XmppConnectionManager to create a connection from host, loginType and extra only when none
 * exists, and logs in on whatever connection the manager then returns. Callbacks are invoked
 * synchronously from run(), on the thread that executes it.
 */
package com.draralor.vitaphone.chat;

import com.draralor.vitaphone.model.TitledValue;
import com.bravitec.app.support.Logger;
import com.bravitec.app.support.TaskRunner;

import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * 认证处理
 * 
 */
public class LoginTask implements Runnable {
    private static final String TAG = LoginTask.class.getSimpleName();

    private String username;

    private String password;

    private String host;

    /**
     * Passed on as the score field of the TitledValue given to createConnection.
     */
    private int loginType;

    private String extra;

    /**
     * May be null, in which case results are only logged or printed.
     */
    private LoginCallback callback;

    public LoginTask(String username, String password, String host, int loginType,
            String extra, LoginCallback callback) {
        this.username = username;
        this.password = password;
        this.host = host;
        this.loginType = loginType;
        this.extra = extra;
        this.callback = callback;

    }

    /**
     * Callback codes: a fresh login reports 1 and then 0, an existing login reports only 0, and a
     * XMPPException reports -1 with its text.
     */
    private void login(XMPPConnection connection) {
        try {
            // Connects only when needed, so a task run against an open connection reuses it
            // instead of reconnecting.
            if (!connection.isConnected()) {
                connection.connect();
            }
            if(!connection.isAuthenticated()){
                connection.login(username, password);
                if (callback != null) {
                    callback.onResult(1, "");
                }
            }else{
                Logger.info(TAG, "已经登录");
            }

            if (callback != null) {
                callback.onResult(0, "");
            }
        } catch (XMPPException e) {
            XMPPError error = e.getXMPPError();
            if (error != null) {
                error.getCode();
            }
            if (callback != null) {
                callback.onResult(-1, e.toString());
            }
            e.printStackTrace();
        }
    }

    /**
     * Packs host, loginType and extra into a TitledValue's name, score and unit and hands it to
     * createConnection. The result is read back afterwards through getConnection().
     */
    private void sendLoginRequest() {
        TitledValue hostEntity = new TitledValue();
        hostEntity.setName(host);
        hostEntity.setScore(loginType);
        hostEntity.setUnit(extra);

        XmppConnectionManager.getInstance().createConnection(hostEntity);
    }

    /**
     * Runs the task asynchronously. Calling run() directly would perform the network work on the
     * caller's thread.
     */
    public void execute() {
        TaskRunner.submit(this);
    }

    /**
     * The connection is fetched a second time because createConnection may still leave none. In
     * that case the callback gets -1 with an empty message and no login is attempted.
     */
    @Override
    public void run() {
        // 没有连接时先建立连接
        if (XmppConnectionManager.getInstance()
                .getConnection() == null) {
            sendLoginRequest();
        }

        // 登录
        XMPPConnection connection = XmppConnectionManager.getInstance()
                .getConnection();

        if (connection == null) {
            if (callback != null) {
                callback.onResult(-1, "");
            }
        } else {
            login(connection);
        }
    }

    /**
     * loginCode is 1 after a successful fresh login, 0 when the task ends logged in, and -1 on
     * failure.
     */
    public interface LoginCallback {
        void onResult(int loginCode,String message);
    }
}
