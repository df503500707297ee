/*
 * Converts extent pool data between the agent's NIResource objects and the McAttribute arrays and
 * CtStructuredData records of the resource class named in Constants. Create and modify turn an
 * NIExtentPoolImpl into ordered attribute arrays, and add the extent threshold only when its
 * setter was called. toResource and toResourceID go the other way, keying the incoming attributes
 * by name in a Hashtable. convertQueryAction sends action responses by action name to two
 * position-based decoders, and the last three public methods build the input records for actions.
 * The class keeps no state apart from its static logger, so it can be shared across calls.
 */
package com.ibm.storage.ess.ni.agent.common.convert.logical;

import com.ibm.rsct.rmcjni.McActionRsp;
import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceCreationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceModificationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceQueryActionConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NItoMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.results.NIExtentAvailabilityResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.converters.NIOptionConverter;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeType;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.resource.NIExtentPoolImpl;
import com.ibm.storage.ess.ni.results.NIExtentAvailabilityResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryConfigAction;
import com.ibm.storage.ess.ni.results.NIQueryConfigActionsResultImpl;

import java.util.Hashtable;

/**
 *
 * This class is responsible for transforming NIResources to mc classes and vice versa.
 *
 * Interfaces implemented:<p>
 *
 * <ul>
 *     <li> NIResourceConverter
 *     <li> NIResourceCreationConverter
 *     <li> NIResourceModificationConverter
 *     <li> NIResourceQueryActionConverter
 * </ul>
 *
 */

public class NIExtentPoolConverter implements NIResourceConverter, NIResourceModificationConverter, NIResourceCreationConverter, NIResourceQueryActionConverter {
    /**
     * Shared by every method for error and debug output; error paths log before they throw
     * NIServerException with code 1.
     */
    private static final Logger logger =
        NILoggerFactory.getLogger(NIExtentPoolConverter.class);

    // -------------------------------------------------------------------------------------------
    /**
     * Constants for this class.
     */
    public interface Constants {
        String CLASS_NAME = "IBM.EssSegmentPool";
        
        /**
         * Action names. convertQueryAction matches the first two with exact, case-sensitive
         * String.equals, so a caller must pass these strings exactly as they are written here.
         */
        interface RsrcAct {
            String QUERY_CONFIG_ACTIONS = "queryConfigurationActions";
            String QUERY_EXTENT_AVAILABLILITY = "queryExtentAvailability";
            String MERGE_EXTENT_POOL = "reconfigurePools";
        }

        /**
         * Attribute names. The string values, not the Java constant names, are matched against
         * McAttribute.getName() in toResource and toResourceID and are used as names in the create
         * and modify arrays. The Java names say extent where the values say segment.
         */
        interface Attr {
            String SFI_MTMS = "storageFacilityImageMTMS";
            String EXTENT_POOL_ID = "segmentPool";
            String USER_NAME = "userName";
            String RANK_GROUP = "rankGroup";
            String NUMBER_RANKS = "numberRanks";
            String NUMBER_LOGICAL_VOLUMES = "numberLogicalVolumes";
            String EXTENT_TYPE = "segmentType";
            String NUMBER_EXTENTS = "numberSegments";
            String EXTENT_LIMIT_ENABLED = "segmentLimitEnabled";
            String EXTENT_LIMIT = "segmentLimit";
            String EXTENT_THRESHOLD = "segmentThreshold";
            String EXTENT_STATUS = "status";
            String VIRTUAL_EXTENT_LIMIT_ENABLED = "virtualSegmentLimitEnabled";
            String VIRTUAL_EXTENT_LIMIT = "virtualSegmentLimit";
            String VIRTUAL_EXTENT_THRESHOLD = "virtualSegmentThreshold";
            String VIRTUAL_EXTENT_STATUS = "virtualSegmentStatus";
            String NUMBER_VIRTUAL_EXTENTS = "numberVirtualSegments";
            String NUMBER_VIRTUAL_RANKS = "numberVirtualRanks";
            String NUMBER_AUXILIARY_VOLUMES = "numberAuxiliaryVolumes";
            String EG_ID = "encryptionGroup";
        }
    }

