package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.option.config.NISFPowerControlMode;

import java.util.Calendar;

/**
 * This interface provides access to a storage facility.
 * There are many methods that set information about this object. These methods only
 * set the local information in the object. The set methods needs to be called for the
 * underlying object to be changed.
 */
public interface NIStorageFacility extends NIResource {

	//defines for getPowerState()
	/**
	 * The power state of the storage facility could not be determined
	 */
	public static final int POWER_INDETERMINED = -1;

	/**
	 * The storage facility is powered on.
	 */
	public static final int POWER_ON = 0x00000000;

	/**
	 * The storage facility is powered off.
	 */
	public static final int POWER_OFF = 0x00000001;

	/**
	 * The power-on process for the storage facility has not completed
	 */
	public static final int POWER_TURNING_ON = 0x00000002;

	/**
	 * The power-off process for the storage facility is pending.
	 */
	public static final int POWER_TURNING_OFF = 0x00000003;

	/**
	 * The management console was unable to determine whether the storage facility
	 * was turned on or off.
	 */
	public static final int POWER_POWER_EXCEPTION = 0x00000004;

	// defines for getConfiguration()

	/**
	 * Configuration mode 922 is undefined or unknown.
	 */
	public static final int CONFIGURATION_MODEL_922_CONFIGURATION_UNDEFINED = 0x00000000;

	/**
	 * Configuration mode 922 provides the maximum backend bandwidth to a single
	 * logical configuration. It allows for one or two device adapter pairs
	 * to be installed in the first expansion unit on the RIO loop, depending
	 * on the number of host adapters installed. The invalid cable connection
	 * hardware integrity feature is enabled in this mode.
	 */
	public static final int CONFIGURATION_MODEL_922_SINGLE_STORAGE_FACILITY_IMAGE_ONLY_RIO_CABLING = 0x00000001;

	/**
	 * Configuration mode 922 can accommodate a more complex configurations.
	 * It allows for one or two device adapter pairs to be installed in the first
	 * expansion unit on the RIO loop, depending on the number of host adapters
	 * installed. The total number of host and storage adapters must not exceed
	 * 32. The invalid cable connection hardware integrity feature is disabled
	 * in this mode.
	 */
	public static final int CONFIGURATION_MODEL_922_MULTIPLE_STORAGE_FACILITY_IMAGES_ENABLED_RIO_CABLING = 0x00000002;


	/**
	 * Configuration mode 936 is undefined or unknown
	 */
	public static final int CONFIGURATION_MODEL_936_CONFIGURATION_UNDEFINED = 0x00000000;

	/**
	 * Configuration mode 936 offers backward compatibility to host I/O ports on
	 * all system I/O enclosures with additional host and flash copy enhanced
	 * capability
	 */
	public static final int CONFIGURATION_MODEL_936_FOUR_DEDICATED_IO_INTERFACES = 0x00000001;

	/**
	 * Pairs with CONFIGURATION_MODEL_936_FOUR_DEDICATED_IO_INTERFACES. The 922 and 936 sets reuse
	 * values 0 to 2, so getConfiguration() alone does not show which model set applies.
	 */
	public static final int CONFIGURATION_MODEL_936_SIX_DEDICATED_IO_INTERFACE = 0x00000002;

	/**
	 * Machine type = 2421:  1-year feature
	 */
	public static final String ORDER_MACHINE_TYPE_1_YEAR = "2421";

	/**
	 * Machine type = 2422:  2-year feature
	 */
	public static final String ORDER_MACHINE_TYPE_2_YEAR = "2422";

	/**
	 * Machine type = 2423:  3-year feature
	 */
	public static final String ORDER_MACHINE_TYPE_3_YEAR = "2423";

	/**
	 * Machine type = 2424:  4-year feature
	 */
	public static final String ORDER_MACHINE_TYPE_4_YEAR = "2424";

    /**
     * Sentinel that the measurement getters return when a value is unknown. It is negative, so it
     * cannot be mistaken for a real reading.
     */
    public static final int POWER_MEASUREMENT_UNKNOWN = -1;
    
    /**
     * Sentinel for a facility that does not support measurement. Because it is zero, a real
     * reading of 0 cannot be told apart from "unsupported".
     */
    public static final int POWER_MEASUREMENT_UNSUPPORTED = 0;

	/**
	 * Get the storage facility's ID.
	 * @return The resource id object.
	 */
	public NIResourceID getID();

	/**
	 * Get the storage facility's label.
	 * @return a string containing the storage facility's label.
	 */
	public String getUserName();

	/**
	 * Get the storage facility's user description.
	 * @return a string containing the storage facility's user description.
	 */
	public String getUserDescription();

