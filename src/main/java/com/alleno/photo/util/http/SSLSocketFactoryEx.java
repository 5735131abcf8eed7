package com.alleno.photo.util.http;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.security.KeyStore;

/**
 * The https socket factory of the app's HttpClient: TLS over the given trust store, or the JVM's
 * default one when it is null, with the browser-compatible host name check.
 */
@SuppressWarnings("deprecation")
public class SSLSocketFactoryEx extends SSLSocketFactory {
	public SSLSocketFactoryEx(KeyStore truststore) throws Exception {
		super(truststore);
		setHostnameVerifier(BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	}
}
