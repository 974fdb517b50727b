/*
 * Builds a SOAP call that asks the user system for the current user's settings. fillEnvelope
 * registers the namespace prefixes, getBody supplies an empty GetUserSettingsRequest element, and
 * getHeaders wraps the session identifier and its hash in a single Authentication header. The
 * header content comes from sessionInfo, so that field has to be set before the headers are
 * requested.
 */
package app.alert;

import java.util.Vector;

import app.api.ServiceCall;
import app.core.AppHelper;
import app.model.SessionToken;
import soap.SoapEnvelope;
import soap.XmlNode;
import xml.element.XmlElement;

public final class UserSettingsRequest
extends ServiceCall {
    /**
     * Read only by getHeaders. If it is null when the headers are built, the dereference of
     * sessionId throws a NullPointerException.
     */
    public SessionToken sessionInfo;

    @Override
    public final void fillEnvelope(SoapEnvelope soapEnvelope) {
        // getBody and getHeaders rely on prefixes registered here: "user" for the body element
        // name and "swn" for the two session identifier elements.
        soapEnvelope.addNamespace("mob", "http://schemas.vendor.example/ws/2008/09/UserSystem/Mobile");
        soapEnvelope.addNamespace("swn", "http://schemas.datacontract.org/2004/07/Vendor.Framework.SessionState");
        soapEnvelope.addNamespace("aut", "http://schemas.vendor.example/ws/2011/05/Authentication");
        soapEnvelope.addNamespace("user", "http://schemas.vendor.example/ws/2008/09/UserSystem");
        soapEnvelope.addNamespace("arr", "http://schemas.microsoft.com/2003/10/Serialization/Arrays");
        soapEnvelope.addNamespace("ss", "http://schemas.datacontract.org/2004/07/Vendor.Framework.SessionState");
        soapEnvelope.addNamespace("cg", "http://schemas.datacontract.org/2004/07/System.Collections.Generic");
        soapEnvelope.addNamespace("psm", "http://schemas.vendor.example/ws/2010/05/PublicSessionManager");
        soapEnvelope.addNamespace("psmc", "http://schemas.datacontract.org/2004/07/Vendor.Notification.PublicSessionManagement.Contracts.DataContracts");
    }

    @Override
    public final XmlNode getBody() {
        return new XmlNode(null, "user:GetUserSettingsRequest");
    }

    @Override
    public final XmlElement[] getHeaders() {
        Vector<XmlElement> vector = new Vector<XmlElement>();
        // Authentication and SessionToken are created by namespace URI and local name, not by one
        // of the prefixes registered above.
        XmlElement xmlElement = new XmlElement(1).createEntry("http://schemas.vendor.example/ws/2011/05/Authentication", "Authentication");
        XmlElement tokenElement = xmlElement.createEntry("http://schemas.vendor.example/ws/2011/05/Authentication", "SessionToken");
        AppHelper identifierElement = tokenElement.createEntry(null, "swn:SessionIdentifier");
        SessionToken sessionToken = this.sessionInfo;
        identifierElement.insertElement(4, sessionToken.sessionId);
        // Each child gets its text before it is inserted, and the token is attached to
        // Authentication only after both children are in place.
        tokenElement.insertElement(2, identifierElement);
        AppHelper hashElement = tokenElement.createEntry(null, "swn:SessionIdentifierHash");
        hashElement.insertElement(4, sessionToken.sessionIdHash);
        tokenElement.insertElement(2, hashElement);
        xmlElement.insertElement(2, tokenElement);
        vector.addElement(xmlElement);
        // Copies the vector into an array. Only one header is ever added, so the result always has
        // length 1.
        XmlElement[] headers = new XmlElement[vector.size()];
        int n = 0;
        while (n < vector.size()) {
            headers[n] = (XmlElement)vector.elementAt(n);
            ++n;
        }
        return headers;
    }
}
