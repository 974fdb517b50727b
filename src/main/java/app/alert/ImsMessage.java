/*
 * Builds the SOAP request for one named operation, which is fixed when the object is constructed.
 * On its first call, getEnvelope creates an envelope and fills it: the body from getBody, the
 * authentication header from getHeaders and the namespace prefixes from fillEnvelope. getBody
 * chooses the request shape by exact string match on operation. It reads whichever public fields
 * that operation needs (item, paging, sortField, ascending, comment, location, label). Callers
 * must therefore assign those fields before the first envelope is built, or before each later call
 * for paged operations. An operation name that no branch matches yields a null body.
 */
package app.alert;

import java.util.Vector;

import app.api.ServiceCall;

import app.core.AppHelper;

import app.data.AccountInfo;
import app.data.Contact;
import app.data.Creator;
import app.data.Group;

import app.model.PageInfo;
import app.model.SessionToken;

import soap.SoapEnvelope;
import soap.XmlNode;

import xml.element.XmlElement;

public final class ImsMessage extends ServiceCall {
  /**
   * Static, so one value is shared by every instance. When non-null, each GetGwbs body built
   * afterwards sends it as MaxSessionMessageWordBackID; while null, that element is left out.
   */
  public static String maxSessionMessageId = null;

  /**
   * Compared by exact, case-sensitive equals in getBody and getEnvelope, so it must not be null.
   */
  public final String operation;
  public final String username;
  public final String password;
  /**
   * Username, password and this token go into the Authentication header of every request; the
   * token must be non-null because getHeaders reads its sessionId and sessionIdHash.
   */
  public final SessionToken session;
  /**
   * Entity the request concerns. Which of its fields are read depends on the operation: code as
   * the entity id, tag and groupId for search, description, account, owner and members for update,
   * key for GetGwbs.
   */
  public Group item;
  /**
   * Read for the page index by every paged operation and for the page size by all but search;
   * those branches dereference it without a null check.
   */
  public PageInfo paging;
  /**
   * Sent as pag:Field in the Order element of GetMobileIMSEntities and SearchMobileIMSEntities.
   */
  public String sortField;
  /**
   * The console's order; false asks the server for a descending list.
   */
  public boolean ascending;
  /**
   * Read only by AddComment: label is sent as CommentId and path as Message, so it must be set for
   * that operation.
   */
  public AccountInfo comment;
  /**
   * Read only by AddLocation, which sends its id and displayName inside ims:Location.
   */
  public Creator location;
  /**
   * Read only by AddLabel, which sends its id and displayName inside ims:Label.
   */
  public Contact label;

  /**
   * Registers every prefix the body and header builders use; getEnvelope calls it once, after
   * bodyOut and headerOut are set.
   */
  @Override
  public final void fillEnvelope(final SoapEnvelope envelope) {
    envelope.addNamespace("swn", "http://www.notify.example/notification");
    envelope.addNamespace("aler", "http://schemas.notify.example/2008/07/alerting/");
    envelope.addNamespace("arr", "http://schemas.microsoft.com/2003/10/Serialization/Arrays");
    envelope.addNamespace("ims", "http://schemas.notify.example/2009/12/ims");
    envelope.addNamespace("swn1", "http://schemas.datacontract.org/2004/07/SWN.IncidentManagement.ServiceContracts");
    envelope.addNamespace("soap", "http://schemas.xmlsoap.org/soap/envelope/");
    envelope.addNamespace("pag", "http://schemas.notify.example/2010/02/pagination");
    envelope.addNamespace("ss", "http://schemas.datacontract.org/2004/07/SWN.Framework.SessionState");
  }

  /**
   * Sets only the header inputs; every request field stays null or false until the caller assigns
   * it.
   */
  public ImsMessage(final String operationName,
      final SessionToken sessionToken,
      final String userName,
      final String userPassword) {
    super();
    operation = operationName;
    username = userName;
    password = userPassword;
    session = sessionToken;
  }

  public ImsMessage(final String operation,
      final SessionToken session,
      final String username,
      final String password,
      final Group item) {
    this(operation, session, username, password);
    this.item = item;
  }

