// Stand-in for another vendor's JDK class com.ibm.security.x509.X500Name, which HttpsConnection
// imports: parses a distinguished name with javax.naming.ldap and gives its common name.
package com.ibm.security.x509;

import java.io.IOException;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * An X.500 distinguished name given in its string form.
 */
public final class X500Name
{
    private final List rdns;

    /**
     * @param name the name, such as returned by Principal.getName().
     * @exception IOException if the name cannot be parsed.
     */
    public X500Name(String name) throws IOException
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
    public String getCommonName()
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
