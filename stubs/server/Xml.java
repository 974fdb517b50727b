// Stand-in for the notification service (used by tests and tries, not the real service):
// reading requests by local name and writing answers.
package server;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * XML helpers. Requests are parsed without namespace processing and read by local name, so any
 * prefix or namespace the client uses is accepted, except where a service checks namespace().
 * Answers are written as plain text.
 */
public final class Xml {
    public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private Xml() {
    }

    /** Parses a document and returns its root element. */
    public static Element parse(byte[] bytes) throws Exception {
        return parse(new ByteArrayInputStream(bytes));
    }

    public static Element parse(InputStream in) throws Exception {
        // The JDK's own parser, also when another one is registered (e.g. under Robolectric).
        DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
        factory.setNamespaceAware(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(in).getDocumentElement();
    }

    /** "aler:Id" gives "Id". */
    public static String local(Node node) {
        String name = node.getNodeName();
        return name.substring(name.indexOf(':') + 1);
    }

    /** The namespace URI that the element's prefix (or none) is declared with, or null. */
    public static String namespace(Element element) {
        String name = element.getNodeName();
        String declaration = name.indexOf(':') < 0 ? "xmlns" : "xmlns:" + name.substring(0, name.indexOf(':'));
        for (Node n = element; n instanceof Element; n = n.getParentNode()) {
            if (((Element) n).hasAttribute(declaration)) return ((Element) n).getAttribute(declaration);
        }
        return null;
    }

    public static List<Element> children(Element element) {
        List<Element> list = new ArrayList<>();
        if (element == null) return list;
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) list.add((Element) n);
        }
        return list;
    }

    /** The first child element with this local name, or null (also for a null element). */
    public static Element child(Element element, String name) {
        for (Element e : children(element)) {
            if (local(e).equals(name)) return e;
        }
        return null;
    }

    /** The first element with this local name in the subtree (the element itself included). */
    public static Element find(Element element, String name) {
        if (element == null) return null;
        if (local(element).equals(name)) return element;
        for (Element e : children(element)) {
            Element found = find(e, name);
            if (found != null) return found;
        }
        return null;
    }

    /** The value of the attribute with this local name (any prefix), or null. */
    public static String attribute(Element element, String name) {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node a = attributes.item(i);
            if (local(a).equals(name) && !a.getNodeName().startsWith("xmlns")) return a.getNodeValue();
        }
        return null;
    }

    /** The local part of the element's xsi:type, or null. */
    public static String type(Element element) {
        String type = element == null ? null : attribute(element, "type");
        return type == null ? null : type.substring(type.indexOf(':') + 1);
    }

    /** Trimmed text; null for a missing or xsi:nil element. */
    public static String text(Element element) {
        if (element == null) return null;
        String nil = attribute(element, "nil");
        if ("true".equals(nil) || "1".equals(nil)) return null;
        return element.getTextContent().trim();
    }

    public static String text(Element element, String name) {
        return text(child(element, name));
    }

    /** Text of a child, or null when it is missing, nil or blank. */
    public static String value(Element element, String name) {
        String text = text(element, name);
        return text == null || text.length() == 0 ? null : text;
    }

    public static long number(Element element, String name, long fallback) {
        String text = value(element, name);
        if (text == null) return fallback;
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** "true" (any case) or "1". */
    public static boolean bool(Element element, String name) {
        String text = value(element, name);
        return text != null && (text.equalsIgnoreCase("true") || text.equals("1"));
    }

    /** The texts of the items of a list element, e.g. Ids/long or Options/string. */
    public static List<String> texts(Element list) {
        List<String> values = new ArrayList<>();
        for (Element e : children(list)) {
            String t = text(e);
            if (t != null) values.add(t);
        }
        return values;
    }

    public static List<Long> longs(Element list) {
        List<Long> values = new ArrayList<>();
        for (String t : texts(list)) {
            try {
                values.add(Long.valueOf(t));
            } catch (NumberFormatException e) {
                // not an id
            }
        }
        return values;
    }

    public static String date(LocalDateTime time) {
        return time == null ? null : time.format(DATE);
    }

    public static LocalDateTime parseDate(String text) {
        return text == null ? null : LocalDateTime.parse(text);
    }

    public static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Writes answer elements. Elements are unprefixed (they take the namespace of the response
     * element); an xsi:type is written with the "i" prefix, which the envelope declares.
     */
    public static final class Out {
        private final StringBuilder sb = new StringBuilder();
        private final Deque<String> open = new ArrayDeque<>();

        public Out start(String name) {
            return start(name, null);
        }

        public Out start(String name, String type) {
            sb.append('<').append(name);
            if (type != null) sb.append(" i:type=\"").append(escape(type)).append('"');
            sb.append('>');
            open.push(name);
            return this;
        }

        public Out end() {
            sb.append("</").append(open.pop()).append('>');
            return this;
        }

        /** A text element; a null value writes nothing. */
        public Out add(String name, Object value) {
            if (value == null) return this;
            String text = value instanceof LocalDateTime ? date((LocalDateTime) value) : value.toString();
            sb.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append('>');
            return this;
        }

        /** A list of text items, e.g. UserActionsList/string. */
        public Out list(String name, String itemName, List<?> values) {
            start(name);
            for (Object v : values) add(itemName, v);
            return end();
        }

        @Override
        public String toString() {
            return sb.toString();
        }
    }
}
