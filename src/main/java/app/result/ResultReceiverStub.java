/*
 * Binder endpoint that lets another process deliver results to a local ResultReceiver. onTransact
 * answers the descriptor query with the interface string, and for FIRST_CALL_TRANSACTION it
 * unmarshals an int result code and an optional Bundle, then passes them to onReceiveResult, which
 * forwards them to the wrapped receiver's send.
 */
package app.result;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v4.os.ResultReceiver;

public final class ResultReceiverStub extends Binder implements IResultReceiver {
    public static final int NO_OP_CODE = 0;
    public final ResultReceiver receiver;

    public ResultReceiverStub(ResultReceiver resultReceiver) {
        this.receiver = resultReceiver;
        // Registering under the descriptor lets queryLocalInterface in the same process return
        // this object directly instead of a proxy.
        attachInterface(this, "android.support.v4.os.IResultReceiver");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final void onReceiveResult(int resultCode, Bundle resultData) {
        ResultReceiver resultReceiver = this.receiver;
        // getClass() acts as a null check, so a null receiver fails with NullPointerException
        // before send.
        resultReceiver.getClass();
        resultReceiver.send(resultCode, resultData);
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != FIRST_CALL_TRANSACTION) {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString("android.support.v4.os.IResultReceiver");
                return true;
            }
            // Every code other than FIRST_CALL_TRANSACTION and the descriptor query goes to the
            // default Binder handling.
            return super.onTransact(code, data, reply, flags);
        }
        // Throws SecurityException when the caller's interface token does not match the
        // descriptor.
        data.enforceInterface("android.support.v4.os.IResultReceiver");
        int resultCode = data.readInt();
        // A leading int of 0 marks a null Bundle; any other value means a parcelled Bundle
        // follows.
        Bundle resultData = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
        onReceiveResult(resultCode, resultData);
        return true;
    }
}
