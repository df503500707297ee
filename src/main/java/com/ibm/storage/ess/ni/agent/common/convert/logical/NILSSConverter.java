/*
 * Converts logical subsystem resources to and from the RMC attribute arrays of the
 * IBM.EssLogicalSubsystem class. The two toMcAttributes methods read an NILSS and build an
 * McAttribute array to send on create or modify. The two query methods first index the returned
 * attributes by name in a Hashtable and then read each field from that table. The select-string
 * methods build equality filters on one attribute. The only shared state is the static logger and
 * its cached Class.
 */
package com.ibm.storage.ess.ni.agent.common.convert.logical;

import com.ibm.rsct.rmcjni.McActionRsp;
import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtDataType;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceCreationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceModificationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceQueryActionConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NItoMcConverter;
import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.converters.NIOptionConverter;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIAddressGroupID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.config.NICKDBaseCUType;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeCKD;
import com.ibm.storage.ess.ni.resource.NILSSImpl;

import java.util.ArrayList;
import java.util.Hashtable;

public class NILSSConverter implements NIResourceConverter, NIResourceModificationConverter, NIResourceCreationConverter, NIResourceQueryActionConverter {
    /**
     * Holds the Class of this converter; it is filled on first use through loadClass and then
     * reused.
     */
    static Class class$com$ibm$storage$ess$ni$agent$common$convert$logical$NILSSConverter;
    /**
     * The logger is created once when the class is loaded and is shared by all instances.
     */
    private static final Logger logger = NILoggerFactory.getLogger(class$com$ibm$storage$ess$ni$agent$common$convert$logical$NILSSConverter == null ? (class$com$ibm$storage$ess$ni$agent$common$convert$logical$NILSSConverter =
            loadClass("com.ibm.storage.ess.ni.agent.common.convert.logical.NILSSConverter")) : class$com$ibm$storage$ess$ni$agent$common$convert$logical$NILSSConverter);
    /**
     * Names the setter whose presence in a resource's recorded set-methods decides whether a
     * modify request carries resourceGroup.
     */
    private static final String SET_RESOURCE_GROUP = "setResourceGroup";

    /**
     * Always emits logicalSubsystem, deviceType, subsystemIdentifier and ckdBaseCUType, in that
     * order. resourceGroup is appended only when a group is present and its number is not -1, so
     * the array has four or five entries.
     */
    public McAttribute[] toMcAttributes_forCreate(NIResource resource) throws NIServerException {
        NILSS lss = (NILSS)resource;
        ArrayList list = new ArrayList();
        // The resource's ID must be an NILSSID; any other ID type fails here with
        // ClassCastException.
        NILSSID lssid = (NILSSID)lss.getID();
        // The LSS number is widened to long and passed with width 2. The SSID below uses width 4.
        McAttribute lssAttr = new McAttribute("logicalSubsystem", 0, NItoMcConverter.hexStringFromLong((long)lssid.getLSSNumber(), 2));
        list.add(lssAttr);
        McAttribute devroleAttr = new McAttribute("deviceType", 0, NItoMcConverter.fromDeviceType(lss.getDeviceType()));
        list.add(devroleAttr);
        McAttribute ssidAttribute = new McAttribute("subsystemIdentifier", 0, NItoMcConverter.hexStringFromLong(lss.getSSID(), 4));
        list.add(ssidAttribute);
        McAttribute attr = new McAttribute("ckdBaseCUType", 0, NItoMcConverter.fromCuBaseType(lss.getCUBaseType()));
        list.add(attr);
        NIResourceGroupID rankID = lss.getResourceGroup();
        // Both a null group and a group number of -1 mean no group, and the attribute is then
        // omitted.
        if (rankID != null && rankID.getResourceGroupNumber() != -1) {
            attr = new McAttribute("resourceGroup", 0, NItoMcConverter.fromInt(rankID.getResourceGroupNumber()));
            list.add(attr);
        }
        // Because the array is sized exactly to the list, toArray fills and returns this same
        // typed array.
        McAttribute[] mcAttributes = new McAttribute[list.size()];
        mcAttributes = (McAttribute[])list.toArray(mcAttributes);
        return mcAttributes;
    }

