// Stand-in for org.ksoap2.SoapFault (ksoap2-android), written from the app's calls: the SOAP fault read
// from a reply; getResponse() throws it.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    public SoapFault(String faultcode, String faultstring) {
        super(faultcode + ": " + faultstring);
    }
}
