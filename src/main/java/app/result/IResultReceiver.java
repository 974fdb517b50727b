/*
 * Declares the single binder call that delivers a result code and bundle; a failed transaction
 * surfaces as RemoteException.
 */
package app.result;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface "android.support.v4.os.IResultReceiver": receives one result.
 */
public interface IResultReceiver extends IInterface {

    void onReceiveResult(int resultCode, Bundle resultData) throws RemoteException;
}