    // -------------------------------------------------------------------------------------------
    /**
     * Generates McAttributes used in Create from a given NIResource.
     *
     * @param res   a NIResource
     *
     * @return  an array of McAttributes
     * @exception   NIServerException
     */
    public McAttribute[] toMcAttributes_forCreate(NIResource res)
            throws NIServerException {

        // Only NIExtentPoolImpl is accepted; any other NIResource fails here with a
        // ClassCastException.
        NIExtentPoolImpl pool = (NIExtentPoolImpl) res;
        // Nine slots cover the fixed attributes written below: user name, rank group, extent type,
        // extent limit enabled, extent limit, the three virtual extent values, and the encryption
        // group.
        McAttribute[] attrs = new McAttribute[9];

        // The flag tests whether the extent threshold setter was recorded among the pool's set
        // methods, not the extent limit setter; the threshold attribute is sent only in that case.
        boolean extentLimitSet = pool.getSetMethods().
            contains(NIExtentPoolImpl.SET_EXTENT_THRESHOLD_METHOD_NAME);

        if(extentLimitSet){
            // The array size has to equal the number of writes exactly. Without the threshold,
            // nine writes fill indices 0 to 8; with it, ten writes fill 0 to 9. Adding an
            // attribute means changing both sizes, or the array overflows or ends with a null
            // slot.
            attrs = new McAttribute[10];
        }

        int ctr = 0;
        attrs[ctr++] = new McAttribute(
            Constants.Attr.USER_NAME, 0, NItoMcConverter.fromString(pool.getUserName()));
        attrs[ctr++] = new McAttribute(
            Constants.Attr.RANK_GROUP, 0, NItoMcConverter.fromInt(pool.getRankGroup()));
        attrs[ctr++] = new McAttribute(
            Constants.Attr.EXTENT_TYPE, 0, NItoMcConverter.fromExtentType(pool.getExtentType()));
        attrs[ctr++] = new McAttribute(
            Constants.Attr.EXTENT_LIMIT_ENABLED, 0, NItoMcConverter.fromBoolean(pool.isExtentLimitEnabled()));
        attrs[ctr++] = new McAttribute(
            Constants.Attr.EXTENT_LIMIT, 0, NItoMcConverter.fromPercentage(pool.getExtentLimit()));
        // extent limit threshold is optional
        if(extentLimitSet){
            // The optional threshold sits between the extent limit and the virtual attributes, so
            // every later write moves up one index when it is present.
            attrs[ctr++] = new McAttribute(
                Constants.Attr.EXTENT_THRESHOLD, 0, NItoMcConverter.fromPercentage(pool.getExtentThreshold()));
        }
        attrs[ctr++] = new McAttribute(
            Constants.Attr.VIRTUAL_EXTENT_LIMIT_ENABLED, 0, NItoMcConverter.fromBoolean(pool.isVirtualExtentLimitEnabled()));
        attrs[ctr++] = new McAttribute(
            Constants.Attr.VIRTUAL_EXTENT_LIMIT, 0, NItoMcConverter.fromPercentage(pool.getVirtualExtentLimit()));
        attrs[ctr++] = new McAttribute(
            Constants.Attr.VIRTUAL_EXTENT_THRESHOLD, 0, NItoMcConverter.fromPercentage(pool.getVirtualExtentThreshold()));
        // Only the numeric part of the encryption group ID is sent. getEncryptionGroupID() must
        // not return null here, or the getID() call throws NullPointerException.
        attrs[ctr++] = new McAttribute(
            Constants.Attr.EG_ID, 0, NItoMcConverter.fromInt(pool.getEncryptionGroupID().getID()));

        return attrs;
    }

