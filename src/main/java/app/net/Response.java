package app.net;

/**
 * An HTTP response: status code and body text.
 */
public class Response {

    public final int status;
    public final String body;

    public Response(int status, String body) {
        this.status = status;
        this.body = body;
    }
}
