package app.error;

/**
 * A fault from a service: a SOAP Fault's faultcode and faultstring as the server sent them (e.g.
 * "s:INVALID_SESSION_TOKEN"), or a failed login's result code and description.
 */
public class ServerException extends Exception {
    public String faultCode;
    public String faultString;

    public ServerException() {
        super();
    }

    @Override
    public String getMessage() {
        return faultString;
    }
}
