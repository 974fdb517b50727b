/*
 * Stands for the one connection of a SOAP call: the caller sets POST and headers, writes the
 * request, connects, then reads the response code and either the input or the error stream.
 */
package http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.util.LinkedList;

/**
 * One HTTPS connection of a SOAP call, with the connection methods of HttpURLConnection.
 */
public interface NetworkTransport {

    LinkedList getHeaders();

    String getContentEncoding();

    void setPostMethod() throws ProtocolException;

    void connect() throws IOException;

    void disconnect();

    int getResponseCode() throws IOException;

    void setRequestProperty(String name, String value);

    OutputStream getOutputStream() throws IOException;

    InputStream getInputStream() throws IOException;

    InputStream getErrorStream();
}
