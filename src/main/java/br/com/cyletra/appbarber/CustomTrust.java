/*
 * Builds an OkHttpClient whose TLS connections trust only the X.509 certificates in a raw
 * resource, chosen by isAppBarber. The constructor opens that stream and calls
 * trustManagerForCertificates. That method loads every certificate into an empty in-memory
 * KeyStore from newEmptyKeyStore and derives a single X509TrustManager from it. The constructor
 * then wraps that trust manager in a TLS SSLContext and the client. The stream is closed in a
 * finally block, and security failures surface as unchecked exceptions.
 */
package br.com.cyletra.appbarber;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public final class CustomTrust {

	private final OkHttpClient client;
	private final Context context;
	/**
	 * Selects which of the two raw certificate resources is read.
	 */
	private final boolean isAppBarber;

	public CustomTrust(Context context, boolean isAppBarber) {

		this.context = context;
		this.isAppBarber = isAppBarber;

		final X509TrustManager trustManager;
		final SSLSocketFactory sslSocketFactory;
		// Null when context is null, since trustedCertificatesInputStream then opens nothing.
		final InputStream certificatesIn = trustedCertificatesInputStream();
		try
		{
			trustManager = trustManagerForCertificates(certificatesIn);
			final SSLContext sslContext = SSLContext.getInstance("TLS");
			// Null key managers mean no client certificate is presented, and a null random source
			// uses the default.
			sslContext.init(null, new TrustManager[]{trustManager}, null);
			sslSocketFactory = sslContext.getSocketFactory();
		} catch (GeneralSecurityException e)
		{
			// Turns checked security errors into an unchecked exception, so a bad certificate file
			// makes the constructor itself throw.
			throw new RuntimeException(e);
		} finally
		{
			if (certificatesIn != null)
			{
				try
				{
					certificatesIn.close();
				} catch (IOException ignored)
				{
				}
			}
		}

		// Built once per instance, and getClient hands back this same client; connect and read
		// time out after 15 seconds, and only HTTP/1.1 is offered.
		this.client = new OkHttpClient.Builder()
				.sslSocketFactory(sslSocketFactory, trustManager)
				.connectTimeout(15, TimeUnit.SECONDS)
				.readTimeout(15, TimeUnit.SECONDS)
				.protocols(Arrays.asList(Protocol.HTTP_1_1))
				.build();


	}

	public OkHttpClient getClient() {
		return client;
	}

	private InputStream trustedCertificatesInputStream()
	{
		if (this.context != null) {
			if (isAppBarber)
				return this.context.getResources().openRawResource(R.raw.appbarber);
			else {
				return this.context.getResources().openRawResource(R.raw.appbeleza);
				}
		}
		return null;
	}
	
	private X509TrustManager trustManagerForCertificates(InputStream in)
			throws GeneralSecurityException
	{
		final CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
		// Reads every certificate in the stream; for example, a PEM file holding two certificates
		// yields a collection of two.
		final Collection<? extends Certificate> certificates = certificateFactory.generateCertificates(in);
		if (certificates.isEmpty())
		{
			throw new IllegalArgumentException("expected non-empty set of trusted certificates");
		}

		// The same char array is used to load the key store and to initialise the key manager
		// factory.
		final char[] password = "appbeleza".toCharArray();
		final KeyStore keyStore = newEmptyKeyStore(password);
		int index = 0;
		for (final Certificate certificate : certificates)
		{
			// Aliases are just positions, so two certificates are stored as "0" and "1".
			final String certificateAlias = Integer.toString(index++);
			keyStore.setCertificateEntry(certificateAlias, certificate);
		}

		final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(
				KeyManagerFactory.getDefaultAlgorithm()
		);
		keyManagerFactory.init(keyStore, password);

		final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
				TrustManagerFactory.getDefaultAlgorithm()
		);
		// Initialised from keyStore, so it trusts exactly the loaded certificates instead of the
		// system store.
		trustManagerFactory.init(keyStore);

		final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
		// The code casts the first element below, so it insists on exactly one X509TrustManager.
		if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager))
		{
			throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(
					trustManagers
			));
		}

		return (X509TrustManager) trustManagers[0];
	}

	private KeyStore newEmptyKeyStore(char[] password) throws GeneralSecurityException
	{
		try
		{
			InputStream in = null;
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading from a null stream creates an empty key store instead of reading one.
			keyStore.load(in, password);
			return keyStore;
		} catch (IOException e)
		{
			// No stream is read, so an IOException is not expected here and is raised as an
			// AssertionError.
			throw new AssertionError(e);
		}
	}
}