    // -------------------------------------------------------------------------------------------
    /**
     * Generates McAttributes used in Modify from a given NIResource.
     *
     * @param res   a NIResource
     *
     * @return  an array of McAttributes
     * @exception   NIServerException
     */
    public McAttribute[] toMcAttributes_forModify(NIResource res)
            throws NIServerException {

        NIExtentPoolImpl pool = (NIExtentPoolImpl) res;
        // Modify sends six fixed attributes. Rank group, extent type and encryption group are left
        // out, so those values cannot be changed through this array.
        McAttribute[] attrs = new McAttribute[6];

        // Uses the same rule as create: the threshold goes in only if its setter was called, and
        // this raises the size from 6 to 7.
        boolean extentLimitSet = pool.getSetMethods().
            contains(NIExtentPoolImpl.SET_EXTENT_THRESHOLD_METHOD_NAME);

        if(extentLimitSet){
            attrs = new McAttribute[7];
        }

        int ctr = 0;
        attrs[ctr++] = new McAttribute(
            Constants.Attr.USER_NAME, 0, NItoMcConverter.fromString(pool.getUserName()));
        attrs[ctr++] = new McAttribute(
            Constants.Attr.EXTENT_LIMIT_ENABLED, 0, NItoMcConverter.fromBoolean(pool.isExtentLimitEnabled()));
        attrs[ctr++] = new McAttribute(
            Constants.Attr.EXTENT_LIMIT, 0, NItoMcConverter.fromPercentage(pool.getExtentLimit()));

        if(extentLimitSet){
            attrs[ctr++] = new McAttribute(
                Constants.Attr.EXTENT_THRESHOLD, 0, NItoMcConverter.fromPercentage(pool.getExtentThreshold()));
        }

        attrs[ctr++] = new McAttribute(
            Constants.Attr.VIRTUAL_EXTENT_LIMIT_ENABLED, 0, NItoMcConverter.fromBoolean(pool.isVirtualExtentLimitEnabled()));
        attrs[ctr++] = new McAttribute(
            Constants.Attr.VIRTUAL_EXTENT_LIMIT, 0, NItoMcConverter.fromPercentage(pool.getVirtualExtentLimit()));
        attrs[ctr++] = new McAttribute(
            Constants.Attr.VIRTUAL_EXTENT_THRESHOLD, 0, NItoMcConverter.fromPercentage(pool.getVirtualExtentThreshold()));

        return attrs;
    }

