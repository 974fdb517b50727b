package soap;

import java.util.Vector;

/**
 * An element with named children, built for a request or read from a response. A request node's
 * element name comes from the entry it is added under; only the body node uses its own namespace
 * and name. Children are read back by local name (any prefix ignored) or by index, and the value
 * returned is the child's value: an XmlNode, an XmlStringValue for a text element, or null for a
 * nil element.
 */
public class XmlNode extends XmlValue {
    public String namespace;
    public String name;

    /**
     * XmlFilterPart entries in document order. children and parts are the same list.
     */
    public final Vector properties = new Vector();
    public final Vector children = properties;
    public final Vector parts = properties;

    public XmlNode(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /**
     * Appends a child; names may repeat and order is kept.
     */
    public void addProperty(String name, Object value) {
        XmlFilterPart part = new XmlFilterPart();
        part.name = name;
        part.value = value;
        properties.addElement(part);
    }

    public void addChild(String name, Object value) {
        addProperty(name, value);
    }

    /**
     * Value of the first child whose local name is name, or null when there is none.
     */
    public Object getProperty(String name) {
        String wanted = localName(name);
        for (int i = 0; i < properties.size(); i++) {
            XmlFilterPart part = (XmlFilterPart) properties.elementAt(i);
            if (wanted.equals(localName(part.name))) return part.value;
        }
        return null;
    }

    public Object getChild(String name) {
        return getProperty(name);
    }

    public Object getNode(String name) {
        return getProperty(name);
    }

    public Object child(String name) {
        return getProperty(name);
    }

    public Object getPropertyAt(int index) {
        return ((XmlFilterPart) properties.elementAt(index)).value;
    }

    public Object getChildAt(int index) {
        return getPropertyAt(index);
    }

    public Object getChild(int index) {
        return getPropertyAt(index);
    }

    public Object childAt(int index) {
        return getPropertyAt(index);
    }

    /**
     * The xsi:type without its prefix ("a:MobileTask" gives "MobileTask"), or null when the
     * element has none.
     */
    public String getType() {
        return localName(getAttribute("xsi:type"));
    }

    /**
     * The type name when the element has an xsi:type, otherwise the element's local name.
     */
    public String getName() {
        String type = getType();
        return type != null ? type : localName(name);
    }

    /**
     * For logs: the type name and the children, e.g. "anyType{Id=1; Name=A; }". A node without
     * children gives "anyType{}".
     */
    @Override
    public String toString() {
        String type = getType();
        StringBuffer text = new StringBuffer(type != null ? type : "anyType").append('{');
        for (int i = 0; i < properties.size(); i++) {
            XmlFilterPart part = (XmlFilterPart) properties.elementAt(i);
            text.append(localName(part.name)).append('=').append(part.value).append("; ");
        }
        return text.append('}').toString();
    }
}
