package app.post;

import app.storage.ServiceHost;

/**
 * Handle of a running log channel.
 */
public class ServiceHandle {

    public final ServiceHost host;

    public ServiceHandle(ServiceHost host) {
        this.host = host;
    }
}
