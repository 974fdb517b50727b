/*
 * Server-side Binder base registered under a descriptor, so a local query for that descriptor
 * returns the stub itself. onTransact passes system codes to Binder and checks the interface token
 * on app codes. It then hands the command and reply parcel to handleTransaction, which subclasses
 * override; the default returns false.
 */
package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderStub extends Binder implements IInterface {
    public BinderStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this;
    }

    public boolean handleTransaction(Parcel reply, int command) {
        return false;
    }

    @Override
    public final boolean onTransact(int command, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean onTransact;
        // Codes above LAST_CALL_TRANSACTION are system transactions, left to Binder.
        if (command > LAST_CALL_TRANSACTION) {
            onTransact = super.onTransact(command, data, reply, flags);
        } else {
            // enforceInterface throws SecurityException when the caller's token does not match
            // this descriptor.
            data.enforceInterface(getInterfaceDescriptor());
            onTransact = false;
        }
        if (onTransact) {
            return true;
        }
        return handleTransaction(reply, command);
    }
}
