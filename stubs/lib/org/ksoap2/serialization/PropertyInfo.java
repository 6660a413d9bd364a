// Stand-in for org.ksoap2.serialization.PropertyInfo (ksoap2-android), written from the app's calls:
// one named request parameter.
package org.ksoap2.serialization;

public class PropertyInfo {

    public String name;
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
}
