/*
 * Supplies a CipherProvider named "None" whose encrypt and decrypt hand back the array they
 * receive and whose prepare does nothing. It also offers a static free-space check on the device's
 * data directory, and a method that compares a module version read by reflection through the app's
 * class loader with a remote version obtained from SelectionManager. The class keeps no fields, so
 * each call stands alone and no order of calls is required.
 */
package app.setup;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import app.log.Trace;

import com.obmerex.mobile.SWNApplication;

import cipher.CipherProvider;
import app.core.SelectionManager;
import sync.SyncSettings;
import app.task.BackgroundTask;
import version.VersionSelection;

import java.lang.reflect.Field;
import java.security.KeyStore;

public final class DefaultKeyProvider implements CipherProvider {

    /**
     * Multiplies available blocks by block size as longs so large volumes cannot overflow int. It
     * requires strictly more than 1048576 bytes: 256 blocks of 4096 bytes give exactly 1048576 and
     * return false.
     */
    public static boolean hasEnoughFreeSpace() {
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        String str = DefaultKeyProvider.class.getName();
        Trace.debug(str, "checkForEnoughFreeSpace", "Available memory: " + ((long) fs.getBlockSize() * fs.getAvailableBlocks()));
        BackgroundTask.logDebug();
        // More than 1 MiB must be available.
        long availableMemory = (long) fs.getAvailableBlocks() * (long) fs.getBlockSize();
        return availableMemory > 1048576L;
    }

    @Override
    public String getAlgorithm() {
        return "None";
    }

    // Pass-through: data is returned unchanged.
    @Override
    public byte[] encrypt(SyncSettings settings, int mode, KeyStore.Entry entry, byte[] bytes) {
        // Returns the same array reference, so a caller that later changes the result also changes
        // its input; decrypt behaves the same way.
        return bytes;
    }

    @Override
    public byte[] decrypt(SyncSettings settings, int mode, KeyStore.Entry entry, byte[] bytes) {
        return bytes;
    }

    @Override
    public void prepare(SyncSettings settings, String string, Context context) {
    }

    /**
     * The local version comes from the static MODULE_VERSION field of the named descriptor class,
     * and only when its MODULE_ID equals "providerinstaller"; a missing class, a different id or
     * any reflection error leaves it 0. Selection is 0 when both versions are 0, -1 when local is
     * at least remote (local 5, remote 3), and 1 otherwise (local 0, remote 4).
     */
    public VersionSelection loadModuleVersion(SWNApplication swnApplication, SelectionManager selectionManager) {
        VersionSelection provider = new VersionSelection();
        // Throws NullPointerException here when selectionManager is null, before any reflection
        // work starts.
        selectionManager.getClass();
        int googleVersion = 0;
        try {
            ClassLoader classLoader = swnApplication.getApplicationContext().getClassLoader();
            String moduleId = "providerinstaller";
            int length1 = 61;
            int length = moduleId.length();
            int length2 = length1 + length;
            StringBuilder sb = new StringBuilder(length2);
            String moduleIdDescriptor = "com.google.android.gms.dynamite.descriptors.providerinstaller.ModuleDescriptor";
            sb.append(moduleIdDescriptor);
            Class<?> cls = classLoader.loadClass(sb.toString());

            Field moduleIdField = cls.getDeclaredField("MODULE_ID");
            Field moduleVersionField = cls.getDeclaredField("MODULE_VERSION");

            // Reading with a null receiver works only for static fields; any failure here lands in
            // the Exception catch and leaves googleVersion at 0.
            if (!moduleIdField.get(null).equals(moduleId)) {
                // The message buffer is allocated but never used.
                int msgLength = String.valueOf(moduleIdField.get(null)).length() + 51 + moduleId.length();
                new StringBuilder(msgLength);
            } else {
                googleVersion = moduleVersionField.getInt(null);
            }
        } catch (ClassNotFoundException e) {
            int capacity = 45 + "providerinstaller".length();
            new StringBuilder(capacity);
        } catch (Exception e) {
            String message = String.valueOf(e.getMessage());
            if (message.length() != 0) {
                "Failed to load module descriptor class: ".concat(message);
            }
        }
        provider.localVersion = googleVersion;
        if (googleVersion != 0) {
            // The boolean passed to getRemoteVersion is true exactly when no local version was
            // found.
            provider.remoteVersion = selectionManager.getRemoteVersion(swnApplication, false);
        } else {
            provider.remoteVersion = selectionManager.getRemoteVersion(swnApplication, true);
        }

        if (provider.localVersion == 0 && provider.remoteVersion == 0) {
            provider.selection = 0;
        } else if (provider.localVersion >= provider.remoteVersion) {
            provider.selection = -1;
        } else {
            provider.selection = 1;
        }

        return provider;
    }
}
