package http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.util.LinkedList;

/**
 * One HTTPS connection of a SOAP call. Its implementers name the connection methods with suffix 2
 * (LogSender) or 3 (ImsConnection); each name forwards to the other, so an implementer overrides
 * one set and both work.
 */
public interface NetworkTransport {

    LinkedList getHeaders();

    String getContentEncoding();

    void setPostMethod() throws ProtocolException;

    default void connect2() throws IOException { connect3(); }

    default void connect3() throws IOException { connect2(); }

    default void disconnect2() { disconnect3(); }

    default void disconnect3() { disconnect2(); }

    default int getResponseCode2() throws IOException { return getResponseCode3(); }

    default int getResponseCode3() throws IOException { return getResponseCode2(); }

    default void setRequestProperty2(String name, String value) { setRequestProperty3(name, value); }

    default void setRequestProperty3(String name, String value) { setRequestProperty2(name, value); }

    default OutputStream getOutputStream2() throws IOException { return getOutputStream3(); }

    default OutputStream getOutputStream3() throws IOException { return getOutputStream2(); }

    default InputStream getInputStream2() throws IOException { return getInputStream3(); }

    default InputStream getInputStream3() throws IOException { return getInputStream2(); }

    default InputStream getErrorStream2() { return getErrorStream3(); }

    default InputStream getErrorStream3() { return getErrorStream2(); }
}
