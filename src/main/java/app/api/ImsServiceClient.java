/*
 * Calls the IMS mobile service and turns its paged item lists into PagedResult objects.
 * callImsService follows the same sequence as the other service clients. It skips the request when
 * the shared MessageException error counter is 9, and otherwise resets the counter. It then sends
 * the message envelope through the EndpointTransport set up by ServiceContainer and returns the
 * response body. parsePagedItems is static and reads the Pagination and Items children of such a
 * body.
 */
package app.api;

import java.util.Date;
import java.util.Vector;

import soap.SoapEnvelope;
import soap.XmlNode;

import app.alert.ImsMessage;
import app.alert.MessageException;
import app.data.Account;
import app.data.Group;
import app.model.PageInfo;
import app.model.PagedResult;

import app.log.Trace;

import app.task.BackgroundTask;

import app.util.DateTime;

import http.EndpointTransport;

public final class ImsServiceClient extends ServiceCall {
    /**
     * Pagination and Items must both be present. A missing Pagination makes the required getLong
     * calls throw MessageException, and a missing Items node makes the loop throw
     * NullPointerException.
     */
    public static PagedResult parsePagedItems(XmlNode node) {
        PagedResult result = new PagedResult();

        XmlNode paginationNode = (XmlNode) node.getProperty("Pagination");
        // Counts arrive as long and are narrowed to int, so values beyond the int range wrap.
        result.totalCount = (int) getLong(paginationNode, "TotalRowCount", true);

        long index = getLong(paginationNode, "PageIndex", true);
        int pageIndex = (int) index;

        long size = getLong(paginationNode, "PageSize", true);
        int pageSize = (int) size;

        result.paging = new PageInfo(pageIndex, pageSize);

        XmlNode itemList = (XmlNode) node.getProperty("Items");

        Vector items = new Vector();

        for (int i = 0; i < itemList.properties.size(); i++) {
            Group group = new Group();
            XmlNode item = (XmlNode) itemList.getPropertyAt(i);
            group.code = getString(item, "Id");
            group.coverUrl = getString(item, "Name");

            // groupId comes from the item's XML type, not from a child element, and is null when
            // the item has no type.
            Object nameValue = item.getType();
            group.groupId = nameValue == null ? null : nameValue.toString();

            group.subtitle = getString(item, "ParentId");
            group.info = DateTime.parseDate(getString(item, "LastModified"));

            try {
                getBoolean(item, "HasChildren");
            } catch (Exception e) {
            }

            getString(item, "Permissions");

            // An item without a Priority child leaves group.account unset. With one, an Account
            // holds its Id and Name, plus the Hex string of a Color child as token when that child
            // exists.
            XmlNode priorityNode = (XmlNode) item.getProperty("Priority");

            if (priorityNode != null) {
                Account account = new Account();
                account.accountId = getString(priorityNode, "Id");
                account.login = getString(priorityNode, "Name");
                getString(priorityNode, "Value");

                XmlNode colorNode = (XmlNode) priorityNode.getProperty("Color");

                if (colorNode != null) {
                    // Color Id is required, so a Color child without a numeric Id aborts the whole
                    // parse with MessageException.
                    getLong(colorNode, "Id", true);
                    getString(colorNode, "Name");
                    account.token = getString(colorNode, "Hex");
                }

                group.account = account;
            }

            items.addElement(group);
        }

        result.items = items;

        long time = new Date().getTime();

        return result;
    }

    public final XmlNode callImsService(ImsMessage message, String methodName) {
        String tag = ImsServiceClient.class.getName();
        Trace.enter(tag, "callAlert", "method", methodName);
        BackgroundTask.logDebug();

        // A shared error counter of 9 returns null without contacting the server.
        if (MessageException.errorCount == 9) {
            return null;
        }

        MessageException.errorCount = 0;

        Trace.debug(tag, "callAlert", "Begin calling web sevice;",
                "endpoint", ((EndpointTransport) transport).endpoint);

        BackgroundTask.logDebug();

        // The action is the IMS contract prefix followed by methodName.
        String action = "http://schemas.notifier.example/2009/12/ims/IMobileIMSServiceContract/"
                .concat(methodName);
        SoapEnvelope envelope = message.getEnvelope();

        ((EndpointTransport) transport).invoke(action, envelope);

        XmlNode responseBody = (XmlNode) envelope.getResponse();

        tag = ImsServiceClient.class.getName();

        Trace.debug(tag, "callAlert", "Calling alert ended ");
        BackgroundTask.logDebug();

        Trace.exit(tag, "callAlert");

        BackgroundTask.logDebug();

        return responseBody;
    }
}
