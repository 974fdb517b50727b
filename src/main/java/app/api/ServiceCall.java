/*
 * Base for both SOAP request messages and service clients. It holds the shared transport slot,
 * static readers that pull typed values out of XmlNode children, and lazy envelope construction.
 * For a request message, transport caches the SoapEnvelope built on the first getEnvelope call.
 * For a client, it holds the EndpointTransport set by ServiceContainer.
 */
package app.api;

import soap.SoapEnvelope;
import soap.XmlNode;
import soap.XmlStringValue;

import xml.element.XmlElement;

import app.alert.MessageException;

public abstract class ServiceCall {
    /**
     * Holds either the cached SoapEnvelope or an EndpointTransport, depending on the subclass, and
     * callers cast it accordingly.
     */
    public Object transport;

    // Request messages override these three; the service clients never build an envelope.
    public XmlNode getBody() {
        throw new AbstractMethodError();
    }

    public void fillEnvelope(SoapEnvelope envelope) {
        throw new AbstractMethodError();
    }

    public XmlElement[] getHeaders() {
        throw new AbstractMethodError();
    }

    /**
     * The comparison ignores case, so "true", "TRUE" and "True" all give true. Any other text, a
     * non-string child, a missing child or a null node gives false.
     */
    public static boolean getBoolean(XmlNode node, String key) {
        if (node == null) return false;

        Object raw = node.getProperty(key);
        if (raw == null) return false;
        if (!(raw instanceof XmlStringValue)) return false;

        XmlStringValue value = (XmlStringValue) raw;

        String trueStr = Boolean.TRUE.toString().toUpperCase();
        String actual = value.value.toUpperCase();

        return trueStr.equals(actual);
    }

    /**
     * Any failure yields 0 when required is false; this covers a null node, a missing key or
     * non-numeric text. When required is true, it sets the shared error counter to 5 and throws
     * MessageException. Example: text "42" gives 42, while "4.2" fails.
     */
    public static long getLong(XmlNode node, String key, boolean required) {
        String raw = null;
        try {
            raw = node.getProperty(key).toString();
            return Long.parseLong(raw);
        } catch (Exception e) {
            if (required) {
                MessageException.errorCount = 5;
                throw sneakyThrow(new MessageException(
                        "Could not read int property " + key + " from response"));
            }
            return 0;
        }
    }

    public static String getString(XmlNode node, String key) {
        if (node == null) return null;

        Object raw = node.getProperty(key);
        if (raw == null) return null;
        if (!(raw instanceof XmlStringValue)) return null;

        XmlStringValue value = (XmlStringValue) raw;

        return value.value;
    }

    /**
     * The first call creates the envelope, attaches body and headers from the subclass, lets
     * fillEnvelope adjust it and caches it in transport. Later calls return that same envelope
     * without rebuilding.
     */
    public SoapEnvelope getEnvelope() {
        if (transport == null) {
            transport = new SoapEnvelope();

            XmlNode body = getBody();
            ((SoapEnvelope) transport).body = body;

            XmlElement[] headers = getHeaders();
            ((SoapEnvelope) transport).headers = headers;

            fillEnvelope((SoapEnvelope) transport);
        }

        return (SoapEnvelope) transport;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
