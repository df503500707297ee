package com.ibm.storage.ess.ni.constants;

import com.ibm.storage.ess.ni.application.results.NIAuxVolumeCapacityResult;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeType;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeTypeCKDRepos;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeTypeCKDVR;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeTypeFBRepos;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeTypeFBVR;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeCKD;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeFB;
import com.ibm.storage.ess.ni.results.NIAuxVolumeCapacityResultImpl;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * <p>
 * This is a NICS Constants Class, to centrally store all the configuration
 * related constants.
 * </p>
 * 
 */
public class NIConfigurationConstants implements Serializable{
  /** This variable is used to store the serial version UID */
  private static final long serialVersionUID = 1L;

  // DS8Ks related
  /** Maximum addressable groups per 2107 ESS */
  public static final int MAX_ADDR_GROUP_PER_ESS_2107 = 16;

  /** Maximum addressable groups per 1750 ESS */
  public static final int MAX_ADDR_GROUP_PER_ESS_1750 = 2;

  /** Max # of cylinders on any CKD configuration */
  public static final int MAX_CKD_VOL_SIZE = 65520;

  /** Max # of cylinders on a configuration of EAV3390 */
  public static final int MAX_CKD_MODELA_VOL_SIZE = 1182006;

  /** Maximum device numbers per LSS */
  public static final int MAX_DEVICES_PER_LSS = 256;

  /** Maximum # of LSSs per Addrs group */
  public static final int MAX_LSS_PER_ADDR_GROUP = 16;

  /** Maximum LSSs per ESS 2107 */
  public static final int MAX_LSS_PER_ESS_2107 = 255;

  /** Maximum LSSs per ESS 1750 */
  public static final int MAX_LSS_PER_ESS_1750 = 32;

  /** Maximum sub-systems ids (SSID) per ESS */
  public static final int MAX_SSID = 65535;

  /** Maximum CKD sub-systems ids (SSID) per ESS */
  public static final int MAX_SSID_CKD = 65279;

  /** Minimum sub-systems ids (SSID) per ESS */
  public static final int MIN_SSID = 1;

  /** Maximum host types per ESS */
  public static final int MAX_HOST_TYPES = 30;

  /** Minimum session # for Global Mirror */
  public static final int MIN_SESSION_NUMBER = 1;

  /** Maximum session # for Global Mirror */
  public static final int MAX_SESSION_NUMBER = 255;

  /** # of DDMs per site in 2107 */
  public static final int NUM_DDMS_PER_SITE_2107 = 8;

  /** # of DDMs per site in 1750 */
  public static final int NUM_DDMS_PER_SITE_1750 = 4;

  /** # of tracks per extent for fixed block devices */
  public static final int NUM_TRACKS_PER_EXTENT_FB = 16384;

  /** # of blocks per track for fixed block volumes */
  public static final int NUM_BLOCK_PER_TRACK_FB = 128;

  /** Number of blocks per track for 2105 volumes */
  public static final int NUM_BLOCK_PER_2105_TRACK_FB = 64;

  /** Number of bytes per one 512 block */
  public static final int NUM_BYTES_PER_BLOCK_FB512 = 512;

  /** Number of bytes per track on a 512 volume */
  public static final int NUM_BYTES_PER_TRACK_FB512 = 65536;

  /** Number of blocks per extent for for fixed block volumes */
  public static final int NUM_BLOCKS_PER_EXTENT_FB = 2097152;

  /** Bytes per track on a 3380 */
  public static final int NUM_BYTES_PER_TRACK_CKD_3380 = 47476;

  /** Bytes per track on a 3390 */
  public static final int NUM_BYTES_PER_TRACK_CKD_3390 = 56664;

  /** Bytes per 3390 track on a ET_EXTENDED storage */
  public static final int NUM_BYTES_PER_TRACK_CKD_3390_EXTENDED = 56664;

  /** # of tracks per cyl */
  public static final int NUM_TRACKS_PER_CYL = 15;

  /** Total number of bytes per cylinder for 3380 */
  public static final int NUM_BYTES_PER_CYL_3380 = 712140;

  /** Total number of bytes per cylinder for 3390 */
  public static final int NUM_BYTES_PER_CYL_3390 = 849960;

  /** Total number of bytes per cylinder for 3390 */
  public static final int NUM_BYTES_PER_CYL_3390_EXTENDED = 849960;

  /** Number of cylinders per CKD (Mod1) extent */
  public static final int SEGMENT_SIZE_CKD_MOD1_CYL = 1113;

  /** Cylinders for 3380 Mod2 */
  public static final int VOL_SIZE_3380_MOD2 = 2226;

  /** Cylinders for 3380 Mod3 */
  public static final int VOL_SIZE_3380_MOD3 = 3339;

  /** Cylinders for 3390 Mod3 */
  public static final int VOL_SIZE_3390_MOD3 = 3339;

  /** Cylinders for 3390 Mod9 */
  public static final int VOL_SIZE_3390_MOD9 = 10017;

