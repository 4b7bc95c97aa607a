/*
 * Builds an SSLSocketFactory for mutual TLS from a BKS file in the app's assets. The same asset is
 * loaded twice: once as the keystore that gives the client key and certificate to a
 * KeyManagerFactory, and once as the truststore that gives the trusted server certificates to a
 * TrustManagerFactory. Both factories then initialise a TLS SSLContext. Any checked failure makes
 * the method return null, so callers must handle a null factory.
 */
package com.lidroid.xutils.http;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class SSLHelper {

	/**
	 * Both this and the truststore constant name the same asset, so one file serves both roles.
	 */
	private static final String CLIENT_PRI_KEY = "server.bks";

	private static final String TRUSTSTORE_PUB_KEY = "server.bks";

	// KeyStore文件密码
	private static final String CLIENT_BKS_PASSWORD = "<KEYSTORE_PASSWORD>";
	private static final String TRUSTSTORE_BKS_PASSWORD = "<KEYSTORE_PASSWORD>";

	private static final String KEYSTORE_TYPE = "BKS";
	private static final String PROTOCOL_TYPE = "TLS";
	/**
	 * "X509" is the algorithm name passed to both the trust manager factory and the key manager
	 * factory.
	 */
	private static final String CERTIFICATE_FORMAT = "X509";

	/**
	 * 初始化ssl
	 */
	public static SSLSocketFactory getSSLCertifcation(Context context) {
		/*
		 * 服务器端需要验证的客户端证书 ，其实就是客户端的keystore
		 */
		KeyStore keyStore;
		/*
		 * 客户端信任的服务器端证书
		 */
		KeyStore trustStore;
		try {

			keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
			trustStore = KeyStore.getInstance(KEYSTORE_TYPE);

			/**
			 * 客户端的密钥设置 ,包含客户端证书和私钥，以及公钥
			 */
			InputStream privateKey = context.getAssets().open(CLIENT_PRI_KEY);// 客户端的证书
			/**
			 * 客户端信任服务器的证书设置 ,即信任的服务器端证书，包含公钥
			 */
			InputStream publicKey = context.getAssets().open(TRUSTSTORE_PUB_KEY);// 服务器的公钥

			// load reads the store and checks its integrity with the password; a wrong password or
			// a malformed file throws, and the catches below handle it.
			keyStore.load(privateKey, CLIENT_BKS_PASSWORD.toCharArray());
			trustStore.load(publicKey, TRUSTSTORE_BKS_PASSWORD.toCharArray());

			privateKey.close();
			publicKey.close();

			SSLContext sslContext = SSLContext.getInstance(PROTOCOL_TYPE);

			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(CERTIFICATE_FORMAT);

			KeyManagerFactory kmf = KeyManagerFactory
					.getInstance(CERTIFICATE_FORMAT);

			tmf.init(trustStore);// 用客户端信任的服务器端证书初始化tmf
			kmf.init(keyStore, CLIENT_BKS_PASSWORD.toCharArray());// 用客户端自己keystore初始化kmf，以便服务器端验证

			// A null SecureRandom lets the context use the platform default randomness.
			sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

			return sslContext.getSocketFactory();

		} catch (KeyStoreException e) {

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}

		// Reached after any caught exception; a KeyStoreException reaches here without printing
		// anything.
		return null;
	}

}
