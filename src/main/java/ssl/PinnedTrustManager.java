/*
 * Builds an X509 trust manager from the platform's default TrustManagerFactory, initialised with
 * only the given key store. Every client and server check is forwarded to that one manager, so
 * chains are validated against that store's certificates alone. The constructor does all the
 * setup, and the three interface methods just delegate to the stored manager.
 */
package ssl;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts only certificate chains that lead to a certificate in the given key store; the system
 * CAs are not consulted.
 */
public class PinnedTrustManager implements X509TrustManager {
    private final X509TrustManager storeTrust;

    public PinnedTrustManager(KeyStore keyStore) throws NoSuchAlgorithmException, KeyManagementException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        try {
            // A KeyStoreException from init is wrapped in KeyManagementException, so the
            // constructor keeps its two declared exception types.
            factory.init(keyStore);
        } catch (KeyStoreException e) {
            throw new KeyManagementException(e);
        }

        X509TrustManager found = null;
        TrustManager[] managers = factory.getTrustManagers();
        // Takes the first X509TrustManager the factory returns; the loop stops as soon as found is
        // set, so any later ones are ignored.
        for (int i = 0; found == null && i < managers.length; i++) {
            if (managers[i] instanceof X509TrustManager) found = (X509TrustManager) managers[i];
        }
        // Without an X509 manager there is nothing to delegate to, so construction fails here
        // instead of leaving storeTrust null for the check methods.
        if (found == null) {
            throw new KeyManagementException("No X509TrustManager for the key store");
        }
        storeTrust = found;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        storeTrust.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        storeTrust.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return storeTrust.getAcceptedIssuers();
    }
}
