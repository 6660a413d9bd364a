// Stand-in for org.ksoap2.SoapEnvelope (ksoap2-android), written from the app's calls: the SOAP version
// constant and the bodyOut/bodyIn the envelope writes and reads.
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;

    /** The object sent in the body (a SoapObject). */
    protected Object bodyOut;
    /** The object read from the reply body: a SoapObject, or a SoapFault. */
    protected Object bodyIn;

    protected SoapEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
