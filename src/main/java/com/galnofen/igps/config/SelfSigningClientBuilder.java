/*
 * Builds a process-wide SSLContext whose trust store holds only one certificate, read from a raw
 * app resource. TLS connections made with that context accept servers whose chains lead to that
 * certificate. When Android creates the application, onCreate stores the application as the static
 * context and then builds the SSL context. setUpSslContext reads that context, so it must run
 * after it is set. Any failure during setup is only printed.
 */
package com.galnofen.igps.config;

import android.app.Application;
import android.content.Context;

import com.galnofen.igps.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SelfSigningClientBuilder extends Application {

    /**
     * setUpSslContext opens the certificate resource through this, so it must be set before that
     * method runs, as onCreate does.
     */
    private static Context appContext;
    private static SSLContext sslContext;

    public static void setUpSslContext() {
        try {
            // 1. Load your certificate from res/raw
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            InputStream inputStream = appContext.getResources().openRawResource(R.raw.my_cert);
            Certificate certificate = certificateFactory.generateCertificate(inputStream);
            inputStream.close();

            // 2. Create a KeyStore containing your cert
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream creates an empty key store. A key store must be loaded
            // before setCertificateEntry will accept an entry.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", certificate);

            // 3. Create a TrustManager that trusts your cert
            String trustManagerFactoryAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(trustManagerFactoryAlgorithm);
            // Initialised from this store alone, the factory's trust managers accept only chains
            // ending at the "ca" entry, not the platform's default roots.
            trustManagerFactory.init(keyStore);

            X509TrustManager x509TrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

            sslContext = SSLContext.getInstance("SSL");
            // A null key manager array means the context presents no client certificate, and a
            // null random source selects the default one.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);

        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException |
                 KeyManagementException exception) {

            // Callers get no signal of the failure, so sslContext may not be usable after an
            // error.
            exception.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This assignment must come before setUpSslContext, which reads appContext.
        appContext = this;
        setUpSslContext();
    }
}
