/*
 * URL class loader whose search path comes from a system property split into files by
 * SslBootstrap.splitPath, with URLs handled through SslBootstrap's stream handler factory. create
 * builds it inside a privileged action. loadClass asks any installed SecurityManager to approve
 * the package before the usual parent-first URLClassLoader lookup.
 */
package com.ibm.jsse;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;

class PropertyClassLoader extends URLClassLoader {
    public static ClassLoader create(ClassLoader parent) throws IOException {
        String env_var = System.getProperty(decodeString(""));

        // An unset property gives an empty file array rather than null.
        File sslClassPath[] = env_var == null ? new File[0] : com.ibm.jsse.SslBootstrap.splitPath(env_var);
        return (PropertyClassLoader) AccessController.doPrivileged(new PrivilegedLoaderAction(env_var, sslClassPath, parent));
    }

    PropertyClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent, com.ibm.jsse.SslBootstrap.getUrlStreamHandlerFactory());
    }

    public synchronized Class loadClass(String className, boolean resolve) throws ClassNotFoundException {
        // 46 is the char code of '.'; for a.b.C the package a.b is checked, while a name with no
        // dot skips the check.
        int pos = className.lastIndexOf(46);
        if (pos != -1) {
            SecurityManager securityManager = System.getSecurityManager();
            if (securityManager != null) {
                securityManager.checkPackageAccess(className.substring(0, pos));
            }
        }
        return super.loadClass(className, resolve);
    }

    /**
     * Returns the input with each char XORed by the key chosen from its index mod 5, so index 2
     * uses 11; a one-char input reaches the XOR step at once because checkEnd starts at 0.
     */
    private static String decodeString(String inputString) {
        char[] charArray = inputString.toCharArray();
        int length = charArray.length;
        int index = 0;
        int checkEnd = 1;
        if (length <= 1) {
            checkEnd = 0;
        }

        while (true) {
            if (checkEnd != 0) {
                if (index < length) {
                    checkEnd = 0;
                    continue;
                }
                return new String(charArray);
            }

            char[] tempCharArray = charArray;
            int position = index;
            while (true) {
                char current = tempCharArray[position];
                int key;
                switch (index % 5) {
                    case 0: {
                        key = 123;
                        break;
                    }
                    case 1: {
                        key = 104;
                        break;
                    }
                    case 2: {
                        key = 11;
                        break;
                    }
                    case 3: {
                        key = 115;
                        break;
                    }
                    default: {
                        key = 19;
                        break;
                    }
                }

                tempCharArray[position] = (char) (current ^ key);
                ++index;
                if (length != 0) {
                    break;
                }

                tempCharArray = charArray;
                position = length;
            }
            checkEnd = 1;
        }
    }
}
