/*
 * Builds a class loader whose URLs are the entries found inside each directory listed in one
 * system property. getExtensionFiles splits the property value into directories. toUrls lists each
 * directory and turns every child into a URL through SslBootstrap.toUrl. create passes those
 * directories to a privileged action so the listing can run under a security manager, and rethrows
 * the IOException that action wraps.
 */
package com.ibm.jsse;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.util.StringTokenizer;
import java.util.Vector;

class ExtensionClassLoader extends URLClassLoader {
    private File[] classPathFiles;

    public static ExtensionClassLoader create() throws IOException {
        final File[] extensionFiles = getExtensionFiles();
        try {
            // A checked exception from the action is unwrapped and cast to IOException; any other
            // checked type would surface as ClassCastException.
            return (ExtensionClassLoader) AccessController.doPrivileged(new ExtensionLoaderAction(extensionFiles));
        } catch (PrivilegedActionException exception) {
            throw (IOException) exception.getException();
        }
    }

    public ExtensionClassLoader(File[] classes) throws IOException {
        // A null parent sends delegation straight to the bootstrap loader, skipping the
        // application class path; opened URLs use the factory shared from SslBootstrap.
        super(toUrls(classes), null, SslBootstrap.getUrlStreamHandlerFactory());
        classPathFiles = classes;
    }

    private static File[] getExtensionFiles() {
        String systemProperty = (String) System.getProperty(decodeString(""));
        if (systemProperty != null) {
            StringTokenizer st = new StringTokenizer(systemProperty, File.pathSeparator);
            int count = st.countTokens();
            // StringTokenizer drops empty tokens, so with ':' as separator both "a:b" and "a::b"
            // give two directories.
            File[] newList = new File[count];
            for (int i = 0; i < count; ++i) {
                newList[i] = new File(st.nextToken());
            }
            return newList;
        }
        // An unset property yields no directories and a loader with zero URLs.
        return new File[0];
    }

    private static URL[] toUrls(File[] directories) throws IOException {
        Vector list = new Vector();
        for (int i = 0; i < directories.length; ++i) {
            // list() returns null for non-directories or on I/O failure, so such entries are
            // skipped without error.
            String[] files = directories[i].list();
            if (files != null) {
                for (int j = 0; j < files.length; ++j) {
                    list.add(SslBootstrap.toUrl(new File(directories[i], files[j])));
                }
            }
        }
        URL[] newList = new URL[list.size()];
        list.copyInto(newList);
        return newList;
    }

	// Undoes the XOR scrambling of embedded strings
	private static String decodeString(String in)
	{
		// Each char is XORed with one of five values picked by its index mod 5; the same pass both
		// scrambles and restores, because XOR with one value twice is a no-op.
		char c[]=in.toCharArray();
		int i=0;
		do
		{
			switch(i%5)
				{
					case 0:
						c[i]=(char)(c[i]^35);
						break;
					case 1:
						c[i]=(char)(c[i]^127);
						break;
					case 2:
						c[i]=(char)(c[i]^23);
						break;
					case 3:
						c[i]=(char)(c[i]^55);
						break;
					default:
						c[i]=(char)(c[i]^107);
				}
			i++;
		}
		while(i<c.length);
		return new String (c);
	}
}
