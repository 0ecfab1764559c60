/*
 * Apache HttpClient's connection manager gets its TLS client sockets here. connectSocket opens a
 * direct connection, and createSocket layers TLS over an existing socket. Both go through verify,
 * which completes the handshake and checks the peer against the requested host name before the
 * socket is handed back.
 */
package com.bravitec.app.config;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The "https" socket factory of HttpManager's scheme registry: the platform's default TLS sockets,
 * trusted certificates and host name check.
 */
public class SslSocketFactory implements LayeredSocketFactory {

	private final javax.net.ssl.SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();

	private final HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();

	@Override
	public Socket createSocket() throws IOException {
		return factory.createSocket();
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress,
			int localPort, HttpParams params) throws IOException {
		Socket socket = sock != null ? sock : createSocket();
		// Binds only when a local address or a positive port is requested. A negative port becomes
		// 0, which lets the system choose.
		if (localAddress != null || localPort > 0) {
			socket.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
		}
		// Both timeouts come from the client's params. A value of 0 means waiting without limit.
		socket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
		socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		verify((SSLSocket) socket, host);
		return socket;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		SSLSocket sslSocket = (SSLSocket) factory.createSocket(socket, host, port, autoClose);
		verify(sslSocket, host);
		return sslSocket;
	}

	@Override
	public boolean isSecure(Socket sock) {
		return sock instanceof SSLSocket;
	}

	private void verify(SSLSocket socket, String host) throws IOException {
		// The handshake must finish first, because the host check reads the negotiated session. On
		// a mismatch the socket is closed before the exception is thrown.
		socket.startHandshake();
		if (!verifier.verify(host, socket.getSession())) {
			socket.close();
			throw new SSLPeerUnverifiedException("Host name not verified: " + host);
		}
	}
}
