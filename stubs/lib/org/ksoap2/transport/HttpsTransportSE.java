// Stand-in for org.ksoap2.transport.HttpsTransportSE (ksoap2-android), written from the app's calls:
// HttpTransportSE to https://host:port/file whose connections use the SSLSocketFactory set on its
// service connection (an HttpsServiceConnectionSE).
package org.ksoap2.transport;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

public class HttpsTransportSE extends HttpTransportSE {

    private final HttpsServiceConnectionSE connection = new HttpsServiceConnectionSE();

    public HttpsTransportSE(String host, int port, String file, int timeout) {
        super("https://" + host + ":" + port + file);
        this.timeout = timeout;
    }

    public HttpsServiceConnectionSE getServiceConnection() throws IOException {
        return connection;
    }

    @Override
    HttpURLConnection openConnection() throws IOException {
        HttpURLConnection c = super.openConnection();
        if (connection.sslSocketFactory != null && c instanceof HttpsURLConnection) {
            ((HttpsURLConnection) c).setSSLSocketFactory(connection.sslSocketFactory);
        }
        return c;
    }
}
