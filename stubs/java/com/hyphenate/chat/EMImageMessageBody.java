/*
 * Stand-in for the Hyphenate (Easemob) IM SDK, which no registry serves: the body of an image
 * message. The in-process stand-in uploads nothing: once sent, the remote URL is the local path.
 */
package com.hyphenate.chat;

import java.io.File;

public class EMImageMessageBody extends EMMessageBody {
    private final String localUrl;
    private String remoteUrl;

    public EMImageMessageBody(File imageFile) {
        this.localUrl = imageFile.getPath();
    }

    void markSent() {
        remoteUrl = localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    @Override
    public String toString() {
        return "image:" + localUrl;
    }
}
