/*
 * Converts between auxiliary volume resources of the resource manager and library objects.
 * Creation sends the volume number, name, extent pool, type code and requested capacity, while
 * modification sends only the capacity and the threshold. toResource and toResourceID read the
 * answer through a name-to-value table built by table. convertQueryAction reads the first answer
 * of the rank-extent and extent-summary query actions. typeCode finds a type's code by scanning
 * NIOptionConverter.toAuxVolumeType until it returns that type or null.
 */
package com.ibm.storage.ess.ni.agent.common.convert.logical;

import com.ibm.rsct.rmcjni.McActionRsp;
import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtInt64;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceCreationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceModificationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceQueryActionConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NItoMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIAuxVolume;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.converters.NIOptionConverter;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeType;
import com.ibm.storage.ess.ni.resource.NIAuxVolumeImpl;
import com.ibm.storage.ess.ni.results.NIExtentSummaryAuxVolResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryRankExtentsAuxVolResultImpl;

import java.util.Hashtable;

/**
 * This class is used to convert between NI objects and Mc objects for auxiliary volumes.
 */
public class NIAuxVolumeConverter implements NIResourceCreationConverter, NIResourceModificationConverter,
        NIResourceQueryActionConverter {

    /**
     * Names of the auxiliary volume resource class, its attributes and its actions.
     */
    public interface Constants {

        String CLASS_NAME = "IBM.EssAuxiliaryVolume";

        public interface Attr {
            String SFI_MTMS = "storageFacilityImageMTMS";
            String AUX_VOLUME = "auxiliaryVolume";
            String USER_NAME = "userName";
            String EXTENT_POOL = "segmentPool";
            String TYPE = "auxiliaryVolumeType";
            String CAPACITY_REQUESTED = "capacityRequested";
            String CAPACITY_USABLE = "capacityUsable";
            String CAPACITY_ALLOCATED = "capacityAllocated";
            String THRESHOLD = "logicalTrackThreshold";
            String THRESHOLD_STATUS = "logicalTrackStatus";
            String CONFIGURATION_STATE = "configurationState";
            String DATA_STATE = "dataState";
        }

        public interface RsrcAct {
            String QUERY_RANK_EXTENTS = "queryRankExtents";
            String QUERY_EXTENT_SUMMARY = "queryExtentSummary";
        }
    }

    public McAttribute[] toMcAttributes_forCreate(NIResource resource) throws NIServerException {
        final NIAuxVolume volume = (NIAuxVolume) resource;
        // The casts need an NIAuxVolumeImpl whose ID is an NIAuxVolumeID; anything else throws
        // ClassCastException. The capacity goes as a 64-bit integer, so values above the int range
        // are sent whole.
        return new McAttribute[] {
                new McAttribute(Constants.Attr.AUX_VOLUME, 0, NItoMcConverter.fromInt(((NIAuxVolumeID) volume.getID()).getAuxVolumeNumber())),
                new McAttribute(Constants.Attr.USER_NAME, 0, NItoMcConverter.fromString(((NIAuxVolumeImpl) volume).getUserName())),
                new McAttribute(Constants.Attr.EXTENT_POOL, 0, NItoMcConverter.fromInt(volume.getExtentPool().getExtentPoolNumber())),
                new McAttribute(Constants.Attr.TYPE, 0, NItoMcConverter.fromInt(typeCode(volume.getAuxVolumeType()))),
                new McAttribute(Constants.Attr.CAPACITY_REQUESTED, 0, new CtInt64(volume.getCapacityRequested())) };
    }

    /**
     * A modify sends the requested capacity and the threshold, the two an auxiliary volume can
     * change.
     */
    public McAttribute[] toMcAttributes_forModify(NIResource resource) throws NIServerException {
        final NIAuxVolume volume = (NIAuxVolume) resource;
        // These use the same encodings as create: the capacity as CtInt64 and the threshold
        // through fromInt.
        return new McAttribute[] { new McAttribute(Constants.Attr.CAPACITY_REQUESTED, 0, new CtInt64(volume.getCapacityRequested())),
                new McAttribute(Constants.Attr.THRESHOLD, 0, NItoMcConverter.fromInt(volume.getLogicalTrackThreshold())) };
    }

    public NIResource toResource(McAttribute[] attributes) throws NIServerException {
        // A null answer becomes an NIServerException here instead of a NullPointerException inside
        // table.
        if (attributes == null) {
            throw new NIServerException(1, "Attributes were null while querying the NIAuxVolume.");
        }
        final Hashtable hashtable = table(attributes);
        // toResourceID builds its own table from the same attributes, so the attributes are
        // scanned twice.
        final NIAuxVolumeID id = (NIAuxVolumeID) toResourceID(attributes);
        // A numeric attribute the answer lacks reads as 0, so a missing extent pool gives pool 0.
        // Unlike NIVolumeConverter, this converter has no -1 case that maps to no pool. The type
        // code is turned back into a type by NIOptionConverter.toAuxVolumeType.
        return new NIAuxVolumeImpl(id, NIfromMcConverter.toString((CtDataType) hashtable.get(Constants.Attr.USER_NAME)),
                new NIExtentPoolID(id.getESS(), NIfromMcConverter.toInteger((CtDataType) hashtable.get(Constants.Attr.EXTENT_POOL))),
                NIOptionConverter.toAuxVolumeType(NIfromMcConverter.toInteger((CtDataType) hashtable.get(Constants.Attr.TYPE))),
                NIfromMcConverter.toLong((CtDataType) hashtable.get(Constants.Attr.CAPACITY_REQUESTED)),
                NIfromMcConverter.toLong((CtDataType) hashtable.get(Constants.Attr.CAPACITY_USABLE)),
                NIfromMcConverter.toLong((CtDataType) hashtable.get(Constants.Attr.CAPACITY_ALLOCATED)),
                NIfromMcConverter.toInteger((CtDataType) hashtable.get(Constants.Attr.THRESHOLD)),
                NIfromMcConverter.toInteger((CtDataType) hashtable.get(Constants.Attr.THRESHOLD_STATUS)),
                NIfromMcConverter.toInteger((CtDataType) hashtable.get(Constants.Attr.CONFIGURATION_STATE)),
                NIfromMcConverter.toInteger((CtDataType) hashtable.get(Constants.Attr.DATA_STATE)));
    }

    public NIResourceID toResourceID(McAttribute[] attributes) throws NIServerException {
        final Hashtable hashtable = table(attributes);
        // The ESS ID carries only the MTMS. The auxiliary volume number is read as decimal, unlike
        // a logical volume's hex number.
        return new NIAuxVolumeID(new NIESSID(NIfromMcConverter.toString((CtDataType) hashtable.get(Constants.Attr.SFI_MTMS))),
                NIfromMcConverter.toInteger((CtDataType) hashtable.get(Constants.Attr.AUX_VOLUME)));
    }

    /**
     * Picks an auxiliary volume by its number, e.g. auxiliaryVolume==3.
     */
    public String toSelectString(NIResourceID id) throws NIServerException {
        // The number is left unquoted, so it is compared as a number, unlike the quoted MTMS and
        // logical volume selects.
        return Constants.Attr.AUX_VOLUME + "==" + ((NIAuxVolumeID) id).getAuxVolumeNumber();
    }

    public CtStructuredData toQueryRankExtentsAction() {
        // Both query actions take no input, so each sends structured data with no fields.
        return new CtStructuredData(new CtDataType[0]);
    }

    public CtStructuredData toQueryExtentSummaryAction() {
        return new CtStructuredData(new CtDataType[0]);
    }

    /**
     * The input of the class action that checks that an extent pool can hold an alias and a base
     * volume of the given capacities.
     */
    public CtStructuredData toValidateAction(NIExtentPoolID extentPool, long aliasVolCapacity, long baseVolCapacity) {
        // The fields are the pool number, then the alias capacity, then the base capacity. Both
        // capacities go as 64-bit integers.
        return new CtStructuredData(new CtDataType[] { NItoMcConverter.fromInt(extentPool.getExtentPoolNumber()), new CtInt64(aliasVolCapacity),
                new CtInt64(baseVolCapacity) });
    }

    /**
     * Reads the answer of the auxiliary volume's query actions: queryRankExtents answers the
     * volume number, the rank numbers and the extents it has on each; queryExtentSummary the
     * volume number, the extent pool and the number of extents.
     */
    public NIResult convertQueryAction(String action, McActionRsp[] responses, NIESSID essID) throws NIServerException {
        // Only the first structure of the first response is read. Field 0 is the volume number
        // read as decimal, and the ID takes the given essID rather than one from the answer.
        final CtStructuredData data = responses[0].getData()[0];
        final NIAuxVolumeID volume = new NIAuxVolumeID(essID, NIfromMcConverter.toInteger(data.getData(0)));
        if (Constants.RsrcAct.QUERY_RANK_EXTENTS.equals(action)) {
            // Field 1 holds the rank numbers and field 2 the extents on each, paired by index. For
            // example, ranks [2, 5] with extents [10, 4] mean 10 extents on rank 2 and 4 on rank
            // 5. A null field reads as an empty array.
            final int[] ranks = NIfromMcConverter.toIntegerArray((CtArray) data.getData(1));
            final NIRankID[] rankIDs = new NIRankID[ranks.length];
            for (int i = 0; i < ranks.length; i++) {
                rankIDs[i] = new NIRankID(essID, ranks[i]);
            }
            return new NIQueryRankExtentsAuxVolResultImpl(volume, true, 0L, rankIDs, NIfromMcConverter.toIntegerArray((CtArray) data.getData(2)));
        }
        if (Constants.RsrcAct.QUERY_EXTENT_SUMMARY.equals(action)) {
            // Field 1 is the extent pool number, and field 2 is the extent count read as a long.
            return new NIExtentSummaryAuxVolResultImpl(volume, true, 0L, new NIExtentPoolID(essID, NIfromMcConverter.toInteger(data.getData(1))),
                    NIfromMcConverter.toLong(data.getData(2)));
        }
        // Any other action name ends here, after field 0 has already been read.
        throw new NIServerException(1, "No answer of action " + action + " is read for auxiliary volumes.");
    }

    /** The code NIOptionConverter.toAuxVolumeType reads back. */
    private static int typeCode(NIAuxVolumeType type) {
        // Codes are tried upward from 0. For example, if codes 0 and 1 give types A and B and code
        // 2 gives null, then B yields 1 and an unknown type yields -1. The loop ends only when
        // toAuxVolumeType returns the given type or null.
        for (int code = 0;; code++) {
            NIAuxVolumeType known = NIOptionConverter.toAuxVolumeType(code);
            // Types are compared by identity, so the argument must be the same instance that
            // toAuxVolumeType returns; a null type matches the first null and yields -1.
            if (known == null || known == type) {
                return known == null ? -1 : code;
            }
        }
    }

    /**
     * Maps each attribute name to its value, and a repeated name keeps the last value. Hashtable
     * throws NullPointerException for a null name or value.
     */
    private static Hashtable table(McAttribute[] attributes) {
        final Hashtable hashtable = new Hashtable();
        for (int i = 0; i < attributes.length; ++i) {
            hashtable.put(attributes[i].getName(), attributes[i].getValue());
        }
        return hashtable;
    }
}
