/*
 * Maps a disk drive module record from the resource manager into a storage device resource, and
 * builds the selection string that picks one such record back out again. toResource first indexes
 * the record's attributes by name and then reads the fixed names listed in Constants.Attr. The
 * image MTMS becomes one ESS ID that both the disk's own ID and its array site ID are built on.
 */
package com.ibm.storage.ess.ni.agent.common.convert.physical;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtDataType;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIStorageDeviceFRUID;
import com.ibm.storage.ess.ni.resource.NIStorageDeviceFRUImpl;

import java.util.Hashtable;

/**
 * This class is used to convert between NI objects and Mc objects for disk drive modules.
 */
public class NIDDMConverter implements NIResourceConverter {

    /**
     * Names of the disk drive module resource class and its attributes.
     */
    public interface Constants {

        String CLASS_NAME = "IBM.EssDDM";

        public interface Attr {
            String SFI_MTMS = "storageFacilityImageMTMS";
            String SERIAL_NUMBER = "serialNumber";
            /** the array site the disk is in, -1 for none */
            String ARRAY_SITE = "arraySite";
            String DISK_USAGE = "diskUsage";
            String DUAL_LOOP = "dualLoop";
            String ENCRYPTION_SUPPORTED = "diskEncryptionSupported";
        }
    }

    /**
     * Rejects a null array with code 1. A present attribute whose value the converters cannot read
     * is left to NIfromMcConverter.
     */
    public NIResource toResource(McAttribute[] attributes) throws NIServerException {
        if (attributes == null) {
            throw new NIServerException(1, "Attributes were null while querying the NIStorageDeviceFRU.");
        }
        // Attributes are keyed by name, so if two share a name the later one wins. Hashtable.put
        // throws NullPointerException for a null name or value.
        final Hashtable hashtable = new Hashtable();
        for (int i = 0; i < attributes.length; ++i) {
            hashtable.put(attributes[i].getName(), attributes[i].getValue());
        }
        final NIESSID ess = new NIESSID(NIfromMcConverter.toString((CtDataType) hashtable.get(Constants.Attr.SFI_MTMS)));
        // A site of -1 yields a null array site below instead of an NIArraySiteID of -1.
        final int site = NIfromMcConverter.toInteger((CtDataType) hashtable.get(Constants.Attr.ARRAY_SITE));
        return new NIStorageDeviceFRUImpl(
                new NIStorageDeviceFRUID(ess, NIfromMcConverter.toString((CtDataType) hashtable.get(Constants.Attr.SERIAL_NUMBER))),
                site == -1 ? null : new NIArraySiteID(ess, site),
                NIfromMcConverter.toInteger((CtDataType) hashtable.get(Constants.Attr.DISK_USAGE)),
                NIfromMcConverter.toInteger((CtDataType) hashtable.get(Constants.Attr.DUAL_LOOP)),
                NIfromMcConverter.toBoolean((CtDataType) hashtable.get(Constants.Attr.ENCRYPTION_SUPPORTED)));
    }

    /**
     * Picks a disk by its serial number, e.g. serialNumber=="D0101".
     */
    public String toSelectString(NIResourceID id) throws NIServerException {
        // The ID must be an NIStorageDeviceFRUID, or the cast throws ClassCastException. Only the
        // serial number is matched; the ESS part of the ID is not used.
        return Constants.Attr.SERIAL_NUMBER + "==\"" + ((NIStorageDeviceFRUID) id).getSerialNumber() + "\"";
    }
}