  /** # of bytes in one (decimal) GB */
  public static final double BYTES_IN_ONE_GB_DEC = Math.pow(10, 9);

  /** # of bytes in one (binary) GB */
  public static final double BYTES_IN_ONE_GB_BIN = Math.pow(2, 30);

  /** Number of Bytes in one TB(Decimal) */
  public static final double BYTES_IN_ONE_TB_DEC = Math.pow(10, 12);

  /** Number of Bytes in one TB(Binary) */
  public static final double BYTES_IN_ONE_TB_BIN = Math.pow(2, 40);

  /** Segment factor for CKD volumes */
  public static final double SEGMENT_CKD = 0.88104;

  /** Segment factor for FB volumes */
  public static final double SEGMENT_FB = 1.0;

  /** Number of bytes per cylinder */
  public static final int NUM_BYTES_PER_CYLINDER = 880020;

  /** Maximum GB per CKD volume */
  public static final double MAX_VOLUME_SIZE = 982.2;

  /** Maximum PPRC and FlashCopy pair volume size. */
  public static final int MAX_BINARY_VOLUME_SIZE = 2048; // GB

  /** 457GB limitation for one data space rank on DS8000 storage */
  public static final int DSESS_SIZE_457 = 457; // GB

  /** 914GB limitation for one data space rank on DS8000 storage */
  public static final int DSESS_SIZE_914 = 914; // GB

  /** Number of bytes per half DS8000 CKD track */
  public static final int HALF_TRACK_SIZE = (int) Math.pow(2, 15);

  /** Blocks in one GB. (According to binary definition) */
  public static final int BLOCKS_IN_ONE_GB_BIN = (int) BYTES_IN_ONE_GB_BIN
      / NUM_BYTES_PER_BLOCK_FB512;

  /** Number of bytes per 100 MB. */
  public static final int BYTES_PER_100_MB_DEC = (int) BYTES_IN_ONE_GB_DEC / 10;

  /** Maximum supported port speed. */
  public static final int MAX_PORT_SPEED = 4;

  /** Constant to get largest CKD extent size (3390V) */
  private static final int CKD_META_TRACKS_PER_EXTENT = 116865;

  /** Constant to get CKD repository VR extent size (3390V) */
  private static final int CKD_META_TRACKS_PER_VIRTUAL_EXTENT = 84 * 8;

  /** Constant to get largest FB extent size (1750) */
  private static final int FB_META_TRACKS_PER_EXTENT = 131072;

  /** Constant to get FB repository VR extent size (1750) */
  private static final int FB_META_TRACKS_PER_VIRTUAL_EXTENT = 72 * 8;

  /** Constant to get META sectors per repository extent (common) */
  private static final int META_SECTORS_PER_REPOSITORY_EXTENT = 22528;

  /** Constant to get Fixed META sectors per repository (common) */
  private static final int REPOSITORY_FIXED_META_SECTORS = 32768;

  /** Constant to get number of sectors per block (common) */
  private static final int SECTORS_PER_BLOCK = NUM_BYTES_PER_BLOCK_FB512 / 512;

  /** Constant to get number of sectors per cylinder (3390) */
  private static final int SECTORS_PER_CYL = 1680;

  /**
   * <p>
   * Getting a double change it to long and uses ceil.
   * </p>
   * 
   * @param aDouble
   *          - #to be transformed
   * @return long - #transformed.
   */
  private static long calcLongCeil(double aDouble) {
    // Rounds up before converting, so any fractional part counts as one more whole unit. For
    // example, 2.01 gives 3 and 3.0 gives 3.
    return (new Double(Math.ceil(aDouble))).longValue();
  }

