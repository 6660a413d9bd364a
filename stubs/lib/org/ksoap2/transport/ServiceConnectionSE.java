// Stand-in for org.ksoap2.transport.ServiceConnectionSE (ksoap2-android), written from the app's calls:
// opens a fresh HttpURLConnection to the service URL, with the transport's timeout, for each call.
package org.ksoap2.transport;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServiceConnectionSE {

    protected final String url;
    protected final int timeout;

    public ServiceConnectionSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public HttpURLConnection openConnection() throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(timeout);
        c.setReadTimeout(timeout);
        c.setUseCaches(false);
        c.setDoOutput(true);
        c.setDoInput(true);
        c.setRequestMethod("POST");
        return c;
    }
}
