/*
 * Implements ChatSdk on the Hyphenate EMClient singleton: init2 configures and initialises the
 * client, and the other three methods each register an anonymous Hyphenate listener that adapts
 * SDK events to this app's callback interfaces. Incoming chat messages take the longest path: each
 * EMMessage is mapped to a MessageBean by type, has six characters cut from its account ids, is
 * linked to a conversation through FriendsInfoBean, is stored via MessageStore and also saved in
 * one ActiveAndroid transaction, and the batch is then handed to the MessageCallback. Connection
 * and contact events are forwarded one to one, and null callbacks are tolerated.
 */
package com.lordavik.im.huanxin;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.bean.MessageBean;
import com.draralor.vitaphone.message.MessageStore;
import com.bravitec.app.support.Logger;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMContactListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.lordavik.im.chat.ChatSdk;
import com.lordavik.im.chat.ConnectionCallback;
import com.lordavik.im.chat.contact.ContactListener;
import com.lordavik.im.chat.message.MessageCallback;

import java.util.ArrayList;
import java.util.List;

public class HuanxinChatSdk implements ChatSdk {

    private static final String TAG = HuanxinChatSdk.class.getSimpleName();

    @Override
    public void init2(Context context) {
        EMOptions options = new EMOptions();
        // set if accept the invitation automatically
        options.setAcceptInvitationAlways(false);
        // With invitations not auto-accepted they arrive through onContactInvited in
        // setContactListener2; auto-login is off, so an explicit login is needed after each init.
        options.setAutoLogin(false);
        options.setUseHttps(true);
        EMClient.getInstance().init(context, options);
        EMClient.getInstance().setDebugMode(true);
    }


    /**
     * Each call adds one more listener to the chat manager instead of replacing the last, so
     * repeated calls convert, store and deliver every message once per registration.
     */
    @Override
    public void addMessageListener2(final MessageCallback callback) {
        EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                // The whole batch is converted and persisted first, and then delivered in a single
                // callback.
                Logger.info(TAG,"收到消息：");

                List<MessageBean> messageBeanList=new ArrayList<>();

                for (EMMessage message : messages) {
                    // A fresh bean per message; fields not set below keep MessageBean's defaults.
                    MessageBean bean=new MessageBean();
                    Logger.info(TAG,message.toString());
                    EMMessage.Type type = message.getType();
                    if (type == EMMessage.Type.TXT) {
                        Logger.info(TAG,"收到文本消息：");

                        //处理文字

                        EMTextMessageBody messageTextBody = (EMTextMessageBody) message.getBody();
                        // Every text message uses its text as the body, whatever msg_type says.
                        bean.setMessageBody(messageTextBody.getMessage());

                        // map the "msg_type" attribute to the local message type
                        int msgType = message.getIntAttribute("msg_type", 0);
                        // Example: attribute 103 gives ADVICE, 201 gives NIBP, a missing attribute
                        // reads as 0 and gives TEXT; any other value, such as 202, matches no case
                        // and leaves the type unset.
                        switch (msgType) {
                            case 101:
                            case 103:
                                bean.setMessageType(MessageBean.MESSAGE_TYPE_ADVICE);

                                break;
                            case 200:
                            case 201:
                                bean.setMessageType(MessageBean.MESSAGE_TYPE_NIBP);

                                break;
                            case 304:
                                bean.setMessageType(MessageBean.MESSAGE_REPORT_DYNA);

                                break;
                            case 205:
                                bean.setMessageType(MessageBean.MESSAGE_TYPE_ENHS);

                                break;
                            case 0:
                                bean.setMessageType(MessageBean.MESSAGE_TYPE_TEXT);

                                break;
                        }

                    } else if (type == EMMessage.Type.VOICE) {
                        // Voice has no text, so the body is a fixed placeholder and the audio is
                        // referenced by its remote URL and length.
                        bean.setMessageType(MessageBean.MESSAGE_TYPE_VOICE);
                        EMVoiceMessageBody messageVoiceBody = (EMVoiceMessageBody) message.getBody();

                        bean.setLength(messageVoiceBody.getLength());
                        bean.setFilePath(messageVoiceBody.getRemoteUrl());
                        bean.setMessageBody("[语音]");
                    } else if (type == EMMessage.Type.VIDEO) {
                        bean.setMessageType(MessageBean.MESSAGE_TYPE_VIDEO);
                    } else if (type == EMMessage.Type.IMAGE) {
                        // An image keeps only its remote URL as file path, with a placeholder
                        // body.
                        EMImageMessageBody messageIMGBody = (EMImageMessageBody) message.getBody();
                        String remoteUrl = messageIMGBody.getRemoteUrl();
                        Logger.info(TAG,remoteUrl);
                        bean.setFilePath(remoteUrl);
                        bean.setMessageBody("[图片]");
                        bean.setMessageType(MessageBean.MESSAGE_TYPE_IMAGE);
                    }

                    // drop the 6-character prefix of the account names
                    bean.setMessageFrom(message.getFrom().substring(6,message.getFrom().length()));
                    // The recipient also loses its first six characters, e.g. "abcdef1001" becomes
                    // "1001"; an id shorter than six characters makes substring throw, which ends
                    // the batch before the transaction and callback, after earlier beans already
                    // went to MessageStore.
                    bean.setMessageTo(message.getTo().substring(6,message.getTo().length()));

                    // The conversation id comes from the friend record matching the stripped
                    // sender and recipient; the lookup result is dereferenced directly, so
                    // findBeanByAid must return a bean for this pair.
                    bean.setConversation_id(FriendsInfoBean.findBeanByAid(message.getFrom().substring(6,message.getFrom().length()),message.getTo().substring(6,message.getTo().length())).getConversation_id());
                    if (message.direct() == EMMessage.Direct.RECEIVE) {
                        bean.setMessageDirect(MessageBean.MESSAGE_DIRECT_RECEIVE);
                    } else {
                        bean.setMessageDirect(MessageBean.MESSAGE_DIRECT_SEND);
                    }
                    bean.setMessageTime(message.getMsgTime());
                    bean.setMessageId(message.getMsgId());

                    messageBeanList.add(bean);

                    // Called inside the loop with the SDK's context, before the batch database
                    // save below.
                    MessageStore.save(bean, EMClient.getInstance().getContext());
                }
                // The ActiveAndroid saves share one transaction: if any throws,
                // setTransactionSuccessful is skipped and endTransaction rolls all of them back;
                // the exception is caught here and the callback still gets the full list.
                ActiveAndroid.beginTransaction();
                try {
                    for (int i = 0; i < messageBeanList.size(); i++) {
                        messageBeanList.get(i).save();
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } catch (Exception ignored) {

                } finally {
                    ActiveAndroid.endTransaction();
                }

                // A null callback is allowed; messages are still converted and saved.
                if (callback != null) {
                    callback.onMessagesReceived(messageBeanList);
                }

            }

            // Command messages, read and delivery receipts, changes and recalls are only logged,
            // never forwarded.
            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
                Logger.info(TAG,"onCmdMessageReceived：");
            }

