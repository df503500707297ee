/*
 * Holds one set of login and password policy values (failed-login limit, days to expiry, password
 * length, age and history, plus several flags) as a serializable, cloneable value object.
 * Constructors and setters store values without checking them. The isValid methods only test a
 * candidate value, so a caller checks a value first and then calls the matching setter. Expiry
 * days and minimum age are checked against each other's current stored value, so the order in
 * which these two change matters. readObject rebuilds an entry from streams that may lack later
 * fields, and equals and hashCode cover the same nine fields.
 */
package com.ibm.storage.ess.ni.security.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class NISecurityTableEntry implements Serializable, Cloneable
{
  private static final long serialVersionUID = 1L;
  private int maxFailedLogins = 5;
  private int daysToExpire = 90;
  private boolean localRepositoryUsed = false;
  private int passwordMinLength = 8;
  private int passwordMinAge = 1;
  private int passwordHistory = 8;
  /**
   * Initialised to the same text as VERSION_1_1_1_1_1_4. equals compares it, and readObject resets
   * it to this value.
   */
  private String version = "1.1.1.1.1.4";

  private static final String VERSION_1_1_1_1_1_4 = "1.1.1.1.1.4";
  private boolean outOfSyncHMCs = true;
  private boolean pwdsHashed = false;
  private boolean singleLocalReset = false;

  /**
   * Fills the three password fields with 8, 1 and 8, the same values as the field initialisers and
   * resetPasswordSettings.
   */
  public NISecurityTableEntry(int maxFailedLogins, int daysToExpire, boolean localRepositoryUsed, boolean outOfSyncHMCs, boolean pwdsHashed)
  {
    this(maxFailedLogins, daysToExpire, localRepositoryUsed, outOfSyncHMCs, pwdsHashed, 8, 1, 8);
  }

  /**
   * singleLocalReset and version are not parameters, so they keep their initial values of false
   * and "1.1.1.1.1.4".
   */
  public NISecurityTableEntry(int maxFailedLogins, int daysToExpire, boolean localRepositoryUsed, boolean outOfSyncHMCs, boolean pwdsHashed, int passwordMinLength, int passwordMinAge, int passwordHistory)
  {
    this.maxFailedLogins = maxFailedLogins;
    this.daysToExpire = daysToExpire;
    this.localRepositoryUsed = localRepositoryUsed;

    this.outOfSyncHMCs = outOfSyncHMCs;
    this.pwdsHashed = pwdsHashed;
    this.passwordMinLength = passwordMinLength;
    this.passwordMinAge = passwordMinAge;
    this.passwordHistory = passwordHistory;
  }

  /**
   * Reading fields by name lets a stream that lacks some fields still deserialize. Any field
   * absent from the stream takes the default given here.
   */
  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    ObjectInputStream.GetField fields = in.readFields();

    // Fields missing from older serialized forms fall back to these defaults
    this.maxFailedLogins = fields.get("maxFailedLogins", 5);

    this.daysToExpire = fields.get("daysToExpire", 90);

    this.localRepositoryUsed = fields.get("localRepositoryUsed", false);

    this.outOfSyncHMCs = fields.get("outOfSyncHMCs", true);

    this.pwdsHashed = fields.get("pwdsHashed", false);

    this.singleLocalReset = fields.get("singleLocalReset", false);

    // These three password defaults (6, 0, 4) differ from the field initialisers (8, 1, 8), so an
    // entry read from a stream without these fields ends up with different values than a newly
    // built one.
    this.passwordMinLength = fields.get("passwordMinLength", 6);

    this.passwordMinAge = fields.get("passwordMinAge", 0);

    this.passwordHistory = fields.get("passwordHistory", 4);

    // The version is forced to this value after reading, whatever the stream held, so every
    // deserialized entry reports the same version.
    this.version = "1.1.1.1.1.4";
  }

  public void setMaxFailedLogins(int maxFailedLogins)
  {
    this.maxFailedLogins = maxFailedLogins;
  }

  public void setDaysToExpire(int daysToExpire)
  {
    this.daysToExpire = daysToExpire;
  }

  public void setRepositoryUsed(boolean localRepositoryUsed)
  {
    this.localRepositoryUsed = localRepositoryUsed;
  }

  public void setOutOfSyncHMCs(boolean outOfSyncHMCs)
  {
    this.outOfSyncHMCs = outOfSyncHMCs;
  }

  public void setPasswordsHashed(boolean pwdsHashed)
  {
    this.pwdsHashed = pwdsHashed;
  }

  public void setSingleLocalReset(boolean singleLocalReset)
  {
    this.singleLocalReset = singleLocalReset;
  }

  public int getMaxFailedLogins()
  {
    return this.maxFailedLogins;
  }

  public int getDaysToExpire()
  {
    return this.daysToExpire;
  }

  public boolean getRepositoryUsed()
  {
    return this.localRepositoryUsed;
  }

  public String getVersion()
  {
    return this.version;
  }

  public boolean getOutOfSyncHMCs()
  {
    return this.outOfSyncHMCs;
  }

  public boolean arePasswordsHashed()
  {
    return this.pwdsHashed;
  }

  public boolean getSingleLocalReset()
  {
    return this.singleLocalReset;
  }

  public boolean equals(Object obj)
  {
    if ((obj == null) || (!(obj instanceof NISecurityTableEntry)))
    {
      return false;
    }

    NISecurityTableEntry localObj = (NISecurityTableEntry)obj;

    // The fields compared here are the same nine that hashCode mixes, so entries that compare
    // equal also have equal hash codes.
    if ((this.version.equals(localObj.version)) && (this.maxFailedLogins == localObj.maxFailedLogins) && (this.daysToExpire == localObj.daysToExpire) && (this.localRepositoryUsed == localObj.localRepositoryUsed) && (this.outOfSyncHMCs == localObj.outOfSyncHMCs) && (this.singleLocalReset == localObj.singleLocalReset) && (this.passwordMinLength == localObj.passwordMinLength) && (this.passwordMinAge == localObj.passwordMinAge) && (this.passwordHistory == localObj.passwordHistory))
    {
      return true;
    }

    return false;
  }

  /**
   * Builds the copy through the full constructor instead of super.clone(). Fields the constructor
   * does not take are copied on the following lines.
   */
  public Object clone()
  {
    NISecurityTableEntry nsste = new NISecurityTableEntry(this.maxFailedLogins, this.daysToExpire, this.localRepositoryUsed, this.outOfSyncHMCs, this.pwdsHashed, this.passwordMinLength, this.passwordMinAge, this.passwordHistory);

    nsste.singleLocalReset = this.singleLocalReset;

    nsste.version = this.version;

    return nsste;
  }

  public String toString()
  {
    StringBuffer classString = new StringBuffer("NISecuritySettings [");

    String maxLoginsString = "MaxFailedLogins = " + this.maxFailedLogins + ", ";

    classString.append(maxLoginsString);

    String daysToExpireString = "DaysToExpire = " + this.daysToExpire + ", ";

    classString.append(daysToExpireString);

    String useRepositoryString = "LocalRepositoryUsed = " + this.localRepositoryUsed + ", ";

    classString.append(useRepositoryString);

    String useHMCString = "OutOfSyncHMCs = " + this.outOfSyncHMCs + ", ";

    classString.append(useHMCString);

    String pwdHashedString = "PwdsHashed = " + this.pwdsHashed + ", ";

    classString.append(pwdHashedString);

    String singleSyncResetString = "SingleLocalReset = " + this.singleLocalReset + ", ";

    classString.append(singleSyncResetString);

    String minPwdLengthString = "MinPasswordLength = " + getPasswordMinLength() + ", ";

    classString.append(minPwdLengthString);

    String minPwdAgeString = "PasswordMinAge = " + this.passwordMinAge + ", ";

    classString.append(minPwdAgeString);

    String pwdHistoryString = "PasswordHistory = " + this.passwordHistory + ", ";

    classString.append(pwdHistoryString);

    String versionString = "Version = " + this.version + "]";

    classString.append(versionString);

    return classString.toString();
  }

  public int getPasswordMinLength() {
    return this.passwordMinLength; }

  public void setPasswordMinLength(int newPasswordMinLength) {
    this.passwordMinLength = newPasswordMinLength;
  }

  public int getPasswordMinAge()
  {
    return this.passwordMinAge;
  }

  public void setPasswordMinAge(int newPasswordMinAge)
  {
    this.passwordMinAge = newPasswordMinAge;
  }

  public int getPasswordHistory()
  {
    return this.passwordHistory;
  }

  public void setPasswordHistory(int newPasswordHistory)
  {
    this.passwordHistory = newPasswordHistory;
  }

  /**
   * Only the five numeric limits go back to their defaults. The flags, singleLocalReset and
   * version keep their current values.
   */
  public void resetPasswordSettings()
  {
    this.maxFailedLogins = 5;
    this.daysToExpire = 90;
    this.passwordMinLength = 8;
    this.passwordMinAge = 1;
    this.passwordHistory = 8;
  }

  public boolean isValidMaxFailedLogins(int maxFailedLogins)
  {
    boolean success = false;

    // Accepts 0 through 25 inclusive. For example, 25 passes and 26 fails.
    if ((maxFailedLogins >= 0) && (maxFailedLogins <= 25))
    {
      success = true;
    }

    return success;
  }

  /**
   * Checks the candidate against the stored passwordMinAge, not against a pending new one. When
   * both values change, the order of validation affects the result.
   */
  public boolean isValidDaysToExpire(int daysToExpire)
  {
    boolean success = true;

    if ((daysToExpire < 0) || (daysToExpire > 9999))
    {
      success = false;
    }
    else if (daysToExpire > 0)
    {
      if (this.passwordMinAge > daysToExpire)
      {
        success = false;
      }
    }

    return success;
  }

  public boolean isValidPasswordMinAge(int passwordMinAge)
  {
    boolean success = true;

    if (passwordMinAge < 0)
    {
      success = false;
    }
    else if ((passwordMinAge > 0) && (this.daysToExpire > 0))
    {
      if (this.daysToExpire < passwordMinAge)
      {
        success = false;
      }

    }

    return success;
  }

  public boolean isValidPasswordMinLength(int minPwdLength)
  {
    boolean success = false;

    // Accepts lengths of 6 to 16 inclusive, so the readObject fallback of 6 sits at the lower
    // edge.
    if ((minPwdLength >= 6) && (minPwdLength <= 16))
    {
      success = true;
    }

    return success;
  }

  public boolean isValidPasswordHistory(int pwdHistory)
  {
    boolean success = false;

    // Accepts 1 to 16 inclusive. For example, 0 fails.
    if ((pwdHistory >= 1) && (pwdHistory <= 16))
    {
      success = true;
    }

    return success;
  }

  /**
   * Mixes the same fields that equals compares, using multiplier 31. Booleans map to 1231 or 1237,
   * the same values Boolean.hashCode uses, and a null version contributes 0.
   */
  public int hashCode()
  {
    int result = 1;
    result = 31 * result + this.daysToExpire;
    result = 31 * result + (this.localRepositoryUsed ? 1231 : 1237);
    result = 31 * result + this.maxFailedLogins;
    result = 31 * result + (this.outOfSyncHMCs ? 1231 : 1237);
    result = 31 * result + this.passwordHistory;
    result = 31 * result + this.passwordMinAge;
    result = 31 * result + this.passwordMinLength;
    result = 31 * result + (this.singleLocalReset ? 1231 : 1237);
    result = 31 * result + (this.version == null ? 0 : this.version.hashCode());
    return result;
  }
}