  public ImsMessage(final String operation,
      final SessionToken session,
      final String username,
      final String password,
      final Group item,
      final PageInfo paging) {
    this(operation, session, username, password, item);
    this.paging = paging;
  }

  /**
   * Each branch builds a fresh XmlNode tree from current field values. GetMobileIMSEntityDetails,
   * AddComment, GetIMSEntityComments and GetGwbs throw IllegalArgumentException for a null item,
   * while GetMobileIMSEntities treats a null item as having no entity id.
   */
  @Override
  public final XmlNode getBody() {
    if (operation.equals("GetMobileIMSEntities")) {
      // Created without a name; it is attached further down as ims:Pagination.
      XmlNode paginationElement = new XmlNode(null, null);
      paginationElement.addChild("pag:PageIndex", new Long(paging.pageNumber));
      paginationElement.addChild("pag:PageSize", paging.pageSize);

      XmlNode orderElement = new XmlNode(null, null);
      orderElement.addChild("pag:Field", sortField);
      orderElement.addChild("pag:Descending", String.valueOf(!ascending));

      XmlNode body = new XmlNode(null, "ims:GetMobileIMSEntitiesRequest");
      // EntityId is left out for a null item, a null code or a code made only of spaces, such as "
      // ".
      if (item != null && item.code != null && !item.code.trim().equals("")) {
        body.addChild("ims:EntityId", item.code);
      }

      // Tasks are always requested here, unlike search, where the flag follows groupId.
      body.addChild("ims:IncludeTasks", "true");

      body.addChild("ims:Pagination", paginationElement);
      body.addChild("ims:Order", orderElement);
      // The time zone offset is always sent as the text "0".
      body.addChild("ims:ClientTimeZoneOffset", "" + 0);

      return body;
    } else if (operation.equals("SearchMobileIMSEntities")) {
      XmlNode body = new XmlNode(null, "ims:SearchMobileIMSEntitiesRequest");

      // item must be non-null here. A null or blank tag omits Expression.
      if (item.tag != null && item.tag.trim().length() > 0) {
        body.addChild("ims:Expression", item.tag);
      }

      // Each Include flag is true when groupId contains the marker anywhere. For example,
      // "MobileEvent|MobileTask" sends IncludeEvents true, IncludeIncidents false and IncludeTasks
      // true; groupId must be non-null.
      if (item.groupId.indexOf("MobileEvent") != -1) {
        body.addChild("ims:IncludeEvents", new Boolean(true));
      } else {
        body.addChild("ims:IncludeEvents", new Boolean(false));
      }

      if (item.groupId.indexOf("MobileIncident") != -1) {
        body.addChild("ims:IncludeIncidents", new Boolean(true));
      } else {
        body.addChild("ims:IncludeIncidents", new Boolean(false));
      }

      if (item.groupId.indexOf("MobileTask") != -1) {
        body.addChild("ims:IncludeTasks", new Boolean(true));
      } else {
        body.addChild("ims:IncludeTasks", new Boolean(false));
      }

      XmlNode labelsElement = new XmlNode(null, null);
      // One arr:guid per member id, in member order; with zero members an empty Labels element is
      // still attached.
      for (long i = 0; i < item.getMemberCount(); ++i) {
        labelsElement.addChild("arr:guid", item.getMember(i).id);
      }
      body.addChild("ims:Labels", labelsElement);

      XmlNode paginationElement = new XmlNode(null, null);
      paginationElement.addChild("pag:PageIndex", new Long(paging.pageNumber));
      // Page size is fixed at 20 here and paging.pageSize is not read, though paging must still be
      // non-null for the index.
      paginationElement.addChild("pag:PageSize", new Integer(20));

      XmlNode orderElement = new XmlNode(null, null);
      orderElement.addChild("pag:Field", sortField);
      orderElement.addChild("pag:Descending", String.valueOf(!ascending));

      body.addChild("ims:Pagination", paginationElement);
      body.addChild("ims:Order", orderElement);
      body.addChild("ims:ClientTimeZoneOffset", "" + 0);

      return body;
    } else if (operation.equals("GetMobileIMSEntityDetails")) {
      XmlNode body;
      if (item != null) {
        body = new XmlNode(null, "ims:GetMobileIMSEntityDetailsRequest");
      } else {
        throw new IllegalArgumentException("IMSMessage.item is null. It is impossible to get getails of the null item");
      }
      // code is passed without the blank check used by GetMobileIMSEntities.
      body.addChild("ims:EntityId", item.code);

      return body;
    } else if (operation.equals("GetLabels")) {
      XmlNode body = new XmlNode(null, "ims:GetMobileLabelsRequest");
      return body;
    } else if (operation.equals("GetLocations")) {
      XmlNode body = new XmlNode(null, "ims:GetMobileLocationsRequest");
      return body;
    } else if (operation.equals("GetPriorities")) {
      XmlNode body = new XmlNode(null, "ims:GetMobilePrioritiesRequest");
      return body;
    } else if (operation.equals("AddComment")) {
      XmlNode body;
      if (item != null) {
        body = new XmlNode(null, "ims:AddMobileCommentRequest");
      } else {
        throw new IllegalArgumentException("IMSMessage.item is null. It is impossible to add comment to the null item");
      }

      // EntityId is skipped only for a null code, so a blank one is still passed; comment must be
      // non-null for the next two lines.
      if (item.code != null) {
        body.addChild("ims:EntityId", item.code);
      }
      body.addChild("ims:CommentId", comment.label);
      body.addChild("ims:Message", comment.path);
      return body;
    } else if (operation.equals("AddLabel")) {
      XmlNode body = new XmlNode(null, "ims:AddMobileLabelRequest");

      XmlNode locationElement = new XmlNode(null, null);
      // Label id and name go in a nested node that is attached as ims:Label.
      locationElement.addChild("ims:Id", label.id);
      locationElement.addChild("ims:Name", label.displayName);
      body.addChild("ims:Label", locationElement);

      return body;
    } else if (operation.equals("AddLocation")) {
      XmlNode body = new XmlNode(null, "ims:AddMobileLocationRequest");

      XmlNode locationElement = new XmlNode(null, null);
      locationElement.addChild("ims:Id", location.id);
      locationElement.addChild("ims:Name", location.displayName);
      body.addChild("ims:Location", locationElement);

      return body;
    } else if (operation.equals("UpdateIMSEntity")) {
      // Status comes from item.description, and item must be non-null. Priority, Location and
      // Labels collect in one settings node, attached only if something was added. For example, an
      // item with a blank accountId, no owner and no members sends only EntityId and Status.
      XmlNode body = new XmlNode(null, "ims:UpdateMobileIMSEntityRequest");

      body.addChild("ims:EntityId", item.code);

      XmlNode labelSettingsElement = new XmlNode(null, null);

      body.addChild("ims:Status", item.description);

      // A present account with a blank accountId is skipped, but accountId must not be null
      // because trim is called on it; the same holds for owner.id below.
      if (item.account != null && (!item.account.accountId.trim().equals(""))) {
        labelSettingsElement.addChild("ims:Priority", item.account.accountId);
      }

      if (item.owner != null && (!item.owner.id.trim().equals(""))) {
        labelSettingsElement.addChild("ims:Location", item.owner.id);
      }

      if (item.getMemberCount() > 0) {
        XmlNode labelsElement = new XmlNode(null, null);
        for (long i = 0; i < item.getMemberCount(); ++i) {
          labelsElement.addChild("arr:guid", item.getMember(i).id);
        }

        labelSettingsElement.addChild("ims:Labels", labelsElement);
      };

      // parts holds the children added above; the check keeps an empty LabelSettings element out
      // of the request.
      if (labelSettingsElement.parts.size() > 0) {
        body.addChild("ims:LabelSettings", labelSettingsElement);
      }

      return body;
    } else if (operation.equals("GetIMSEntityComments")) {
      XmlNode body;
      if (item != null) {
        XmlNode paginationElement = new XmlNode(null, null);
        paginationElement.addChild("pag:PageIndex", new Long(paging.pageNumber));
        paginationElement.addChild("pag:PageSize", new Long(paging.pageSize));

        body = new XmlNode(null, "ims:GetMobileIMSEntityCommentsRequest");
        body.addChild("ims:EntityId", item.code);
        body.addChild("ims:Pagination", paginationElement);
        body.addChild("ims:ClientTimeZoneOffset", "" + 0);
      } else {
        throw new IllegalArgumentException("IMSMessage.item is null. It is impossible to get comments of the null item");
      }

      return body;
    } else if (operation.equals("GetGwbs")) {
      return buildGwbsBody();
    } else if (operation.equals("GetGwbs")) {
      return buildGwbsBody();
    } else {
      // An unmatched operation gives a null body, which getEnvelope assigns to bodyOut as it is.
      return null;
    }
  }

