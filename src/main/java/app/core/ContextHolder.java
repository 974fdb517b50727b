package app.core;

import android.content.Context;
import android.os.Build;

import java.io.File;

import app.model.Session;

/**
 * Holds the application context that the settings store reads its preferences through, and the
 * crash-reporting service the crash helpers post to. It also tells whether the device is rooted.
 */
public final class ContextHolder {

    /**
     * The shared holder the settings store uses; created on first use.
     */
    public static ContextHolder instance;

    /**
     * The application context.
     */
    public Context context;

    /**
     * The object this holder was made for, such as the session it serves or the crash service.
     */
    public Object value;

    /**
     * The crash-reporting service.
     */
    public Object crashes;

    /**
     * The crash-reporting service that pending reports are handed to.
     */
    public Object service;

    public ContextHolder() {
    }

    public ContextHolder(Session session) {
        this.value = session;
    }

    /**
     * True if the device is rooted: its build is signed with test keys, or a su binary or the
     * Superuser app is installed.
     */
    public boolean isDeviceRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        String[] paths = {"/system/app/Superuser.apk", "/system/bin/su", "/system/xbin/su",
                "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su",
                "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
