package soap;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import app.error.ServerException;
import xml.element.XmlElement;
import xml.parser.Tokenizer;

/**
 * A SOAP 1.1 envelope: the request (namespace declarations, header elements and body node) and,
 * after a call, what the server answered. body and bodyOut name one request body and headers and
 * headerOut one header list; a request sets one name of each pair.
 */
public class SoapEnvelope {
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public XmlNode body;
    public XmlNode bodyOut;
    public XmlElement[] headers;
    public XmlElement[] headerOut;

    /**
     * Set by each call: the first element in the response Body (an XmlNode), the fault it held
     * (a ServerException), or null before any answer.
     */
    public Object bodyIn;

    // prefix -> uri, declared on <Envelope>. The soap, xsi and xsd prefixes are always declared,
    // since request attributes are written as "xsi:type", "xsi:nil" and "xsd:string".
    private final Map namespaces = new LinkedHashMap();

    public SoapEnvelope() {
        namespaces.put("soap", ENV);
        namespaces.put("xsi", XSI);
        namespaces.put("xsd", XSD);
    }

    public void addNamespace(String prefix, String uri) {
        namespaces.put(prefix, uri);
    }

    /**
     * The {Method}Result node: the only child of the {Method}Response element when that child is
     * not nil; otherwise the {Method}Response element itself. Null before a call.
     * Throws the ServerException when the answer was a fault.
     */
    public Object getResponse() {
        if (bodyIn instanceof ServerException) {
            throw SoapEnvelope.<RuntimeException>rethrow((ServerException) bodyIn);
        }
        if (!(bodyIn instanceof XmlNode)) return null;

        XmlNode response = (XmlNode) bodyIn;
        Object result = response.properties.size() == 1 ? response.getPropertyAt(0) : null;
        return result instanceof XmlNode ? result : response;
    }

    public Object execute() {
        return getResponse();
    }

    /**
     * Writes the whole request document.
     */
    public void write(XmlSerializer xml) throws IOException {
        xml.startDocument("UTF-8", null);
        for (Iterator i = namespaces.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            xml.setPrefix((String) entry.getKey(), (String) entry.getValue());
        }
        xml.startTag(ENV, "Envelope");

        xml.startTag(ENV, "Header");
        XmlElement[] headerList = headerOut != null ? headerOut : headers;
        for (int i = 0; headerList != null && i < headerList.length; i++) {
            headerList[i].write(xml);
        }
        xml.endTag(ENV, "Header");

        xml.startTag(ENV, "Body");
        XmlNode bodyNode = bodyOut != null ? bodyOut : body;
        if (bodyNode != null) {
            writeElement(xml, bodyNode.namespace, bodyNode.name, bodyNode);
        }
        xml.endTag(ENV, "Body");

        xml.endTag(ENV, "Envelope");
        xml.endDocument();
    }

    /**
     * null is written as an empty element with xsi:nil="true"; an XmlNode as its attributes and
     * children; an XmlStringValue as its attributes and text; anything else as toString() text.
     */
    private static void writeElement(XmlSerializer xml, String namespace, String name, Object value)
            throws IOException {
        xml.startTag(namespace, name);

        if (value == null) {
            xml.attribute(null, "xsi:nil", "true");
        } else if (value instanceof XmlValue) {
            XmlValue xmlValue = (XmlValue) value;
            for (int i = 0; i < xmlValue.attributes.size(); i++) {
                String[] attribute = (String[]) xmlValue.attributes.elementAt(i);
                xml.attribute(null, attribute[0], attribute[1]);
            }
            if (xmlValue.quoted) {
                xml.attribute(null, "xsi:type", "xsd:string");
            }

            if (value instanceof XmlStringValue) {
                if (((XmlStringValue) value).value != null) xml.text(((XmlStringValue) value).value);
            } else if (value instanceof XmlNode) {
                XmlNode node = (XmlNode) value;
                for (int i = 0; i < node.properties.size(); i++) {
                    XmlFilterPart part = (XmlFilterPart) node.properties.elementAt(i);
                    writeElement(xml, null, part.name, part.value);
                }
            }
        } else {
            xml.text(value.toString());
        }

        xml.endTag(namespace, name);
    }

