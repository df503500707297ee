/*
 * A singleton, built when the class initializes, that assembles a two-level class loader chain. An
 * extension loader covers directories named in one system property, and a PropertyClassLoader is
 * layered on it. It sets that chain as the current thread's context loader and, when another
 * property is set, installs a security manager. It also holds the one URLStreamHandlerFactory the
 * loaders use, plus helpers that split path strings and turn files into canonical file URLs. Setup
 * failures surface as InternalError, which during static initialization leaves the class unusable.
 */
package com.ibm.jsse;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * Sets up the class loader hierarchy for JSSE and installs the configured
 * security manager, if any.
 */
public class SslBootstrap {
    /**
     * Must stay declared before instance: the constructor reaches getUrlStreamHandlerFactory
     * through ExtensionClassLoader, and a later declaration would hand it null.
     */
    private static URLStreamHandlerFactory handlerFactory = new ProtocolHandlerFactory();
    private static SslBootstrap instance = new SslBootstrap();
    private ClassLoader classLoader;
    private static URLStreamHandler urlStreamHandler;

    public static SslBootstrap getInstance() {
        return instance;
    }

    public SslBootstrap() {
        /* Create the extension ClassLoader */
        ExtensionClassLoader ecl;
        try {
            ecl = ExtensionClassLoader.create();
        } catch (IOException ex) {
            // The IOException is dropped; the error carries only a fixed message.
            throw new InternalError(decodeString(""));
        }

        /* Create the ClassLoader layered on the extension ClassLoader */
        try {
            // Built after the extension loader because it takes that loader as its base.
            classLoader = PropertyClassLoader.create(ecl);
        } catch (IOException ex) {
            throw new InternalError(decodeString(""));
        }

        /* Set the context classloader for this thread */
        Thread.currentThread().setContextClassLoader(classLoader);

        /* Set any security manager */
        String managerName = (String) System.getProperty(decodeString(""));
        // Without the property no security manager is installed or changed.
        if (managerName != null) {
            SecurityManager manager = null;
            // An empty value or one fixed name selects the default SecurityManager; any other
            // value is treated as a class name.
            if ("".equals(managerName) || decodeString("").equals(managerName)) {
                manager = new SecurityManager();
            } else {
                try {
                    // Loaded through the loader built above rather than the caller's loader, then
                    // created with its no-arg constructor.
                    manager = (SecurityManager) classLoader.loadClass(managerName).newInstance();
                } catch (IllegalAccessException ex) {
                    ; /* Ignore */
                } catch (InstantiationException ex) {
                    ; /* Ignore */
                } catch (ClassNotFoundException ex) {
                    ; /* Ignore */
                } catch (ClassCastException ex) {
                    ; /* Ignore */
                }
            }
            // Every reflective failure is ignored above and lands here, so a named but unusable
            // manager stops startup instead of running without one.
            if (manager == null) {
                throw new InternalError(decodeString("") + managerName);
            }
            System.setSecurityManager(manager);
        }
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    /**
     * One URL per file in the same order; unlike ExtensionClassLoader.toUrls it does not list
     * directory contents.
     */
    private static URL[] toUrlArray(File[] files) {
        URL[] urls = new URL[files.length];
        for (int i = 0; i < files.length; ++i) {
            urls[i] = toUrl(files[i]);
        }
        return urls;
    }

    /**
     * Splits on File.pathSeparator keeping empty segments as File(""): with ':' "a::b" gives a,
     * "", b; "a:" gives a, ""; null gives an empty array.
     */
    private static File[] parseFileList(String pathString) {
        File[] sPaths;

        if (pathString != null) {
            int index = 0;
            int end = 0;
            int array_count = 1;
            int last = 0;

            // First pass counts separators; the segment count is that number plus one.
            while ((last = pathString.indexOf(File.pathSeparator, last)) != -1) {
                array_count++;
                last++;
            }

            File[] paths = new File[array_count];
            end = 0;
            last = 0;

            while ((end = pathString.indexOf(File.pathSeparator, last)) != -1) {
                if (end - last > 0) {
                    paths[ index++ ] = new File(pathString.substring(last, end));
                } else {
                    paths[ index++ ] = new File("");
                }
                last = end + 1;
            }

            // The text after the last separator, or an empty File when the string ends with one.
            if ((last < pathString.length())) {
                paths[ index++ ] = new File(pathString.substring(last));
            } else {
                paths[ index++ ] = new File("");
            }

            if (index != paths.length) {
                sPaths = new File[index];
                System.arraycopy(paths, 0, sPaths, 0, index);
            } else {
                sPaths = paths;
            }
        } else {
            sPaths = new File[0];
        }

        return sPaths;
    }

    /**
     * Uses the canonical form when it can be computed; if that throws, the file is used as given.
     */
    static URL toUrl(File file) {
        try {
            file = file.getCanonicalFile();
        } catch (IOException exception) {
            ;
        }

        try {
			// For an existing directory File.toURI adds a trailing slash, which URLClassLoader
			// needs to treat the URL as a directory rather than a jar.
			return file.toURI().toURL();
        } catch (MalformedURLException exception) {
            // A file URI should always form a valid URL, so this failure is reported as an
            // internal error.
            throw new InternalError();
        }
    }

    static URLStreamHandlerFactory getUrlStreamHandlerFactory() {
        return handlerFactory;
    }

    static File[] splitPath(String pathString) {
        return parseFileList(pathString);
    }

    static URL[] toUrls(File[] directories) {
        return toUrlArray(directories);
    }

	// Undoes the XOR scrambling of embedded strings
	private static String decodeString(String in)
	{
		// Index mod 5 selects the XOR value, so index 8 uses case 3.
		char c[]=in.toCharArray();
		int i=0;
		do
		{
			switch(i%5)
				{
					case 0:
						c[i]=(char)(c[i]^105);
						break;
					case 1:
						c[i]=(char)(c[i]^38);
						break;
					case 2:
						c[i]=(char)(c[i]^26);
						break;
					case 3:
						c[i]=(char)(c[i]^3);
						break;
					default:
						c[i]=(char)(c[i]^67);
				}
			i++;
		}
		while(i<c.length);
		return new String (c);
	}
}
