/*
 * Stand-in for the XMPP ping IQ provider of org.jivesoftware.smackx.ping, which Smack 3.2.1 (the
 * Smack the project uses) lacks: parses <ping xmlns="urn:xmpp:ping"/> into a Ping. Smack reads the
 * IQ's type, id, to and from itself.
 */
package org.jivesoftware.smackx.ping.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.xmlpull.v1.XmlPullParser;

public class PingProvider implements IQProvider {
    public PingProvider() {
    }

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        // The <ping/> element is empty: move past its end tag.
        while (!(parser.getEventType() == XmlPullParser.END_TAG && "ping".equals(parser.getName()))) {
            parser.next();
        }
        return new Ping();
    }
}
