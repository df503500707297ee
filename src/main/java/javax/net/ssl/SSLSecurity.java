package javax.net.ssl;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.util.Enumeration;

/**
 *  Utility class for SSL security configuration.
 */

final class SSLSecurity {

    private SSLSecurity() {
    }

    /**
     *  Internal method to lookup a property in a Provider.
     *  Falls back to a case-insensitive search over the provider's keys.
     */
    private static String findProperty(String key, Provider p) {
        String prop = p.getProperty(key);
        if (prop != null) {
            // found a match, just return the value
            return prop;
        }

        // no val found, loop through keys for an ignore case match
        for (Enumeration ks = p.keys(); ks.hasMoreElements(); ) {
            String k = (String)ks.nextElement();
            if (key.equalsIgnoreCase(k)) {
                return p.getProperty(k);
            }
        }
        return null;
    }

    /**
     *  Internal method to lookup an algorithm alias in a Provider.
     */
    private static String lookupAlias(String algorithm, String serviceName,
                                      Provider p) {
        String key = decrypt("")
                + serviceName + "" + algorithm;
        String aliasAlgName = findProperty(key, p);
        return aliasAlgName;
    }

    /**
     * Internal method to load the implementation class of the requested
     * service type for the requested algorithm from the given provider.
     * Any failure is reported as a NoSuchAlgorithmException.
     */

    private static Class getImplClass(String algorithm, String serviceName,
                                      Provider p)
            throws NoSuchAlgorithmException {

        Class result = null;
        String className = null;

        String key = serviceName + "" + algorithm;

        className = findProperty(key, p);

        if (className == null) {
            // Algorithm-to-classname lookup failed.
            // Now see if an alias exists; if so, get the real algorithm name
            // and classname

            String realAlgName = lookupAlias(algorithm, serviceName, p);

            if (realAlgName != null) {
                key = serviceName + "" + realAlgName;
                className = findProperty(key, p);
            }

            if ((realAlgName == null) || (className == null)) {
                throw new NoSuchAlgorithmException(
                        decrypt("") + algorithm);
            }
        }

        try {
            ClassLoader cl = p.getClass().getClassLoader();
            if (cl == null) {
                result = Class.forName(className);
            } else {
                result = cl.loadClass(className);
            }

        } catch (ClassNotFoundException x) {
            throw new NoSuchAlgorithmException
                    (decrypt("") +
                            className + decrypt("") +
                            serviceName + decrypt("") +
                            x.getMessage());
        } catch (SecurityException e) {
            throw new NoSuchAlgorithmException
                    (decrypt("") +
                            className + decrypt("") +
                            serviceName + decrypt("") +
                            e.getMessage());
        }
        return result;
    }

    /**
     * Return an array of objects: the first object in the array is
     * an instance of an implementation of the requested algorithm
     * and type, and the second object in the array identifies the provider
     * of that implementation.
     * The <code>provName</code> argument can be null, in which case all
     * configured providers will be searched in order of preference.
     */
    static Object[] getImpl(String algName, String type, String provName)
            throws NoSuchAlgorithmException, NoSuchProviderException {

        Object objs[] = null;
        Class implClass = null;
        boolean found = false;
        Provider p = null;

        if (provName != null) {      // Provider is specified

            p = Security.getProvider(provName);
            if (p == null) {	 // The provider does not exist
                throw new NoSuchProviderException(
                        decrypt("") + provName);
            }

            implClass = getImplClass(algName, type, p);
        } else {	        // No provider is specified
            Provider[] preferredProviders = Security.getProviders();

            for (int j = 0; j < preferredProviders.length && found == false; 
                j++) {
                try {
                    p = preferredProviders[j];
                    implClass = getImplClass(algName, type, p);
                    found = true;
                } catch (NoSuchAlgorithmException nsae) {
                }
            }

            if (found == false) {
                throw new NoSuchAlgorithmException(decrypt("") + algName +
                        decrypt(""));
            }
        }

        objs = getImpl1(implClass, type, p);
        return objs;
    }

