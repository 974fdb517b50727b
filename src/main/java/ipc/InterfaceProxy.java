/*
 * Client-side proxy that sends commands to a remote IBinder under a descriptor. A caller builds a
 * request with newRequestParcel, which writes the interface token first. It then passes that
 * request to transactAndRead, which recycles the request and returns the reply for the caller to
 * read and recycle.
 */
package ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class InterfaceProxy implements IInterface {
    public final String descriptor;

    public final IBinder remote;

    public InterfaceProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.remote;
    }

    public final Parcel newRequestParcel() {
        Parcel request = Parcel.obtain();
        request.writeInterfaceToken(this.descriptor);
        return request;
    }

    public final Parcel transactAndRead(Parcel data, int command) throws RemoteException {
        try {
            Parcel reply = Parcel.obtain();
            try {
                this.remote.transact(command, data, reply, 0);
                // readException rethrows any exception the remote side wrote into the reply.
                reply.readException();
            } catch (RuntimeException e) {
                // On failure the reply is recycled before rethrowing; the finally block recycles
                // the request in every case.
                reply.recycle();
                throw e;
            } finally {
                data.recycle();
            }
            return reply;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Passes a checked exception such as RemoteException on without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets the throwable escape as T, so the RuntimeException return type
        // is never actually produced.
        throw (T) thrown;
    }
}
