package soap;

/**
 * A text value: sent as the text of its element, and what a received element without child
 * elements reads as ("" when it is empty). Being a node without children, it also reads as an
 * empty list.
 */
public class XmlStringValue extends XmlNode {
    public String value;

    public XmlStringValue(String namespace, String name, String value) {
        super(namespace, name);
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