	/**
	 * Get the storage facility's configuration setting. The following are the supported configuration
	 * settings.
	 *
	 * CONFIGURATION_MODEL_922_CONFIGURATION_UNDEFINED
	 * CONFIGURATION_MODEL_922_SINGLE_STORAGE_FACILITY_IMAGE_ONLY_RIO_CABLING
	 * CONFIGURATION_MODEL_922_MULTIPLE_STORAGE_FACILITY_IMAGES_ENABLED_RIO_CABLING
	 * CONFIGURATION_MODEL_936_CONFIGURATION_UNDEFINED
	 * CONFIGURATION_MODEL_936_FOUR_DEDICATED_IO_INTERFACES
	 * CONFIGURATION_MODEL_936_SIX_DEDICATED_IO_INTERFACE
	 *
	 * @return a constant containing the configuration setting of the storage facility.
	 */
	public int getConfiguration();

	/**
	 * Get the storage facility's power control mode
	 * @return ONLINE_POWER_CONTROL OFFLINE/RESTART_POWER_CONTROL
	 */
	public NISFPowerControlMode getPowerControlMode();

	/**
	 * Get the storage facility's requested power control mode
	 * @return ONLINE_POWER_CONTROL, OFFLINE_POWER_CONTROL, or RESTART_POWER_CONTROL mode
	 */
	public NISFPowerControlMode getRequestedPowerMode();

	/**
	 * Get the storage facility's power state
	 *
	 * @return POWER_ON, POWER_OFF, POWER_TURNING_ON, POWER_TURNING_OFF, POWER_POWER_EXCEPTION
	 */
	public int getPowerState();

	/**
	 * Set the storage facility's label.
	 * @param value a string containing the storage facility's label.
	 *
	 */
	public void setUserName(String value);

	/**
	 * Set the storage facility's user description.
	 * @param value a string containing the storage facility's user description.
	 *
	 */
	public void setUserDescription(String value);

	/**
	 * Sets the offline/restart power control mode and/or the background online power control mode for the storage facility.
	 * @param requestedPowerMode to online/offline/restart power control mode
	 */
	public void setRequestedPowerMode(NISFPowerControlMode requestedPowerMode);

	/**
	 * Manufacturer of the storage facility as reported by the facility.
	 */
	public String getManufacturer();

	/**
	 * Scheduled power-off times. As with the other setters here, setPowerOffTimes changes only the
	 * local copy until the object is set.
	 */
	public String[] getPowerOffTimes();

	/**
	 * Scheduled power-on times. These pair with getPowerOffTimes.
	 */
	public String[] getPowerOnTimes();

	/**
	 * Whether zSeries hosts may control power. The value is true for yes and false for no.
	 */
	public boolean getZSeriesPowerControl(); // true -> yes, false -> no

	/**
	 * Model string of the storage facility.
	 */
	public String getModel();

	/**
	 * Replaces the local list of power-off times. The underlying facility is changed only when the
	 * object is set.
	 */
	public void setPowerOffTimes(String[] value);

	/**
	 * Replaces the local list of power-on times. The underlying facility is changed only when the
	 * object is set.
	 */
	public void setPowerOnTimes(String[] value);

	/**
	 * Changes the local zSeries power-control flag only.
	 */
	public void setZSeriesPowerControl(boolean value);

	/**
	 * Processor memory of the facility. The unit is not stated by this interface.
	 */
	public int getProcessorMemory();

	/**
	 * Compare the result against the ORDER_MACHINE_TYPE_* strings. For example, "2423" means the
	 * 3-year feature.
	 */
	public String getOrderMachineType();

    /**
     * 
     * @return Instantaneous power measurement in watts. POWER_MEASUREMENT_UNKNOWN if unknown POWER_MEASUREMENT_UNSUPPORTED if unsupported.
     */
    public int getMeasuredPowerUsage();
    
    /**
     * This is an approximation of the average internal temperature. It is measured in millidegrees Kelvin.
     * @return Average temperature measurement in millidegrees Kelvin. POWER_MEASUREMENT_UNKNOWN if unknown POWER_MEASUREMENT_UNSUPPORTED if unsupported.
     */
    public int getMeasuredAverageInternalTemp();
    
    /**
     * This is an approximation of the maximum internal temperature. it is measured in millidegrees Kelvin.
     * @return Maximum temperature measurement in millidegrees Kelvin. POWER_MEASUREMENT_UNKNOWN if unknown POWER_MEASUREMENT_UNSUPPORTED if unsupported.
     */
    public int getMeasuredMaximumOperatingTemp();
    
    /**
     * Number of IO requests which it has driven to the disk storage since power on.
     * @return Number of requests or POWER_MEASUREMENT_UNKNOWN if unknown POWER_MEASUREMENT_UNSUPPORTED if unsupported.
     */
    public long getMeasuredIOUsage();
    
    /**
     * returns a snapshot of when the power information was last updated.
     * @return time of last power measurement
     */
    public Calendar getTimeMeasurementUpdated();
}
