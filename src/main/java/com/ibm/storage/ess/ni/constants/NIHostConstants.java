package com.ibm.storage.ess.ni.constants;

import java.io.Serializable;
import java.util.Vector;

/**
 * <p>
 * This is a constants Class, to centrally store all the Host constants, used in
 * the NIHost creation panels or interfaces.
 * </p>
 * 
 */
public class NIHostConstants implements Serializable{
  /** This variable is used to store the serial version UID */
  private static final long serialVersionUID = 1L;
  
  /** Represents that a value for a field is not defined */
  public static final String INVALID_NUMBER = String.valueOf(-1);

  /** This Represents a Port profile that is not defined */
  public static final String INVALID_PORT_PROFILE = "XXXXX";

  /** Represents the Mask value to specifiy the use of the Report LUN feautre */
  public static final String REPORT_LUN = String.valueOf(0);

  /** Represents the Mask value to specifiy the Do Not use of the Report LUN feautre */
  public static final String LUN_POLLING = String.valueOf(1);

  /** This Represents a Default block size of FULL_CAPACITY_512 */
  public static final String BLOCK_512 = String.valueOf(0);

  /** This Represents a Default block size of FULL_CAPACITY_520 */
  public static final String BLOCK_520 = String.valueOf(1);

  /* Maximum host types per ESS */
  public static final int MAX_HOST_TYPES = 30;

  /** Maximum Port Profiles */
  public static final int MAX_PORT_PROFILES = 28;

  /** Index value for PSERIES */
  public static final int INDEX_pSeries = 0;

  /** Index value for PSERIES_POWER_SWAP */
  public static final int INDEX_pSeriesPwSwp = 1;

  /** Index value for NSERIES */
  public static final int INDEX_nSeries = 2;

  /** Index value for PLINUX */
  public static final int INDEX_pLinux = 3;

  /** Index value for ISERIES */
  public static final int INDEX_iSeries = 4;

  /** Index value for ILINUX */
  public static final int INDEX_iLinux = 5;

  /** Index value for ZLINUX */
  public static final int INDEX_zLinux = 6;

  /** Index value for SUN */
  public static final int INDEX_Sun = 7;

  /** Index value for FUJITSU */
  public static final int INDEX_Fujitsu = 8;

  /** Index value for HP */
  public static final int INDEX_Hp = 9;

  /** Index value for HPTRU64 */
  public static final int INDEX_HpTru64 = 10;

  /** Index value for HPVMS */
  public static final int INDEX_HpVms = 11;

  /** Index value for SGI */
  public static final int INDEX_SGI = 12;

  /** Index value for AMDLINUX_RHEL */
  public static final int INDEX_AMDLinuxRHEL = 13;

  /** Index value for AMDLINUX_SUSE */
  public static final int INDEX_AMDLinuxSuse = 14;

  /** Index value for APPLEOSX */
  public static final int INDEX_AppleOSX = 15;

  /** Index value for LINUX_RHEL */
  public static final int INDEX_LinuxRHEL = 16;

  /** Index value for LINUX_SUSE */
  public static final int INDEX_LinuxSuse = 17;

  /** Index value for LINUX_RF */
  public static final int INDEX_LinuxRF = 18;

  /** Index value for LINUX_DT */
  public static final int INDEX_LinuxDT = 19;

  /** Index value for WIN2000 */
  public static final int INDEX_Win2000 = 20;

  /** Index value for WIN2003 */
  public static final int INDEX_Win2003 = 21;

  /** Index value for WIN2008 */
  public static final int INDEX_Win2008 = 22;

  /** Index value for NOVELL */
  public static final int INDEX_Novell = 23;

  /** Index value for VMWARE */
  public static final int INDEX_VMWare = 24;

  /** Index value for SVC */
  public static final int INDEX_SVC = 25;

  /** Index value for SANFS_AIX */
  public static final int INDEX_SanFsAIX = 26;

  /** Index value for SANFS_LINUX */
  public static final int INDEX_SanFsLinux = 27;

