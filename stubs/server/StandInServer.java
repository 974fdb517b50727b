// Stand-in for the notification service (used by tests and tries, not the real service):
// one HTTP listener answering the app's SOAP 1.1 calls from the seed data.
package server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Listens on 127.0.0.1 and answers every path. A call is routed by the method name: the last
 * path segment of the SOAPAction header. Every call
 * but Login must carry a known session token in its header (SessionIdentifier, or the alerting
 * SessionToken text); an unknown one gets the fault s:INVALID_SESSION_TOKEN. Answers are
 * Body/{Method}Response/{Method}Result; faults are soap:Fault with HTTP 500.
 *
 * Alone: java server.StandInServer [port [data.xml]] (port 0 or none picks a free one).
 * In tests: new StandInServer(0).start(), then getPort()/url(path), data() and stop().
 */
public final class StandInServer implements HttpHandler {
    /** The services' paths (any path is answered; these are what the real URLs end with). */
    public static final String PUBLIC_SESSION_PATH = "/PublicSessionManagementService.svc";
    public static final String ACCOUNT_PATH = "/UserServices/AccountService.svc";
    public static final String RECIPIENT_PATH = "/UserServices/MobileRecipientService.svc";
    public static final String ALERTING_PATH = "/AlertingServices/v2/AlertingService.svc";
    public static final String IMS_PATH = "/IncidentManagementPublicService.svc";

    static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";
    static final String RESPONSE_NS = "http://schemas.notifier.example/standin";

    /** A SOAP fault: faultcode and faultstring. */
    public static final class Fault extends Exception {
        private static final long serialVersionUID = 1L;
        public final String code;

        public Fault(String code, String text) {
            super(text);
            this.code = code;
        }
    }

    /** One request: the method, its header and body element, and the caller's session. */
    public static final class Call {
        public final String method;
        public final Element header;
        public final Element body;
        public DataStore.Session session;

        Call(String method, Element header, Element body) {
            this.method = method;
            this.header = header;
            this.body = body;
        }

        public DataStore.Account account() {
            return session.account;
        }
    }

    private final int requestedPort;
    private final DataStore data;
    private final SessionService sessionService;
    private final RecipientService recipientService;
    private final AlertingService alertingService;
    private final ImsService imsService;
    private HttpServer http;

    /** Loads the default seed file (see DataStore.load). */
    public StandInServer(int port) throws IOException {
        this(port, DataStore.load(null));
    }

    public StandInServer(int port, String dataFile) throws IOException {
        this(port, DataStore.load(dataFile));
    }

    public StandInServer(int port, DataStore data) {
        this.requestedPort = port;
        this.data = data;
        this.sessionService = new SessionService(data);
        this.recipientService = new RecipientService(data);
        this.alertingService = new AlertingService(data);
        this.imsService = new ImsService(data);
    }

    public synchronized StandInServer start() throws IOException {
        if (http == null) {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
            http.createContext("/", this);
            http.start();
        }
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** The port listened on (the chosen one when started with 0). */
    public synchronized int getPort() {
        return http == null ? -1 : http.getAddress().getPort();
    }

    /** http://127.0.0.1:{port}{path} */
    public String url(String path) {
        return "http://127.0.0.1:" + getPort() + path;
    }

    public DataStore data() {
        return data;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StandInServer server = new StandInServer(port, args.length > 1 ? args[1] : null).start();
        System.out.println("Stand-in notification service on port " + server.getPort());
        for (String path : new String[]{PUBLIC_SESSION_PATH, ACCOUNT_PATH, RECIPIENT_PATH, ALERTING_PATH, IMS_PATH}) {
            System.out.println("  " + server.url(path));
        }
        System.out.println("Accounts: " + server.data.accounts.keySet());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = "?";
        try {
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain; charset=utf-8", "Stand-in notification service: POST SOAP 1.1 requests here.");
                return;
            }
            byte[] request = exchange.getRequestBody().readAllBytes();
            Element envelope = Xml.parse(request);
            Element header = Xml.child(envelope, "Header");
            Element body = Xml.children(Xml.child(envelope, "Body")).stream().findFirst().orElse(null);
            method = methodName(exchange);
            String result;
            synchronized (data) {
                data.recordCall(method, new String(request, StandardCharsets.UTF_8));
                Call call = new Call(method, header, body);
                if (!method.equals("Login")) call.session = authenticate(header);
                Xml.Out out = new Xml.Out();
                boolean handled = sessionService.handle(call, out) || recipientService.handle(call, out)
                        || alertingService.handle(call, out) || imsService.handle(call, out);
                if (!handled) throw new Fault("s:ActionNotSupported", "The stand-in does not know the method " + method);
                result = out.toString();
            }
            send(exchange, 200, "text/xml; charset=utf-8", "<s:Body><" + method + "Response xmlns=\"" + RESPONSE_NS + "\"><"
                    + method + "Result>" + result + "</" + method + "Result></" + method + "Response></s:Body>");
        } catch (Fault fault) {
            sendFault(exchange, fault.code, fault.getMessage());
        } catch (Exception e) {
            System.err.println("Stand-in server: " + method + " failed");
            e.printStackTrace();
            sendFault(exchange, "s:InternalServiceFault", String.valueOf(e));
        }
    }

    /** The SOAPAction's last segment. */
    private static String methodName(HttpExchange exchange) {
        String action = exchange.getRequestHeaders().getFirst("SOAPAction");
        action = action == null ? "" : action.replace("\"", "").trim();
        return action.substring(action.lastIndexOf('/') + 1);
    }

    /** The session named by the header's SessionIdentifier (or the alerting SessionToken text). */
    private DataStore.Session authenticate(Element header) throws Fault {
        String id = Xml.text(Xml.find(header, "SessionIdentifier"));
        String hash = Xml.text(Xml.find(header, "SessionIdentifierHash"));
        if (id == null) {
            Element token = Xml.find(header, "SessionToken");
            if (token != null && Xml.children(token).isEmpty()) id = Xml.text(token);
            hash = Xml.text(Xml.find(header, "SessionTokenHash"));
        }
        if (hash != null && hash.isEmpty()) hash = null;
        DataStore.Session session = data.session(id, hash);
        if (session == null) throw new Fault("s:INVALID_SESSION_TOKEN", "The session token is not valid or has expired.");
        return session;
    }

    private static void sendFault(HttpExchange exchange, String code, String text) throws IOException {
        send(exchange, 500, "text/xml; charset=utf-8", "<s:Body><s:Fault><faultcode>" + Xml.escape(code) + "</faultcode><faultstring>"
                + Xml.escape(text == null ? code : text) + "</faultstring></s:Fault></s:Body>");
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        if (contentType.startsWith("text/xml")) {
            body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"" + SOAP_NS + "\" xmlns:i=\"" + XSI_NS + "\">"
                    + body + "</s:Envelope>";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }
}
