// Stand-in for org.ksoap2.serialization.SoapPrimitive (ksoap2-android), written from the app's calls:
// a simple reply value; toString() is its text.
package org.ksoap2.serialization;

public class SoapPrimitive {

    String namespace;
    String name;
    Object value;

    public SoapPrimitive(String namespace, String name, Object value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public String toString() {
        return value == null ? null : value.toString();
    }

    public boolean equals(Object o) {
        if (!(o instanceof SoapPrimitive)) {
            return false;
        }
        SoapPrimitive p = (SoapPrimitive) o;
        return String.valueOf(name).equals(String.valueOf(p.name))
                && String.valueOf(value).equals(String.valueOf(p.value));
    }

    public int hashCode() {
        return String.valueOf(name).hashCode() ^ String.valueOf(value).hashCode();
    }
}
