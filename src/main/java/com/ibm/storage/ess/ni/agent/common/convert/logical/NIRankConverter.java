package com.ibm.storage.ess.ni.agent.common.convert.logical;

import com.ibm.rsct.rmcjni.McActionRsp;
import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtBinary;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtInt32;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.rsct.util.CtUint32;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceCreationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceQueryActionConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NItoMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIExtentUsageResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.converters.NIMiscConverter;
import com.ibm.storage.ess.ni.converters.NIOptionConverter;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIRaidType;
import com.ibm.storage.ess.ni.option.config.NIReserveNormalRank;
import com.ibm.storage.ess.ni.option.config.NIReserveRankOption;
import com.ibm.storage.ess.ni.option.config.NIReserveWithDepopStop;
import com.ibm.storage.ess.ni.option.config.NIUnassignRankOption;
import com.ibm.storage.ess.ni.option.config.NIUnassignReservedRank;
import com.ibm.storage.ess.ni.option.config.NIUnassignWithDepopRank;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeCopyServices;
import com.ibm.storage.ess.ni.resource.NIRankImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIExtentUsageResultImpl;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is used to convert between NI objects and Mc objects for Ranks.
 */
public class NIRankConverter implements NIResourceConverter, 
                                                  NIResourceCreationConverter,
                                                  NIResourceQueryActionConverter {

    /**
     * Names of the rank resource class, its attributes, its actions and the action options.
     */
    public interface Constants {

        /** The resource class name for ranks */
        public static final String CLASS_NAME = "IBM.EssRank";

        /**
         * These strings must match the attribute names of the rank resource class exactly.
         * toResource looks values up by these keys.
         */
        public interface Attr {
            /** the ESS MTMS attr name in the dataset */
            public static final String SFI_MTMS = "storageFacilityImageMTMS";

            /** the ESS rank # attribute */
            public static final String RANK = "rank";

            /** the rank serial number */
            public static final String SERIAL_NUMBER = "rankSerialNumber";

            /** the virtual rank attribute */
            public static final String VIRTUAL_RANK = "virtualRank";

            /** the extent pool, if a rank is assigned to one. */
            public static final String EXTENT_POOL = "segmentPool";

            /** the rank group number */
            public static final String RANK_GROUP = "rankGroup";

            /** the extent type assigned to an rank */
            public static final String EXTENT_TYPE = "segmentType";

            /**
             * the number of assigned segments on this rank.
             */
            public static final String NUMBER_SEGMENTS = "numberSegments";

            /** the RAID type (format) of the rank */
            public static final String RAID_TYPE = "raidType";

            /** an array of arrays that the rank is located on */
            public static final String ARRAYS = "arrays";

            /** Number of wide arrays */
            public static final String NUMBER_WIDE_ARRAYS = "numberWideArrays";

            /** Number of narrow arrays */
            public static final String NUMBER_NARROW_ARRAYS = "numberNarrowArrays";

            /** the track size */
            public static final String TRACK_SIZE = "trackSize";

            /** the strip size */
            public static final String STRIP_SIZE = "stripSize";

            /** the stride size */
            public static final String STRIDE_SIZE = "strideSize";

            /** the segment size */
            public static final String SEGMENT_SIZE = "segmentSize";

            /**
             * the data state of the rank
             */
            public static final String DATA_STATE = "dataState";

            /**
             * the configuration state of the rank
             */
            public static final String CONFIGURATION_STATE = "configurationState";

            /**
             * Creation date
             */
            public static final String CREATION_DATE = "creationDate";

            /**
             * Error Code
             */
            public static final String ERROR_CODE = "errorCode";

            /**
             * Encryption Group
             */
            public static final String EG_ID = "encryptionGroup";

            /**
             * Rank Saturation
             */
            public static final String RANK_SATURATION = "rankSaturation";

        }

        /**
         * These strings are the action names. convertQueryAction compares them exactly to choose a
         * decoder.
         */
        interface RsrcAct {
            /** String used to issue the assign action on the NIRank class */
            public static final String ASSIGN_RANKS = "assign";

            /** String used to issue the unassign action on the NIRank class */
            public static final String UNASSIGN_RANKS = "unassign";
            
            /** String used to issue the reserve ranks action on the NIRank class */
            public static final String RESERVE_RANKS = "reserve";

            /** String used to release ranks */
            public static final String RELEASE_RANKS = "release";

            /** String used to query for the extent usage of a rank */
            public static final String QUERY_EXTENT_USAGE = "queryExtentUsage";

            /** String used to query for Logical Volumes of a rank */
            public static final String QUERY_LOGICAL_VOLUMES = "queryLogicalVolumes";
            
            /** String used to query for Auxiliary Volumes of a rank */
            public static final String QUERY_AUXILIARY_VOLUMES = "queryAuxiliaryVolumes";
        }

        /**
         * These values are sent as the CtUint32 parameter of the reserve action, so the numbers
         * must match what the rank resource class expects.
         */
        interface ReserveOption {
            public final static int NORMAL = 0;
            public final static int DEPOPSTOP = 1;
        }

        /**
         * These values are sent as the CtUint32 parameter of the unassign action, so the numbers
         * must match what the rank resource class expects.
         */
        interface UnassignOption {
            public final static int RESERVED = 0;
            public final static int DEPOP = 1;
        }

    }

    /** The logger for the NI layer */
    private static final Logger logger = NILoggerFactory.getLogger(NIRankConverter.class);

    
    /**
     * Convert an NIRank to an McAttribute array.
     * 
     * @param resource The NIRank to convert.
     * 
     * @return An McAttribute array corresponding to the given resource.
     * 
     * @throws NIServerException If a problem occurs during processing.
     */
    public McAttribute[] toMcAttributes_forCreate(NIResource resource)
                                                                      throws NIServerException {

        // The cast requires resource to be an NIRank. Exactly three attributes are sent: arrays,
        // extent type and encryption group. The array is sized to match, so adding an attribute
        // means enlarging it.
        final NIRank rank = (NIRank) resource;
        final  McAttribute[] mcAttributeArray = new McAttribute[3];
        mcAttributeArray[0] =
                        new McAttribute(
                                        Constants.Attr.ARRAYS,
                                        0,
                                        NItoMcConverter.arraysFromRank(rank));
        mcAttributeArray[1] =
                        new McAttribute(
                                        Constants.Attr.EXTENT_TYPE,
                                        0,
                                        NItoMcConverter.fromExtentType(rank.getExtentType()));
        mcAttributeArray[2] =
                        new McAttribute(
                                        Constants.Attr.EG_ID,
                                        0,
                                        NItoMcConverter.fromInt(rank.getEncryptionGroupID().getID()));
        
        return mcAttributeArray;
    }


    /**
     * Convert an McAttribute array to an NI object. The attributes in the array do not have to be in any
     * particular order.
     * 
     * @param attributes Array of McAttributes describing an NIRank.
     * 
     * @return The NI object. Must be cast to an NIRank.
     * 
     * @throws NIServerException If a problem occurs during processing.
     */
    public NIResource toResource(McAttribute[] attributes)
                                                          throws NIServerException {

        if(attributes == null) {
            logger.error("Attributes were null while querying the NIRank.");
            throw new NIServerException(1,
                                        "Attributes were null while querying the NIRank.");
        }

        // When a name appears more than once, the later attribute overwrites the earlier one, so
        // the last value wins. A missing attribute yields null, which is then passed straight to
        // the NIfromMcConverter calls.
        final Hashtable hashtable = new Hashtable();
        for(int i = 0; i < attributes.length; ++i) {
            hashtable.put(attributes[i].getName(), attributes[i].getValue());
        }

        final String mtms =
                        NIfromMcConverter.toString((CtDataType) hashtable.get(Constants.Attr.SFI_MTMS));
        final int rankNumber =
                        NIfromMcConverter.toInteger(((CtDataType) hashtable.get(Constants.Attr.RANK)));

        final NIRankID rankID = new NIRankID(new NIESSID(mtms), rankNumber);

        // Array ids of -1 are left as null entries.
        final int[] integerArrayIDs =
                        NIfromMcConverter.toIntegerArray((CtArray) hashtable.get(Constants.Attr.ARRAYS));
        final NIArrayID[] niArrayIDs = new NIArrayID[integerArrayIDs.length];
        for(int i = 0; i < integerArrayIDs.length; i++) {
            if(integerArrayIDs[i] != -1) {
                niArrayIDs[i] = new NIArrayID(new NIESSID(mtms), integerArrayIDs[i]);
            } else {
                niArrayIDs[i] = null;
            }
        }

        final NIExtentType extentType =
                        NIOptionConverter.toNIExtentType(NIfromMcConverter.toInteger(((CtDataType) hashtable.get(Constants.Attr.EXTENT_TYPE))));

        final int extentPoolNumber =
                        NIfromMcConverter.toInteger(((CtDataType) hashtable.get(Constants.Attr.EXTENT_POOL)));

        NIExtentPoolID extentPoolID = null;
        // A pool number of -1 means the rank has no extent pool, so extentPoolID stays null.
        if(extentPoolNumber != -1) {
            extentPoolID = new NIExtentPoolID(new NIESSID(mtms), extentPoolNumber);
        }

        final String serialNumber =
                        NIfromMcConverter.toString(((CtDataType) hashtable.get(Constants.Attr.SERIAL_NUMBER)));
        final int rankGroup =
                        NIfromMcConverter.toInteger((CtDataType) hashtable.get(Constants.Attr.RANK_GROUP));
        final NIRaidType raidType =
                        NIOptionConverter.toNIRaidType(NIfromMcConverter.toString((CtDataType) hashtable.get(Constants.Attr.RAID_TYPE)));

        long numberWideArrays = NIfromMcConverter.toLong((CtDataType) hashtable.get(Constants.Attr.NUMBER_WIDE_ARRAYS));
        long numberNarrowArrays = NIfromMcConverter.toLong((CtDataType) hashtable.get(Constants.Attr.NUMBER_NARROW_ARRAYS));
        final long trackSize =
                        NIfromMcConverter.toLong((CtDataType) hashtable.get(Constants.Attr.TRACK_SIZE));

        final long stripSize =
                        NIfromMcConverter.toLong((CtDataType) hashtable.get(Constants.Attr.STRIP_SIZE));
        final long strideSize =
                        NIfromMcConverter.toLong((CtDataType) hashtable.get(Constants.Attr.STRIDE_SIZE));
        final long segmentSize =
                        NIfromMcConverter.toLong((CtDataType) hashtable.get(Constants.Attr.SEGMENT_SIZE));
        final int dataState =
                        NIfromMcConverter.toInteger((CtDataType) hashtable.get(Constants.Attr.DATA_STATE));
        final int configState =
                        NIfromMcConverter.toInteger((CtDataType) hashtable.get(Constants.Attr.CONFIGURATION_STATE));
        final long numberOfSegments =
                        NIfromMcConverter.toLong((CtDataType) hashtable.get(Constants.Attr.NUMBER_SEGMENTS));

        // The error code is decoded from a hexadecimal string rather than read as a number.
        final long errorCode =
                        NIfromMcConverter.toLongfromHexString((CtDataType) hashtable.get(Constants.Attr.ERROR_CODE));

        // The encryption group ID is built from the same MTMS as the rank, so every ID in the
        // result refers to one storage facility image.
        final NIEncryptionGroupID egID =
                        new NIEncryptionGroupID(new NIESSID(mtms),
                                                NIfromMcConverter.toInteger((CtDataType) hashtable.get(Constants.Attr.EG_ID)));
        
        final int rankSaturation = 
            NIfromMcConverter.toInteger((CtDataType) hashtable.get(Constants.Attr.RANK_SATURATION));

        // The arguments are passed by position, so their order must follow the NIRankImpl
        // constructor exactly. Several of them share the type long and would not be caught by the
        // compiler if swapped.
        final NIRank resultRank =
                        new NIRankImpl(rankID, niArrayIDs, extentType, extentPoolID,
                                        serialNumber, rankGroup, raidType, numberWideArrays, numberNarrowArrays,
                                        trackSize,
                                        stripSize, strideSize, segmentSize, dataState, configState, 
                                        numberOfSegments, egID, rankSaturation);
        
        ((NIRankImpl) resultRank).setErrorCode(errorCode);

        return resultRank;
    }


    /**
     * Convert an McAttribute array representing an NIRank to an NIRankID.
     * 
     * @param attributes Array of McAttributes describing an NIRank.
     * 
     * @return The NI object. Must be cast to an NIRankID.
     * 
     * @throws NIServerException If a problem occurs during processing.
     */
    public NIResourceID toResourceID(McAttribute[] attributes)
                                                              throws NIServerException {
        // Unlike toResource, this method has no null check. A null array throws a
        // NullPointerException instead of an NIServerException.
        final Hashtable hashtable = new Hashtable();
        for(int i = 0; i < attributes.length; ++i) {
            hashtable.put(attributes[i].getName(), attributes[i].getValue());
        }

        final String mtms =
                        NIfromMcConverter.toString((CtDataType) hashtable.get(Constants.Attr.SFI_MTMS));
        final int rankNumber =
                        NIfromMcConverter.toInteger(((CtDataType) hashtable.get(Constants.Attr.RANK)));

        return new NIRankID(new NIESSID(mtms), rankNumber);
    }


    /**
     * Convert an NIRankID to a select string.
     * 
     * @param rankID The NIRankID to convert.
     * 
     * @return A select string.
     */
    public String toSelectString(NIResourceID rankID)
                                                     throws NIServerException {

        // Only the rank number goes into the select string, not the MTMS. For example, rank 5
        // gives "rank==5".
        final StringBuffer selectString = new StringBuffer();
        selectString.append(Constants.Attr.RANK);
        selectString.append("==");
        selectString.append(((NIRankID) rankID).getRankNumber());

        return selectString.toString();
    }


    /**
     * Convert an NIExtentPool to the CtStructuredData needed to fill in the assign action.
     * 
     * @param extentPool The NIExtentPool to convert.
     * 
     * @return A CtStructuredData.
     */
    public CtStructuredData toAssignAction(NIExtentPool extentPool) {

        final CtDataType[] data = new CtDataType[1];

        // The only input to the assign action is the pool number, taken from the pool's ID, which
        // must be an NIExtentPoolID.
        data[0] = new CtInt32(((NIExtentPoolID) extentPool.getID()).getExtentPoolNumber());

        return new CtStructuredData(data);
    }


    /**
     * Convert an NIUnassignRankOption to the CtStructuredData needed to fill in the unassignment action.
     * 
     * @param option The NIUnassignRankOption to convert.
     * 
     * @return A CtStructuredData.
     */
    public CtStructuredData toUnassignAction(NIUnassignRankOption option)
                                                                         throws NIServerException {

        // A null option is treated the same as NIUnassignReservedRank and sends RESERVED (0). Any
        // other subclass is rejected with error code 2.
        if(option == null) {
            return new CtStructuredData(new CtDataType[] { new CtUint32(Constants.UnassignOption.RESERVED) });
        } else if(option instanceof NIUnassignReservedRank) {
            return new CtStructuredData(new CtDataType[] { new CtUint32(Constants.UnassignOption.RESERVED) });
        } else if(option instanceof NIUnassignWithDepopRank) {
            return new CtStructuredData(new CtDataType[] { new CtUint32(Constants.UnassignOption.DEPOP) });
        } else {
            logger.error("Unknown volume delete option given: " + option.getClass());
            throw new NIServerException(2,
                                        "Unknown volume delete option given: " + option.getClass());
        }
    }


    /**
     * Convert an NIReserveRankOption to the CtStructuredData needed to fill in the reserve action for a rank.
     * 
     * @param option The NIReserveRankOption to convert.
     * 
     * @return A CtStructuredData.
     * 
     * @throws NIServerException If the NIReserveRankOption type is unknown.
     */
    public CtStructuredData toReserveAction(NIReserveRankOption option)
                                                                       throws NIServerException {

        // A null option is treated the same as NIReserveNormalRank and sends NORMAL (0). Any other
        // subclass is rejected with error code 2.
        if(option == null) {
            return new CtStructuredData(new CtDataType[] { new CtUint32(Constants.ReserveOption.NORMAL) });
        } else if(option instanceof NIReserveNormalRank) {
            return new CtStructuredData(new CtDataType[] { new CtUint32(Constants.ReserveOption.NORMAL) });
        } else if(option instanceof NIReserveWithDepopStop) {
            return new CtStructuredData(new CtDataType[] { new CtUint32(Constants.ReserveOption.DEPOPSTOP) });
        } else {
            logger.error("Unknown volume delete option given: " + option.getClass());
            throw new NIServerException(2,
                                        "Unknown volume delete option given: " + option.getClass());
        }
    }


    /**
     * Returns null because the release action does not require parameters.
     * 
     * @return null
     */
    public CtStructuredData toReleaseAction() {
        // A null return means the action is issued with no input data.
        return null;
    }


    /**
     * Returns the input data for the query extent usage action of a NIRank.
     * 
     * @return null; the action takes no input data.
     */
    public CtStructuredData toQueryExtentUsageAction() {
        return null;
    }


    /**
     * Returns the input data for the query of the Logical Volumes on this rank.
     * 
     * @return null; the action takes no input data.
     */
    public CtStructuredData toQueryVolumesAction() {
        return null;
    }  

    
    /**
     * Returns the input data for the query of the Auxiliary Volumes on this rank.
     * 
     * @return null; the action takes no input data.
     */
    public CtStructuredData toQueryAuxVolumesAction() {
        return null;
    }    


    /**
     * Takes in an McActionRsp and converts it to the requested NIResult.
     * 
     * @param actionName The name of the action performed.
     * @param actionRspArray The array of McActionRsps that were returned in the query.
     * @param essID The NIESSID of the ESS we're looking at
     * 
     * @return An NIResult that represents the data returned when the action was performed on
     *         the Rank target, or null for an unknown action. Must be cast to the specific result type.
     * 
     * @throws NIServerException if there is a problem doing the conversion.
     */
    public NIResult convertQueryAction(String actionName,
                                       McActionRsp[] actionRspArray, NIESSID essID)
                                                                                   throws NIServerException {
        NIResult result = null;
        // The action names are compared case-sensitively. Any name other than the three query
        // actions returns null rather than throwing, and a null actionName throws a
        // NullPointerException.
        if(actionName.equals(Constants.RsrcAct.QUERY_EXTENT_USAGE)) {
            result = fromQueryExtentUsageAction(actionRspArray, essID);
        } else if(actionName.equals(Constants.RsrcAct.QUERY_LOGICAL_VOLUMES)) {
            result = fromQueryVolumesAction(actionRspArray, essID);
        } else if(actionName.equals(Constants.RsrcAct.QUERY_AUXILIARY_VOLUMES)) {
            result = fromQueryAuxVolumesAction(actionRspArray, essID);
        }
        return result;
    }


    /**
     * Accepts an array of McActionRsp objects returned from a QueryExtentUsage action
     * and creates an NIExtentUsageResult object.
     * 
     * @param actionRspArray The McActionRsp that returned the data.
     * @param essID The NIESSID of the ESS we're looking at.
     * 
     * @return An NIExtentUsageResult object, filled in with data from the action response.
     * 
     * @throws NIServerException if there is a problem doing the conversion.
     */
    private NIExtentUsageResult fromQueryExtentUsageAction(McActionRsp[] actionRspArray, NIESSID essID)
                                                                                                       throws NIServerException {
        int allocatedExtents = 0;
        int freeExtents = 0;
        int unassignedExtents = 0;
        int reservedExtents = 0;
        NIExtentPoolID extentPool = null;
        NIRankID rankID = null;
        NIExtentType extentType = null;
        // This value never comes from the response, so the result always reports 0 unassigned rank
        // bits.
        int unassignedRankBits = 0;
        int numberOfVolumes = 0;
        int numberOfAuxiliaryVolumes = 0;

        // Only the first data element of the first response is read.
        final CtStructuredData csd = actionRspArray[0].getData()[0];
        for(int i = 0; i < csd.getElementCount(); i++) {
            CtDataType attribute = null;
            try {
                attribute = csd.getData(i);
            } catch(Exception e) {
                logger.error("Caught exception from CtStructuredData.getData(int) on element " + i + ".");
                logger.throwable(e);
                throw new NIServerException(1,
                                            "Caught exception from CtStructuredData.getData(int) on element " + i +
                                                            ".");
            }
            // The meaning of each value depends only on its position in the structure. Positions 0
            // to 8 must keep this order. Elements beyond 8 are ignored. Any field the response
            // leaves out keeps its default of 0 or null.
            switch(i) {
            case 0:
                rankID = new NIRankID(essID, NIfromMcConverter.toInteger(attribute));
                break;

            case 1:
                extentPool = new NIExtentPoolID(essID, NIfromMcConverter.toInteger(attribute));
                break;

            case 2:
                extentType = NIOptionConverter.toNIExtentType(NIfromMcConverter.toInteger(attribute));
                break;

            case 3:
                allocatedExtents = NIfromMcConverter.toInteger(attribute);
                break;

            case 4:
                unassignedExtents = NIfromMcConverter.toInteger(attribute);
                break;

            case 5:
                freeExtents = NIfromMcConverter.toInteger(attribute);
                break;

            case 6:
                reservedExtents = NIfromMcConverter.toInteger(attribute);
                break;

            case 7:
                numberOfVolumes = NIfromMcConverter.toInteger(attribute);
                break;

            case 8:
                numberOfAuxiliaryVolumes = NIfromMcConverter.toInteger(attribute);
                break;

            default:
            }
        }

        // The result is always reported as successful with code 0. Failures surface only as
        // exceptions thrown earlier.
        return new NIExtentUsageResultImpl(true, 0, unassignedExtents, allocatedExtents, freeExtents,
                                        reservedExtents, extentPool, rankID, extentType, unassignedRankBits,
                                        numberOfVolumes, numberOfAuxiliaryVolumes);
    }


    /**
     * Accepts an array of McActionRsp objects returned from a QueryLogicalVolumes action
     * and creates an NIConfigQueryResult object.
     * 
     * @param actionRspArray The McActionRsp  that returned the data.
     * @param essID The NIESSID of the ESS we're looking at
     * 
     * @return An NIConfigQueryResult object, filled in with result data from volume query.
     * 
     * @throws NIServerException if there is a problem converting the data.
     */
    private NIConfigQueryResult fromQueryVolumesAction(McActionRsp[] actionRspArray, NIESSID essID)
                                                                                                  throws NIServerException {

        // The volume bitmap is taken from element 4 of the first data element of the first
        // response. The other elements are not read.
        final int IDS = 4; // QueryVolumes action output data.
        CtStructuredData csd = actionRspArray[0].getData()[0];
        CtDataType data = null;
        try {
            data = csd.getData(IDS);
        } catch(Exception e) {
            logger.error("Caught exception from CtStructuredData.getData(int) on element " + IDS + ".");
            logger.throwable(e);
            throw new NIServerException(1,
                                        "Caught exception from CtStructuredData.getData(int) on element " + IDS + ".");
        }
        // The cast assumes element 4 is a CtBinary. Any other type fails with a ClassCastException
        // rather than an NIServerException.
        byte[] bits = ((CtBinary) data).getData();
        final Vector volumes = NIMiscConverter.toNIVolumeGroupVolumeList(essID, 
                                                                         bits,
                                                                         NIVolumeGroupTypeCopyServices.Option).getVolumesInVolumeGroup();
        return new NIConfigQueryResultImpl(volumes, true, 0);
    }

    /**
     * Accepts an array of McActionRsp objects returned from a QueryAuxiliaryVolumes action
     * and creates an NIConfigQueryResult object.
     * 
     * @param actionRspArray The McActionRsp  that returned the data.
     * @param essID The NIESSID of the ESS we're looking at
     * 
     * @return An NIConfigQueryResult object, filled in with result data from aux volume query.
     * 
     * @throws NIServerException if there is a problem converting the data.
     */
    private NIConfigQueryResult fromQueryAuxVolumesAction(McActionRsp[] actionRspArray, NIESSID essID)
    throws NIServerException {

        final Vector volumes = new Vector();

        final int IDS = 4; // Action output data.
        CtStructuredData csd = actionRspArray[0].getData()[0];
        CtDataType data = null;
        try {
            data = csd.getData(IDS);
        } catch(Exception e) {
            logger.error("Caught exception from CtStructuredData.getData(int) on element " + IDS + ".");
            logger.throwable(e);
            throw new NIServerException(1,
                                        "Caught exception from CtStructuredData.getData(int) on element " + IDS + ".");
        }
        // Data that is missing or not binary leaves the result empty but still marked successful,
        // after an error is logged.
        if(data != null && data instanceof CtBinary) {
            // Each set bit marks an auxiliary volume whose number is the bit's position
            byte[] bools = ((CtBinary) data).getData();
            final int WORD_SIZE = 8;
            // Despite the name, this is a count of bits, not bytes. For example, 8192 bytes give
            // 65536 bits.
            final int NUM_BYTES = bools.length * WORD_SIZE;
            final int EXPECTED_BYTES = 65536;
            final int STARTBIT_MASK = 0x80;  // left most bit of a byte
            // A size other than 65536 bits is only logged. Decoding still goes on over whatever
            // length arrived, so a short array gives fewer volumes and no exception is raised.
            if(NUM_BYTES != EXPECTED_BYTES) {
                logger.error("fromQueryAuxVolumesAction: expected " + EXPECTED_BYTES + " bits, got " + NUM_BYTES + " bits.");
            } 
            for(int j = 0; j < NUM_BYTES; j++) {
                // Bits are read from the leftmost bit of each byte down, so bit j sits in byte j/8
                // under mask 0x80 >>> (j%8). For example j = 10 tests byte 1 with mask 0x20 and,
                // when set, adds auxiliary volume 10. The int promotion of the byte keeps the
                // masked result non-negative, so "> 0" is a plain set-bit test.
                boolean bitval = (bools[j/WORD_SIZE] & (STARTBIT_MASK >>> (j%WORD_SIZE))) > 0;
                if(bitval) {
                    volumes.add(new NIAuxVolumeID(essID, j));
                }
            }
        } else {
            logger.error("Bad data retrieved from CtStructuredData.getData(int) on element " + IDS + ".");
        }
        
        return new NIConfigQueryResultImpl(volumes, true, 0);
    }    
}
