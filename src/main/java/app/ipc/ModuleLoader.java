package app.ipc;

import android.content.Context;

import ipc.InterfaceProxy;

/**
 * Loads the "providerinstaller" module. useRemote is decided once (null until then); loader is
 * the class loader the module is read through; fallbackPath is a module file to load from when set.
 */
public final class ModuleLoader {

    public static final String DESCRIPTOR_CLASS =
            "com.google.android.gms.dynamite.descriptors.providerinstaller.ModuleDescriptor";

    public static Boolean useRemote;
    public static String fallbackPath;
    public static ClassLoader loader;

    private ModuleLoader() {
    }

    public static void registerLoader(ClassLoader classLoader) throws LoaderException {
        if (classLoader == null) {
            throw new LoaderException("No class loader");
        }
        loader = classLoader;
    }

    /**
     * The module version its descriptor class declares (MODULE_VERSION), read through the
     * registered loader, or else the application's.
     */
    public static int loadVersion(Context context, boolean preferRemote) throws LoaderException {
        ClassLoader classLoader = loader != null ? loader : context.getClassLoader();
        try {
            return classLoader.loadClass(DESCRIPTOR_CLASS).getDeclaredField("MODULE_VERSION").getInt(null);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            throw new LoaderException("Module providerinstaller not found", e);
        }
    }

    /**
     * The binder of the remote module loader; null, because no remote loader service is bound.
     */
    public static InterfaceProxy getBinder(Context context) {
        return null;
    }
}