    /**
     * Requires the concrete NILSSImpl, because only it exposes getSetMethods. The logicalSubsystem
     * and deviceType attributes are not sent, since they identify the existing subsystem rather
     * than change it.
     */
    public McAttribute[] toMcAttributes_forModify(NIResource resource) throws NIServerException {
        NILSSImpl lss = (NILSSImpl)resource;
        ArrayList list = new ArrayList();
        McAttribute ssidAttribute = new McAttribute("subsystemIdentifier", 0, NItoMcConverter.hexStringFromLong(lss.getSSID(), 4));
        list.add(ssidAttribute);
        McAttribute attr;
        // ckdBaseCUType is sent only when the device type is an NIDeviceTypeCKD; for other device
        // types it is left out.
        if (lss.getDeviceType() instanceof NIDeviceTypeCKD) {
            attr = new McAttribute("ckdBaseCUType", 0, NItoMcConverter.fromCuBaseType(lss.getCUBaseType()));
            list.add(attr);
        }
        attr = new McAttribute("ccSessionTimeout", 0, NItoMcConverter.fromInt(lss.getCCTimeout()));
        list.add(attr);
        attr = new McAttribute("xrcSessionTimeout", 0, NItoMcConverter.fromInt(lss.getXRCTimeout()));
        list.add(attr);
        attr = new McAttribute("criticalModeEnabled", 0, NItoMcConverter.fromBoolean(lss.isCriticalModeEnabled()));
        list.add(attr);
        attr = new McAttribute("extendedLongBusyEnabled", 0, NItoMcConverter.fromBoolean(lss.isELBEnabled()));
        list.add(attr);
        attr = new McAttribute("extendedLongBusyTime", 0, NItoMcConverter.fromInt(lss.getELBActiveTime()));
        list.add(attr);
        // resourceGroup is included only when setResourceGroup was recorded on this resource. Its
        // number is sent as is, with no -1 check as in create.
        if (lss.getSetMethods().contains("setResourceGroup")) {
            attr = new McAttribute("resourceGroup", 0, NItoMcConverter.fromInt(lss.getResourceGroup().getResourceGroupNumber()));
            list.add(attr);
        }
        McAttribute[] mcAttributes = new McAttribute[list.size()];
        mcAttributes = (McAttribute[])list.toArray(mcAttributes);
        return mcAttributes;
    }

    /**
     * A null array is logged and raised as an NIServerException with code 1. An empty array yields
     * an empty table, so every lookup below gets null.
     */
    public NIResource toResource(McAttribute[] mcAttributes) throws NIServerException {
        if (mcAttributes == null) {
            logger.error("Attributes were null while querying the NIRank.");
            throw new NIServerException(1, "Attributes were null while querying the NIRank.");
        }
        Hashtable mcAttributeTable = new Hashtable();
        // Hashtable rejects null keys and values with NullPointerException. When names repeat, the
        // last attribute with that name wins.
        for (int i = 0; i < mcAttributes.length; ++i)
            mcAttributeTable.put(mcAttributes[i].getName(), mcAttributes[i].getValue());
        String mtms = NIfromMcConverter.toString((CtDataType)mcAttributeTable.get("storageFacilityImageMTMS"));
        int ssid = NIfromMcConverter.toIntfromHexString((CtDataType)mcAttributeTable.get("subsystemIdentifier"));
        int lssNumber = NIfromMcConverter.toIntfromHexString((CtDataType)mcAttributeTable.get("logicalSubsystem"));
        // The subsystem ID combines the image MTMS, the hex-decoded LSS number and the hex-decoded
        // SSID.
        NILSSID lssID = new NILSSID(new NIESSID(mtms), lssNumber, ssid);
        NIDeviceType deviceType = NIOptionConverter.toNIDeviceType(NIfromMcConverter.toString((CtDataType)mcAttributeTable.get("deviceType")));
        // The address group is keyed by its own ESS ID, built from the same MTMS, and the number
        // is decoded as hex.
        NIAddressGroupID addressGroup = new NIAddressGroupID(new NIESSID(mtms), NIfromMcConverter.toIntfromHexString((CtDataType)mcAttributeTable.get("addressGroup")));
        int numberConfiguredDevices = NIfromMcConverter.toInteger((CtDataType)mcAttributeTable.get("numberConfiguredDevices"));
        NICKDBaseCUType ckdBaseCUType = NIOptionConverter.toNICKDBaseCUType(NIfromMcConverter.toInteger((CtDataType)mcAttributeTable.get("ckdBaseCUType")));
        boolean criticalModeEnabled = NIfromMcConverter.toBoolean((CtDataType)mcAttributeTable.get("criticalModeEnabled"));
        boolean elbEnabled = NIfromMcConverter.toBoolean((CtDataType)mcAttributeTable.get("extendedLongBusyEnabled"));
        int CCTimeout = NIfromMcConverter.toInteger((CtDataType)mcAttributeTable.get("ccSessionTimeout"));
        int XRCTimeout = NIfromMcConverter.toInteger((CtDataType)mcAttributeTable.get("xrcSessionTimeout"));
        int elbtime = NIfromMcConverter.toInteger((CtDataType)mcAttributeTable.get("extendedLongBusyTime"));
        int rankGroupNumber = NIfromMcConverter.toInteger((CtDataType)mcAttributeTable.get("resourceGroup"));
        // Argument order matters: the ELB time comes before the CC and XRC timeouts. The resource
        // group ID reuses the ESS of the subsystem ID.
        NILSS nilss = new NILSSImpl(lssID, deviceType, addressGroup, numberConfiguredDevices, ckdBaseCUType, criticalModeEnabled, elbEnabled, elbtime, CCTimeout, XRCTimeout, new NIResourceGroupID(
                lssID.getESS(), rankGroupNumber));
        return nilss;
    }

