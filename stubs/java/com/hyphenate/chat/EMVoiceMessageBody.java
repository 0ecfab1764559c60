/*
 * Stand-in for the Hyphenate (Easemob) IM SDK, which no registry serves: the body of a voice
 * message, with its length in seconds. The in-process stand-in uploads nothing: once sent, the
 * remote URL is the local path.
 */
package com.hyphenate.chat;

import java.io.File;

public class EMVoiceMessageBody extends EMMessageBody {
    private final String localUrl;
    private final int length;
    private String remoteUrl;

    public EMVoiceMessageBody(File voiceFile, int length) {
        this.localUrl = voiceFile.getPath();
        this.length = length;
    }

    void markSent() {
        remoteUrl = localUrl;
    }

    public int getLength() {
        return length;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    @Override
    public String toString() {
        return "voice:" + localUrl + "," + length + "s";
    }
}
