/*
 * Builds SOAP requests for the public session service: Login, Logout and GetUserActionsList,
 * chosen by exact match on operation. There is no constructor and every field is public and
 * mutable, so callers assign operation and that operation's inputs before getBody and getHeaders
 * run. The session header is added only when a full token is present; otherwise getHeaders returns
 * an empty array and the request carries no header.
 */
package app.alert;

import java.util.Vector;

import app.api.ServiceCall;

import app.core.AppHelper;

import app.model.SessionToken;

import soap.SoapEnvelope;
import soap.XmlNode;

import xml.element.XmlElement;

public final class PublicSessionMessage extends ServiceCall {

  public String operation;
  public String entryPointType;
  public String username;
  public String password;
  public String passcode;
  public SessionToken session;

  @Override
  public final void fillEnvelope(final SoapEnvelope envelope) {
    // Define needed namespaces.
    envelope.addNamespace("psm", "http://schemas.notify.example/ws/2010/05/PublicSessionManager");
    envelope.addNamespace("psmc", "http://schemas.datacontract.org/2004/07/SWN.Notification.PublicSessionManagement.Contracts.DataContracts");
    envelope.addNamespace("ss", "http://schemas.datacontract.org/2004/07/SWN.Framework.SessionState");
  }

  @Override
  public final XmlNode getBody() {
    // Based on the contents of the <code>operation</code> member variable,
    // create the body node with all nodes needed for the given operation.

    if (operation.equals("Login")) {
      // Login sends Username, Password, an optional Passcode and the entry point type, in that
      // order, inside OperationParameters.
      XmlNode body = new XmlNode(null, "psm:RequestOf_PublicLoginRequest");
      XmlNode params = new XmlNode(null, null);
      params.addChild("psmc:Username", this.username);
      params.addChild("psmc:Password", this.password);
      // A null passcode, or one made only of spaces, leaves the Passcode element out.
      if (passcode != null && passcode.trim().length() > 0) {
        params.addChild("psmc:Passcode", this.passcode);
      }
      params.addChild("psmc:PublicServiceEntryPointType", this.entryPointType);
      body.addChild("psm:OperationParameters", params);

      return body;
    } else if (operation.equals("Logout")) {
      XmlNode body = new XmlNode(null, "psm:AuthenticatedRequestOf_PublicLogoutRequest");
      XmlNode params = new XmlNode(null, null);
      params.addChild("psmc:PublicServiceEntryPointType", this.entryPointType);
      body.addChild("psm:OperationParameters", params);

      return body;
    } else if (operation.equals("GetUserActionsList")) {
      XmlNode body = new XmlNode(null, "psm:AuthenticatedRequestOf_PublicUserActionsListRequest");
      // This request has no inputs, but an empty OperationParameters element is still attached.
      body.addChild("psm:OperationParameters", new XmlNode(null, null));
      return body;
    } else {
      // Any other operation yields a null body; operation itself must be non-null because equals
      // is called on it.
      return null;
    }
  }

  @Override
  public final XmlElement[] getHeaders() {
    // Put needed headers to send.
    if (session != null && session.sessionId != null && session.sessionIdHash != null) {
      Vector headers = new Vector();
      XmlElement mainNode = new XmlElement(1).createEntry(null, "psm:SessionToken");
      {
        // The token element is typed through an xsi:type attribute set to ss:PublicSessionToken.
        mainNode.setAttribute(null, "xsi:type", "ss:PublicSessionToken");
        {
          AppHelper mobUsername = mainNode.createEntry(null, "ss:SessionIdentifier");
          mobUsername.addChild(4, session.sessionId);
          mainNode.addChild(2, mobUsername);

          AppHelper mobPassword = mainNode.createEntry(null, "ss:SessionIdentifierHash");
          mobPassword.addChild(4, session.sessionIdHash);
          mainNode.addChild(2, mobPassword);
        }
      }
      headers.addElement(mainNode);

      XmlElement[] result = new XmlElement[headers.size()];
      for (int i = 0; i < headers.size(); ++i) {
        result[i] = (XmlElement) (headers.elementAt(i));
      }
      return result;
    } else {
      return new XmlElement[] {};
    }
  }

}
