// Stand-in for org.ksoap2.transport.HttpsTransportSE (ksoap2-android), written from the app's calls:
// HttpTransportSE to https://host:port/file whose service connection (an HttpsServiceConnectionSE)
// carries the SSLSocketFactory set on it.
package org.ksoap2.transport;

import java.io.IOException;

public class HttpsTransportSE extends HttpTransportSE {

    protected final String host;
    protected final int port;
    protected final String file;

    public HttpsTransportSE(String host, int port, String file, int timeout) {
        super("https://" + host + ":" + port + file, timeout);
        this.host = host;
        this.port = port;
        this.file = file;
    }

    public ServiceConnectionSE getServiceConnection() throws IOException {
        if (connection == null) {
            connection = new HttpsServiceConnectionSE(host, port, file, timeout);
        }
        return connection;
    }
}
