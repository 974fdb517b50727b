/*
 * Wraps an IBinder and interface descriptor by passing both to InterfaceProxy unchanged.
 */
package app.ipc;

import android.os.IBinder;

import ipc.InterfaceProxy;

public final class RemoteServiceProxy extends InterfaceProxy {
    public RemoteServiceProxy(IBinder binder, String descriptor) {
        super(binder, descriptor);
    }
}
