package com.ibm.storage.ess.ni.agent.common.convert.logical;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtDataType;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceCreationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceModificationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NItoMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIResourceGroupImpl;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.List;

/**
 * Class for converting resource group objects to and from management console format.
 */
public class NIResourceGroupConverter implements
                                      NIResourceConverter,
                                      NIResourceModificationConverter,
                                      NIResourceCreationConverter
{
  private static final Logger logger = NILoggerFactory.getLogger(NIResourceGroupConverter.class); // instance of logger

  /**
   * These names must match the setter names that NIResourceGroupImpl records in getSetMethods().
   */
  private static final String SET_LABEL = "setLabel";
  private static final String SET_USER_NAME = "setUserName";
  private static final String SET_COPY_SERVICE_GLOBAL_RS = "setCopyServicesGlobalResourceScope";
  private static final String SET_PASSTHROUGH_GLOBAL_RS = "setPassthroughGlobalResourceScope";
  private static final String SET_LIMIT_GM_SESSIONS = "setLimitGMSessions";
  private static final String SET_GM_SESSIONS_ALLOWED = "setGMSessionsAllowed";
  private static final String SET_GM_MASTERS_ALLOWED = "setGMMasterSessionsAllowed";
  private static final String SET_LIMIT_GM_MASTERS = "setLimitGMMasterSessions";

  /**
   *  Bit locations in the resource group control flags2 attribute.
   */
  public static final int RS_CTRL_LIMIT_GM_SESSIONS_BIT = 14;  // limit global mirror sessions flag
  public static final int RS_CTRL_LIMIT_GM_MASTERS_BIT = 15;   // limit global mirror master sessions flag
  /**
   * Width passed to NIfromMcConverter.toBitSet when decoding flags2. It must be large enough to
   * reach bits 14 and 15.
   */
  public static final int RS_CTRL_FLAGS_LENGTH = 8;            // length used when reading the control flags attribute
  public static final int GM_MASTER_SESSION_ALLOW_LENGTH = 64; // length used when reading gmSessionsAllowed and gmMastersAllowed

  /**
   * Convert a NIResourceGroup to attributes appropriate for an mcli creathrsrc command.  Some attributes are required
   * for resource group creation while others are not.
   *
   * @param nir an NIResourceGroup instance to convert
   *
   * @return attributes for creating an NIResourceGroup
   *
   * @throws com.ibm.storage.ess.ni.exception.NIServerException if the allowed session lists cannot be converted
   */
  public McAttribute[] toMcAttributes_forCreate(NIResource nir) throws NIServerException
  {
    // The cast fails with ClassCastException for any NIResource that is not an
    // NIResourceGroupImpl.
    NIResourceGroupImpl theResourceGroup = (NIResourceGroupImpl) nir;
    List attrList = new ArrayList();
    NIResourceGroupID resGroupID = (NIResourceGroupID) theResourceGroup.getID();

    // if not auto-numbering
    if ((resGroupID != null) && (resGroupID.getResourceGroupNumber() != -1))
    {
      attrList.add(new McAttribute(Constants.Attr.RESOURCE_GROUP, 0,
                                   NItoMcConverter.fromInt(resGroupID.getResourceGroupNumber())));
    }

    // Label and user name are always sent on create, even if null. Whether null is accepted
    // depends on NItoMcConverter.fromString.
    attrList.add(new McAttribute(Constants.Attr.RESOURCE_GROUP_LABEL, 0,
                                 NItoMcConverter.fromString(theResourceGroup.getLabel())));

    attrList.add(new McAttribute(Constants.Attr.USER_NAME, 0,
                                 NItoMcConverter.fromString(theResourceGroup.getUserName())));

    // The global resource scopes are optional on create. A null scope is left out so the console
    // default applies.
    if (theResourceGroup.getCopyServicesGlobalResourceScope() != null)
    {
      attrList.add(new McAttribute(Constants.Attr.COPY_SERVICES_GLOBAL_RS, 0,
                                   NItoMcConverter.fromString(theResourceGroup.getCopyServicesGlobalResourceScope())));
    }
    if (theResourceGroup.getPassthroughGlobalResourceScope() != null)
    {
      attrList.add(new McAttribute(Constants.Attr.PASSTHROUGH_GLOBAL_RS, 0,
                                   NItoMcConverter.fromString(theResourceGroup.getPassthroughGlobalResourceScope())));
    }

    // Flags2 carries both limit bits in one attribute, so it is sent when either limit is on. When
    // neither is on, the attribute is left out and the console keeps its own default.
    if (theResourceGroup.isLimitGMMasterSessions() || theResourceGroup.isLimitGMSessions())
    {
      attrList.add(new McAttribute(Constants.Attr.RESOURCE_GROUP_CONTROL_FLAGS2, 0,
                                   NItoMcConverter.rsCtrlFlags2FromResourceGroup(theResourceGroup)));
    }

    // The allowed list is sent only when its matching limit flag is set. A list supplied without
    // the flag is dropped quietly, not rejected.
    if (theResourceGroup.isLimitGMSessions() && (theResourceGroup.getGMSessionsAllowed() != null))
    {
      try
      {
        attrList.add(new McAttribute(
          Constants.Attr.GLOBAL_MIRROR_SESSIONS_ALLOWED,
          0,
          NItoMcConverter.hexStringfromSessionIDs(theResourceGroup.getGMSessionsAllowed())
          ));
      }
      catch (NIParameterInvalidServerException eNPIS)
      {
        // The converter's message is kept, but the reason is replaced so the caller can tell that
        // the sessions list failed, not the masters list. The masters branches use a different
        // reason code.
        eNPIS.setReason(-1101176795);
        throw eNPIS;  // The exception has the right message text, just re-throw.
      }
    }

    if (theResourceGroup.isLimitGMMasterSessions() && (theResourceGroup.getGMMasterSessionsAllowed() != null))
    {
      try
      {
        attrList.add(new McAttribute(
          Constants.Attr.GLOBAL_MIRROR_MASTERS_ALLOWED,
          0,
          NItoMcConverter.hexStringfromSessionIDs(theResourceGroup.getGMMasterSessionsAllowed())
          ));
      }
      catch (NIParameterInvalidServerException eNPIS)
      {
        eNPIS.setReason(-1101176798);
        throw eNPIS;  // The exception has the right message text, just re-throw.
      }
    }

    // convert from list to array and return
    return (McAttribute[]) attrList.toArray(new McAttribute[attrList.size()]);
  }

  /**
   * Convert a NIResourceGroup to attributes appropriate for an mcli cfgrsrc command.
   * Only attributes whose set methods were called are included.
   *
   * @param nir NIResourceGroup instance to convert
   *
   * @return attributes for modifying an NIResourceGroup
   *
   * @throws com.ibm.storage.ess.ni.exception.NIServerException if the allowed session lists cannot be converted
   */
  public McAttribute[] toMcAttributes_forModify(NIResource nir) throws NIServerException
  {
    NIResourceGroupImpl theResourceGroup = (NIResourceGroupImpl) nir;
    List attrList = new ArrayList();

    // Only attributes whose setter names appear in getSetMethods() are sent. These strings must
    // match the setter names recorded by NIResourceGroupImpl exactly, or the change is silently
    // omitted.
    if (theResourceGroup.getSetMethods().contains(SET_LABEL))
    {
      attrList.add(new McAttribute(Constants.Attr.RESOURCE_GROUP_LABEL, 0,
                                   NItoMcConverter.fromString(theResourceGroup.getLabel())));
    }

    if (theResourceGroup.getSetMethods().contains(SET_USER_NAME))
    {
      attrList.add(new McAttribute(Constants.Attr.USER_NAME, 0,
                                   NItoMcConverter.fromString(theResourceGroup.getUserName())));
    }

    if (theResourceGroup.getSetMethods().contains(SET_COPY_SERVICE_GLOBAL_RS))
    {
      attrList.add(new McAttribute(Constants.Attr.COPY_SERVICES_GLOBAL_RS, 0,
                                   NItoMcConverter.fromString(theResourceGroup.getCopyServicesGlobalResourceScope())));
    }
    if (theResourceGroup.getSetMethods().contains(SET_PASSTHROUGH_GLOBAL_RS))
    {
      attrList.add(new McAttribute(Constants.Attr.PASSTHROUGH_GLOBAL_RS, 0,
                                   NItoMcConverter.fromString(theResourceGroup.getPassthroughGlobalResourceScope())));
    }

    // Modifying either limit flag resends the whole flags2 value from the object's current state.
    // The object must therefore hold correct values for both limits, not just the one that was
    // set.
    if (theResourceGroup.getSetMethods().contains(SET_LIMIT_GM_SESSIONS) ||
        theResourceGroup.getSetMethods().contains(SET_LIMIT_GM_MASTERS))
    {
      attrList.add(new McAttribute(Constants.Attr.RESOURCE_GROUP_CONTROL_FLAGS2, 0,
                                   NItoMcConverter.rsCtrlFlags2FromResourceGroup(theResourceGroup)));
    }

    // Unlike create, modify does not check the limit flag here. A set allowed list is sent on its
    // own, but a null list is skipped even when its setter was called.
    if (theResourceGroup.getSetMethods().contains(SET_GM_SESSIONS_ALLOWED) && (theResourceGroup.getGMSessionsAllowed() != null))
    {
      try
      {
        attrList.add(new McAttribute(
          Constants.Attr.GLOBAL_MIRROR_SESSIONS_ALLOWED,
          0,
          NItoMcConverter.hexStringfromSessionIDs(theResourceGroup.getGMSessionsAllowed())
          ));
      }
      catch (NIParameterInvalidServerException eNPIS)
      {
        eNPIS.setReason(-1101176795);
        throw eNPIS;  // The exception has the right message text, just re-throw.
      }
    }

    if (theResourceGroup.getSetMethods().contains(SET_GM_MASTERS_ALLOWED) && (theResourceGroup.getGMMasterSessionsAllowed() != null))
    {
      try
      {
        attrList.add(new McAttribute(
          Constants.Attr.GLOBAL_MIRROR_MASTERS_ALLOWED,
          0,
          NItoMcConverter.hexStringfromSessionIDs(theResourceGroup.getGMMasterSessionsAllowed())
          ));
      }
      catch (NIParameterInvalidServerException eNPIS)
      {
        eNPIS.setReason(-1101176798);
        throw eNPIS;   // The exception has the right message text, just re-throw.
      }

    }

    // convert from list to array and return
    return (McAttribute[]) attrList.toArray(new McAttribute[attrList.size()]);
  }

  /**
   * Convert attributes from mcli format to NIResourceGroup.
   *
   * @param theAttributes attributes to convert
   *
   * @return NIResource instance
   *
   * @throws NIServerException if the attributes are null
   */
  public NIResource toResource(McAttribute[] theAttributes) throws NIServerException
  {
    // check parameters
    if (theAttributes == null)
    {
      // Reason 1 marks a null attribute array. An empty array is not rejected here, and each field
      // is then converted from a missing table entry.
      final String msg = "Attributes were null while querying resource groups.";
      logger.error(msg);
      throw new NIServerException(
              1,
              msg);
    }

    // A later attribute with the same name overwrites an earlier one. Hashtable also throws on a
    // null name or null value.
    Hashtable attrTable = new Hashtable();

    // load requested attributes into a hashtable for quick and easy retrieval
    for (int j = 0; j < theAttributes.length; ++j)
    {
      attrTable.put(theAttributes[j].getName(), theAttributes[j].getValue());
    }

    String parentESSIM = NIfromMcConverter.toString((CtDataType) attrTable.get(Constants.Attr.SFI_MTMS));
    // The resourceGroup attribute is the group's own number, even though the local variable is
    // named parentESSNumber.
    int parentESSNumber = NIfromMcConverter.toInteger((CtDataType) attrTable.get(Constants.Attr.RESOURCE_GROUP));
    String userName = NIfromMcConverter.toString((CtDataType) attrTable.get(Constants.Attr.USER_NAME));
    String label = NIfromMcConverter.toString((CtDataType) attrTable.get(Constants.Attr.RESOURCE_GROUP_LABEL));

    int configState = NIfromMcConverter.toInteger((CtDataType) attrTable.get(Constants.Attr.CONFIG_STATE));
    String copyServicesGlobalRS = NIfromMcConverter.toString((CtDataType) attrTable.get(Constants.Attr.COPY_SERVICES_GLOBAL_RS));
    String passthroughGlobalRS = NIfromMcConverter.toString((CtDataType) attrTable.get(Constants.Attr.PASSTHROUGH_GLOBAL_RS));

    // Flags2 is read with RS_CTRL_FLAGS_LENGTH, and the limit flags are bits 14 and 15 of the
    // resulting BitSet. If the bit layout of flags2 changes, the two bit constants must change
    // with it.
    BitSet bitSetRSCtrlFlags2 = NIfromMcConverter.toBitSet((CtDataType) attrTable.get(Constants.Attr.RESOURCE_GROUP_CONTROL_FLAGS2), RS_CTRL_FLAGS_LENGTH);
    boolean flagLimitGMSessions = bitSetRSCtrlFlags2.get(RS_CTRL_LIMIT_GM_SESSIONS_BIT);
    boolean flagLimitGMMasters = bitSetRSCtrlFlags2.get(RS_CTRL_LIMIT_GM_MASTERS_BIT);


    // Both allowed-session bitmaps are read with GM_MASTER_SESSION_ALLOW_LENGTH, so session IDs
    // found here range from 0 to 63.
    BitSet bitSetGMSessions = NIfromMcConverter.toBitSet(
      (CtDataType) attrTable.get(Constants.Attr.GLOBAL_MIRROR_SESSIONS_ALLOWED),
      GM_MASTER_SESSION_ALLOW_LENGTH);

    BitSet bitSetGMMasters = NIfromMcConverter.toBitSet(
      (CtDataType) attrTable.get(Constants.Attr.GLOBAL_MIRROR_MASTERS_ALLOWED),
      GM_MASTER_SESSION_ALLOW_LENGTH);


    // Bit index N of each allowed-sessions bitmap becomes session ID N. An unset or empty bitmap
    // yields an empty array, never null, so a group without limits still gets session arrays.
    NISessionID[] gmSessionIDs = getSessionList(bitSetGMSessions);
    NISessionID[] gmMasterSessionIDs = getSessionList(bitSetGMMasters);

    NIResourceGroupImpl aResourceGroup = new NIResourceGroupImpl(
            new NIResourceGroupID(new NIESSID(parentESSIM), parentESSNumber),
            label,
            userName,
            copyServicesGlobalRS,
            passthroughGlobalRS,
            flagLimitGMSessions,
            gmSessionIDs,
            flagLimitGMMasters,
            gmMasterSessionIDs
    );
    // The config state is set after construction because the constructor takes no parameter for
    // it.
    aResourceGroup.setConfigState(configState);
    return aResourceGroup;
  }

  /**
   * Convert attributes from mcli format to NIResourceGroupID.
   *
   * @param theAttributes attributes to convert
   *
   * @return NIResourceGroupID instance
   *
   * @throws NIServerException if the attributes are null
   */
  public NIResourceID toResourceID(McAttribute[] theAttributes) throws NIServerException
  {
    // check parameters
    if (theAttributes == null)
    {
      final String msg = "Attributes were null while querying resource groups.";
      logger.error(msg);
      throw new NIServerException(
              1,
              msg);
    }

    // Only the facility MTMS and the group number are read. Every other attribute is loaded into
    // the table but ignored.
    Hashtable attrTable = new Hashtable();

    // load requested attributes into a hashtable for quick and easy retrieval
    for (int j = 0; j < theAttributes.length; ++j)
    {
      attrTable.put(theAttributes[j].getName(), theAttributes[j].getValue());
    }

    String parentESSIM = NIfromMcConverter.toString((CtDataType) attrTable.get(Constants.Attr.SFI_MTMS));
    int parentESSNumber = NIfromMcConverter.toInteger((CtDataType) attrTable.get(Constants.Attr.RESOURCE_GROUP));

    return new NIResourceGroupID(new NIESSID(parentESSIM), parentESSNumber);
  }

  /**
   * Convert a NIResourceID to String.
   * <p/>
   * For NIResourceGroup, message requires 'resourceGroup==' followed by the IDs resource group number.
   *
   * @param theID NIResourceID to convert
   *
   * @return String version of resourceGroup
   */
  public String toSelectString(NIResourceID theID) throws NIServerException
  {
    StringBuffer buff = new StringBuffer();
    buff.append(Constants.Attr.RESOURCE_GROUP);
    buff.append("==");
    // Builds a selection string such as "resourceGroup==5". The cast throws ClassCastException for
    // any ID that is not a NIResourceGroupID.
    buff.append(((NIResourceGroupID) theID).getResourceGroupNumber());
    return buff.toString();
  }

  // Each set bit index becomes a session ID
  private static NISessionID[] getSessionList(BitSet bs)
  {
    List rsNISessionIDs = new ArrayList();
    // length() is one past the highest set bit, so the loop stops at the last set bit and not at
    // the bitmap's full width. IDs come out in ascending order.
    for (int jj = 0; jj < bs.length(); jj++)
    {
      if (bs.get(jj))
      {
        rsNISessionIDs.add(new NISessionID(jj));
      }
    }
    return (NISessionID[]) rsNISessionIDs.toArray(new NISessionID[rsNISessionIDs.size()]);
  }

  /**
   * Provides constants for class, resource, and action names.
   */
  public interface Constants
  {

    public static final String CLASS_NAME = "IBM.EssResourceGroup"; // name of management console class representing a resource group

    /**
     * Class action names for resource group.
     */
    public interface ClassAct
    {
      public static final String QUERY_RESOURCE_GROUPS = "queryResourceGroups"; // query resource groups
      public static final String VALIDATE_RESOURCES = "validateResources"; // validate resources
      public static final String QUERY_RESOURCES = "queryResources"; // query for resource group
    }

    /**
     * Resource action names for resource group.
     */
    public interface RsrcAct
    {
      // N/A
    }

    /**
     * Attribute names for resource group.
     */
    public interface Attr
    {
      public static final String SFI_MTMS = "storageFacilityImageMTMS"; // mtms of the parent essim
      public static final String CONFIG_STATE = "configurationState"; // configuration state
      public static final String RESOURCE_GROUP = "resourceGroup"; // resource group number
      public static final String USER_NAME = "userName"; // user name
      public static final String RESOURCE_GROUP_LABEL = "resourceGroupLabel"; // resource group label
      public static final String RESOURCE_GROUP_PARENT = "resourceGroupParent"; // parent resource group
      public static final String RESOURCE_GROUP_CONTROL_FLAGS1 = "resourceGroupControlFlags1"; // control flags...
      public static final String RESOURCE_GROUP_CONTROL_FLAGS2 = "resourceGroupControlFlags2"; // control flags...
      public static final String COPY_SERVICES_GLOBAL_RS = "copyServicesGrs"; // global resource scope
      public static final String GLOBAL_MIRROR_SESSIONS_ALLOWED = "gmSessionsAllowed"; // BitSet
      public static final String GLOBAL_MIRROR_MASTERS_ALLOWED = "gmMastersAllowed"; // BitSet
      public static final String CKD_PPRC_SOURCE_RS = "ckdPprcSrs";
      public static final String CKD_PPRC_TARGET_RS = "ckdPprcTrs";
      public static final String CKD_FLC_FULL_VOLUME_SOURCE_RS = "ckdFcfvSrs";
      public static final String CKD_FLC_FULL_VOLUME_TARGET_RS = "ckdFcfvTrs";
      public static final String CKD_FLC_DATASET_SOURCE_RS = "ckdFcdsSrs";
      public static final String CKD_FLC_DATASET_TARGET_RS = "ckdFcdsTrs";
      public static final String PASSTHROUGH_GLOBAL_RS = "pGrs"; // global resource scope
      public static final String FB_PPRC_SOURCE_RS = "fbPprcSrs";
      public static final String FB_PPRC_TARGET_RS = "fbPprcTrs";
      public static final String FB_FLC_FULL_VOLUME_SOURCE_RS = "fbFcfvSrs";
      public static final String FB_FLC_FULL_VOLUME_TARGET_RS = "fbFcfvTrs";

    }
  }
}
