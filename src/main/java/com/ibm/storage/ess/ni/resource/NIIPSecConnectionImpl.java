/*
 * Describes an IPSec connection by name, integer state and HMC number. Setters pass their own
 * names to addChangedMethod before storing. compareTo orders by connection name and then HMC,
 * equals is true exactly when compareTo returns 0, and hashCode uses the name, which equal objects
 * share. toString turns the state code into a label through StateToString.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIIPSecConnection;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

public class NIIPSecConnectionImpl extends NIResourceImpl 
                                   implements NIIPSecConnection
{
  private static final long serialVersionUID = 1L;
    
  private int state;
  private int hmc;
  private String connectionName;
  
    
  public NIIPSecConnectionImpl(String connectionName_,          
                               int state_,
                               int hmc_)
  {
      this.connectionName = connectionName_;
      this.state = state_;
      this.hmc = hmc_;
  }

  public void setState(int state_)
  {
      addChangedMethod("setState");
      this.state = state_; 
  }
  
  public int getState()
  {
      return this.state;
  }

  public void setConnectionName(String connectionName_)
  {
      addChangedMethod("setConnectionName");
      this.connectionName = connectionName_; 
  }
  public String getConnectionName()
  {
      return this.connectionName;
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
      // Returns null; the connection name and HMC serve as the identity.
      return null;
  }

  public String toString()
  {
      StringBuffer buff = new StringBuffer("NIIPSecConnectionImpl[ ");

      buff.append ("connectionName = " + connectionName + ", " );
      buff.append ("state = " + StateToString(state) + ", " );
      buff.append ("hmc = " + hmc +" ]" );

      return buff.toString();
  }

  public boolean equals(Object object_)
  {
      return ( compareTo(object_) == 0 );
  }

/**
 * Null, or an object that is not an instance of this runtime class, yields -1; state plays no
 * part, so two connections with the same name and HMC but different states compare as equal.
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

        int result = this.getConnectionName().compareTo( ((NIIPSecConnection)o).getConnectionName());
        if( result == 0 )
        {
            result = this.getHMC() - ((NIIPSecConnection)o).getHMC();
        }
        return result;
    }


    public int hashCode()
    {
        return connectionName.hashCode();
    }

  /**
   * Maps the codes -3 through 6 to labels; any other code falls to the default, which appends the
   * number with no space, so 7 becomes Unknown7 while -1 gives plain Unknown.
   */
  private String StateToString(int intState_)
  {
      switch(intState_)
      {
          case -3:
              return "Unknown to Server";
          case -2:
              return "Unknown Format";
          case -1:
              return "Unknown";
          case 0:
              return "Disabled";
          case 1:
              return "Enabled";
          case 2:
              return "Connecting";
          case 3:
              return "Server Down";
          case 4:
              return "Created";
          case 5:
              return "Rekeying";
          case 6:
              return "Deleting";
          default:
              return "Unknown" + intState_;
      }
              
  }
}
