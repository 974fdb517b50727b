package http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import app.error.ServerException;
import soap.SoapEnvelope;
import xml.parser.Tokenizer;

/**
 * SOAP 1.1 over HTTP: each invoke POSTs the envelope to endpoint once and reads the answer back
 * into the envelope. Callers declare no checked exceptions, so failures pass through undeclared:
 * a SOAP Fault as ServerException, network failures as the java.net IOException itself (e.g.
 * UnknownHostException, ConnectException), and an HTTP error without a SOAP answer as an
 * IOException.
 */
public class EndpointTransport {
    // Matches the app's default Timeout setting of 120 seconds.
    private static final int TIMEOUT_MILLIS = 120 * 1000;

    public String endpoint;
    public boolean initialized;

    public EndpointTransport(String url) {
        this.endpoint = url;
    }

    public void invoke(String soapAction, SoapEnvelope envelope) {
        try {
            call(soapAction, envelope);
        } catch (Exception e) {
            throw EndpointTransport.<RuntimeException>rethrow(e);
        }
    }

    private void call(String soapAction, SoapEnvelope envelope) throws Exception {
        envelope.bodyIn = null;

        ByteArrayOutputStream request = new ByteArrayOutputStream();
        XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
        serializer.setOutput(request, "UTF-8");
        envelope.write(serializer);
        byte[] requestBytes = request.toByteArray();

        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(requestBytes.length);

            OutputStream out = connection.getOutputStream();
            try {
                out.write(requestBytes);
            } finally {
                out.close();
            }

            // A fault comes with HTTP 500, so the error stream is read as well.
            int code = connection.getResponseCode();
            boolean success = code >= 200 && code < 300;
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }

            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(in, null);
                envelope.parse(new Tokenizer(parser));
            } catch (Exception e) {
                if (success) throw e;
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            } finally {
                in.close();
            }

            if (envelope.bodyIn instanceof ServerException) {
                throw (ServerException) envelope.bodyIn;
            }
            if (!success) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
        } finally {
            connection.disconnect();
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
