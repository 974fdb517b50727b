package app.holder;

/**
 * Holds one Service reference, set once in the constructor.
 */
public final class ServiceHolder {
    public final Service service;

    public ServiceHolder(Service service) {
        this.service = service;
    }
}