    /**
     * Converts a McAttribute[] to a NIResource.
     *
     * @param attrs a McAttribute[]
     *
     * @return  a NIResource
     * @exception   NIServerException
     */
    public NIResource toResource(McAttribute[] attrs) throws NIServerException {
        // Guards only the array itself; a null element would still fail with NullPointerException
        // in the loop below.
        if(attrs == null){
            logger.error("Attributes were null while querying the NIExtentPool.");
            throw new NIServerException(1,
                                        "Attributes were null while querying the NIExtentPool.");
        }
        // Indexes the attributes by name so they can be read in any order. A duplicate name keeps
        // the later value, and Hashtable throws NullPointerException on a null name or value.
        Hashtable ht = new Hashtable();
        for (int i = 0; i < attrs.length; i++) {
            ht.put(attrs[i].getName(), attrs[i].getValue());
        }

        // The pool identity is the storage image MTMS string together with the pool number. The
        // same MTMS also builds the encryption group ID further down.
        String mtms = NIfromMcConverter.toString((CtDataType) ht.get(Constants.Attr.SFI_MTMS));
        int segmentPool = NIfromMcConverter.toInteger((CtDataType) ht.get(Constants.Attr.EXTENT_POOL_ID));

        NIExtentPoolID epID = new NIExtentPoolID(new NIESSID(mtms), segmentPool);

        int rankGroup = NIfromMcConverter.toInteger(
            (CtDataType) ht.get(Constants.Attr.RANK_GROUP));

        // The extent type arrives as an integer code and is mapped to NIExtentType by
        // NIOptionConverter.
        NIExtentType segType = NIOptionConverter.toNIExtentType(
            NIfromMcConverter.toInteger((CtDataType) ht.get(Constants.Attr.EXTENT_TYPE)));

        String userName = NIfromMcConverter.toString(
            (CtDataType) ht.get(Constants.Attr.USER_NAME));

        int numRanks = NIfromMcConverter.toInteger(
            (CtDataType) ht.get(Constants.Attr.NUMBER_RANKS));

        int numVRanks = NIfromMcConverter.toInteger(
            (CtDataType) ht.get(Constants.Attr.NUMBER_VIRTUAL_RANKS));

        int numVolumes = NIfromMcConverter.toInteger(
            (CtDataType) ht.get(Constants.Attr.NUMBER_LOGICAL_VOLUMES));

        int numAuxVolumes = NIfromMcConverter.toInteger(
            (CtDataType) ht.get(Constants.Attr.NUMBER_AUXILIARY_VOLUMES));

        // The extent counts are read as long while the rank and volume counts are read as int.
        long numExtents = NIfromMcConverter.toLong(
            (CtDataType) ht.get(Constants.Attr.NUMBER_EXTENTS));

        long numVirtualExtents = NIfromMcConverter.toLong(
            (CtDataType) ht.get(Constants.Attr.NUMBER_VIRTUAL_EXTENTS));

        boolean extentLimitIsEnabled = NIfromMcConverter.toBoolean(
            (CtDataType) ht.get(Constants.Attr.EXTENT_LIMIT_ENABLED));

        boolean virtualExtentLimitIsEnabled = NIfromMcConverter.toBoolean(
            (CtDataType) ht.get(Constants.Attr.VIRTUAL_EXTENT_LIMIT_ENABLED));

        float extentLimit = NIfromMcConverter.toPercentage(
            (CtDataType) ht.get(Constants.Attr.EXTENT_LIMIT));

        // Holds the percentage read from the virtual extent limit attribute. It is passed straight
        // after extentLimit in the constructor call.
        float virtualExtentLimitIsEnabled2 = NIfromMcConverter.toPercentage(
            (CtDataType) ht.get(Constants.Attr.VIRTUAL_EXTENT_LIMIT));

        float extentThreshold = NIfromMcConverter.toPercentage(
            (CtDataType) ht.get(Constants.Attr.EXTENT_THRESHOLD));

        float virtualExtentThreshold = NIfromMcConverter.toPercentage(
            (CtDataType) ht.get(Constants.Attr.VIRTUAL_EXTENT_THRESHOLD));

        // Both status attributes are kept as raw integers with no mapping to an enum.
        int extentStatus =  NIfromMcConverter.toInteger(
            (CtDataType) ht.get(Constants.Attr.EXTENT_STATUS));

        int virtualExtentStatus = NIfromMcConverter.toInteger(
            (CtDataType) ht.get(Constants.Attr.VIRTUAL_EXTENT_STATUS));

        int encryptionGroupID = NIfromMcConverter.toInteger(
            (CtDataType) ht.get(Constants.Attr.EG_ID));

        // Built with a fresh NIESSID from the same MTMS, so the pool and its encryption group
        // refer to the same storage image.
        NIEncryptionGroupID egID = new NIEncryptionGroupID(new NIESSID(mtms), encryptionGroupID);

        // The constructor is positional with many ints, floats and booleans side by side, so a
        // swapped argument compiles without error; the order must follow the NIExtentPoolImpl
        // constructor.
        return new NIExtentPoolImpl(epID, rankGroup, segType, userName, numRanks, numVRanks,
                                  numVolumes, numAuxVolumes, numExtents, numVirtualExtents, extentLimitIsEnabled,
                                  virtualExtentLimitIsEnabled, extentLimit, virtualExtentLimitIsEnabled2,
                                  extentThreshold, virtualExtentThreshold, extentStatus,
                                  virtualExtentStatus, egID);
    }

    /**
     * Converts a McAttribute[] to a NIResourceID.
     *
     * @param attrs a McAttribute[]
     *
     * @return  a NIResourceID
     * @exception   NIServerException
     */
    public NIResourceID toResourceID(McAttribute[] attrs) throws NIServerException {
        // Builds the same name-keyed table as toResource but reads only the two identity
        // attributes; all other attributes are ignored.
        Hashtable ht = new Hashtable();
        for (int i = 0; i < attrs.length; i++) {
            ht.put(attrs[i].getName(), attrs[i].getValue());
        }

        String mtms = NIfromMcConverter.toString((CtDataType) ht.get(Constants.Attr.SFI_MTMS));
        int segmentPool = NIfromMcConverter.toInteger((CtDataType) ht.get(Constants.Attr.EXTENT_POOL_ID));

        return new NIExtentPoolID(new NIESSID(mtms), segmentPool);
    }

    /**
     * Generates a selection string for a given resourceID.
     *
     * @param id   a NIResourceID
     *
     * @return  a string representing a selection string for this resourceID
     * @exception   NIServerException
     */
    public String toSelectString(NIResourceID id) throws NIServerException {
        // The selection compares only the pool number. For example, pool number 3 gives
        // segmentPool==3, and the MTMS does not appear in the string.
        StringBuffer sb = new StringBuffer();
        sb.append(Constants.Attr.EXTENT_POOL_ID)
          .append("==")
          .append(((NIExtentPoolID)id).getExtentPoolNumber());

        return sb.toString();
    }

