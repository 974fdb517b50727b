package xml.parser;

import org.xmlpull.v1.XmlPullParser;

/**
 * A pull parser whose current event, element namespace and name, depth and attribute count are
 * also kept in fields, refreshed after every nextToken(). Nothing here throws a checked
 * exception: the parser's IOException and XmlPullParserException pass through undeclared.
 */
public class Tokenizer {
    public final XmlPullParser parser;

    // XmlPullParser event codes: 1 END_DOCUMENT, 2 START_TAG, 3 END_TAG, 4 TEXT, 6 ENTITY_REF.
    public int type;
    public String namespace;
    public String name;
    public int depth;
    public int attributeCount;

    /**
     * The parser must already have its input; the fields start at its current event.
     */
    public Tokenizer(XmlPullParser parser) {
        this.parser = parser;
        update();
    }

    private void update() {
        try {
            type = parser.getEventType();
        } catch (Exception e) {
            throw Tokenizer.<RuntimeException>rethrow(e);
        }
        namespace = parser.getNamespace();
        name = parser.getName();
        depth = parser.getDepth();
        attributeCount = parser.getAttributeCount();
    }

    public int nextToken() {
        try {
            parser.nextToken();
        } catch (Exception e) {
            throw Tokenizer.<RuntimeException>rethrow(e);
        }
        update();
        return type;
    }

    public String getText() {
        return parser.getText();
    }

    public int getNamespaceCount(int depth) {
        try {
            return parser.getNamespaceCount(depth);
        } catch (Exception e) {
            throw Tokenizer.<RuntimeException>rethrow(e);
        }
    }

    public String getNamespacePrefix(int index) {
        try {
            return parser.getNamespacePrefix(index);
        } catch (Exception e) {
            throw Tokenizer.<RuntimeException>rethrow(e);
        }
    }

    public String getNamespaceUri(int index) {
        try {
            return parser.getNamespaceUri(index);
        } catch (Exception e) {
            throw Tokenizer.<RuntimeException>rethrow(e);
        }
    }

    public String getAttributeNamespace(int index) {
        return parser.getAttributeNamespace(index);
    }

    public String getAttributeName(int index) {
        return parser.getAttributeName(index);
    }

    public String getAttributeValue(int index) {
        return parser.getAttributeValue(index);
    }

    public boolean isEmptyElementTag() {
        try {
            return parser.isEmptyElementTag();
        } catch (Exception e) {
            throw Tokenizer.<RuntimeException>rethrow(e);
        }
    }

    public void require(int type, String namespace, String name) {
        try {
            parser.require(type, namespace, name);
        } catch (Exception e) {
            throw Tokenizer.<RuntimeException>rethrow(e);
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