    /**
     * Reads only the three attributes that make up an NILSSID, so it needs less of the query
     * result than toResource. Null input is handled the same way as in toResource.
     */
    public NIResourceID toResourceID(McAttribute[] mcAttributes) throws NIServerException {
        if (mcAttributes == null) {
            logger.error("Attributes were null while querying the NIHAPort.");
            throw new NIServerException(1, "Attributes were null while querying the NIHAPort.");
        }
        Hashtable mcAttributeTable = new Hashtable();
        for (int i = 0; i < mcAttributes.length; ++i)
            mcAttributeTable.put(mcAttributes[i].getName(), mcAttributes[i].getValue());
        String mtms = NIfromMcConverter.toString((CtDataType)mcAttributeTable.get("storageFacilityImageMTMS"));
        int ssid = NIfromMcConverter.toIntfromHexString((CtDataType)mcAttributeTable.get("subsystemIdentifier"));
        int lssNumber = NIfromMcConverter.toIntfromHexString((CtDataType)mcAttributeTable.get("logicalSubsystem"));
        return new NILSSID(new NIESSID(mtms), lssNumber, ssid);
    }

    /**
     * Produces a filter of the form logicalSubsystem=="<hex>". It uses the same width-2 hex form
     * as create, so the filter matches the value stored at creation. The ID must be an NILSSID.
     */
    public String toSelectString(NIResourceID id) throws NIServerException {
        NILSSID lssid = (NILSSID)id;
        StringBuffer select = new StringBuffer();
        select.append("logicalSubsystem==\"");
        select.append(NItoMcConverter.hexStringFromLong((long)lssid.getLSSNumber(), 2).getData());
        select.append("\"");
        return select.toString();
    }

    /**
     * Produces deviceType=="<value>" from the same conversion used for create, so a query returns
     * only subsystems of that type.
     */
    public String toSelectStringWithDeviceType(NIDeviceType deviceType) throws NIServerException {
        StringBuffer select = new StringBuffer();
        select.append("deviceType==\"");
        select.append(NItoMcConverter.fromDeviceType(deviceType).getData());
        select.append("\"");
        return select.toString();
    }

    /**
     * Query actions are not converted: this returns null for every input, so callers must accept a
     * null result.
     */
    public NIResult convertQueryAction(String className, McActionRsp[] actionRsps, NIESSID essID) throws NIServerException {
        return null;
    }

    /**
     * Gathers the RMC class name and the attribute names. The converter methods above use the same
     * string values as literals.
     */
    public interface Constants {
        String CLASS_NAME = "IBM.EssLogicalSubsystem";

        public interface ClassAct {
        }

        public interface RsrcAct {
        }

        public interface Attr {
            String SFI_MTMS = "storageFacilityImageMTMS";
            String DEVICE_TYPE = "deviceType";
            String LSS_GROUP = "lssGroup";
            String ADDRESS_GROUP = "addressGroup";
            String LSS = "logicalSubsystem";
            String CKD_BASE = "ckdBaseCUType";
            String SSID = "subsystemIdentifier";
            String CONFIGURED_DISK = "numberConfiguredDevices";
            String ELB_ENABLED = "extendedLongBusyEnabled";
            String CRITICAL_MODE_ENABLED = "criticalModeEnabled";
            String CC_TIMEOUT = "ccSessionTimeout";
            String XRC_TIMEOUT = "xrcSessionTimeout";
            String ELB_TIME = "extendedLongBusyTime";
            String RESOURCE_GROUP = "resourceGroup";
        }
    }

    // Resolves a class by name, turning a missing class into NoClassDefFoundError
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // initCause keeps the ClassNotFoundException as the cause. The cast is needed because
            // initCause returns a Throwable.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
