/*
 * Mutable holder for one file or voice transfer built by FileTransferManager from a ready packet.
 * It keeps the sender and receiver JIDs, the peerJid whose part before '@' keys the download
 * queues, the stored file name, the message type, and a send flag that is false for received
 * files.
 */
package com.draralor.vitaphone.chat;

public class TransferRecord {
    /**
     * Taken from the packet's init value, or replaced when the file already exists locally.
     */
    private String sessionId;

    private String description;

    private String peerJid;

    private String toJid;

    private String fromJid;

    private String fileName;

    private Integer msgType;

    private boolean send;

    public String getFileName() {
        return fileName;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isSend() {
        return send;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getToJid() {
        return toJid;
    }

    public void setToJid(String toJid) {
        this.toJid = toJid;
    }

    public String getFromJid() {
        return fromJid;
    }

    public void setFromJid(String fromJid) {
        this.fromJid = fromJid;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public void setPeerJid(String peerJid) {
        this.peerJid = peerJid;
    }

    public String getPeerJid() {
        return peerJid;
    }

}
