/*
 * Stand-in for the XMPP ping IQ (XEP-0199) of org.jivesoftware.smackx.ping, which Smack 3.2.1
 * (the Smack the project uses) lacks: an IQ whose child element is <ping xmlns="urn:xmpp:ping"/>.
 */
package org.jivesoftware.smackx.ping.packet;

import org.jivesoftware.smack.packet.IQ;

public class Ping extends IQ {
    public Ping() {
    }

    @Override
    public String getChildElementXML() {
        return "<ping xmlns=\"urn:xmpp:ping\"/>";
    }
}
