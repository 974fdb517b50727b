package http;

/**
 * The https transport. Certificates are checked by the default SSL socket factory of
 * HttpsURLConnection, which ServiceContainer sets to trust only the bundled store before
 * creating this; the endpoint is then set to the full URL.
 */
public class SecureEndpointTransport extends EndpointTransport {
    public SecureEndpointTransport(String host, String path) {
        super("https://" + host + path);
    }
}
