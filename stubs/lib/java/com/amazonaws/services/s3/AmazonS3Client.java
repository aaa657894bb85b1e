/* Stand-in for the AWS Android SDK (com.amazonaws, aws-android-sdk-core/-s3): only the members the app calls; objects are stored on the project backend instead of S3. */
package com.amazonaws.services.s3;

import android.content.Context;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stores objects on the project backend: putObject PUTs the file's bytes to
 * {@code <server>/s3/<key>} and getObject GETs them back, where {@code <server>} is the system
 * property "appbarber.server" (default https://localhost:8443). Over HTTPS only the certificate
 * in the app's raw resource "appbarber" is trusted. Failures throw AmazonClientException.
 */
public class AmazonS3Client {

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 60000;

    private final Context context;
    private SSLSocketFactory socketFactory;
    private Certificate pinned;

    /**
     * Unlike the SDK client, which signs every request with the provider's AWS credentials, this
     * stub takes only the app Context from the provider and sends unsigned requests to the project
     * backend instead of S3.
     */
    public AmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
        this.context = credentialsProvider.getContext();
    }

    /**
     * Returns nothing, where the SDK's putObject returns a PutObjectResult. Only a request that
     * names an existing file is accepted here, while the SDK can also upload from an input stream.
     */
    public void putObject(PutObjectRequest request) {
        if (request.getFile() == null || !request.getFile().isFile()) {
            throw new AmazonClientException("No file to upload: " + request.getFile());
        }
        HttpURLConnection connection = open(request.getKey());
        try {
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(request.getFile().length());
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            if (request.getCannedAcl() != null) {
                connection.setRequestProperty("x-amz-acl", request.getCannedAcl().toString());
            }
            try (InputStream in = new FileInputStream(request.getFile()); OutputStream out = connection.getOutputStream()) {
                copy(in, out);
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new AmazonClientException("Upload of " + request.getKey() + " failed: HTTP " + code);
            }
        } catch (IOException e) {
            throw new AmazonClientException("Upload of " + request.getKey() + " failed: " + e.getMessage(), e);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The whole object is read into memory before this returns, whereas the SDK's getObject hands
     * back an S3Object whose content streams from the open connection. Only the key goes into the
     * URL; no bucket name plays any part.
     */
    public S3Object getObject(GetObjectRequest request) {
        HttpURLConnection connection = open(request.getKey());
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new AmazonClientException("Download of " + request.getKey() + " failed: HTTP " + code);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                copy(in, body);
            }
            return new S3Object(request.getKey(), body.toByteArray());
        } catch (IOException e) {
            throw new AmazonClientException("Download of " + request.getKey() + " failed: " + e.getMessage(), e);
        } finally {
            connection.disconnect();
        }
    }

    private HttpURLConnection open(String key) {
        if (key == null || key.isEmpty()) throw new AmazonClientException("No object key");
        String server = System.getProperty("appbarber.server", "https://localhost:8443");
        try {
            StringBuilder path = new StringBuilder();
            for (String segment : key.split("/", -1)) {
                if (path.length() > 0) path.append('/');
                path.append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
            }
            URL url = new URL(server.replaceAll("/+$", "") + "/s3/" + path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            if (connection instanceof HttpsURLConnection) {
                HttpsURLConnection https = (HttpsURLConnection) connection;
                https.setSSLSocketFactory(socketFactory());
                final HostnameVerifier standard = https.getHostnameVerifier();
                https.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // The trusted certificate is pinned exactly, so it is accepted for any host name.
                        try {
                            Certificate[] chain = session.getPeerCertificates();
                            if (chain.length > 0 && chain[0].equals(pinned)) return true;
                        } catch (SSLPeerUnverifiedException ignored) {
                            // Fall through to the standard check.
                        }
                        return standard.verify(hostname, session);
                    }
                });
            }
            return connection;
        } catch (IOException e) {
            throw new AmazonClientException("Cannot open " + server + ": " + e.getMessage(), e);
        }
    }

    /** TLS that trusts only the certificate in res/raw/appbarber. */
    private synchronized SSLSocketFactory socketFactory() {
        if (socketFactory != null) return socketFactory;
        int id = context.getResources().getIdentifier("appbarber", "raw", context.getPackageName());
        if (id == 0) throw new AmazonClientException("The raw resource \"appbarber\" (backend certificate) is missing");
        try (InputStream in = context.getResources().openRawResource(id)) {
            Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(in);
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            store.load(null, null);
            store.setCertificateEntry("appbarber", certificate);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(store);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(null, trust.getTrustManagers(), null);
            pinned = certificate;
            socketFactory = tls.getSocketFactory();
            return socketFactory;
        } catch (Exception e) {
            throw new AmazonClientException("Cannot load the backend certificate: " + e.getMessage(), e);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[16384];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
    }
}
