/*
 * Sends PublicSessionMessage requests to the public session management service and returns the
 * SOAP response body. It uses the same guard, trace and invoke sequence as the other service
 * clients.
 */
package app.api;

import soap.SoapEnvelope;
import soap.XmlNode;

import app.alert.MessageException;
import app.alert.PublicSessionMessage;

import app.log.Trace;

import app.task.BackgroundTask;

import http.EndpointTransport;

public final class PublicSessionClient extends ServiceCall {
    public final XmlNode callPublicSession(PublicSessionMessage message, String methodName) {
        String tag = PublicSessionClient.class.getName();

        Trace.enter(tag, "callPSM", "method", methodName);
        BackgroundTask.logDebug();

        // Null is returned, and no request is sent, when the shared error counter equals 9.
        // Otherwise the counter is cleared so a later failure can set it anew.
        if (MessageException.errorCount == 9) {
            return null;
        }

        MessageException.errorCount = 0;

        Trace.debug(tag, "callPSM", "Begin calling web sevice;",
                "endpoint", ((EndpointTransport) transport).endpoint);

        BackgroundTask.logDebug();

        String action =
                "http://schemas.notifier.example/ws/2010/05/PublicSessionManager/IPublicSessionManagementService/"
                        .concat(methodName);

        SoapEnvelope envelope = message.getEnvelope();

        ((EndpointTransport) transport).invoke(action, envelope);

        // The body comes from the envelope that invoke was given. Callers must handle the null
        // return from the guard above.
        XmlNode bodyNode = (XmlNode) envelope.getResponse();

        tag = PublicSessionClient.class.getName();
        Trace.debug(tag, "callPSM", "Calling alert ended ");

        BackgroundTask.logDebug();

        Trace.exit(tag, "callPSM");

        BackgroundTask.logDebug();

        return bodyNode;
    }
}
