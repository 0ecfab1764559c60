/*
 * Owns the single Smack XMPPConnection used by the chat code. createConnection sets global Smack
 * options, registers the IQ and extension parsers, and builds a connection from a TitledValue. It
 * does not connect or log in, and callers such as FileTransferManager reach the result through
 * getConnection.
 */
package com.draralor.vitaphone.chat;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.packet.SharedGroupsInfo;
import org.jivesoftware.smackx.provider.VCardProvider;

import com.draralor.vitaphone.model.TitledValue;

public class XmppConnectionManager {

	private static XmppConnectionManager instance;

	private ConnectionConfiguration config = null;

	/**
	 * Null until createConnection runs; each call replaces the stored connection, and the old one
	 * is not closed here.
	 */
	private XMPPConnection connection;

	private XmppConnectionManager() {

	}

	public static XmppConnectionManager getInstance() {
		if (instance == null) {
			instance = new XmppConnectionManager();
		}
		return instance;
	}

	/**
	 * The name, score and unit of the TitledValue are passed to ConnectionConfiguration as host,
	 * port and service name. The debug flag, keep-alive interval, provider registry and default
	 * roster mode are static, so they affect every connection, not just this one.
	 */
	public XMPPConnection createConnection(TitledValue titledValue) {
		Connection.DEBUG_ENABLED = false;

		SmackConfiguration.setKeepAliveInterval(10);
		registerProviders(org.jivesoftware.smack.provider.ProviderManager.getInstance());

		config = new ConnectionConfiguration(titledValue.getName(), titledValue.getScore(), titledValue.getUnit());

		// SASL is off and TLS is used when offered. There is no automatic reconnection and no
		// initial presence on login, so a dropped connection stays down until the caller connects
		// again.
		config.setSASLAuthenticationEnabled(false);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		config.setReconnectionAllowed(false);
		config.setSendPresence(false);
		// Manual mode leaves incoming subscription requests for the app to accept or reject.
		Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);

