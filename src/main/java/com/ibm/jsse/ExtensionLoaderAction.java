/*
 * Wraps the extension directories in an action that may throw, so the loader is built only when
 * run is called.
 */
package com.ibm.jsse;

import java.io.File;
import java.security.PrivilegedExceptionAction;

/**
 * Creates the class loader for the extension directories.
 */
class ExtensionLoaderAction implements PrivilegedExceptionAction {
    private final File[] directories;

    /**
     * The array is kept as given, not copied.
     */
    ExtensionLoaderAction(File[] directories) {
        this.directories = directories;
    }

    public Object run() throws Exception {
        return new ExtensionClassLoader(directories);
    }
}
