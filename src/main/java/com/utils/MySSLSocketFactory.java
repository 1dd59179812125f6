/*
 * Builds Apache HttpClient instances whose https sockets come from an SSLContext set up in the
 * constructor. The two createSocket overrides hand out sockets from that context instead of from
 * the superclass. getNewHttpClient puts one such factory beside plain http in a scheme registry.
 * It applies HTTP/1.1, UTF-8 and timeouts through shared params and pools connections in a
 * thread-safe manager.
 */
package com.utils;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * SSL socket factory that trusts every server certificate, and the HttpClient built on it that the
 * app uses for form posts over http and https.
 */
public class MySSLSocketFactory extends SSLSocketFactory {
	/**
	 * One TLS context per factory, initialised in the constructor; both createSocket overrides
	 * draw from it.
	 */
	private final SSLContext sslContext = SSLContext.getInstance("TLS");

	public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);
		TrustManager tm = new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
				// every client certificate is accepted
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
				// every server certificate is accepted
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		// Null key managers mean no client certificate is offered; null randomness lets the
		// provider choose its own source.
		sslContext.init(null, new TrustManager[] { tm }, null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
			UnknownHostException {
		// Wraps an existing socket in TLS for host and port; autoClose closes the underlying
		// socket together with it.
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	/** A thread-safe DefaultHttpClient (UTF-8, HTTP/1.1) for http and any-certificate https. */
	public static HttpClient getNewHttpClient() throws Exception {
		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading from null gives an empty but initialised store; a KeyStore that was never loaded
		// throws when used.
		trustStore.load(null, null);
		SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
		sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		// Timeouts are in milliseconds: 15 s to connect and 30 s between reads, the same as
		// HttpUtil.
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 30000);

		SchemeRegistry registry = new SchemeRegistry();
		// Default ports used when a URL names none: 80 for http, 443 for https.
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", sf, 443));

		// The thread-safe manager pools connections, so one returned client can serve several
		// threads at once.
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
		return new DefaultHttpClient(ccm, params);
	}
}