  /** Index value for FICONHost */
  public static final int INDEX_FICONHOST = 28;

  /** Index value for ESCONHost */
  public static final int INDEX_ESCONHOST = 29;

  /** Index value for Unknown */
  public static final int INDEX_UNKNOWN = 30;
  
  /** Index value for Host Type */
  public static final int INDEX_HOST_TYPE        = 0;

  /** Index value for Host Description */
  public static final int INDEX_HOST_DESCRIPTION = 1;          

  /** Index value for Port Profile */
  public static final int INDEX_PORT_PROFILE     = 2;          

  /** Index value for Address Discovery */
  public static final int INDEX_ADDRESS_DISCOVERY = 3;         

  /** Index value for Logical Block Size */
  public static final int INDEX_LOGICAL_SIZE     = 4;          
  

  /**
   * ********************************************************* Host Constants
   * Contents --------------- 01. Host Type Short Name 02. Host Type Long
   * Description 03. Port Profile 04. Address Discovery Mask 05. LSS Logical
   * Block Size ***************************************************************
   */

  private static final Object[][] contents = { {
      "pSeries", "IBM pSeries, RS/6000 and RS/6000 SP Servers (AIX)",
      "IBM pSeries - AIX", REPORT_LUN, BLOCK_512
    }, {
      "pSeriesPowerswap",
      "IBM pSeries, RS/6000 and RS/6000 SP Servers (AIX) with Powerswap",
      "IBM pSeries - AIX with Powerswap support", REPORT_LUN, BLOCK_512
    }, {
      "nSeries", "IBM N series Gateway", "IBM N series Gateway", LUN_POLLING,
      BLOCK_512
    }, {
      "pLinux", "IBM pSeries, RS/6000 and RS/6000 SP Servers (pLinux)",
      "IBM pSeries - pLinux", LUN_POLLING, BLOCK_512
    }, {
      "iSeries", "IBM iSeries and AS/400 Servers (OS/400)", "IBM iSeries - OS/400",
      REPORT_LUN, BLOCK_520
    }, {
      "iLinux", "IBM iSeries/pSeries Servers (Linux)", "IBM iSeries - iLinux",
      LUN_POLLING, BLOCK_512
    }, {
      "zLinux", "IBM zSeries Servers (Linux)", "IBM zSeries - zLinux",
      REPORT_LUN, BLOCK_512
    }, {
      "Sun", "Sun Servers (Solaris 2.6 or higher)", "SUN - Solaris", LUN_POLLING,
      BLOCK_512
    }, {
      "Fujitsu", "Fujitsu Servers (Solaris)", "Fujitsu - Solaris",
      LUN_POLLING, BLOCK_512
    }, {
      "Hp", "HP Servers (HP-UX)", "HP - HP/UX", REPORT_LUN, BLOCK_512
    }, {
      "HpTru64", "HP AlphaServer (Tru64 UNIX)", "HP - Tru64", LUN_POLLING,
      BLOCK_512
    }, {
      "HpVms", "HP AlphaServer (OpenVMS)", "HP - Open VMS", LUN_POLLING,
      BLOCK_512
    }, {
      "SGI", "SGI Origin Servers (IRIX)", "SGI - IRIX", LUN_POLLING, BLOCK_512
    }, {
      "AMDLinuxRHEL", "AMD Servers (Linux RHEL)", "AMD - Linux RHEL",
      LUN_POLLING, BLOCK_512
    }, {
      "AMDLinuxSuse", "AMD Servers (Linux Suse)", "AMD - Linux Suse",
      LUN_POLLING, BLOCK_512
    }, {
      "AppleOSX", "Apple Servers", "Apple - OSX", LUN_POLLING, BLOCK_512
    }, {
      "LinuxRHEL", "Intel-based Servers (Linux RHEL)", "Intel - Linux RHEL",
      LUN_POLLING, BLOCK_512
    }, {
      "LinuxSuse", "Intel-based Servers (Linux Suse)", "Intel - Linux Suse",
      LUN_POLLING, BLOCK_512
    }, {
      "LinuxRF", "Intel-based Servers (Linux Red Flag)",
      "Intel - Linux Red Flag", LUN_POLLING, BLOCK_512
    }, {
      "LinuxDT", "Intel-based Servers (Linux Desktop)",
      "Intel - Linux Desktop", LUN_POLLING, BLOCK_512
    }, {
      "Win2000", "Intel-based Servers (Microsoft Windows 2000)",
      "Intel - Windows 2000", LUN_POLLING, BLOCK_512
    }, {
      "Win2003", "Intel-based Servers (Microsoft Windows 2003)",
      "Intel - Windows 2003", LUN_POLLING, BLOCK_512
    }, {
      "Win2008", "Intel-based Servers (Microsoft Windows 2008)",
      "Intel - Windows 2008", LUN_POLLING, BLOCK_512
    }, {
      "Novell", "Intel-based Servers (Novell Netware)", "Novell",
      LUN_POLLING, BLOCK_512
    }, {
      "VMWare", "VMWare ESX", "VMWare", LUN_POLLING, BLOCK_512
    }, {
      "SVC", "IBM SAN Volume Controller", "San Volume Controller",
      REPORT_LUN, BLOCK_512
    }, {
      "SanFsAIX", "IBM SAN File System (AIX MDS)", "IBM pSeries - AIX/SanFS",
      REPORT_LUN, BLOCK_512
    }, {
      "SanFsLinux", "IBM SAN File System (Linux MDS)", "- Linux/SanFS",
      LUN_POLLING, BLOCK_512
    }, {
      "FICONHost", "Anonymous FICON Host", INVALID_PORT_PROFILE,
      INVALID_NUMBER, INVALID_NUMBER
    }, {
      "ESCONHost", "Anonymous ESCON Host", INVALID_PORT_PROFILE,
      INVALID_NUMBER, INVALID_NUMBER
    }, {
      "Unknown", "",
      "Unknown", INVALID_NUMBER, INVALID_NUMBER
    }
  };

