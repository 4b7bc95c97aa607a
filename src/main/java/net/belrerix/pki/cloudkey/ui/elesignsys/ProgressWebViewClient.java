/*
 * Decides how the WebView handles SSL errors and keeps link navigation inside the same WebView. An
 * untrusted-certificate error proceeds only when the server certificate's signature verifies under
 * a key from the bundled BKS truststore asset. A hostname mismatch proceeds only when the
 * configured domain starts with one fixed https address. Any other error, and any exception while
 * deciding, cancels the load.
 */
package net.belrerix.pki.cloudkey.ui.elesignsys;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConfiguration;

public class ProgressWebViewClient extends WebViewClient {

    /**
     * Rebuilds an X509Certificate from the DER bytes that SslCertificate.saveState puts in its
     * bundle; when those bytes are absent it returns null.
     */
    private X509Certificate getX509CertificateFromSslError(SslError SslError) throws CertificateException {
        Bundle bundle = SslCertificate.saveState(SslError.getCertificate());
        byte[] derBytes = bundle.getByteArray("x509-certificate");
        if (derBytes != null) {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(derBytes));
        }
        return null;
    }

    /**
     * Opens the truststore.bks asset with a fixed password and collects the certificate of each
     * alias. Any failure, such as a missing asset or a non-X.509 entry, is logged, and the list
     * built so far is returned, possibly empty.
     */
    public List<X509Certificate> getAllCertFromBks(Context ctx) {
        List<X509Certificate> list = new ArrayList<>();
        try {
            // "BKS" is the Bouncy Castle keystore type that Android provides.
            KeyStore ks = KeyStore.getInstance("BKS");
            try (InputStream in = ctx.getAssets().open("truststore.bks")) {
                ks.load(in, "12345678".toCharArray());
            }
            for (Enumeration<String> el = ks.aliases(); el.hasMoreElements(); ) {
                String alias = el.nextElement();
                Certificate obj = ks.getCertificate(alias);
                list.add((X509Certificate) obj);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * Returns true at the first CA whose public key verifies the certificate's signature; verify
     * throws on a mismatch, so the loop moves on. A null or empty list or a null certificate gives
     * false. Trust here means only this signature check against a listed key.
     */
    public boolean isTrustedCert(List<X509Certificate> caList, X509Certificate certificate) {
        if (caList == null || caList.isEmpty() || certificate == null)
            return false;
        for (X509Certificate caCert : caList) {
            try {
                certificate.verify(caCert.getPublicKey());
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Log.e("abc", String.format("onReceivedSslError SslError =%d", error.getPrimaryError()));
        try {
            // The mismatch branch applies only when the domain is set and, lowercased, starts with
            // the fixed https address; a mismatch for any other domain falls through to the final
            // cancel.
            if (error.getPrimaryError() == SslError.SSL_IDMISMATCH && BelrerixCloudKeyConfiguration
                    .getCustomerConfig().getESDomain() != null && BelrerixCloudKeyConfiguration
                    .getCustomerConfig().getESDomain().toLowerCase().startsWith("https://203.0.113.10")) {
                // hostname mismatch is accepted for this server address
                handler.proceed();
            } else if (error.getPrimaryError() == SslError.SSL_UNTRUSTED) {
                Log.e("abc", "SslError.SSL_UNTRUSTED");
                // A null certificate makes isTrustedCert return false; the cancel branch's log
                // line then dereferences it and throws, and the catch below still cancels.
                X509Certificate cert = getX509CertificateFromSslError(error);
                if (isTrustedCert(getAllCertFromBks(view.getContext()), cert)) {
                    Log.e("abc", "handler proceed cert ={cn:" + cert.getSubjectDN().toString() + "}");
                    handler.proceed();
                } else {
                    Log.e("abc", "handler cancelcert ={cn:" + cert.getSubjectDN().toString() + "}");
                    handler.cancel();
                }
            } else {
                Log.e("abc", "Other");
                handler.cancel();
            }
        } catch (Exception ex) {
            Log.e("abc", "Exception");
            handler.cancel();
            ex.printStackTrace();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loads every clicked URL in this WebView and returns true, so navigation never leaves the
        // app for another browser.
        view.loadUrl(url);
        return true;
    }
}
