/*
 * Converts between storage facility image resources of the resource manager and library objects.
 * toResource reads an image's attributes into an NIESSImpl, and toSelectString picks one image by
 * its MTMS. The to...Action methods build the inputs of the image's actions, and
 * convertQueryAction reads the answers of its two query actions. Attributes are looked up by name
 * in a table, so their order in the answer does not matter. An attribute the answer lacks reads as
 * null or 0 through NIfromMcConverter.
 */
package com.ibm.storage.ess.ni.agent.common.convert.domain;

import com.ibm.rsct.rmcjni.McActionRsp;
import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceQueryActionConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NItoMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIEncryptionGroup;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.resource.NIESSImpl;
import com.ibm.storage.ess.ni.resource.NIEncryptionGroupImpl;
import com.ibm.storage.ess.ni.results.NIQueryEncryptionGroupsResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryLICFeatureKeysResultImpl;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * This class is used to convert between NI objects and Mc objects for storage facility images.
 */
public class NIESSConverter implements NIResourceQueryActionConverter {

    /**
     * Names of the storage facility image resource class, its attributes and its actions.
     */
    public interface Constants {

        String CLASS_NAME = "IBM.EssStorageFacilityImage";

        public interface Attr {
            String SFI_MTMS = "storageFacilityImageMTMS";
            /** the world wide node name, hex digits */
            String WWNN = "worldWideNodeName";
            String USER_NAME = "userName";
            String USER_DESCRIPTION = "userDescription";
            String MODEL = "model";
            /**
             * Read as a decimal integer; if the answer lacks it, it reads as 0.
             */
            String NUM_ENCRYPTION_GROUPS = "numEncryptionGroupsSupported";
        }

        public interface RsrcAct {
            String QUERY_LIC_FEATURE_KEYS = "queryLICFeatureKeys";
            String QUERY_ENCRYPTION_GROUPS = "queryEncryptionGroups";
        }
    }

    public NIResource toResource(McAttribute[] attributes) throws NIServerException {
        if (attributes == null) {
            throw new NIServerException(1, "Attributes were null while querying the NIESS.");
        }
        // Maps each attribute name to its value, and a repeated name keeps the last value.
        // Hashtable throws NullPointerException for a null name or value.
        final Hashtable hashtable = new Hashtable();
        for (int i = 0; i < attributes.length; ++i) {
            hashtable.put(attributes[i].getName(), attributes[i].getValue());
        }
        // The identifier pairs the MTMS text with the world wide node name parsed as hex, so "1F"
        // would read as 31.
        final NIESSID id = new NIESSID(NIfromMcConverter.toString((CtDataType) hashtable.get(Constants.Attr.SFI_MTMS)),
                NIfromMcConverter.toLongfromHexString((CtDataType) hashtable.get(Constants.Attr.WWNN)));
        // Only the name, description, model and number of encryption groups come from the answer.
        // Every other constructor argument is a fixed false, null or 0, except the final 1.
        return new NIESSImpl(id, NIfromMcConverter.toString((CtDataType) hashtable.get(Constants.Attr.USER_NAME)),
                NIfromMcConverter.toString((CtDataType) hashtable.get(Constants.Attr.USER_DESCRIPTION)), false, false, null, null, null,
                NIfromMcConverter.toString((CtDataType) hashtable.get(Constants.Attr.MODEL)), 0, 0, 0,
                NIfromMcConverter.toInteger((CtDataType) hashtable.get(Constants.Attr.NUM_ENCRYPTION_GROUPS)), null, false, 0, 0, 1);
    }

    /**
     * Picks the image by its MTMS, e.g. storageFacilityImageMTMS=="IBM.2107-75FA121".
     */
    public String toSelectString(NIResourceID id) throws NIServerException {
        // Any NIResourceID will do, since only its ESS part is used, so the ID of any resource of
        // an image picks that image.
        return Constants.Attr.SFI_MTMS + "==\"" + id.getESS() + "\"";
    }

    /** The key as the action's only field. */
    public CtStructuredData toInstallLICFeatureKeyAction(String featureKey) {
        return new CtStructuredData(new CtDataType[] { NItoMcConverter.fromString(featureKey) });
    }

    public CtStructuredData toQueryLICFeatureKeysAction() {
        // Both query actions of the image take no input, so their structured data has no fields.
        return new CtStructuredData(new CtDataType[0]);
    }

    public CtStructuredData toQueryEncryptionGroupsAction() {
        return new CtStructuredData(new CtDataType[0]);
    }

    /** The group number, its key label and its second key label. */
    public CtStructuredData toCreateEncryptionGroupAction(NIEncryptionGroup group) {
        // Create reuses the relabel layout, so changing the field order of one changes the other
        // as well.
        return toRelabelEncryptionGroupAction((NIEncryptionGroupID) group.getID(), group.getKeyLabel(), group.getSecondaryKeyLabel());
    }

    public CtStructuredData toDeleteEncryptionGroupAction(NIEncryptionGroupID group) {
        // Delete sends only the group number.
        return new CtStructuredData(new CtDataType[] { NItoMcConverter.fromInt(group.getID()) });
    }

    /** The group number, the new key label and the new second key label. */
    public CtStructuredData toRelabelEncryptionGroupAction(NIEncryptionGroupID group, String keyLabel, String secondaryKeyLabel) {
        return new CtStructuredData(new CtDataType[] { NItoMcConverter.fromInt(group.getID()), NItoMcConverter.fromString(keyLabel),
                NItoMcConverter.fromString(secondaryKeyLabel) });
    }

    /**
     * Reads the answers of the image's query actions: queryLICFeatureKeys answers the keys in
     * field 0; queryEncryptionGroups answers one data per group: its number, key label, second key
     * label, state and data recovery key state.
     */
    public NIResult convertQueryAction(String action, McActionRsp[] responses, NIESSID essID) throws NIServerException {
        // Only the first response is read. Its data holds one structure for the key query and one
        // structure per group for the encryption group query. An empty responses array throws
        // ArrayIndexOutOfBoundsException.
        final CtStructuredData[] data = responses[0].getData();
        if (Constants.RsrcAct.QUERY_LIC_FEATURE_KEYS.equals(action)) {
            // Field 0 is cast to CtArray; a null field reads as an empty key list.
            return new NIQueryLICFeatureKeysResultImpl(essID, true, 0L, NIfromMcConverter.toStringArray((CtArray) data[0].getData(0)));
        }
        if (Constants.RsrcAct.QUERY_ENCRYPTION_GROUPS.equals(action)) {
            final List groups = new ArrayList();
            // Each structure becomes one group, in the order answered. No structures give an empty
            // list.
            for (int i = 0; i < data.length; i++) {
                groups.add(new NIEncryptionGroupImpl(new NIEncryptionGroupID(essID, NIfromMcConverter.toInteger(data[i].getData(0))),
                        NIfromMcConverter.toString(data[i].getData(1)), NIfromMcConverter.toString(data[i].getData(2)),
                        NIfromMcConverter.toInteger(data[i].getData(3)), NIfromMcConverter.toInteger(data[i].getData(4))));
            }
            // This result takes no ESS ID of its own; each group's ID carries essID.
            return new NIQueryEncryptionGroupsResultImpl(groups, true, 0L);
        }
        // Any other action name, including null, ends here, because equals on the constant returns
        // false for null.
        throw new NIServerException(1, "No answer of action " + action + " is read for storage images.");
    }
}
