package soap;

/**
 * A text value: sent as the text of its element, and what a received element holding only text
 * reads as.
 */
public class XmlStringValue extends XmlValue {
    public String namespace;
    public String name;
    public String value;

    public XmlStringValue(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
