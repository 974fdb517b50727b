package app.api;

import soap.SoapEnvelope;
import soap.XmlNode;

import app.alert.MessageException;
import app.alert.PublicSessionMessage;

import android.support.v4.media.session.f_2;

import app.task.BackgroundTask;

import http.EndpointTransport;

public final class PublicSessionClient extends ServiceCall {
    /**
     * Returns null without calling the service while errorCount is 9. Otherwise it resets the
     * count, invokes the namespace plus methodName and returns the response body.
     */
    public final XmlNode callPublicSession(PublicSessionMessage message, String methodName) {
        String tag = PublicSessionClient.class.getName();

        f_2.i(tag, "callPSM", "method", methodName);
        BackgroundTask.logDebug();

        if (MessageException.errorCount == 9) {
            return null;
        }

        MessageException.errorCount = 0;

        f_2.e(tag, "callPSM", "Begin calling web sevice;",
                "endpoint", ((EndpointTransport) transport).endpoint);

        BackgroundTask.logDebug();

        String action =
                "http://schemas.notifier.example/ws/2010/05/PublicSessionManager/IPublicSessionManagementService/"
                        .concat(methodName);

        SoapEnvelope envelope = message.getEnvelope();

        ((EndpointTransport) transport).invoke(action, envelope);

        XmlNode bodyNode = (XmlNode) envelope.getResponse();

        tag = PublicSessionClient.class.getName();
        f_2.d(tag, "callPSM", "Calling alert ended ");

        BackgroundTask.logDebug();

        f_2.g(tag, "callPSM");

        BackgroundTask.logDebug();

        return bodyNode;
    }
}
