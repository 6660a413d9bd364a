// Stand-in for org.ksoap2.serialization.PropertyInfo (ksoap2-android), written from the app's calls:
// one named request parameter.
package org.ksoap2.serialization;

public class PropertyInfo {

    public String name;
    public String namespace;
    public Object value;

    public PropertyInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String toString() {
        return name + " : " + value;
    }
}
