// Stand-in for org.ksoap2.serialization.SoapSerializationEnvelope (ksoap2-android), written from the
// app's calls: writes the SOAP 1.1 request for bodyOut (in the .NET form: <METHOD xmlns="NS"> with one
// child element per property), reads the reply into bodyIn, and getResponse() gives the single result.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The first property of the reply (a SoapPrimitive for text results); throws a fault reply. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        if (!(bodyIn instanceof SoapObject)) {
            return null;
        }
        SoapObject ks = (SoapObject) bodyIn;
        return ks.properties.isEmpty() ? null : ks.properties.get(0).value;
    }

    /** The request document for bodyOut, UTF-8 encoded. */
    public byte[] createRequestData() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:v=\"").append(ENV).append("\">");
        sb.append("<v:Header /><v:Body>");
        if (bodyOut instanceof SoapObject) {
            writeObject(sb, (SoapObject) bodyOut);
        }
        sb.append("</v:Body></v:Envelope>");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private void writeObject(StringBuilder sb, SoapObject so) {
        sb.append('<').append(so.name);
        if (so.namespace != null) {
            sb.append(" xmlns=\"").append(escape(so.namespace)).append('"');
        }
        sb.append('>');
        for (PropertyInfo p : so.properties) {
            Object v = p.value;
            if (v == null) {
                sb.append('<').append(p.name).append(" i:nil=\"true\" />");
            } else if (v instanceof SoapObject) {
                writeObject(sb, (SoapObject) v);
            } else {
                sb.append('<').append(p.name).append('>').append(escape(v.toString()))
                        .append("</").append(p.name).append('>');
            }
        }
        sb.append("</").append(so.name).append('>');
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Reads a reply document: bodyIn becomes the body's first element, or a SoapFault. */
    public void parseResponse(InputStream in) throws XmlPullParserException, IOException {
        Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            doc = f.newDocumentBuilder().parse(in);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new XmlPullParserException("bad SOAP reply: " + e.getMessage());
        }
        Element env = doc.getDocumentElement();
        Element body = env == null ? null : child(env, "Body");
        if (env == null || !"Envelope".equals(env.getLocalName()) || body == null) {
            throw new XmlPullParserException("no SOAP envelope body in reply");
        }
        Element first = child(body, null);
        if (first == null) {
            bodyIn = null;
        } else if ("Fault".equals(first.getLocalName())) {
            bodyIn = new SoapFault(text(child(first, "faultcode")), text(child(first, "faultstring")));
        } else {
            bodyIn = readObject(first);
        }
    }

    private static SoapObject readObject(Element e) {
        SoapObject so = new SoapObject(e.getNamespaceURI(), e.getLocalName());
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element c = (Element) n;
            PropertyInfo p = new PropertyInfo();
            p.setName(c.getLocalName());
            if (child(c, null) != null) {
                p.setValue(readObject(c));
            } else if ("true".equals(c.getAttributeNS(XSI, "nil"))) {
                p.setValue(null);
            } else {
                p.setValue(new SoapPrimitive(c.getTextContent()));
            }
            so.addProperty(p);
        }
        return so;
    }

    /** The first child element named localName, or the first child element at all for null. */
    private static Element child(Element e, String localName) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE
                    && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String text(Element e) {
        return e == null ? null : e.getTextContent();
    }
}
