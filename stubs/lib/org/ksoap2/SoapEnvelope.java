// Stand-in for org.ksoap2.SoapEnvelope (ksoap2-android), written from the app's calls: the SOAP version
// constants and the bodyOut/bodyIn the transport writes and reads.
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** The object sent in the body (a SoapObject). */
    public Object bodyOut;
    /** The object read from the reply body: a SoapObject, or a SoapFault. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
