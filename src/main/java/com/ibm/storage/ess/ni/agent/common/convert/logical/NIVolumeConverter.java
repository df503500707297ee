/*
 * Converts between logical volume resources of the resource manager and library objects. A
 * volume's number is the LSS number shifted left 8 bits and ORed with the volume number.
 * volumeNumber sends it as four upper-case hex digits, and toResourceID and convertQueryAction
 * read it back by reversing the shift and mask. Creating one volume and the batch create action
 * share the values from commonAttributes, so both send the same image, types, pool, capacity and
 * allocation methods. Select strings pick a volume by its number, or all volumes of an LSS by the
 * two-digit LSS number.
 */
package com.ibm.storage.ess.ni.agent.common.convert.logical;

import com.ibm.rsct.rmcjni.McActionRsp;
import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtInt64;
import com.ibm.rsct.util.CtString;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceCreationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceModificationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceQueryActionConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NItoMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.converters.NIOptionConverter;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;
import com.ibm.storage.ess.ni.option.config.NIVolumeDelete;
import com.ibm.storage.ess.ni.option.config.NIVolumeDeleteForced;
import com.ibm.storage.ess.ni.resource.NIVolumeImpl;
import com.ibm.storage.ess.ni.results.NIExtentSummaryResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryRankExtentsResultImpl;

import java.util.Arrays;
import java.util.Hashtable;

/**
 * This class is used to convert between NI objects and Mc objects for logical volumes.
 */
