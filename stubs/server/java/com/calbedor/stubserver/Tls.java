/* Part of the stub server (stubs/server) that stands in for the app's content servers. */
package com.calbedor.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The stub's TLS key pair: made once per JVM with the JDK's keytool into a temporary PKCS12 key store whose
 * certificate names the hosts of the app's code. The stub ends its CONNECT tunnels with it.
 */
final class Tls {
	static final String PASSWORD = "stubserver";
	/** Holds the key store's path, so that every class loader (Robolectric's sandbox has its own) shares one. */
	private static final String PROPERTY = "stubserver.keystore";
	/** The hosts the app's code names; every request that carries a credential takes https://. */
	private static final String[] HOSTS = {"forum.example", "service.example", "api.example", "bbs.example",
			"backend.example", "portal.example", "www.portal.example", "api-host.example", "api.tibetqs.example",
			"collect-api.example", "board.example", "devserver.example", "code.example", "www.search.example",
			"search.example", "search-host.example", "www.search-service.example", "www.news.example",
			"news-site.example", "www.share-site.example"};

	private static SSLContext serverContext;

	private Tls() {
	}

	static synchronized File keyStore() throws IOException, InterruptedException {
		String made = System.getProperty(PROPERTY);
		if (made != null && new File(made).isFile()) {
			return new File(made);
		}
		File file = File.createTempFile("stubserver", ".p12");
		file.delete();
		file.deleteOnExit();
		StringBuilder san = new StringBuilder("SAN=dns:localhost");
		for (String host : HOSTS) {
			san.append(",dns:").append(host);
		}
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
				"-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=stub server", "-ext", san.toString(), "-storetype", "PKCS12",
				"-keystore", file.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
				.redirectErrorStream(true).start();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		InputStream in = keytool.getInputStream();
		for (int b = in.read(); b >= 0; b = in.read()) {
			output.write(b);
		}
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed: " + output);
		}
		System.setProperty(PROPERTY, file.getPath());
		return file;
	}

	private static KeyStore load() throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore())) {
			store.load(in, PASSWORD.toCharArray());
		}
		return store;
	}

	static synchronized SSLContext serverContext() throws Exception {
		if (serverContext == null) {
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(load(), PASSWORD.toCharArray());
			serverContext = SSLContext.getInstance("TLS");
			serverContext.init(keys.getKeyManagers(), null, null);
		}
		return serverContext;
	}

	/** Makes the JVM trust the stub's certificate (HttpsURLConnection, httpclient with useSystemProperties()). */
	static void trust() throws Exception {
		System.setProperty("javax.net.ssl.trustStore", keyStore().getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(load());
		SSLContext client = SSLContext.getInstance("TLS");
		client.init(null, trust.getTrustManagers(), null);
		// The new default SSLContext has trust managers built from the stub's key store alone.
		// After this, https connections that use the default context trust the stub's certificate
		// and no longer the JDK's usual certificate authorities.
		SSLContext.setDefault(client);
		HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
	}
}
