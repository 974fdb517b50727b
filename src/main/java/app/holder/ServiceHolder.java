/*
 * Immutable holder that carries one Android Service reference in a public field.
 */
package app.holder;

import android.app.Service;

public final class ServiceHolder {
    public final Service service;

    public ServiceHolder(Service service) {
        this.service = service;
    }
}
