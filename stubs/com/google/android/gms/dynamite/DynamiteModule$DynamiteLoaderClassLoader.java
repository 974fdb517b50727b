// Stands in for Play services' DynamiteModule.DynamiteLoaderClassLoader. Only its binary name
// (com.google.android.gms.dynamite.DynamiteModule$DynamiteLoaderClassLoader) and its static
// sClassLoader field, which the app reads and sets by reflection, matter.
package com.google.android.gms.dynamite;

public final class DynamiteModule$DynamiteLoaderClassLoader {

    /**
     * The class loader of the loaded module; null until one is chosen.
     */
    public static ClassLoader sClassLoader;
}