    // -----------------------------------------------------------------
    /**
     * Converts the response of a query action into an NIResult.
     *
     * @param actName   the name of the action used to query the data
     * @param rsps      an array of RMC responses
     * @param essID     essID used to make the returned resourceIDs
     *
     * @return  An NIResult that represents this McActionRsp, or null for an unknown action
     * @exception   NIServerException
     */
    public NIResult convertQueryAction(String actName,McActionRsp[] rsps,NIESSID essID) throws NIServerException {
        // Any other action name, including MERGE_EXTENT_POOL, leaves result null. A null actName
        // throws NullPointerException at the first equals call.
        NIResult result = null;
        if(actName.equals(Constants.RsrcAct.QUERY_EXTENT_AVAILABLILITY)){
            result = fromQueryExtentAvailabilityAction(rsps,essID);
        } else if(actName.equals(Constants.RsrcAct.QUERY_CONFIG_ACTIONS)){
            result = fromQueryConfigActionsAction(rsps,essID);
        }

        return result;
    }

    // -----------------------------------------------------------------
    /**
     * Creates a NIQueryConfigActionsResultImpl from a McActionRsp[].
     *
     * @param rsps      an array of RMC responses
     * @param essID     essID used to make the returned resourceIDs
     *
     * @return  An NIQueryConfigActionsResultImpl that represents this McActionRsp
     * @exception   NIServerException
     */
    private NIQueryConfigActionsResultImpl fromQueryConfigActionsAction(McActionRsp[] rsps,NIESSID essID) throws NIServerException{
        // Only the first response is decoded; any further responses in the array are ignored.
        CtStructuredData[] sds = rsps[0].getData();

        if (sds == null) {
            logger.error("Invalid RMC response from queryConfigActions action. ");
            throw new NIServerException(1, "Invalid RMC response from queryConfigActions action.");
        }

        // Each structured data entry in the first response becomes one NIQueryConfigAction, at the
        // same index.
        NIQueryConfigAction[] actions = new NIQueryConfigAction[sds.length];
        // Declared outside the loop, so the pool ID comes from the last entry that carried element
        // 6. If no entry has element 6, the result gets a null pool ID.
        NIExtentPoolID poolID = null;
        for(int i = 0;i < sds.length; i++){
            // Reset for every entry, so an entry with fewer elements gets null or zero for the
            // missing ones instead of the previous entry's values.
            String longName = null;
            int shortName = 0;
            NIAuxVolumeType type = null;
            NIAuxVolumeID aVolID = null;
            long minCap = 0;
            long maxCap = 0;
            CtStructuredData sd = sds[i];
            // Elements are decoded by position: 0 long name, 1 short name, 2 aux volume type, 3
            // aux volume number, 4 minimum capacity, 5 maximum capacity, 6 pool number. The switch
            // ignores positions beyond 6.
            for (int j = 0; j < sd.getElementCount(); j++) {
                CtDataType dt = null;
                // Any exception from getData is logged with its element index and replaced by
                // NIServerException code 1, so the caller sees one exception type.
                try {
                    dt = sd.getData(j);
                } catch (Exception ctdtException) {
                    logger.error("Caught exception from CtStructuredData.getData(int) on element " + j + ".");
                    logger.throwable(ctdtException);
                    throw new NIServerException(1, "Caught exception from CtStructuredData.getData(int) on element " + j + ".");
                }
                switch(j){
                    case(0):
                        longName = NIfromMcConverter.toString(dt);
                        break;
                    case(1):
                        shortName = NIfromMcConverter.toInteger(dt);
                        break;
                    case(2):  // aux vol type
                        type = NIOptionConverter.toAuxVolumeType(NIfromMcConverter.toInteger(dt));
                        break;
                    case(3):  // aux vol num
                        String id = NIfromMcConverter.toString(dt);
                        // An empty string means the action has no auxiliary volume. The break
                        // leaves the switch with aVolID null, and the hex parse below is skipped.
                        if(("").equals(id)){
                            aVolID = null;
                            break;
                        }
                        // The element is read a second time, now as a hex string, to get the aux
                        // volume number, which is paired with the caller's essID.
                        aVolID = new NIAuxVolumeID(essID, NIfromMcConverter.toIntfromHexString(dt)); // this is in hex
                        break;
                    case(4):
                        minCap = NIfromMcConverter.toLong(dt);
                        break;
                    case(5):
                        maxCap = NIfromMcConverter.toLong(dt);
                        break;
                    case(6):  // extent pool number
                        poolID = new NIExtentPoolID(essID,NIfromMcConverter.toInteger(dt));
                        break;
                }
            }
            // The pool number is not passed to the action; it goes only into the result-level
            // poolID.
            actions[i] = new NIQueryConfigAction(longName,shortName,type,aVolID,minCap,maxCap);
        }

        // Built with the same leading true and 0L arguments as the availability result below.
        return new NIQueryConfigActionsResultImpl(poolID, true, 0L, actions);
    }

