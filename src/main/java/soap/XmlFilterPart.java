package soap;

/**
 * One named child entry of an XmlNode. name is the element name (may carry a prefix), value what
 * the element holds: an XmlNode, an XmlStringValue, any other object sent as its toString(), or
 * null for xsi:nil. type and valueType describe the value for the code that builds the entry; the
 * writer does not need them.
 */
public class XmlFilterPart {
    public String name;
    public Object value;
    public Class type;
    public Class valueType;

    public XmlFilterPart() {
    }
}
