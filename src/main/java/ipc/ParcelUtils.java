/*
 * Parcel helpers: NO_FLAGS names the flag value 0, and writeBinder writes a RemoteInterface's
 * binder as a strong binder.
 */
package ipc;

import android.os.Parcel;

import remote.RemoteInterface;

public abstract class ParcelUtils {
    public static final int NO_FLAGS = 0;

    static {
        ParcelUtils.class.getClassLoader();
    }

    public static void writeBinder(Parcel out, RemoteInterface binder) {
        out.writeStrongBinder(binder.asBinder());
    }
}