    // -----------------------------------------------------------------
    /**
     * Creates an NIExtentAvailabilityResult from a McActionRsp[].
     *
     * @param rsps      an array of RMC responses
     * @param essID     used to generate the resourceID which is part of this result
     *
     * @return  An NIExtentAvailabilityResult that represents this McActionRsp
     * @exception   NIServerException
     */
    private NIExtentAvailabilityResult fromQueryExtentAvailabilityAction(McActionRsp[] rsps,NIESSID essID) throws NIServerException {
        // Every field starts at zero, false or null, so an element missing from a short response
        // keeps that default in the result.
        NIExtentPoolID poolID = null;
        boolean limitsAreUsed = false;
        int freeMb = 0;
        int usedMb = 0;
        int percentFull = 0;
        float threshold = 0;
        float limit = 0;
        int freeDataMb = 0;
        int freeRelocatableDataMb = 0;
        int freeRepMb = 0;
        int freeRepAddMb = 0;
        int freeRepUseableMb = 0;
        boolean limitsAreUsedRep = false;
        int freeRepTotalMb = 0;
        int usedRepMb = 0;
        int percentFullRep = 0;
        float thresholdRep = 0;
        float limitRep = 0;
        int freeReleaseDataMb = 0;
        int freeReleaseRelocatableDataMb = 0;
        int freeVirtualMb = 0;
        int freeVirtualAddMb = 0;
        int freeVirtualUseableMb = 0;
        int freeVirtualTotalMb = 0;
        boolean queryFailed = false;
        
        // Reads only the first data record of the first response. A response whose getData()
        // returns null fails here with NullPointerException, not NIServerException.
        CtStructuredData sd = rsps[0].getData()[0];
        for (int j = 0; j < sd.getElementCount(); j++) {
            CtDataType dt = null;
            try {
                dt = sd.getData(j);
            } catch (Exception ctdtException) {
                logger.error("Caught exception from CtStructuredData.getData(int) on element " + j + ".");
                logger.throwable(ctdtException);
                throw new NIServerException(1, "Caught exception from CtStructuredData.getData(int) on element " + j + ".");
            }
            // Positions map to fields in order, 0 pool number through 24 query-failed flag, and
            // any position beyond 24 is ignored. The two threshold and two limit fields are read
            // with toInteger and widened to float, so 80 becomes 80.0f.
            switch(j){
                case(0):
                    poolID = new NIExtentPoolID(essID,NIfromMcConverter.toInteger(dt));
                    break;
                case(1):
                    limitsAreUsed = NIfromMcConverter.toBoolean(dt);
                    break;
                case(2):
                    freeMb = NIfromMcConverter.toInteger(dt);
                    break;
                case(3):
                    usedMb = NIfromMcConverter.toInteger(dt);
                    break;
                case(4):
                    percentFull = NIfromMcConverter.toInteger(dt);
                    break;
                case(5):
                    threshold = NIfromMcConverter.toInteger(dt);
                    break;
                case(6):
                    limit = NIfromMcConverter.toInteger(dt);
                    break;
                case(7):
                    freeDataMb = NIfromMcConverter.toInteger(dt);
                    break;
                case(8):
                    freeRelocatableDataMb = NIfromMcConverter.toInteger(dt);
                    break;
                case(9):
                    freeRepMb = NIfromMcConverter.toInteger(dt);
                    break;
                case(10):
                    freeRepAddMb = NIfromMcConverter.toInteger(dt);
                    break;
                case(11):
                    freeRepUseableMb = NIfromMcConverter.toInteger(dt);
                    break;
                case(12):
                    limitsAreUsedRep = NIfromMcConverter.toBoolean(dt);
                    break;
                case(13):
                    freeRepTotalMb = NIfromMcConverter.toInteger(dt);
                    break;
                case(14):
                    usedRepMb = NIfromMcConverter.toInteger(dt);
                    break;
                case(15):
                    percentFullRep = NIfromMcConverter.toInteger(dt);
                    break;
                case(16):
                    thresholdRep = NIfromMcConverter.toInteger(dt);
                    break;
                case(17):
                    limitRep = NIfromMcConverter.toInteger(dt);
                    break;
                case(18):
                    freeReleaseDataMb = NIfromMcConverter.toInteger(dt);
                    break;
                case(19):
                    freeReleaseRelocatableDataMb = NIfromMcConverter.toInteger(dt);
                    break;
                case(20):
                    freeVirtualMb = NIfromMcConverter.toInteger(dt);
                    break;
                case(21):
                    freeVirtualAddMb = NIfromMcConverter.toInteger(dt);
                    break;
                case(22):
                    freeVirtualUseableMb = NIfromMcConverter.toInteger(dt);
                    break;
                case(23):
                    freeVirtualTotalMb = NIfromMcConverter.toInteger(dt);
                    break;
                case(24):
                    queryFailed = NIfromMcConverter.toBoolean(dt);
                    break;
            }
        }
        // Arguments follow the same order as the switch positions, after the leading true and 0L;
        // a new field must go into both the switch and this call at matching places.
        return new NIExtentAvailabilityResultImpl(true, 0L,poolID,limitsAreUsed,
                                                  freeMb,usedMb,percentFull,threshold,
                                                  limit,freeDataMb,freeRelocatableDataMb,
                                                  freeRepMb,freeRepAddMb, freeRepUseableMb,
                                                  limitsAreUsedRep,freeRepTotalMb, usedRepMb,
                                                  percentFullRep, thresholdRep,limitRep,
                                                  freeReleaseDataMb,freeReleaseRelocatableDataMb,
                                                  freeVirtualMb,freeVirtualAddMb,
                                                  freeVirtualUseableMb,freeVirtualTotalMb,queryFailed);
    }

