/*
 * Parses an environments XML document through SAX callbacks into a Vector of ServerUrls stored in
 * config.target. An Environments element creates that Vector, and each Environment element starts
 * a ServerUrls whose region is its name attribute. Each item inside an Environment copies its
 * endpoint attribute into the field chosen by its name attribute. The closing Environment tag
 * appends the object and clears the per-environment state, and all element and attribute names are
 * matched case-insensitively.
 */
package app.setup;

import app.core.ServerUrls;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import app.log.LogSender;

public final class EnvironmentXmlParser extends DefaultHandler {
    /**
     * Shared output holder whose target must be a Vector by the time an Environment closes, which
     * an earlier Environments element ensures.
     */
    public final LogSender config;
    public ServerUrls currentEnvironment;
    public String currentName;
    public String currentValue = null;
    public String currentElement;

    public EnvironmentXmlParser(LogSender config) {
        this.config = config;
    }

    @Override
    public final void characters(char[] value, int start, int length) {
        String string = this.currentName;
        if (string != null) {
            ServerUrls environment = this.currentEnvironment;
            if (environment != null) {
                if (this.currentElement.equalsIgnoreCase("item")) {
                    if (this.currentValue == null) {
                        this.currentValue = "";
                    }
                    if (!this.currentValue.equalsIgnoreCase(new String(value, start, length).trim())) {
                        this.currentValue += new String(value, start, length).trim();
                    }
                }
            }
        }

    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        if (localName.equalsIgnoreCase("Environment")) {
            ServerUrls environment = this.currentEnvironment;
            if (environment != null) {
                ((Vector) config.target).addElement(environment);
            }

            this.currentEnvironment = null;
            this.currentName = null;
            this.currentValue = null;
        }
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (localName.equalsIgnoreCase("Environments")) {
            Vector vector = new Vector();
            config.target = vector;
            this.currentElement = "Environments";
        }

        if (localName.equalsIgnoreCase("Environment")) {
            ServerUrls environment = new ServerUrls();
            this.currentEnvironment = environment;
            environment.region = attributes.getValue("name");
            this.currentElement = "Environment";
            this.currentName = null;
            this.currentValue = null;
        }

        // Each item needs a name attribute and an enclosing Environment: a missing name throws
        // NullPointerException at the first comparison, and a matching name outside an environment
        // throws on assignment. Unlisted names are ignored, and a missing endpoint stores null.
        if (localName.equalsIgnoreCase("item")) {
            this.currentValue = null;
            this.currentElement = "item";
            this.currentName = attributes.getValue("name");
            this.currentValue = attributes.getValue("endpoint");
            String name = this.currentName;
            if (name.equalsIgnoreCase("userSystemURL")) {
                this.currentEnvironment.recipientUrl = this.currentValue;
            }

            name = this.currentName;
            if (name.equalsIgnoreCase("aleringURL")) {
                this.currentEnvironment.alertingUrl = this.currentValue;
            }

            name = this.currentName;
            if (name.equalsIgnoreCase("mobileIms")) {
                this.currentEnvironment.incidentUrl = this.currentValue;
            }

            name = this.currentName;
            if (name.equalsIgnoreCase("autoUpdate")) {
                this.currentEnvironment.updatesUrl = this.currentValue;
            }

            name = this.currentName;
            if (name.equalsIgnoreCase("PublicSessioManagerURL")) {
                this.currentEnvironment.publicSessionUrl = this.currentValue;
            }

            name = this.currentName;
            if (name.equalsIgnoreCase("account")) {
                this.currentEnvironment.accountUrl = this.currentValue;
            }

            // Clearing here means text gathered by characters for this item starts from an empty
            // value rather than from the endpoint attribute.
            this.currentValue = null;
        }

    }
}
