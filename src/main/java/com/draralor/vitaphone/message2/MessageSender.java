/*
 * Sends message files to the server through one process-wide instance and queues each upload on a
 * single background thread, so uploads start in the order they are submitted. send stores the
 * listener and then queues doSend. The upload callback writes the message's stored status and
 * notifies whatever listener the shared field holds when the response arrives. clearListener
 * empties that field, so later responses still update the status but notify no one.
 */
package com.draralor.vitaphone.message2;

import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.MessageBean;
import com.draralor.vitaphone.message.listener.MessageListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageSender {

    /**
     * Created lazily inside the synchronized getInstance, so concurrent first calls still get one
     * instance.
     */
    private static MessageSender instance = null;

    private ExecutorService executor;
    private MessageListener listener;

    private MessageSender() {
        // One worker thread runs the queued tasks one after another; nothing here shuts it down.
        executor = Executors.newSingleThreadExecutor();
    }

    public static synchronized MessageSender getInstance() {
        if (instance == null) {
            instance = new MessageSender();
        }
        return instance;
    }

    /**
     * Queues the upload. When the response arrives, the stored status becomes 0 if code is 0 and 1
     * otherwise, and the listener is then notified.
     */
    private void doSend(final MessageBean message, final long pid) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                UploadRequest request = new UploadRequest(new ResponseCallback() {
                    @Override
                    public void onResponse(int code, Object resobj, int urlId, int connectionId) {
                        if (code == 0) {
                            MessageBean.updateMessageStatus(MessageBean.MESSAGE_STATUS_SUCCESS, message.getMessageId());
                            // Reading the field into a local keeps a clearListener call between
                            // the null check and the call from causing a NullPointerException.
                            MessageListener messageListener = listener;
                            if (messageListener != null) {
                                // A successful send reports through onMessageReceived, and a
                                // failed one through onMessageSent.
                                messageListener.onMessageReceived(message);
                            }
                        } else {
                            MessageBean.updateMessageStatus(MessageBean.MESSAGE_STATUS_FAIL, message.getMessageId());
                            MessageListener messageListener2 = listener;
                            if (messageListener2 != null) {
                                messageListener2.onMessageSent(message);
                            }
                        }
                    }
                });
                request.sendFile(message.getMessageFrom(), message.getConversation_id(), 1, message.getMessageType(), message.getLength(), message.getFilePath(), pid);
            }
        });
    }

    /**
     * The listener is replaced on every call, so all uploads still pending report to the most
     * recently passed listener.
     */
    public synchronized void send(final MessageBean message, final long pid, MessageListener listener) {
        this.listener = listener;
        doSend(message, pid);
    }

    public void clearListener() {
        this.listener = null;
    }
}
