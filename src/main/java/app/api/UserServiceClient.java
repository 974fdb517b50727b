/*
 * Talks to the recipient service of the user system. It builds UserSystemMessage requests, sends
 * them through callUserService, and turns the response nodes into ThreadInfo summaries, paged
 * group lists and contact points. callUserService shares the guard, trace and invoke sequence of
 * the other service clients and needs an EndpointTransport set up by ServiceContainer. getGroups
 * hands its Groups node to parseGroups, while parseContactPoints fills a Recipient supplied by the
 * caller. Required numeric fields go through getLong and throw MessageException when missing.
 */
package app.api;

import java.util.Vector;

import soap.SoapEnvelope;
import soap.XmlNode;

import app.alert.MessageException;
import app.alert.UserSystemMessage;
import app.data.PinContactPoint;
import app.data.VoiceContactPoint;
import app.data.ContactPoint;
import app.data.TextMessageContactPoint;
import app.data.Recipient;
import app.data.EmailContactPoint;
import app.data.RecipientGroup;
import app.data.UserType;
import app.model.ContactPointType;
import app.model.PageInfo;
import app.model.PagedResult;
import app.model.SessionToken;
import app.model.ThreadInfo;

import app.log.Trace;

import app.sync.ReportUtils;

import app.task.BackgroundTask;

import http.EndpointTransport;

public final class UserServiceClient extends ServiceCall {
    /**
     * Requests GetAddressesSummary for the given recipients and groups and maps the result onto
     * ThreadInfo. The recipient count goes to threadId, the voice device count to createdAt and
     * the text device count to updatedAt; text labels go to participants and voice labels to
     * messages. Both label lists must be present, or a NullPointerException is thrown. If the
     * error guard makes callUserService return null, the first required getLong throws
     * MessageException.
     */
    public final ThreadInfo getRecipientsCount(String username, String password,
                                               SessionToken sessionToken,
                                               Vector recipientIds,
                                               Vector groupIds) {
        String tag = UserServiceClient.class.getName();

        Trace.enter(tag, "getRecipientsCount");
        BackgroundTask.logDebug();

        UserSystemMessage message =
                new UserSystemMessage(3, username, password, sessionToken);

        message.groupIds = groupIds;
        message.recipientIds = recipientIds;

        XmlNode response = callUserService(message, "GetAddressesSummary");

        tag = UserServiceClient.class.getName();
        Trace.exit(tag, "getRecipientsCount");
        BackgroundTask.logDebug();

        ThreadInfo info = new ThreadInfo();
        // lastActivity stays -1 unless RecipientLimitationData supplies MaxRecipientsCount.
        info.lastActivity = -1L;
        info.messages = new Vector();
        info.participants = new Vector();

        info.threadId = getLong(response, "RecipientsCount", true);
        info.createdAt = getLong(response, "VoiceDeviceCount", true);
        info.updatedAt = getLong(response, "TextDeviceCount", true);

        XmlNode textNode = (XmlNode) response.getProperty("TextDeviceLabelList");

        Vector textLabels = new Vector();

        for (int i = 0; i < textNode.properties.size(); i++) {
            textLabels.addElement(textNode.getPropertyAt(i).toString());
        }

        info.participants = textLabels;

        XmlNode voiceNode = (XmlNode) response.getProperty("VoiceDeviceLabelList");

        Vector voiceLabels = new Vector();

        for (int i = 0; i < voiceNode.properties.size(); i++) {
            voiceLabels.addElement(voiceNode.getPropertyAt(i).toString());
        }

        info.messages = voiceLabels;

        XmlNode recipientNode = (XmlNode) response.getProperty("RecipientLimitationData");

        // The limitation block is optional, but inside it MaxRecipientsCount is required, so a
        // block without it throws MessageException.
        if (recipientNode != null) {
            info.archived = getBoolean(recipientNode, "CanBypass");
            info.lastActivity = getLong(recipientNode, "MaxRecipientsCount", true);
            info.title = getString(recipientNode, "BypassMessage");
        }

        return info;
    }

