/*
 * Creates and stores outgoing chat messages, then hands them on for delivery. Text messages borrow
 * a Hyphenate EMMessage only for its id and timestamp; the MessageBean is saved and its
 * conversation updated before the HTTP send, so the local record exists whatever the server
 * answers. Image and voice beans get a fresh id the same way and are passed to
 * message2.MessageSender, but only when a matching FriendsInfoBean is found.
 */
package com.lordavik.im.huanxin.message;

import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.bean.MessageBean;
import com.draralor.vitaphone.message.entity.Conversation;
import com.draralor.vitaphone.message.listener.MessageListener;
import com.bravitec.app.support.Logger;
import com.hyphenate.chat.EMMessage;
import com.lordavik.im.chat.message.MessageHandler;
import com.lordavik.im.chat.message.MessageSender;

public class MessageSenderImpl implements MessageSender {
    private static final String TAG = MessageSenderImpl.class.getSimpleName();


    private MessageHandler callback;


    @Override
    public MessageBean createMessage(final String content, String myAccount, String otherAccount, String otherName, long conversationId, long dsJsonId, final MessageListener listener) {
        final MessageBean bean;

        // This EMMessage is not sent from here; it supplies the id and time copied into the bean.
        EMMessage message = EMMessage.createTxtSendMessage(content, otherAccount);
        bean = new MessageBean();
        bean.setMessageBody(content);
        bean.setMessageDirect(MessageBean.MESSAGE_DIRECT_SEND);
        bean.setMessageFrom(myAccount);
        bean.setMessageId(message.getMsgId());
        bean.setMessageTime(message.getMsgTime());
        bean.setMessageTo(otherAccount);
        bean.setMessageType(MessageBean.MESSAGE_TYPE_TEXT);
        // The status starts as success before the server has answered; the failure path later
        // rewrites it in storage.
        bean.setMessageStatus(MessageBean.MESSAGE_STATUS_SUCCESS);
        bean.setConversation_id(conversationId);

        // Saving and updating the conversation happen before the request, so the message shows
        // locally at once.
        bean.save();
        Conversation.upsertWithUnread(otherAccount,myAccount,content,message.getMsgTime(),otherName,0);

        UploadRequest request = new UploadRequest(new ResponseCallback() {
            @Override
            public void onResponse(int code, Object result, int urlId, int connectionId) {
                if (code == 0) {
                    // On success the same bean, still marked success, goes to onMessageReceived.
                    if (listener != null)
                        listener.onMessageReceived(bean);
                } else {
                    // For any non-zero code, the stored status becomes 1 before the
                    // listener is called.
                    MessageBean.updateMessageStatus(MessageBean.MESSAGE_STATUS_FAIL, bean.getMessageId());
                    if (listener != null)
                        listener.onMessageSent(bean);
                }
            }
        });

        // A dsJsonId of 0 sends plain text; any other value goes through sendTextDoc carrying that
        // id, with the same two literal 1 arguments.
        if (dsJsonId == 0)
            request.sendText(myAccount, conversationId, content, 1, 1);
        else
            request.sendTextDoc(myAccount, conversationId, content, 1, 1, dsJsonId);
        Logger.info(TAG, bean.toString());
        return bean;
    }

    @Override
    public void sendMessage(final MessageBean bean, long dsJsonId, final MessageListener listener) {
        // Only the id and time of this image message are used. The file itself goes through
        // message2.MessageSender.
        final EMMessage message = EMMessage.createImageSendMessage(bean.getFilePath(), false, bean.getMessageTo());
        // The fresh id overwrites whatever id the bean held before.
        bean.setMessageId(message.getMsgId());

        // Looked up by recipient and sender; with no friend record nothing is saved or sent and
        // the listener is never called.
        FriendsInfoBean friendsInfoBean = FriendsInfoBean.findBeanByAid(bean.getMessageTo(), bean.getMessageFrom());
        if (friendsInfoBean != null) {
            // The conversation name is surname followed by firstname with no separator, e.g.
            // "Smith" and "Ann" give "SmithAnn".
            Conversation.upsertWithUnread(bean.getMessageTo(), bean.getMessageFrom(), bean.getMessageBody(), message.getMsgTime(), (friendsInfoBean.getSurname() + friendsInfoBean.getFirstname()), 0);
            bean.save();
            com.draralor.vitaphone.message2.MessageSender.getInstance().send(bean, dsJsonId, listener);
        }
    }

    @Override
    public void setMessageHandler(MessageHandler callback) {
        this.callback = callback;
    }


    @Override
    public void resendMessage(final MessageBean bean, long dsJsonId, final MessageListener listener) {

        // A voice EMMessage is built from the file path and the length cast to int; only its id is
        // kept, so every resend gets a new message id.
        final EMMessage message = EMMessage.createVoiceSendMessage(bean.getFilePath(), (int) bean.getLength(), bean.getMessageTo());
        bean.setMessageId(message.getMsgId());

        FriendsInfoBean friendsInfoBean = FriendsInfoBean.findBeanByAid(bean.getMessageTo(), bean.getMessageFrom());
        // Same rules as sendMessage: without a friend record the bean is neither saved nor sent.
        if (friendsInfoBean != null) {
            Conversation.upsertWithUnread(bean.getMessageTo(), bean.getMessageFrom(), bean.getMessageBody(), message.getMsgTime(), (friendsInfoBean.getSurname() + friendsInfoBean.getFirstname()), 0);
            bean.save();
            com.draralor.vitaphone.message2.MessageSender.getInstance().send(bean, dsJsonId, listener);
        }
    }

}
