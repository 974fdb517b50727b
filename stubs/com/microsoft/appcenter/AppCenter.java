// Stands in for the crash-reporting SDK's starter (the App Center entry point that starts its
// services for the application). Only the members the app uses; the code is our own.
package com.microsoft.appcenter;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.microsoft.appcenter.crashes.Crashes;

public final class AppCenter {

    private static AppCenter instance;

    /**
     * The started application; null until start.
     */
    public Object application;

    /**
     * The thread and handler the reporter's work is posted to (the main thread).
     */
    public Thread thread;
    public Handler handler;

    public static synchronized AppCenter getInstance() {
        if (instance == null) {
            instance = new AppCenter();
        }
        return instance;
    }

    /**
     * Starts the given services for the application; Crashes is the only one known.
     */
    public void start(Application application, Class[] services) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
            thread = Looper.getMainLooper().getThread();
        }
        this.application = application;
        for (Class service : services) {
            if (service == Crashes.class) {
                Crashes.getInstance().start(application);
            }
        }
    }
}
