/*
 * Sends SOAP requests to the alerting service and parses pieces of its responses. callAlert takes
 * a request whose envelope is built by ServiceCall.getEnvelope, posts it through the inherited
 * transport field, and returns the response body node. That field must already hold an
 * EndpointTransport, as set by ServiceContainer.configureTransport. The static parsers need no
 * instance or transport. callAlert shares the static MessageException.errorCount with the other
 * service clients.
 */
package app.api;

import java.util.Vector;

import soap.SoapEnvelope;
import soap.XmlNode;

import app.model.SenderInfo;

import app.log.Trace;

import app.alert.AlertSoapRequest;
import app.alert.MessageException;

import app.task.BackgroundTask;

import http.EndpointTransport;

public final class AlertingClient extends ServiceCall {
    /**
     * Converts each child of node to a Long by parsing its text. A child that fails to parse is
     * logged as a warning and skipped, so the result can be shorter than the child count. Example:
     * children "12", "x", "7" give [12, 7].
     */
    public static Vector parseLongs(XmlNode node) {
        Vector longs = new Vector();

        for (int i = 0; i < node.properties.size(); i++) {
            try {
                Object obj = node.getPropertyAt(i);
                long pageId;

                try {
                    String text = obj.toString();
                    pageId = Long.parseLong(text);
                } catch (Exception e) {
                    // The rewrapped exception is caught by the outer handler below, so it never
                    // leaves this method.
                    throw new MessageException("Could not read int property from response");
                }

                Long wrapper = new Long(pageId);
                longs.addElement(wrapper);
            } catch (Exception e) {
                String message = e.toString();
                BackgroundTask.logWarning();
            }
        }

        return longs;
    }

    /**
     * Returns null when parent has no Sender child. Otherwise name, phone and email each hold that
     * child's string value, or null when the child is absent or is not a string value.
     */
    public static SenderInfo parseSender(XmlNode parent) {
        XmlNode senderNode = (XmlNode) parent.getProperty("Sender");
        if (senderNode == null) return null;

        SenderInfo sender = new SenderInfo();

        sender.name = getString(senderNode, "Name");
        getString(senderNode, "Name");

        sender.phone = getString(senderNode, "Phone");
        getString(senderNode, "Phone");

        sender.email = getString(senderNode, "Email");
        getString(senderNode, "Email");

        return sender;
    }

    public final XmlNode callAlert(AlertSoapRequest request, String methodName) {
        String tag = AlertingClient.class.getName();

        Trace.enter(tag, "callAlert", "method", methodName);
        BackgroundTask.logDebug();

        // When the shared error counter is exactly 9, the call is skipped and null is returned.
        // Any other value is reset to 0 before the request is sent.
        if (MessageException.errorCount == 9) {
            return null;
        }

        MessageException.errorCount = 0;

        Trace.debug(tag, "callAlert", "Begin calling web sevice;",
                "endpoint", ((EndpointTransport) transport).endpoint);

        BackgroundTask.logDebug();

        // The SOAP action is the alerting contract prefix with methodName appended.
        String action = "http://schemas.notifier.example/2008/07/alerting/IAlertingService/".concat(methodName);
        SoapEnvelope envelope = request.getEnvelope();

        ((EndpointTransport) transport).invoke(action, envelope);

        // The response is read back from the same envelope object that was passed to invoke.
        XmlNode responseBody = (XmlNode) envelope.getResponse();

        tag = AlertingClient.class.getName();
        Trace.debug(tag, "callAlert", "Calling alert ended ");

        BackgroundTask.logDebug();

        Trace.exit(tag, "callAlert");

        BackgroundTask.logDebug();

        return responseBody;
    }
}