    /**
     * Return an array of objects: the first object in the array is
     * an instance of an implementation of the requested algorithm
     * and type, and the second object in the array identifies the provider
     * of that implementation.
     * If the <code>provider</code> argument is null, all configured
     * providers are searched in order of preference.
     */
    static Object[] getImplWithProvider(String algName, String type, Provider p)
            throws NoSuchAlgorithmException {

        Class implClass = null;
        Object objs[] = null;
        boolean found = false;

        if (p != null) {      // Provider is specified
            implClass = getImplClass(algName, type, p);
        } else {	        // No provider is specified
            Provider[] preferredProviders = Security.getProviders();

            for (int j = 0; j < preferredProviders.length && found == false;
                j++) {
                try {
                    p = preferredProviders[j];
                    implClass = getImplClass(algName, type, p);
                    found = true;
                } catch (NoSuchAlgorithmException nsae) {
                }
            }

            if (found == false) {
                throw new NoSuchAlgorithmException(decrypt("") + algName +
                        decrypt(""));
            }
        }

        objs = getImpl1(implClass, type, p);
        return objs;
    }

    /**
     * Utility method shared by getImpl() and getImplWithProvider() to
     * instatiate and create an object.
     */
    private static Object[] getImpl1(Class implClass, String type,
                                        Provider p)
            throws NoSuchAlgorithmException {
        Object objs[] = null;

        ClassNotFoundException spiNotFoundException = null;
        ClassNotFoundException implNotFoundException = null;

        Class spiClass = null;
        Class implClasz = null;

        try {
            spiClass =
                    Class.forName(decrypt("") + type + decrypt(""));
        } catch (ClassNotFoundException e) {
            spiNotFoundException = e;
        }

        try {
            implClasz =
                    Class.forName(decrypt("") +
                            type + decrypt(""));
        } catch (ClassNotFoundException e) {
            implNotFoundException = e;
        }

        if (spiClass == null && implClasz == null)
        {
            throw new NoSuchAlgorithmException
                    (spiNotFoundException.getMessage() + decrypt("") +
                            implNotFoundException.getMessage());

        }

        if (isSubclassOf(implClass, spiClass) ||
                isSubclassOf(implClass, implClasz)) {
        } else {
            throw new NoSuchAlgorithmException
                    (decrypt("") + implClass.getName() +
                            decrypt("") + type + decrypt("") + type);
        }

        try {
            Object obj = implClass.newInstance();
            objs = new Object[]{obj, p};
        } catch (InstantiationException e)
        {
            throw new NoSuchAlgorithmException
                    (decrypt("") + implClass.getName() +
                            decrypt("") + type +
                            decrypt("") + e.getMessage());
        } catch (IllegalAccessException e)
        {
            throw new NoSuchAlgorithmException
                    (decrypt("") + implClass.getName() +
                            decrypt("") + type +
                            decrypt("") + e.getMessage());
        }

        return objs;

    }

    private static boolean isSubclassOf(Class c1, Class c2) {
        while (true) {
            if (c1.equals(c2)) {
                return (true);
            }

            c1 = c1.getSuperclass();
            if (c1 == null) {
                return (false);
            }
        }
    }

    /**
     * Decodes an obfuscated string by XOR-ing each character with a key
     * that cycles over five values.
     */
    private static String decrypt(String encrypted) {
        char[] arr = encrypted.toCharArray();
        int len = arr.length;
        for (int i = 0; ; i++) {
            if ((i >= len) && (i != 0)) {
                return new String(arr);
            }
            int key;
            switch (i % 5) {
                case 0: key = 7; break;
                case 1: key = 67; break;
                case 2: key = 7; break;
                case 3: key = 18; break;
                default: key = 32; break;
            }
            arr[i] = (char)(arr[i] ^ key);
        }
    }

}
