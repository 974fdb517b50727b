package soap;

import java.util.Vector;

/**
 * Base of every value in a SOAP body: holds the attributes written on the value's element, such
 * as xsi:type or xsi:nil, in the order they were added.
 */
public class XmlValue {
    /**
     * Entries are String[]{qualified name, value}. Names are written as given, so the prefix must
     * be declared on the envelope.
     */
    public final Vector attributes = new Vector();

    /**
     * Set on a text value that must carry its type: it is then sent with xsi:type="xsd:string".
     */
    public boolean quoted;

    public void addAttribute(String name, String value) {
        attributes.addElement(new String[]{name, value});
    }

    /**
     * Value of the first attribute with this qualified name, or null.
     */
    public String getAttribute(String name) {
        for (int i = 0; i < attributes.size(); i++) {
            String[] entry = (String[]) attributes.elementAt(i);
            if (entry[0].equals(name)) return entry[1];
        }
        return null;
    }

    /**
     * "aler:Id" gives "Id"; a name without a prefix is returned as it is.
     */
    public static String localName(String name) {
        return name == null ? null : name.substring(name.indexOf(':') + 1);
    }
}
