package app.ipc;

import dalvik.system.PathClassLoader;

/**
 * Loads a module's classes from the APK or jar at path.
 */
public class ModuleClassLoader extends PathClassLoader {

    public ModuleClassLoader(String path, ClassLoader parent) {
        super(path, parent);
    }
}