public class NIVolumeConverter implements NIResourceCreationConverter, NIResourceModificationConverter,
        NIResourceQueryActionConverter {

    /**
     * Names of the logical volume resource class, its attributes and its actions.
     */
    public interface Constants {

        String CLASS_NAME = "IBM.EssLogicalVolume";

        public interface Attr {
            String SFI_MTMS = "storageFacilityImageMTMS";
            /** the LSS and volume number, four hex digits, e.g. "1001" */
            String VOLUME = "logicalVolume";
            /** the LSS number, two hex digits, so that the volumes of an LSS can be selected */
            String LSS = "logicalSubsystem";
            /** number in the LSS of the base volume of an alias, -1 for none */
            String BASE_VOLUME = "baseVolume";
            String USER_NAME = "userName";
            String DEVICE_TYPE = "deviceType";
            String VOLUME_TYPE = "volumeType";
            String DATA_TYPE = "dataType";
            String EXTENT_POOL = "segmentPool";
            /** in 512-byte blocks */
            String CAPACITY = "capacity";
            String STORAGE_ALLOCATION_METHOD = "storageAllocationMethod";
            String EXTENT_ALLOCATION_METHOD = "extentAllocationMethod";
        }

        public interface RsrcAct {
            String QUERY_RANK_EXTENTS = "queryRankExtents";
            String QUERY_EXTENT_SUMMARY = "queryExtentSummary";
        }
    }

    /** The logger for the NI layer */
    private static final Logger logger = NILoggerFactory.getLogger(NIVolumeConverter.class);

    /**
     * The attributes a volume is made with: its number, LSS and base volume, then those a batch
     * create sends once for all its volumes.
     */
    public McAttribute[] toMcAttributes_forCreate(NIResource resource) throws NIServerException {
        // Needs an NIVolumeImpl whose ID is an NIVolumeID; anything else throws
        // ClassCastException.
        final NIVolumeImpl volume = (NIVolumeImpl) resource;
        final NIVolumeID id = (NIVolumeID) volume.getID();
        final McAttribute[] common = commonAttributes(volume);
        // The four volume-specific attributes fill indexes 0 to 3 and the shared ones follow from
        // index 4, so the eight shared attributes give an array of 12.
        final McAttribute[] attributes = new McAttribute[common.length + 4];
        // Volume 0x01 of LSS 0x10 is sent as "1001". The LSS also goes on its own as two hex
        // digits, "10", which is what the LSS select string matches.
        attributes[0] = new McAttribute(Constants.Attr.VOLUME, 0, volumeNumber(id));
        attributes[1] = new McAttribute(Constants.Attr.LSS, 0, NItoMcConverter.hexStringFromLong(id.getLSS().getLSSNumber(), 2));
        // The base volume number is sent as a decimal integer taken from the ID.
        attributes[2] = new McAttribute(Constants.Attr.BASE_VOLUME, 0, NItoMcConverter.fromInt(id.getBaseVolumeNum()));
        attributes[3] = new McAttribute(Constants.Attr.USER_NAME, 0, NItoMcConverter.fromString(volume.getUserName()));
        System.arraycopy(common, 0, attributes, 4, common.length);
        return attributes;
    }

    private McAttribute[] commonAttributes(NIVolumeImpl volume) {
        // The volume type is sent as its index in NIOptionConverter.VOLUME_TYPES, or -1 if it is
        // not there. The data type is sent as -1 when null and 0 for any non-null value. The MTMS
        // is the text of the ID's ESS part.
        return new McAttribute[] {
                new McAttribute(Constants.Attr.SFI_MTMS, 0, NItoMcConverter.fromString(volume.getID().getESS().toString())),
                new McAttribute(Constants.Attr.DEVICE_TYPE, 0, NItoMcConverter.fromDeviceType(volume.getDeviceType())),
                new McAttribute(Constants.Attr.VOLUME_TYPE, 0, NItoMcConverter.fromInt(Arrays.asList(NIOptionConverter.VOLUME_TYPES).indexOf(volume.getVolumeType()))),
                new McAttribute(Constants.Attr.DATA_TYPE, 0, NItoMcConverter.fromInt(volume.getDataType() == null ? -1 : 0)),
                new McAttribute(Constants.Attr.EXTENT_POOL, 0, NItoMcConverter.fromInt(volume.getExtentPool().getExtentPoolNumber())),
                new McAttribute(Constants.Attr.CAPACITY, 0, new CtInt64(volume.getRequestedCapacity())),
                new McAttribute(Constants.Attr.STORAGE_ALLOCATION_METHOD, 0, NItoMcConverter.fromInt(volume.getStorageAllocationMethod())),
                new McAttribute(Constants.Attr.EXTENT_ALLOCATION_METHOD, 0, NItoMcConverter.fromInt(volume.getExtentAllocationMethod())) };
    }

    /**
     * A modify sends the name and the requested capacity, the two a volume can change.
     */
    public McAttribute[] toMcAttributes_forModify(NIResource resource) throws NIServerException {
        final NIVolumeImpl volume = (NIVolumeImpl) resource;
        return new McAttribute[] {
                new McAttribute(Constants.Attr.USER_NAME, 0, NItoMcConverter.fromString(volume.getUserName())),
                new McAttribute(Constants.Attr.CAPACITY, 0, new CtInt64(volume.getRequestedCapacity())) };
    }

    public NIResource toResource(McAttribute[] attributes) throws NIServerException {
        if (attributes == null) {
            logger.error("Attributes were null while querying the NIVolume.");
            throw new NIServerException(1, "Attributes were null while querying the NIVolume.");
        }
        // This is the same name-to-value table that toResourceID builds again from the same
        // attributes.
        final Hashtable hashtable = table(attributes);
        final NIVolumeID id = (NIVolumeID) toResourceID(attributes);
        // A pool of -1 means no pool and gives a null extent pool. A missing pool attribute reads
        // as 0 and gives pool 0.
        final int pool = NIfromMcConverter.toInteger((CtDataType) hashtable.get(Constants.Attr.EXTENT_POOL));
        // The data and volume types come from their codes through NIOptionConverter. The capacity
        // is read as a decimal long.
        return new NIVolumeImpl(id,
                NIfromMcConverter.toString((CtDataType) hashtable.get(Constants.Attr.USER_NAME)),
                pool == -1 ? null : new NIExtentPoolID(id.getESS(), pool),
                NIOptionConverter.toNIDataType(NIfromMcConverter.toInteger((CtDataType) hashtable.get(Constants.Attr.DATA_TYPE))),
                NIOptionConverter.toNIVolumeType(NIfromMcConverter.toInteger((CtDataType) hashtable.get(Constants.Attr.VOLUME_TYPE))),
                NIfromMcConverter.toLong((CtDataType) hashtable.get(Constants.Attr.CAPACITY)),
                NIfromMcConverter.toInteger((CtDataType) hashtable.get(Constants.Attr.STORAGE_ALLOCATION_METHOD)),
                NIfromMcConverter.toInteger((CtDataType) hashtable.get(Constants.Attr.EXTENT_ALLOCATION_METHOD)));
    }

    public NIResourceID toResourceID(McAttribute[] attributes) throws NIServerException {
        final Hashtable hashtable = table(attributes);
        final NIESSID ess = new NIESSID(NIfromMcConverter.toString((CtDataType) hashtable.get(Constants.Attr.SFI_MTMS)));
        // The volume attribute is hex, so "1001" reads as 4097. That gives LSS 4097 >> 8 = 0x10
        // and volume 4097 & 0xFF = 0x01. A missing attribute reads as 0, meaning volume 0 of LSS
        // 0.
        final int number = NIfromMcConverter.toIntfromHexString((CtDataType) hashtable.get(Constants.Attr.VOLUME));
        // A missing base volume gives -1; a present one is read as decimal.
        final CtDataType base = (CtDataType) hashtable.get(Constants.Attr.BASE_VOLUME);
        return new NIVolumeID(new NILSSID(ess, number >> 8), number & 0xFF, base == null ? -1 : NIfromMcConverter.toInteger(base));
    }

    /**
     * Picks a volume by its number, e.g. logicalVolume=="1001", or all volumes of an LSS by the
     * LSS number, e.g. logicalSubsystem=="10".
     */
    public String toSelectString(NIResourceID id) throws NIServerException {
        // An LSS ID selects every volume of that LSS. Any other ID must be an NIVolumeID,
        // otherwise the cast below throws ClassCastException.
        if (id instanceof NILSSID) {
            // The padded hex text goes between quotes, so LSS 0x0A gives logicalSubsystem=="0A".
            return Constants.Attr.LSS + "==\"" + NItoMcConverter.hexStringFromLong(((NILSSID) id).getLSSNumber(), 2).getData() + "\"";
        }
        return Constants.Attr.VOLUME + "==\"" + volumeNumber((NIVolumeID) id).getData() + "\"";
    }

    public String toSelectStringWithDeviceType(NIDeviceType deviceType) throws NIServerException {
        // Matches the device type text sent on create: "CKD" for an NIDeviceTypeCKD and "FB" for
        // any other type.
        return Constants.Attr.DEVICE_TYPE + "==\"" + NItoMcConverter.fromDeviceType(deviceType).getData() + "\"";
    }

    /**
     * @return the delete's input, field 0 set to 1 for a forced delete; null without an option
     */
    public CtStructuredData toDeleteOption(NIVolumeDelete option) {
        // A non-forced delete option sends 0 in field 0.
        return option == null ? null : new CtStructuredData(new CtDataType[] { NItoMcConverter.fromBoolean(option instanceof NIVolumeDeleteForced) });
    }

    /**
     * The input of the class action that makes several volumes of one LSS: field 0 the volume
     * numbers, field 1 their names, then the attributes they share, as toMcAttributes_forCreate
     * sends them, in that order.
     */
    public CtStructuredData toMutipleVolumesCreateAction(NIVolume[] volumes) {
        // Numbers and names are paired with the volumes by index.
        final CtDataType[] numbers = new CtDataType[volumes.length];
        final CtDataType[] names = new CtDataType[volumes.length];
        for (int i = 0; i < volumes.length; i++) {
            numbers[i] = volumeNumber((NIVolumeID) volumes[i].getID());
            names[i] = NItoMcConverter.fromString(volumes[i].getUserName());
        }
        // The shared values come from the first volume only, so the other volumes' image, types,
        // pool, capacity and allocation methods are not read. An empty array throws
        // ArrayIndexOutOfBoundsException.
        final McAttribute[] common = commonAttributes((NIVolumeImpl) volumes[0]);
        final CtDataType[] data = new CtDataType[common.length + 2];
        data[0] = new CtArray(numbers);
        data[1] = new CtArray(names);
        // The shared values fill fields 2 onward in commonAttributes order, so the MTMS is at
        // field 2 and the extent allocation method at field 9.
        for (int i = 0; i < common.length; i++) {
            data[i + 2] = common[i].getValue();
        }
        return new CtStructuredData(data);
    }

    /**
     * The input of the class action that deletes several volumes: field 0 the volume numbers,
     * field 1 1 for a forced delete.
     */
    public CtStructuredData toMutipleVolumesDeleteAction(NIVolumeID[] volumes, NIVolumeDelete option) {
        final CtDataType[] numbers = new CtDataType[volumes.length];
        for (int i = 0; i < volumes.length; i++) {
            numbers[i] = volumeNumber(volumes[i]);
        }
        // A null option is not an NIVolumeDeleteForced, so it sends 0 here, while toDeleteOption
        // returns null for it.
        return new CtStructuredData(new CtDataType[] { new CtArray(numbers), NItoMcConverter.fromBoolean(option instanceof NIVolumeDeleteForced) });
    }

    public CtStructuredData toQueryRankExtentsAction() {
        // This action and the four that follow take no input, so each sends structured data with
        // no fields.
        return new CtStructuredData(new CtDataType[0]);
    }

    public CtStructuredData toQueryExtentSummaryAction() {
        return new CtStructuredData(new CtDataType[0]);
    }

    public CtStructuredData toCancelVolumeMigrationAction() {
        return new CtStructuredData(new CtDataType[0]);
    }

    public CtStructuredData toPauseVolumeMigrationAction() {
        return new CtStructuredData(new CtDataType[0]);
    }

    public CtStructuredData toResumeVolumeMigrationAction() {
        return new CtStructuredData(new CtDataType[0]);
    }

    /**
     * Reads the answer of the volume's query actions: queryRankExtents answers the volume number,
     * the rank numbers and the extents the volume has on each; queryExtentSummary the volume
     * number, the extent pool and the number of extents.
     */
    public NIResult convertQueryAction(String action, McActionRsp[] responses, NIESSID essID) throws NIServerException {
        // Only the first structure of the first response is read. Field 0 is the four-digit hex
        // volume number, split into LSS and volume as in toResourceID, so "1001" gives volume 1 of
        // LSS 0x10.
        final CtStructuredData data = responses[0].getData()[0];
        final int number = NIfromMcConverter.toIntfromHexString(data.getData(0));
        final NIVolumeID volume = new NIVolumeID(new NILSSID(essID, number >> 8), number & 0xFF);
        if (Constants.RsrcAct.QUERY_RANK_EXTENTS.equals(action)) {
            // Ranks and extents are paired by index; a null field reads as an empty array.
            final int[] ranks = NIfromMcConverter.toIntegerArray((CtArray) data.getData(1));
            final int[] extents = NIfromMcConverter.toIntegerArray((CtArray) data.getData(2));
            final NIRankID[] rankIDs = new NIRankID[ranks.length];
            for (int i = 0; i < ranks.length; i++) {
                rankIDs[i] = new NIRankID(essID, ranks[i]);
            }
            return new NIQueryRankExtentsResultImpl(volume, rankIDs, extents, true, 0L);
        }
        if (Constants.RsrcAct.QUERY_EXTENT_SUMMARY.equals(action)) {
            // Field 1 is the extent pool number, and field 2 is the extent count read as a long.
            return new NIExtentSummaryResultImpl(volume, new NIExtentPoolID(essID, NIfromMcConverter.toInteger(data.getData(1))),
                    NIfromMcConverter.toLong(data.getData(2)), true, 0L);
        }
        // Any other action name ends here, after field 0 has already been read.
        throw new NIServerException(1, "No answer of action " + action + " is read for volumes.");
    }

    private static CtString volumeNumber(NIVolumeID id) {
        // The LSS goes in the high byte and the volume in the low byte, padded to four hex digits,
        // so LSS 0x0A with volume 5 gives "0A05". A value longer than four digits is kept whole,
        // since padding only adds zeros.
        return NItoMcConverter.hexStringFromLong(id.getLSS().getLSSNumber() << 8 | id.getVolNumber(), 4);
    }

    private static Hashtable table(McAttribute[] attributes) {
        // Maps each attribute name to its value, and a repeated name keeps the last value.
        // Hashtable throws NullPointerException for a null name or value.
        final Hashtable hashtable = new Hashtable();
        for (int i = 0; i < attributes.length; ++i) {
            hashtable.put(attributes[i].getName(), attributes[i].getValue());
        }
        return hashtable;
    }
}