		connection = new XMPPConnection(config);
		return connection;
	}

	/**
	 * Registers the XMPP IQ and packet extension providers.
	 */
	public void registerProviders(org.jivesoftware.smack.provider.ProviderManager pm) {
		// Private Data Storage
		pm.addIQProvider("query", "jabber:iq:private", new org.jivesoftware.smackx.PrivateDataManager.PrivateDataIQProvider());

		// Time
		try {
			// Loaded by name, so a missing class only skips this provider and the empty catch lets
			// registration continue.
			pm.addIQProvider("query", "jabber:iq:time", Class.forName("org.jivesoftware.smackx.packet.Time"));
		} catch (ClassNotFoundException e) {
		}

		// XHTML
		pm.addExtensionProvider("html", "http://jabber.org/protocol/xhtml-im", new org.jivesoftware.smackx.provider.XHTMLExtensionProvider());

		// Roster Exchange
		pm.addExtensionProvider("x", "jabber:x:roster", new org.jivesoftware.smackx.provider.RosterExchangeProvider());

		// Message Events
		pm.addExtensionProvider("x", "jabber:x:event", new org.jivesoftware.smackx.provider.MessageEventProvider());

		// Chat State
		pm.addExtensionProvider("active", "http://jabber.org/protocol/chatstates", new org.jivesoftware.smackx.packet.ChatStateExtension.Provider());
		// Each chat state is its own element in one namespace, so each element name needs its own
		// registration.
		pm.addExtensionProvider("composing", "http://jabber.org/protocol/chatstates", new org.jivesoftware.smackx.packet.ChatStateExtension.Provider());
		pm.addExtensionProvider("paused", "http://jabber.org/protocol/chatstates", new org.jivesoftware.smackx.packet.ChatStateExtension.Provider());
		pm.addExtensionProvider("inactive", "http://jabber.org/protocol/chatstates", new org.jivesoftware.smackx.packet.ChatStateExtension.Provider());
		pm.addExtensionProvider("gone", "http://jabber.org/protocol/chatstates", new org.jivesoftware.smackx.packet.ChatStateExtension.Provider());

		// SI File Transfer
		pm.addIQProvider("si", "http://jabber.org/protocol/si", new org.jivesoftware.smackx.provider.StreamInitiationProvider());
		// Together with the stream-initiation provider above, these bytestream parsers let Smack
		// read file-transfer negotiation packets.
		pm.addIQProvider("query", "http://jabber.org/protocol/bytestreams", new org.jivesoftware.smackx.bytestreams.socks5.provider.BytestreamsProvider());
		pm.addIQProvider("open", "http://jabber.org/protocol/ibb", new org.jivesoftware.smackx.bytestreams.ibb.provider.OpenIQProvider());
		pm.addIQProvider("close", "http://jabber.org/protocol/ibb", new org.jivesoftware.smackx.bytestreams.ibb.provider.CloseIQProvider());
		pm.addExtensionProvider("data", "http://jabber.org/protocol/ibb", new org.jivesoftware.smackx.bytestreams.ibb.provider.DataPacketProvider());

		// Group Chat Invitations
		pm.addExtensionProvider("x", "jabber:x:conference", new org.jivesoftware.smackx.GroupChatInvitation.Provider());

		// Service Discovery # Items
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#items", new org.jivesoftware.smackx.provider.DiscoverItemsProvider());

		// Service Discovery # Info
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#info", new org.jivesoftware.smackx.provider.DiscoverInfoProvider());

		// Data Forms
		pm.addExtensionProvider("x", "jabber:x:data", new org.jivesoftware.smackx.provider.DataFormProvider());

		// MUC User, Admin, Owner
		pm.addExtensionProvider("x", "http://jabber.org/protocol/muc#user", new org.jivesoftware.smackx.provider.MUCUserProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/muc#admin", new org.jivesoftware.smackx.provider.MUCAdminProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/muc#owner", new org.jivesoftware.smackx.provider.MUCOwnerProvider());

		// Delayed Delivery
		pm.addExtensionProvider("x", "jabber:x:delay", new org.jivesoftware.smackx.provider.DelayInformationProvider());

		// Version
		try {
			pm.addIQProvider("query", "jabber:iq:version", Class.forName("org.jivesoftware.smackx.packet.Version"));
		} catch (ClassNotFoundException e) {
		}

		// VCard
		pm.addIQProvider("vCard", "vcard-temp", new VCardProvider());

		// Offline Message Requests
		pm.addIQProvider("offline", "http://jabber.org/protocol/offline", new org.jivesoftware.smackx.packet.OfflineMessageRequest.Provider());
		// Offline Message Indicator
		pm.addExtensionProvider("offline", "http://jabber.org/protocol/offline", new org.jivesoftware.smackx.packet.OfflineMessageInfo.Provider());

		// Last Activity
		pm.addIQProvider("query", "jabber:iq:last", new org.jivesoftware.smackx.packet.LastActivity.Provider());

		// User Search
		pm.addIQProvider("query", "jabber:iq:search", new org.jivesoftware.smackx.search.UserSearch.Provider());

		// SharedGroupsInfo
		pm.addIQProvider("sharedgroup", "http://www.jivesoftware.org/protocol/sharedgroup", new SharedGroupsInfo.Provider());

		// Extended Stanza Addressing
		pm.addExtensionProvider("addresses", "http://jabber.org/protocol/address", new org.jivesoftware.smackx.provider.MultipleAddressesProvider());

		// ping
		pm.addIQProvider("ping", "urn:xmpp:ping", new org.jivesoftware.smackx.ping.provider.PingProvider());
	}

	/**
	 * Returns null before createConnection. FileTransferManager calls isConnected on the result,
	 * so createConnection must have run before any transfer packet is sent.
	 */
	public XMPPConnection getConnection() {
		if (connection == null) {
		}
		return connection;
	}

	/**
	 * Does nothing before createConnection, and the field still holds the closed connection
	 * afterwards.
	 */
	public void disconnect() {
		if (connection != null) {
			connection.disconnect();
		}
	}

}
