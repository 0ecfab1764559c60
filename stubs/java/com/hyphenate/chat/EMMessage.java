/*
 * Stand-in for the Hyphenate (Easemob) IM SDK, which no registry serves: one chat message, with
 * an id unique in the process, its creation time, sender, receiver, body and int attributes. The
 * create*SendMessage factories make an outgoing message from the logged-in user;
 * EMClient.getInstance().chatManager().sendMessage delivers it in-process.
 */
package com.hyphenate.chat;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {
    public enum Type {
        TXT, IMAGE, VIDEO, VOICE
    }

    public enum Direct {
        SEND, RECEIVE
    }

    private static final AtomicLong LAST_ID = new AtomicLong(System.currentTimeMillis() * 1000);

    private final String msgId;
    private final long msgTime;
    private final Type type;
    private final Direct direct;
    private final EMMessageBody body;
    private final Map<String, Integer> attributes = new HashMap<String, Integer>();
    private String from;
    private final String to;

    private EMMessage(String msgId, long msgTime, Type type, Direct direct, EMMessageBody body, String from, String to) {
        this.msgId = msgId;
        this.msgTime = msgTime;
        this.type = type;
        this.direct = direct;
        this.body = body;
        this.from = from;
        this.to = to;
    }

    private static EMMessage createSendMessage(Type type, EMMessageBody body, String to) {
        return new EMMessage(String.valueOf(LAST_ID.incrementAndGet()), System.currentTimeMillis(), type,
                Direct.SEND, body, EMClient.getInstance().getCurrentUser(), to);
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return createSendMessage(Type.TXT, new EMTextMessageBody(content), to);
    }

    public static EMMessage createImageSendMessage(String filePath, boolean sendOriginalImage, String to) {
        // sendOriginalImage is ignored in this stub, while the SDK uses it to choose between
        // sending the original image and a compressed copy.
        return createSendMessage(Type.IMAGE, new EMImageMessageBody(new File(filePath)), to);
    }

    public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String to) {
        return createSendMessage(Type.VOICE, new EMVoiceMessageBody(new File(filePath), timeLength), to);
    }

    /** The copy the receiver gets. */
    EMMessage received() {
        if (body instanceof EMImageMessageBody) {
            ((EMImageMessageBody) body).markSent();
        } else if (body instanceof EMVoiceMessageBody) {
            ((EMVoiceMessageBody) body).markSent();
        }
        EMMessage copy = new EMMessage(msgId, msgTime, type, Direct.RECEIVE, body, from, to);
        copy.attributes.putAll(attributes);
        return copy;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public Type getType() {
        return type;
    }

    public Direct direct() {
        return direct;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setAttribute(String name, int value) {
        attributes.put(name, value);
    }

    public int getIntAttribute(String name, int defaultValue) {
        Integer value = attributes.get(name);
        return value != null ? value : defaultValue;
    }

    @Override
    public String toString() {
        return "msg{from:" + from + ", to:" + to + " body:" + body + "}";
    }
}
