package app.provider;

import android.content.Context;

import ipc.BinderStub;
import remote.RemoteInterface;

/**
 * A binder that hands the application context to the module loader it is sent to.
 */
public class ProviderCallback extends BinderStub implements RemoteInterface {

    public final Context context;

    public ProviderCallback(Context context) {
        super(ProviderCallback.class.getName());
        this.context = context;
    }
}