  /**
   * Builds one Authentication header holding Username, Password, then a SessionToken with the
   * session identifier and its hash. The Vector is copied into an array, so the result has exactly
   * one element.
   */
  @Override
  public final XmlElement[] getHeaders() {
    Vector headers = new Vector();
    XmlElement authentication = new XmlElement(1).createEntry(null, "ims:Authentication");
    {
      AppHelper mobUsername = authentication.createEntry(null, "ims:Username");
      mobUsername.addChild(4, username);
      authentication.addChild(2, mobUsername);

      AppHelper mobPassword = authentication.createEntry(null, "ims:Password");
      mobPassword.addChild(4, password);
      authentication.addChild(2, mobPassword);

      XmlElement sessionToken = authentication.createEntry(null, "ims:SessionToken");
      {
        AppHelper sessionIdentifier = sessionToken.createEntry(null, "ss:SessionIdentifier");
        sessionIdentifier.addChild(4, session.sessionId);
        sessionToken.addChild(2, sessionIdentifier);

        AppHelper sessionIdentifierHash = sessionToken.createEntry(null, "ss:SessionIdentifierHash");
        sessionIdentifierHash.addChild(4, session.sessionIdHash);
        sessionToken.addChild(2, sessionIdentifierHash);
      }
      authentication.addChild(2, sessionToken);
    }
    headers.addElement(authentication);
    XmlElement[] result = new XmlElement[headers.size()];
    for (int i = 0; i < headers.size(); ++i) {
      result[i] = (XmlElement) (headers.elementAt(i));
    }
    return result;
  }

