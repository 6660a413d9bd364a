// Stand-in for org.ksoap2.serialization.SoapPrimitive (ksoap2-android), written from the app's calls:
// a simple reply value; toString() is its text.
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String value;

    SoapPrimitive(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }
}
