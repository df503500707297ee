package com.ibm.net.ssl.www.protocol.https;

import java.io.IOException;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * An X.500 distinguished name given in its string form.
 */
final class X500Name
{
    private final List rdns;

    /**
     * @param name the name, such as returned by Principal.getName().
     * @exception IOException if the name cannot be parsed.
     */
    X500Name(String name) throws IOException
    {
        try {
            rdns = new LdapName(name).getRdns();
        } catch (InvalidNameException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Returns the most specific common name (CN), or null.
     */
    String getCommonName()
    {
        for (int i = rdns.size(); --i >= 0; ) {
            Rdn rdn = (Rdn)rdns.get(i);
            if ("CN".equalsIgnoreCase(rdn.getType())) {
                return rdn.getValue().toString();
            }
        }
        return null;
    }
}
