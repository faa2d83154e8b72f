// Stand-in for ksoap2, which is not served: only what com.calnotra.Login and Webservice call.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** An element of a SOAP message: named properties, each a SoapObject or a text. */
public class SoapObject {
    final String namespace, name;
    final List<String> names = new ArrayList<>();
    final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public int getPropertyCount() {
        return values.size();
    }

    public Object getProperty(String name) {
        int i = names.indexOf(name);
        if (i < 0)
            throw new RuntimeException("illegal property: " + name);
        return values.get(i);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("anyType{");
        for (int i = 0; i < values.size(); i++)
            b.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        return b.append('}').toString();
    }
}