  /**
   * This method determines the AUX volume capacity for a given type and for a
   * given requested size.
   * 
   * @param type
   * @param requestedSize
   * @return NIAuxVolumeCapacityResult
   */
  public static NIAuxVolumeCapacityResult determineAuxVolumeCapacity(
      NIAuxVolumeType type, long requestedSize) {
    // Stays -1 when the type matches none of the four branches, and the result then carries -1.
    long totalCapacity = -1;
    // Only the two VR branches set this. Repository types return -1 here.
    long virtualPool = -1;

    // The type chooses the formula. Each branch depends on its own units: cylinders for CKD and
    // blocks for FB.
    if (type instanceof NIAuxVolumeTypeCKDRepos) {
      // The *1D forces floating-point division, so the ceiling sees the fraction. Integer division
      // would round down and lose a segment.
      long segments = calcLongCeil(requestedSize * 1D
          / SEGMENT_SIZE_CKD_MOD1_CYL);
      // Each segment adds a fixed number of metadata sectors, plus one fixed amount for the whole
      // repository.
      long size = (segments * META_SECTORS_PER_REPOSITORY_EXTENT)
          + REPOSITORY_FIXED_META_SECTORS;
      // Example: 3339 cyls gives 3 segments and 3*22528+32768 = 100352 sectors. Then
      // ceil(100352/1680) = 60 extra cylinders.
      long totalCylCount = calcLongCeil(size * 1D / SECTORS_PER_CYL);
      // Continuing the example, 3*1113+60 = 3399 cylinders in total.
      totalCapacity = (segments * SEGMENT_SIZE_CKD_MOD1_CYL) + totalCylCount;
    } else if (type instanceof NIAuxVolumeTypeFBRepos) {
      // For FB, sizes are in blocks, and one extent is 2097152 blocks.
      long segments = calcLongCeil(requestedSize * 1D
          / NUM_BLOCKS_PER_EXTENT_FB);
      long size = (segments * META_SECTORS_PER_REPOSITORY_EXTENT)
          + REPOSITORY_FIXED_META_SECTORS;
      // Sectors are counted as blocks one for one here.
      long totalCylCount = calcLongCeil(size * 1D / 1D);
      // Example: 2097152 blocks gives 1 segment, so 2097152+22528+32768 = 2152448 blocks.
      totalCapacity = (segments * NUM_BLOCKS_PER_EXTENT_FB) + totalCylCount;
    } else if (type instanceof NIAuxVolumeTypeCKDVR) {
      // Rounds the request up to whole extents, then scales by the metadata tracks each virtual
      // extent needs. Example: 1113 cyls gives 1*672 = 672.
      virtualPool = calcLongCeil(requestedSize * 1D
          / SEGMENT_SIZE_CKD_MOD1_CYL)
          * CKD_META_TRACKS_PER_VIRTUAL_EXTENT;
      // Rounds the metadata up to whole real extents and converts them to cylinders. For the
      // example, ceil(672/116865) = 1, so 1113.
      totalCapacity = calcLongCeil(virtualPool * 1D
          / CKD_META_TRACKS_PER_EXTENT)
          * SEGMENT_SIZE_CKD_MOD1_CYL;
      // Recomputes the virtual pool from the rounded capacity. Integer math multiplies before it
      // divides, so this order keeps precision: (1*116865)/672 = 173, and 173*1113 = 192549.
      virtualPool = ((totalCapacity / SEGMENT_SIZE_CKD_MOD1_CYL)
          * CKD_META_TRACKS_PER_EXTENT / CKD_META_TRACKS_PER_VIRTUAL_EXTENT)
          * SEGMENT_SIZE_CKD_MOD1_CYL;
    } else if (type instanceof NIAuxVolumeTypeFBVR) {
      // SEGMENT_FB is 1.0, so this is a plain division in double. Example: 2097152 blocks gives
      // 1*576 = 576.
      virtualPool = calcLongCeil(requestedSize * SEGMENT_FB / NUM_BLOCKS_PER_EXTENT_FB)
          * FB_META_TRACKS_PER_VIRTUAL_EXTENT;
      // For the example, ceil(576/131072) = 1 extent, so 2097152 blocks.
      totalCapacity = calcLongCeil(virtualPool * 1D / FB_META_TRACKS_PER_EXTENT)
          * NUM_BLOCKS_PER_EXTENT_FB;
      // Same integer order as the CKD branch. For the example, 131072/576 = 227, so 227*2097152 =
      // 476053504 blocks.
      virtualPool = ((totalCapacity / NUM_BLOCKS_PER_EXTENT_FB)
          * FB_META_TRACKS_PER_EXTENT / FB_META_TRACKS_PER_VIRTUAL_EXTENT)
          * NUM_BLOCKS_PER_EXTENT_FB;
    }

    // The requested size is passed for both request fields. Success and code 0 are always
    // reported, even when the type matched no branch.
    return new NIAuxVolumeCapacityResultImpl(true, 0, type, totalCapacity, virtualPool,
        requestedSize, requestedSize);
  }

  /**
   * This utility method generates the capapcity string used when the framework
   * is determing the size, giving the size and the number of extents.
   * 
   * @param meta
   * @param size
   * @return String
   */
  public static String generateCapacityString(NIExtentType meta, long size) {
    // Keeps at most one decimal place, so 1669/1113 = 1.4996 prints as 1.5.
    DecimalFormat df = new DecimalFormat("#.#");
    // For extent types other than CKD or FB, only the bare number is returned, with no unit.
    StringBuffer answer = new StringBuffer("").append(size);
    if (meta instanceof NIExtentTypeCKD) {
      // Example: 3339 gives "3339 cyls (3 exts)".
      answer.append(" cyls ").append("(")
          .append(df.format(size * 1D / SEGMENT_SIZE_CKD_MOD1_CYL)).append(" exts)");
    } else if (meta instanceof NIExtentTypeFB) {
      // Example: 4194304 gives "4194304 blks (2 exts)".
      answer.append(" blks ").append("(")
          .append(df.format(size * 1D / NUM_BLOCKS_PER_EXTENT_FB)).append(" exts)");
    }
    return answer.toString();
  }

}