    public final XmlNode callUserService(UserSystemMessage message, String methodName) {
        String tag = UserServiceClient.class.getName();

        Trace.enter(tag, "callUserService", "method", methodName);
        BackgroundTask.logDebug();

        if (MessageException.errorCount == 9) {
            return null;
        }

        MessageException.errorCount = 0;

        Trace.debug(tag, "callUserService", "Begin calling web sevice;",
                "endpoint", ((EndpointTransport) transport).endpoint);

        BackgroundTask.logDebug();

        // The action is the recipient service contract prefix followed by methodName, such as
        // GetGroups or GetAddressesSummary.
        String action =
                "http://schemas.notifier.example/ws/2008/09/UserSystem/Mobile/IRecipientService/"
                        .concat(methodName);

        SoapEnvelope envelope = message.getEnvelope();

        ((EndpointTransport) transport).invoke(action, envelope);

        XmlNode responseBody = (XmlNode) envelope.getResponse();

        tag = UserServiceClient.class.getName();

        Trace.debug(tag, "callUserService", "Calling alert ended");

        BackgroundTask.logDebug();

        Trace.exit(tag, "callUserService");

        BackgroundTask.logDebug();

        return responseBody;
    }

    /**
     * Appends one item per supported contact point to recipient.contactPoints and skips unknown
     * types. Every child must carry an XML type, or a NullPointerException is thrown.
     */
    public static void parseContactPoints(XmlNode root, Recipient recipient) {
        String tag = UserServiceClient.class.getName();

        Trace.enter(tag, "parseContactPoints", "ContactID", "" + recipient.id);
        BackgroundTask.logDebug();

        for (int i = 0; i < root.properties.size(); i++) {
            XmlNode node = (XmlNode) root.getPropertyAt(i);

            String rawType = node.getType().toString();

            // Everything after the first colon is kept as the type name. A name without a colon is
            // used whole because indexOf returns -1. Example: "a:Email" gives "Email".
            int colonIndex = rawType.indexOf(":");
            String typeName = rawType.substring(colonIndex + 1);

            ContactPointType pointType = ContactPointType.fromName(typeName);

            if (pointType == null) {
                String s = "Unsupported Modality Type: ".concat(typeName);
                BackgroundTask.logDebug();
                continue;
            }

            ContactPoint item = null;

            if (pointType.equals(ContactPointType.VOICE)) {
                VoiceContactPoint voicePoint = new VoiceContactPoint();

                // CascadeOrder and CountryID are optional and default to 0 when missing or not
                // numeric.
                voicePoint.cascadeOrder = getLong(node, "CascadeOrder", false);
                voicePoint.countryId = getLong(node, "CountryID", false);
                voicePoint.prefix = getString(node, "CountryCode");
                voicePoint.number = getString(node, "Number");

                item = voicePoint;
            }

            if (pointType.equals(ContactPointType.TEXT_MESSAGE)) {
                TextMessageContactPoint textPoint = new TextMessageContactPoint();

                textPoint.number = getString(node, "Number");

                String country = getString(node, "CountryCode");
                // A missing country code or "0" becomes an empty prefix, so text points never
                // carry null or "0" there.
                if (country == null || country.equals("0")) {
                    country = "";
                }
                textPoint.prefix = country;

                textPoint.carrier = getString(node, "Carrier");

                item = textPoint;
            }

            if (pointType.equals(ContactPointType.BLACKBERRY)) {
                PinContactPoint alias = new PinContactPoint();

                String pin = getString(node, "Pin");

                // Pin must be present, or endsWith throws NullPointerException. When the fixed
                // domain suffix is present, it is cut off, leaving only the part before it.
                if (pin.endsWith("@blackberry.notifier.example")) {
                    pin = pin.substring(0, pin.length()
                            - "@blackberry.notifier.example".length());
                }

                alias.pin = pin;
                item = alias;
            }

            if (pointType.equals(ContactPointType.EMAIL)) {
                EmailContactPoint emailPoint = new EmailContactPoint();
                emailPoint.address = getString(node, "Address");
                item = emailPoint;
            }

            // ContactPointId is required for every supported type. If it is missing,
            // MessageException stops the loop, and items appended earlier stay in the recipient.
            if (item != null) {
                item.id = getLong(node, "ContactPointId", true);
                item.label = getString(node, "Label");
            }

            if (item != null) {
                recipient.contactPoints.addElement(item);
            }
        }

        ReportUtils.report("parseContactPoints", UserServiceClient.class);
    }

