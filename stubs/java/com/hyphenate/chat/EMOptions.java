/*
 * Stand-in for the Hyphenate (Easemob) IM SDK, which no registry serves: the options given to
 * EMClient.init. Only acceptInvitationAlways changes what the in-process stand-in does (an
 * invitation to the logged-in user is then accepted at once); the others are kept.
 */
package com.hyphenate.chat;

public class EMOptions {
    private boolean acceptInvitationAlways = true;
    private boolean autoLogin = true;
    private boolean useHttps;

    public EMOptions() {
    }

    public void setAcceptInvitationAlways(boolean value) {
        acceptInvitationAlways = value;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public void setUseHttps(boolean useHttps) {
        this.useHttps = useHttps;
    }

    boolean getAcceptInvitationAlways() {
        return acceptInvitationAlways;
    }
}