    // -----------------------------------------------------------------
    /**
     * Generates the input data for the query extent availability action.
     *
     * @return  always null; this action takes no input data.
     */
    public CtStructuredData toQueryExtentAvailabilityAction() {
        // Null is the input record for this action; callers must accept a null argument.
        return null;
    }

    // -----------------------------------------------------------------
    /**
     * Generates a CtStructuredData object that contains the required information.
     *
     * @param reqBytes    the storage requested
     * @param addBytes    the additional storage requested
     *
     * @return  a CtStructuredData containing the required information
     */
    public CtStructuredData toQueryConfigActionsAction(long reqBytes, long addBytes) {
        // Logs the raw byte counts before any conversion, at debug level only.
        logger.debug_general("toQueryConfigActionsAction() returning: " + reqBytes + ", " + addBytes);
        // The record has two elements in a fixed order, requested capacity first and additional
        // capacity second, each converted by fromRequestedCapacity.
        return new CtStructuredData(new CtDataType[]{
            NItoMcConverter.fromRequestedCapacity(reqBytes),
            NItoMcConverter.fromRequestedCapacity(addBytes)});
    }

    /**
     * Generates a CtStructuredData object that contains the required information.
     *
     * @param firstEP    the first extent pool
     * @param lastEP     the second extent pool
     *
     * @return  a CtStructuredData containing the required information
     */
    public CtStructuredData toMergeExtentPoolAction(NIExtentPoolID firstEP, NIExtentPoolID lastEP) {
        // Only the pool numbers are sent, in the order first then last; the ESSID in each pool ID
        // is not part of the record.
        return new CtStructuredData(new CtDataType[]{
            NItoMcConverter.fromInt(firstEP.getExtentPoolNumber()),
            NItoMcConverter.fromInt(lastEP.getExtentPoolNumber())});
    }

}
