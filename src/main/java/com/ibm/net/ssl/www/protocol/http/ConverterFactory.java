/*
 * Finds and creates converter classes by charset name. The class name is built from three parts: a
 * package taken from a system property or a fixed fallback, a prefix chosen by converter type, and
 * the charset name after a few fixed remappings or an alias lookup. Class lookup runs under a
 * shared lock, and instantiation runs outside it through the no-arg constructor. The default
 * converter class for each type is kept in a soft-reference cache. That cache is filled only when
 * the default charset came from a property, and a fixed fallback charset is tried if the default
 * class cannot be loaded.
 */
package com.ibm.net.ssl.www.protocol.http;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.security.AccessController;

public class ConverterFactory
{
    /**
     * Monitor for all class lookups. The static initializer sets it to a Class object loaded by
     * name and also keeps that object in factoryClass.
     */
    private static Object lock;
    private static String cachedConverterPackage;
    private static String cachedDefaultCharset;
    public static final int TYPE_ENCODER = 0;
    public static final int TYPE_DECODER = 1;
    private static final String[] converterPrefixes;
    /**
     * One slot per converter type, indexed the same way as converterPrefixes. Soft references let
     * the cached class be dropped under memory pressure.
     */
    private static SoftReference[] cachedConverterClasses;
    static Class factoryClass;
    
    private ConverterFactory() {
    }
    
    /**
     * A non-null property value is cached permanently. When the property is unset the fallback is
     * returned but not cached, so the property is read again on the next call.
     */
    private static String getConverterPackage() {
        final String converterPackage = ConverterFactory.cachedConverterPackage;
        if (converterPackage != null) {
            return converterPackage;
        }
        String s = (String)AccessController.doPrivileged(new ConverterPropertyAction());
        if (s != null) {
            ConverterFactory.cachedConverterPackage = s;
        }
        else {
            s = unscramble("");
        }
        return s;
    }
    
    public static String readConverterProperty() {
        return (String)AccessController.doPrivileged(new DefaultConverterPropertyAction());
    }
    
    private static Class getConverterClass(final int type, final String charset) throws UnsupportedEncodingException {
        String cName = null;
        // A charset equal to the first constant skips remapping and is used as is. Three other
        // names map to fixed class-name suffixes, and any other name goes through the alias table,
        // falling back to the given name when no alias is found.
        if (!charset.equals(unscramble(""))) {
            if (charset.equals(unscramble(""))) {
                cName = unscramble("");
            }
            else if (charset.equals(unscramble(""))) {
                cName = unscramble("");
            }
            else if (charset.equals(unscramble(""))) {
                cName = unscramble("");
            }
            else {
                cName = AliasTable.lookupAlias(charset);
            }
        }
        if (cName == null) {
            cName = charset;
        }
        try {
            // A missing class is reported using the remapped name, not the name the caller passed.
            return Class.forName(getConverterPackage() + "" + ConverterFactory.converterPrefixes[type] + cName);
        }
        catch (final ClassNotFoundException cnfe) {
            throw new UnsupportedEncodingException(cName);
        }
    }
    
    private static Object instantiate(final String charset, final Class cc) throws UnsupportedEncodingException {
        try {
            return cc.newInstance();
        }
        catch (final InstantiationException e) {
            throw new UnsupportedEncodingException(charset);
        }
        catch (final IllegalAccessException e2) {
            throw new UnsupportedEncodingException(charset);
        }
    }
    
    /**
     * The lock covers only resolving the class, which reads and fills the package cache.
     */
    static Object newConverter(final int type, final String charset) throws UnsupportedEncodingException {
        Class cc;
        synchronized (ConverterFactory.lock) {
            cc = getConverterClass(type, charset);
        }
        return instantiate(charset, cc);
    }
    
    /**
     * Returns the cached class if its soft reference still holds one, and clears a reference that
     * has been emptied. Otherwise it takes the default charset from the cached value or from the
     * property. Only a class loaded from a property-derived charset is cached. If neither the
     * default nor the fixed charset loads, it throws InternalError.
     */
    private static Class getDefaultConverterClass(final int type) {
        boolean propertyCharset = false;
        final SoftReference softRef = ConverterFactory.cachedConverterClasses[type];
        if (softRef != null) {
            final Class cc = (Class)softRef.get();
            if (cc != null) {
                return cc;
            }
            ConverterFactory.cachedConverterClasses[type] = null;
        }
        String defaultCharset = ConverterFactory.cachedDefaultCharset;
        if (ConverterFactory.cachedDefaultCharset != null) {
            propertyCharset = true;
        }
        else {
            defaultCharset = readConverterProperty();
            if (defaultCharset != null) {
                ConverterFactory.cachedDefaultCharset = defaultCharset;
                propertyCharset = true;
            }
            else {
                defaultCharset = unscramble("");
            }
        }
        Class cc2;
        try {
            cc2 = getConverterClass(type, defaultCharset);
            if (propertyCharset) {
                ConverterFactory.cachedConverterClasses[type] = new SoftReference(cc2);
            }
        }
        catch (final UnsupportedEncodingException uee2) {
            try {
                cc2 = getConverterClass(type, unscramble(""));
            }
            catch (final UnsupportedEncodingException uee3) {
                throw new InternalError(new StringBuffer(unscramble("")).append(ConverterFactory.converterPrefixes[type]).append(unscramble("")).toString());
            }
        }
        return cc2;
    }
    
    static Object newDefaultConverter(final int type) {
        Class cc;
        synchronized (ConverterFactory.lock) {
            cc = getDefaultConverterClass(type);
        }
        try {
            return instantiate("", cc);
        }
        catch (final UnsupportedEncodingException uee) {
            throw new InternalError(new StringBuffer(unscramble("")).append(cc.getName()).toString());
        }
    }
    
    /**
     * Converts ClassNotFoundException into NoClassDefFoundError, an unchecked error that the
     * static initializer can let escape.
     */
    static Class loadClass(final String container) {
        try {
            return Class.forName(container);
        }
        catch (final ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    // Decodes an XOR-obfuscated string constant.
    private static String unscramble(final String sS1) {
        // Each char is XORed with one of five keys chosen by its index modulo 5. Applying the same
        // key again restores the char.
        final char[] cA1 = sS1.toCharArray();
        final int length = cA1.length;
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 58;
                    break;
            }
            cA1[i] = (char)(cA1[i] ^ key);
            ++i;
        } while (i < length);
        return new String(cA1);
    }
    
    static {
        // Loads the lock's Class object only if factoryClass is still null, and stores it there.
        ConverterFactory.lock = ((ConverterFactory.factoryClass == null) ? (ConverterFactory.factoryClass = loadClass(unscramble(""))) : ConverterFactory.factoryClass);
        ConverterFactory.cachedConverterPackage = null;
        ConverterFactory.cachedDefaultCharset = null;
        // Index 0 serves TYPE_ENCODER and index 1 serves TYPE_DECODER when class names are built.
        converterPrefixes = new String[] { unscramble(""), unscramble("") };
        ConverterFactory.cachedConverterClasses = new SoftReference[2];
    }
}
