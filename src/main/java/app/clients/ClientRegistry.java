package app.clients;

import java.util.HashMap;
import java.util.Map;

/**
 * One client connected to a media browser service: the service with its clients (by the binder of
 * each client's Messenger) and the client.
 */
public class ClientRegistry {

    public final Host service;
    public final Client client;

    public ClientRegistry(Host service, Client client) {
        this.service = service;
        this.client = client;
    }

    public static class Host {
        public final Map clients = new HashMap();
    }

    public static class Client {
        public Object messenger;
    }
}
