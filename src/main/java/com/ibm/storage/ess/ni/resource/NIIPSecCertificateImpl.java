/*
 * Describes an IPSec certificate by name, HMC number and whether it carries a key. Equality is
 * defined through compareTo, which orders by certificate name and then by HMC. hashCode uses the
 * name alone, which stays consistent because objects that compare equal share a name.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIIPSecCertificate;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

public class NIIPSecCertificateImpl extends NIResourceImpl 
                                    implements NIIPSecCertificate
{
  private static final long serialVersionUID = 1L;
    
  private boolean hasKey;
  private int hmc;
  private String certificateName;
    
  public NIIPSecCertificateImpl (String certificateName_,          
                                 boolean    hasKey_,
                                 int        hmc_)
  {
      this.certificateName = certificateName_;
      this.hasKey = hasKey_;
      this.hmc = hmc_;
  }     

  public void setCertificateName(String certificateName_)
  {
      addChangedMethod("setCertificateName");
      this.certificateName = certificateName_; 
  }
  
  public String getCertificateName()
  {
      return this.certificateName;
  }

  public boolean hasKey()
  {
      return this.hasKey;
  }

  public void    setHMC(int hmc_)
  {
      addChangedMethod("setHMC");
      this.hmc = hmc_;
  }
  
  public int getHMC()
  {
      return this.hmc;
  }

  public NIResourceID getID()
  {
      // Returns null; the certificate name and HMC act as the identity instead.
      return null;
  }

  public String toString()
  {
      StringBuffer buff = new StringBuffer("NIIPSecCertificateImpl[ ");

      buff.append ("certificateName = " + certificateName + ", " );
      buff.append ("hasKey = " + hasKey + ", " );
      buff.append ("hmc = " + hmc +" ]" );

      return buff.toString();
  }

  /**
   * True exactly when compareTo returns 0, so both the name and the HMC must match.
   */
  public boolean equals(Object object_)
  {
      return ( compareTo(object_) == 0 );
  }

/**
 * Returns -1 for null or for an object that is not an instance of this runtime class; otherwise it
 * compares names and then uses the HMC difference, so the same name with HMC 3 against HMC 1 gives
 * 2.
 */
public int compareTo( Object o )
    {
        boolean comparable = true;

        if( null == o )
        {
            comparable = false;
        }
        else if( !getClass().isInstance( o ) )
        {
            comparable = false;
        }

        if( !comparable )
        {
            return -1;
        }

        int result = this.getCertificateName().compareTo( ((NIIPSecCertificate)o).getCertificateName());
        if( result == 0 )
        {
            result = this.getHMC() - ((NIIPSecCertificate)o).getHMC();
        }
        return result;
    }


    public int hashCode()
    {
        return certificateName.hashCode();
    }
}