    /**
     * Reads a response document into bodyIn. A Fault (SOAP 1.1 faultcode/faultstring, or 1.2
     * Code/Value and Reason/Text) becomes a ServerException.
     */
    public void parse(Tokenizer parser) throws IOException {
        bodyIn = null;

        while (parser.type != XmlPullParser.START_TAG && parser.type != XmlPullParser.END_DOCUMENT) {
            parser.nextToken();
        }
        Object envelope = parser.type == XmlPullParser.START_TAG ? readElement(parser).value : null;
        Object bodyNode = envelope instanceof XmlNode ? ((XmlNode) envelope).getProperty("Body") : null;
        if (!(bodyNode instanceof XmlNode)) {
            throw new IOException("The response holds no SOAP Body");
        }

        XmlNode soapBody = (XmlNode) bodyNode;
        if (soapBody.properties.size() == 0) return;

        XmlFilterPart first = (XmlFilterPart) soapBody.properties.elementAt(0);
        if ("Fault".equals(first.name) && first.value instanceof XmlNode) {
            XmlNode fault = (XmlNode) first.value;
            ServerException serverException = new ServerException();
            serverException.faultCode = text(fault.getProperty("faultcode"));
            serverException.faultString = text(fault.getProperty("faultstring"));
            if (serverException.faultCode == null && fault.getProperty("Code") instanceof XmlNode) {
                serverException.faultCode = text(((XmlNode) fault.getProperty("Code")).getProperty("Value"));
            }
            if (serverException.faultString == null && fault.getProperty("Reason") instanceof XmlNode) {
                serverException.faultString = text(((XmlNode) fault.getProperty("Reason")).getProperty("Text"));
            }
            bodyIn = serverException;
        } else {
            bodyIn = first.value;
        }
    }

    private static String text(Object value) {
        return value instanceof XmlStringValue ? ((XmlStringValue) value).value : null;
    }

    /**
     * Reads the element at the current start tag up to and past its end tag. The entry's name is
     * the element's local name. Its value is null for xsi:nil="true", an XmlNode when the element
     * has child elements, and otherwise an XmlStringValue with the text ("" for an empty element).
     * An xsi:type is kept as the value's "xsi:type" attribute.
     */
    private static XmlFilterPart readElement(Tokenizer parser) {
        XmlFilterPart part = new XmlFilterPart();
        part.name = parser.name;
        String namespace = parser.namespace;

        String type = null;
        boolean nil = false;
        for (int i = 0; i < parser.attributeCount; i++) {
            String attributeName = parser.getAttributeName(i);
            boolean schemaInstance = XSI.equals(parser.getAttributeNamespace(i));
            if ("type".equals(attributeName) && (schemaInstance || type == null)) {
                type = parser.getAttributeValue(i);
            } else if ("nil".equals(attributeName) && schemaInstance) {
                String flag = parser.getAttributeValue(i);
                nil = "true".equals(flag) || "1".equals(flag);
            }
        }

        XmlNode node = new XmlNode(namespace, part.name);
        StringBuffer text = new StringBuffer();

        parser.nextToken();
        while (parser.type != XmlPullParser.END_TAG && parser.type != XmlPullParser.END_DOCUMENT) {
            if (parser.type == XmlPullParser.START_TAG) {
                node.properties.addElement(readElement(parser));
                continue;
            }
            // Text, CDATA and resolved entity references make up the element's text.
            if ((parser.type == XmlPullParser.TEXT || parser.type == XmlPullParser.CDSECT
                    || parser.type == XmlPullParser.ENTITY_REF) && parser.getText() != null) {
                text.append(parser.getText());
            }
            parser.nextToken();
        }
        parser.nextToken();

        XmlValue value;
        if (node.properties.size() == 0) {
            value = new XmlStringValue(namespace, part.name, text.toString());
        } else {
            value = node;
        }
        if (type != null) {
            value.addAttribute("xsi:type", type);
        }
        part.value = nil ? null : value;
        return part;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
