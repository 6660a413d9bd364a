// Stand-in for org.ksoap2.transport.HttpsServiceConnectionSE (ksoap2-android), written from the app's
// calls: holds the SSLSocketFactory set on it (LoadCAs sets one trusting only the app's certificate),
// which its HttpsTransportSE's connections use.
package org.ksoap2.transport;

import javax.net.ssl.SSLSocketFactory;

public class HttpsServiceConnectionSE {

    SSLSocketFactory sslSocketFactory;

    HttpsServiceConnectionSE() {
    }

    public void setSSLSocketFactory(SSLSocketFactory sf) {
        sslSocketFactory = sf;
    }
}
