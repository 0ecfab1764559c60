package com.draralor.vitaphone.chat;

import org.a.a.d_2;
import org.a.a.e_2;
import org.a.a.n;
import org.a.a.u;
import org.a.a.v;
import org.a.b.c.q;
import org.a.b.e.m;

import com.draralor.vitaphone.model.TitledValue;

/**
 * Singleton that holds the single XMPP connection used by the chat classes.
 */
public class XmppConnectionManager {

	private static XmppConnectionManager instance;

	private e_2 config = null;

	private v connection;

	private XmppConnectionManager() {

	}

	public static XmppConnectionManager getInstance() {
		if (instance == null) {
			instance = new XmppConnectionManager();
		}
		return instance;
	}

	/**
	 * Each call builds a new config and connection from the name, score and unit of titledValue.
	 * The stored connection is replaced without being closed, and the new one is not opened here.
	 */
	public v createConnection(TitledValue titledValue) {
		d_2.b = false;

		u.a(10);
		// Providers are registered again on every call.
		registerProviders(org.a.a.e.c.a());

		config = new e_2(titledValue.getName(), titledValue.getScore(), titledValue.getUnit());

		config.b(false);
		config.a(e_2.a_2.enabled);
		config.c(false);
		config.d(false);
		n.a(n.d.manual);

		connection = new v(config);
		return connection;
	}

	/**
	 * Registers the XMPP IQ and packet extension providers.
	 */
	public void registerProviders(org.a.a.e.c pm) {
		// Private Data Storage
		pm.a("query", "jabber:iq:private", new org.a.b.g.a_2());

		// Time
		try {
			// Loaded by name; if the class is absent, only this registration is skipped and the
			// remaining providers still register.
			pm.a("query", "jabber:iq:time", Class.forName("org.a.b.c.s"));
		} catch (ClassNotFoundException e) {
		}

		// XHTML
		pm.b("html", "http://jabber.org/protocol/xhtml-im", new org.a.b.e.n());

		// Roster Exchange
		pm.b("x", "jabber:x:roster", new org.a.b.e.k());

		// Message Events
		pm.b("x", "jabber:x:event", new org.a.b.e.h());

		// Chat State
		pm.b("active", "http://jabber.org/protocol/chatstates", new org.a.b.c.a_2.a_3());
		pm.b("composing", "http://jabber.org/protocol/chatstates", new org.a.b.c.a_2.a_3());
		pm.b("paused", "http://jabber.org/protocol/chatstates", new org.a.b.c.a_2.a_3());
		pm.b("inactive", "http://jabber.org/protocol/chatstates", new org.a.b.c.a_2.a_3());
		pm.b("gone", "http://jabber.org/protocol/chatstates", new org.a.b.c.a_2.a_3());

		// SI File Transfer
		pm.a("si", "http://jabber.org/protocol/si", new org.a.b.e.l());
		pm.a("query", "http://jabber.org/protocol/bytestreams", new org.a.b.a.b.b.a_2());
		pm.a("open", "http://jabber.org/protocol/ibb", new org.a.b.a.a.b.c());
		pm.a("close", "http://jabber.org/protocol/ibb", new org.a.b.a.a.b.a_2());
		pm.b("data", "http://jabber.org/protocol/ibb", new org.a.b.a.a.b.b_2());

		// Group Chat Invitations
		pm.b("x", "jabber:x:conference", new org.a.b.d_2.a_2());

		// Service Discovery # Items
		pm.a("query", "http://jabber.org/protocol/disco#items", new org.a.b.e.d());

		// Service Discovery # Info
		pm.a("query", "http://jabber.org/protocol/disco#info", new org.a.b.e.c());

		// Data Forms
		pm.b("x", "jabber:x:data", new org.a.b.e.a_2());

		// MUC User, Admin, Owner
		pm.b("x", "http://jabber.org/protocol/muc#user", new org.a.b.e.g());
		pm.a("query", "http://jabber.org/protocol/muc#admin", new org.a.b.e.e());
		pm.a("query", "http://jabber.org/protocol/muc#owner", new org.a.b.e.f());

		// Delayed Delivery
		pm.b("x", "jabber:x:delay", new org.a.b.e.b_2());

		// Version
		try {
			// Same as the time provider: a missing class skips only this entry.
			pm.a("query", "jabber:iq:version", Class.forName("org.a.b.c.u"));
		} catch (ClassNotFoundException e) {
		}

		// VCard
		pm.a("vCard", "vcard-temp", new m());

		// Offline Message Requests
		pm.a("offline", "http://jabber.org/protocol/offline", new org.a.b.c.n.b_2());
		// Offline Message Indicator
		pm.b("offline", "http://jabber.org/protocol/offline", new org.a.b.c.m.a_2());

		// Last Activity
		pm.a("query", "jabber:iq:last", new org.a.b.c.g.a_2());

		// User Search
		pm.a("query", "jabber:iq:search", new org.a.b.f.b_2.a_2());

		// SharedGroupsInfo
		pm.a("sharedgroup", "http://www.jivesoftware.org/protocol/sharedgroup", new q.a_2());

		// Extended Stanza Addressing
		pm.b("addresses", "http://jabber.org/protocol/address", new org.a.b.e.i());

		// ping
		pm.a("ping", "urn:xmpp:ping", new org.a.b.d.b.a_2());
	}

	/**
	 * Returns null until createConnection has run.
	 */
	public v getConnection() {
		if (connection == null) {
		}
		return connection;
	}

	/**
	 * Does nothing without a connection. The field is not cleared afterwards, so getConnection
	 * still returns the same object.
	 */
	public void disconnect() {
		if (connection != null) {
			connection.l();
		}
	}

}