    /**
     * Builds one RecipientGroup per child. A child that fails, such as one lacking a numeric Id or
     * a GroupType, is logged and left out while the rest are still parsed. A missing Id still sets
     * the shared error counter to 5, even though the exception is caught here.
     */
    public static Vector parseGroups(XmlNode root) {
        String tag = UserServiceClient.class.getName();

        Trace.enter(tag, "parseGroups");
        BackgroundTask.logDebug();

        Vector groups = new Vector();

        for (int i = 0; i < root.properties.size(); i++) {
            XmlNode groupNode = (XmlNode) root.getPropertyAt(i);

            RecipientGroup group = new RecipientGroup();

            try {
                group.id = getLong(groupNode, "Id", true);
                group.name = getString(groupNode, "Name");
                group.description = getString(groupNode, "Description");

                String typeText = getString(groupNode, "GroupType");

                UserType userType = null;

                // Matches are exact and case-sensitive, and an unrecognized GroupType leaves
                // groupType null.
                if (typeText.equals("Normal")) {
                    userType = UserType.NORMAL;
                }
                if (typeText.equals("Master")) {
                    userType = UserType.MASTER;
                }
                if (typeText.equals("Shared")) {
                    userType = UserType.SHARED;
                }
                if (typeText.equals("GroupMgr")) {
                    userType = UserType.GROUP_MGR;
                }
                if (typeText.equals("SelfAddControl")) {
                    userType = UserType.SELF_ADD_CONTROL;
                }
                if (typeText.equals("SelfAddCompany")) {
                    userType = UserType.SELF_ADD_COMPANY;
                }
                if (typeText.equals("Dynamic")) {
                    userType = UserType.DYNAMIC;
                }

                group.groupType = userType;

                group.mobileSync = getBoolean(groupNode, "IsMobileSyncGroup");

                groups.addElement(group);
            } catch (Exception e) {
                Trace.error(e);
                BackgroundTask.logError();
            }
        }

        ReportUtils.report("parseGroups", UserServiceClient.class);

        return groups;
    }

    /**
     * Sends a GetGroups request for the page in pageInfo, which must be non-null, and builds a
     * PagedResult. The page index is taken from the response's FoundPageIndex rather than from the
     * request, while the page size is copied from pageInfo.
     */
    public final PagedResult getGroups(String username, String password,
                                       SessionToken sessionToken, String nameFilter,
                                       boolean mobileOnly, PageInfo pageInfo) {
        String tag = UserServiceClient.class.getName();

        Trace.enter(tag, "getGroups", "SessionToken", sessionToken, "Pagination", pageInfo);
        BackgroundTask.logDebug();

        UserSystemMessage message =
                new UserSystemMessage(1, username, password, sessionToken, pageInfo);

        message.mobileOnly = mobileOnly;
        message.groupNameFilter = nameFilter;

        XmlNode response = callUserService(message, "GetGroups");

        PagedResult result = new PagedResult();

        long index = getLong(response, "FoundPageIndex", true);

        int pageIndex = (int) index;
        int pageSize = pageInfo.pageSize;

        result.paging = new PageInfo(pageIndex, pageSize);

        // VirtualRowsCount is narrowed to int for totalCount.
        long total = getLong(response, "VirtualRowsCount", true);

        int totalCount = (int) total;
        result.totalCount = totalCount;

        // A response without a Groups child makes parseGroups throw NullPointerException in its
        // loop.
        XmlNode groupsNode = (XmlNode) response.getProperty("Groups");
        Vector groupItems = parseGroups(groupsNode);

        result.items = groupItems;

        ReportUtils.report("getGroups", UserServiceClient.class);

        return result;
    }
}
