// Stand-in for ksoap2, which is not served: only what com.calnotra.Webservice calls.
package org.ksoap2.serialization;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** A SOAP 1.1 envelope: writes the request object and reads the answer into SoapObjects. */
public class SoapSerializationEnvelope {
    public boolean dotNet;
    SoapObject bodyOut, bodyIn;

    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    /** The first property of the response element: the method's result. */
    public Object getResponse() {
        return bodyIn.values.get(0);
    }

    public byte[] write() {
        // .NET reads the parameters in the method's namespace; others unqualified.
        String method = dotNet ? bodyOut.name : "n0:" + bodyOut.name;
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
                .append(SoapEnvelope.ENV).append("\"><soap:Body><").append(method)
                .append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(bodyOut.namespace).append("\">");
        for (int i = 0; i < bodyOut.values.size(); i++) {
            String name = bodyOut.names.get(i);
            b.append('<').append(name).append('>').append(escape(String.valueOf(bodyOut.values.get(i))))
                    .append("</").append(name).append('>');
        }
        b.append("</").append(method).append("></soap:Body></soap:Envelope>");
        return b.toString().getBytes(StandardCharsets.UTF_8);
    }

    public void parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Node body = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(SoapEnvelope.ENV, "Body").item(0);
        bodyIn = (SoapObject) ((SoapObject) read(body)).values.get(0);
    }

    /** An element with children or without text becomes a SoapObject, one with text its text. */
    static Object read(Node element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                object.addProperty(n.getLocalName(), read(n));
        String text = element.getTextContent();
        return object.getPropertyCount() > 0 || text.isEmpty() ? object : text;
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