            @Override
            public void onMessageRead(List<EMMessage> messages) {
                Logger.info(TAG,"onMessageRead：");
            }

            @Override
            public void onMessageDelivered(List<EMMessage> messages) {
                Logger.info(TAG,"onMessageDelivered：");
            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {
                Logger.info(TAG,"onMessageChanged：");
            }

            @Override
            public void onMessageRecalled(List<EMMessage> messages) {
                Logger.info(TAG,"onMessageRecalled：");
            }
        });
    }

    /**
     * Adds a new connection listener on each call; a disconnection is forwarded as onError with
     * the SDK's code and the fixed text "error".
     */
    @Override
    public void setConnectionListener(final ConnectionCallback callback) {
        EMClient.getInstance().addConnectionListener(new EMConnectionListener() {
            @Override
            public void onConnected() {
                if (callback != null) {
                    callback.onConnected();
                }
            }

            @Override
            public void onDisconnected(int i) {
                if (callback != null) {
                    callback.onError(i,"error");
                }
            }
        });
    }

    /**
     * Each contact event is forwarded unchanged and then logged; usernames arrive as the SDK gives
     * them, without the six-character cut applied to messages, and a null listener only disables
     * forwarding.
     */
    @Override
    public void setContactListener2(final ContactListener listener) {

        EMClient.getInstance().contactManager().setContactListener(new EMContactListener() {

            @Override
            public void onContactAdded(String username) {
                //增加了联系人时回调此方法
                if (listener != null) {
                    listener.onContactAdded(username);
                }
                Logger.info(TAG,"增加了联系人时回调此方法");
            }

            @Override
            public void onContactDeleted(String username) {
                //被删除时回调此方法
                if (listener != null) {
                    listener.onContactDeleted(username);
                }
                Logger.info(TAG,"被删除时回调此方法");
            }

            @Override
            public void onContactInvited(String username, String reason) {
                //收到好友邀请
                if (listener != null) {
                    listener.onContactInvited(username, reason);
                }
                Logger.info(TAG,"收到好友邀请");
            }

            @Override
            public void onFriendRequestAccepted(String username) {
                //好友请求被同意
                if (listener != null) {
                    listener.onFriendRequestAccepted(username);
                }
                Logger.info(TAG,"好友请求被同意");
            }

            @Override
            public void onFriendRequestDeclined(String username) {
                //好友请求被拒绝
                if (listener != null) {
                    listener.onFriendRequestDeclined(username);
                }
                Logger.info(TAG,"好友请求被拒绝");
            }
        });
    }
}