  /**
   * Returns a specific host type information.<br>
   * Type: Description: Port Profile: Address Discovery Mask: Logical Block
   * Size: Mapping POSITION: [hostTypeIndex][hostTypeContentPosition]<br>
   * <br>
   * 
   * @param hostTypeIndex
   *          - host type index value
   * @param hostTypeContentPosition
   *          - host Type Content Position value
   * @return String - host information
   */
  public static String getHostInfo(int hostTypeIndex, int hostTypeContentPosition) {
    // Row order in contents must match the INDEX_* host constants, and column order must match
    // INDEX_HOST_TYPE through INDEX_LOGICAL_SIZE. Indices outside 0..30 or 0..4 throw
    // ArrayIndexOutOfBoundsException. Every cell is a String, so the cast holds.
    return (String) contents[hostTypeIndex][hostTypeContentPosition];
  }

  /**
   * ******************************************************** Port Profiles
   **********************************************************/
  /** The available PORT_PROFILES */
  public static Vector PORT_PROFILES = new Vector();

  static {
    // The loop stops before MAX_HOST_TYPES (30), so the last row, "Unknown" at index 30, is never
    // scanned and its profile is not added. Rows 0..29 are scanned in index order, so the vector
    // keeps table order.
    for (int hostTypeIndex = 0; hostTypeIndex < MAX_HOST_TYPES; hostTypeIndex++) {
      // FICON and ESCON rows carry INVALID_PORT_PROFILE, so they are skipped. Only real profiles
      // end up in PORT_PROFILES, which gives 28 entries, matching MAX_PORT_PROFILES.
      String str = getHostInfo(hostTypeIndex, INDEX_PORT_PROFILE);
      // removes all dummy Port Profiles
      if ( !(str.equals(INVALID_PORT_PROFILE))) PORT_PROFILES.add(str);
    }
  }
  
}
