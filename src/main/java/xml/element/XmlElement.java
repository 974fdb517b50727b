/*
 * XML element node that reads itself from a pull tokenizer and writes itself to an XmlSerializer.
 * parseTokens records the namespace declarations new at the current depth, stores the attributes,
 * lets the superclass parse the child content, then requires the matching end tag. write replays
 * the same data in order: prefixes, start tag, attributes, each child by its type code, and end
 * tag. Children live in the inherited payload Vector, with a type character for each one at the
 * same index in the inherited owner StringBuffer.
 */
package xml.element;

import java.io.IOException;
import java.util.Vector;

import app.core.AppHelper;
import xml.parser.Tokenizer;
import org.xmlpull.v1.XmlSerializer;

public final class XmlElement extends AppHelper
{
    public AppHelper delegate;
    // The node this element was added to (set by insertElement).
    public AppHelper parent;
    public String name;
    public String namespace;
    public Vector namespaceDeclarations;
    public Vector attributes;

    public XmlElement(int i)
    {
        super(i);
    }

    @Override
    public final XmlElement createEntry(String namespace, String name)
    {
        // A set delegate chooses how child entries are created; otherwise the superclass default
        // is used.
        AppHelper appHelper = this.delegate;
        return appHelper == null ? super.createEntry(namespace, name) : appHelper.createEntry(namespace, name);
    }

    @Override
    public final void parseTokens(Tokenizer xmlPullParser)
    {
        // Declarations new to this element are indices from the count at depth-1 up to the count
        // at depth; counts 2 and 5 give indices 2, 3 and 4.
        for (int nspCount = xmlPullParser.getNamespaceCount(xmlPullParser.depth - 1); nspCount < xmlPullParser.getNamespaceCount(xmlPullParser.depth); nspCount++) {
            String nspPrefix = xmlPullParser.getNamespacePrefix(nspCount);
            String nspUri = xmlPullParser.getNamespaceUri(nspCount);
            // Created lazily, so an element without declarations keeps null, which write checks
            // for.
            if (this.namespaceDeclarations == null) {
                this.namespaceDeclarations = new Vector();
            }
            this.namespaceDeclarations.addElement(new String[]{nspPrefix, nspUri});
        }
        // A repeated namespace and name pair goes through setAttribute, so the later value
        // replaces the earlier one.
        for (int attrCount = 0; attrCount < xmlPullParser.attributeCount; attrCount++) {
            setAttribute(xmlPullParser.getAttributeNamespace(attrCount), xmlPullParser.getAttributeName(attrCount), xmlPullParser.getAttributeValue(attrCount));
        }
        // For an empty tag such as <a/>, the tokenizer reports a separate end event, which this
        // single nextToken reaches.
        if (xmlPullParser.isEmptyElementTag()) {
            xmlPullParser.nextToken();
        } else {
            xmlPullParser.nextToken();
            super.parseTokens(xmlPullParser);
            Vector p0 = (Vector) this.payload;
            // An element left with no children gets an empty type-7 string child, which write
            // later emits through text().
            if ((p0 != null ? p0.size() :  0) == 0) {
                insertElement(7, "");
            }
        }
        // Event type 3 is XmlPullParser's END_TAG; a mismatched end tag or name throws here,
        // before the tokenizer moves past it.
        xmlPullParser.require(3, this.namespace, this.name);
        xmlPullParser.nextToken();
    }


    public final void setAttribute(String namespace, String name, String value) {
        if (this.attributes == null) {
            this.attributes = new Vector();
        }
        // A null namespace is stored as an empty string, so lookups and writes never see null
        // there.
        if (namespace == null) {
            namespace = "";
        }
        // The search runs from the end: a match with a null value removes the attribute, and a
        // non-null value overwrites it in place. With no match, a new entry is appended, even when
        // the value is null.
        for (int i = this.attributes.size() - 1; i >= 0; i--) {
            String[] entry = (String[]) this.attributes.elementAt(i);
            if (entry[0].equals(namespace) && entry[1].equals(name)) {
                if (value == null) {
                    this.attributes.removeElementAt(i);
                } else {
                    entry[2] = value;
                }
                return;
            }
        }
        this.attributes.addElement(new String[]{namespace, name, value});
    }

    public final void write(XmlSerializer xmlWriter) throws IOException {
        if (this.namespaceDeclarations != null) {
            for (int i = 0; i < this.namespaceDeclarations.size(); i++) {
                // Prefixes are bound before startTag so the declarations apply to this element's
                // own tag.
                xmlWriter.setPrefix(((String[]) this.namespaceDeclarations.elementAt(i))[0], ((String[]) this.namespaceDeclarations.elementAt(i))[1]);
            }
        }
        xmlWriter.startTag(this.namespace, this.name);
        Vector vector = this.attributes;
        int size = vector == null ? 0 : vector.size();
        for (int i2 = 0; i2 < size; i2++) {
            xmlWriter.attribute(((String[]) this.attributes.elementAt(i2))[0],
                ((String[]) this.attributes.elementAt(i2))[1], ((String[]) this.attributes.elementAt(i2))[2]);
        }
        Vector p0 = (Vector) this.payload;
        if (p0 != null) {
            int size2 = p0.size();
            for (int i3 = 0; i3 < size2; i3++) {
                // The owner character at index i gives the type of the payload element at the same
                // index, so both sequences must stay the same length.
                char charAt = ((StringBuffer) this.owner).charAt(i3);
                Object elementAt = ((Vector) this.payload).elementAt(i3);
                switch (charAt) {
                    // Code 2 is a nested element written recursively; 4 and 7 are text, 5 CDATA, 6
                    // entity reference, 8 processing instruction, 9 comment and 10 doctype. Any
                    // other code throws.
                    case 2:
                        ((XmlElement) elementAt).write(xmlWriter);
                        break;
                    case 4:
                        xmlWriter.text((String) elementAt);
                        break;
                    case 5:
                        xmlWriter.cdsect((String) elementAt);
                        break;
                    case 6:
                        xmlWriter.entityRef((String) elementAt);
                        break;
                    case 7:
                        xmlWriter.text((String) elementAt);
                        break;
                    case '\b':
                        xmlWriter.processingInstruction((String) elementAt);
                        break;
                    case '\t':
                        xmlWriter.comment((String) elementAt);
                        break;
                    case '\n':
                        xmlWriter.docdecl((String) elementAt);
                        break;
                    default:
                        throw new RuntimeException("Illegal type: " + ((int) charAt));
                }
            }
        }
        xmlWriter.endTag(this.namespace, this.name);
    }
}
