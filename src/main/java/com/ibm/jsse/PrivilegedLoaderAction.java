package com.ibm.jsse;

import java.io.File;
import java.security.PrivilegedAction;

/**
 * Creates the class loader for the class path given in a system property.
 */
class PrivilegedLoaderAction implements PrivilegedAction {
    private final String classPath;
    private final File[] files;
    private final ClassLoader parent;

    /**
     * @param classPath the value of the property, or null.
     * @param files     the entries of the class path.
     * @param parent    the parent class loader.
     */
    PrivilegedLoaderAction(String classPath, File[] files, ClassLoader parent) {
        this.classPath = classPath;
        this.files = files;
        this.parent = parent;
    }

    public Object run() {
        // The URLs come from files alone; run through doPrivileged, so creating the loader is
        // checked against this code's permissions.
        return new PropertyClassLoader(SslBootstrap.toUrls(files), parent);
    }
}
