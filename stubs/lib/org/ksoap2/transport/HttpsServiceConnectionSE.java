// Stand-in for org.ksoap2.transport.HttpsServiceConnectionSE (ksoap2-android), written from the app's
// calls: an HTTPS connection that uses the SSLSocketFactory set on it (LoadCAs sets one trusting only
// the app's certificate).
package org.ksoap2.transport;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpsServiceConnectionSE extends ServiceConnectionSE {

    private SSLSocketFactory sslSocketFactory;

    public HttpsServiceConnectionSE(String url, int timeout) {
        super(url, timeout);
    }

    public void setSSLSocketFactory(SSLSocketFactory sf) {
        sslSocketFactory = sf;
    }

    public HttpURLConnection openConnection() throws IOException {
        HttpURLConnection c = super.openConnection();
        if (sslSocketFactory != null && c instanceof HttpsURLConnection) {
            ((HttpsURLConnection) c).setSSLSocketFactory(sslSocketFactory);
        }
        return c;
    }
}
