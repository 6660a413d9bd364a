// Stand-in for org.ksoap2.transport.HttpsTransportSE (ksoap2-android), written from the app's calls:
// HttpTransportSE to https://host:port/file whose service connection (an HttpsServiceConnectionSE)
// carries the SSLSocketFactory set on it.
package org.ksoap2.transport;

public class HttpsTransportSE extends HttpTransportSE {

    public HttpsTransportSE(String host, int port, String file, int timeout) {
        super("https://" + host + ":" + port + file, timeout);
        connection = new HttpsServiceConnectionSE(url, timeout);
    }
}