  @Override
  public final SoapEnvelope getEnvelope() {
    // The envelope is built once and cached in transport. Later calls reuse its headers and
    // namespaces, and only the paged operations rebuild their body. For other operations,
    // field changes made after the first call are not sent.
    if (transport == null) {
      SoapEnvelope envelope = new SoapEnvelope();
      transport = envelope;
      envelope.bodyOut = getBody();
      envelope.headerOut = getHeaders();
      fillEnvelope(envelope);
    } else if (operation.equals("GetMobileIMSEntities") || operation.equals("GetIMSEntityComments")
        || operation.equals("GetGwbs") || operation.equals("SearchMobileIMSEntities")) {
      // Paged requests rebuild their body so that the current page is sent.
      ((SoapEnvelope) transport).bodyOut = getBody();
    }
    return ((SoapEnvelope) transport);
  }

  /**
   * Needs item and paging. Sends item.key as AlertId, then the shared maxSessionMessageId when
   * set, then pagination and a zero offset. Unlike the other paged requests, it sends no Order
   * element.
   */
  public final XmlNode buildGwbsBody() {
    if (item == null) {
      throw new IllegalArgumentException("IMSMessage.item is null. It is impossible to get comments of the null item");
    }
    XmlNode paginationElement = new XmlNode(null, null);
    paginationElement.addChild("pag:PageIndex", new Long(paging.pageNumber));
    paginationElement.addChild("pag:PageSize", paging.pageSize);

    XmlNode body = new XmlNode(null, "ims:GetMobileGwbsRequest");
    body.addChild("ims:AlertId", item.key);
    if (maxSessionMessageId != null) {
      body.addChild("ims:MaxSessionMessageWordBackID", maxSessionMessageId);
    }
    body.addChild("ims:Pagination", paginationElement);
    body.addChild("ims:ClientTimeZoneOffset", "" + 0);

    return body;
  }

}
