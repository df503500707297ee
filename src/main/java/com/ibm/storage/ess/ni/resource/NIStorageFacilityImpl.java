package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIDDMPack;
import com.ibm.storage.ess.ni.application.resource.NIOfflineESS;
import com.ibm.storage.ess.ni.application.resource.NIOfflineStorageFacility;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.option.config.NISFPowerControlMode;
import com.ibm.storage.ess.ni.option.config.NISFPowerControlModeLocal;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * Serializable implementation of NIOfflineStorageFacility
 */
public class NIStorageFacilityImpl extends NIResourceImpl implements
        NIOfflineStorageFacility {


	private static final long serialVersionUID = 1L;

	protected NIStorageFacilityID id;
	protected String    userName;
	
	protected String    userDescription;
	
	protected int       configuration;
	
	protected NISFPowerControlMode powerControlMode;
	
	protected NISFPowerControlMode requestedPowerMode;
	
	protected int       powerState;
	protected String  manufacturer; /*machine manufacturer*/
	
	protected String[]  powerOnTimes;    /*List of dates of next power on*/
	protected String[]  powerOffTimes;   /*List of dates of next power off*/
	protected boolean   zSeriesPowerControl; /*Is mainframe power control
	                                      feature enabled*/
	protected int       processorMemory; /*Total memory in the
	                                storage facility*/
	                                /*These attributes relate to 
	                                the physical resources in a 
	                                storage facility.*/
	protected NIDDMPack[]  ddmPacks;
	protected int       numFibreChannelShortWave;
	protected int       numFibreChannelLongWave;
	protected int       numEthernet;  
	protected int       numEscon;
	protected int       numESS;             /* Number of ESS's in SF */
	
	protected String  model;        /*machine model*/
	
	protected NIOfflineESS[] offlineESSs;           /*ESS objects in this SF*/
	
	protected String orderMachineType; /*Machine type for ordering*/
	protected int measuredPowerUsage;
	protected int measuredAverageInternalTemp;
	protected int measuredMaximumOperatingTemp;
	protected long   measuredIOUsage;
	protected Calendar timeMeasurementUpdated;
	
	public NIStorageFacilityImpl(NIStorageFacilityID id, String model,
			String userName, String userDescription, int configuration,
			NISFPowerControlMode powerControlMode, NISFPowerControlMode requestedPowerMode, int powerState,
			String[] powerOffTimes, String[] powerOnTimes,
			boolean zSeriesPowerControl,
			String manufacturer, int processorMemory,
			String orderMachineType, int measuredPowerUsage,
			int measuredAverageInternalTemp,
			int measuredMaximumOperatingTemp, long measuredIOUsage,
			Calendar timeMeasurementUpdated) {
		this.id = id;
		this.userName = userName;
		this.userDescription = userDescription;
		this.configuration = configuration;
		this.powerControlMode = powerControlMode;
		this.requestedPowerMode = requestedPowerMode;
		this.powerState = powerState;
		this.powerOffTimes = powerOffTimes;
		this.powerOnTimes = powerOnTimes;
		this.zSeriesPowerControl = zSeriesPowerControl;
		this.manufacturer = manufacturer;
		this.model = model;
		this.processorMemory = processorMemory;
		this.orderMachineType = orderMachineType;
		this.measuredPowerUsage = measuredPowerUsage;
		this.measuredAverageInternalTemp = measuredAverageInternalTemp;
		this.measuredMaximumOperatingTemp = measuredMaximumOperatingTemp;
		this.measuredIOUsage = measuredIOUsage;
		this.timeMeasurementUpdated = timeMeasurementUpdated;
	}

    public NIStorageFacilityImpl(NIStorageFacilityID id, String model,
                                 String userName, String userDescription,
                                 int configuration,
			                     NISFPowerControlMode powerControlMode, NISFPowerControlMode requestedPowerMode,
					             int powerState, String[] powerOffTimes,
					             String[] powerOnTimes,
					             boolean zSeriesPowerControl,
					             String manufacturer) 
	{
		// Chains with zero processor memory, a null order type, zero measurements and a null
		// measurement time.
		this(id, model, userName, userDescription,        /* set the attributes */
		     configuration, 
			 powerControlMode, requestedPowerMode,
			 powerState,
			 powerOffTimes, powerOnTimes,
			 zSeriesPowerControl, 
			 manufacturer, 0, null, 0, 0, 0, 
			 0, null);
	}
	
	public NIStorageFacilityImpl(NIStorageFacilityID id, String model,
			String userName, String userDescription,
			NIOfflineESS[] offlineESSs,
			String orderMachineType) {
		/* call the other constructor with some initial
		 * default values.  Then clear the DDM packs,
		 * adapter counts and power times.
		 */
		this(id, model, userName, userDescription,
				0,
				NISFPowerControlModeLocal.Option,
				NISFPowerControlModeLocal.Option, 0,
				new String[] {null, null, null, null, null, null, null},
				new String[] {null, null, null, null, null, null, null},
				false, null, 0, orderMachineType, 0, 0, 0, 0, null);
		// Clears, after chaining, the DDM packs and adapter counts. The seven-slot power-time
		// arrays built just above are also replaced with null here, so callers of this constructor
		// see null power times, not empty slots.
		ddmPacks = null;
		numFibreChannelShortWave = 0;
		numFibreChannelLongWave = 0;
		numEthernet = 0;
		numEscon = 0;
		
		powerOffTimes = null;
		powerOnTimes = null;
		this.offlineESSs = offlineESSs;
		// numESS follows the array length only when an array is given. With a null array it stays
		// 0.
		if (offlineESSs != null) {
			numESS = offlineESSs.length;
		}
	}
	
	/**
	 * The no-argument constructor leaves every field at its Java default, including null ids and
	 * arrays.
	 */
	public NIStorageFacilityImpl() {
	}
	
	public NIResourceID getID() {
		return id;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public String getUserDescription() {
		return userDescription;
	}
	
	public int getConfiguration() {
		return configuration;
	}
	
	public NISFPowerControlMode getPowerControlMode() {
		return powerControlMode;
	}
	
	public NISFPowerControlMode getRequestedPowerMode() {
		return requestedPowerMode;
	}
	
	public int getPowerState() {
		return powerState;
	}
	
	public void setUserName(String userName)
	{
		addChangedMethod("setUserName");
		this.userName = userName;
	}
	
	public void setUserDescription(String userDescription)
	{
		addChangedMethod("setUserDescription");
		this.userDescription = userDescription;
	}
	
	public void setRequestedPowerMode(NISFPowerControlMode pcmode)
	{
		addChangedMethod("setRequestedPowerMode");
		this.requestedPowerMode = pcmode;
	}
	
	/**Set the storage facility ID*/
	public void setID(NIResourceID id){
		// The cast throws ClassCastException for any id that is not an NIStorageFacilityID. Unlike
		// the other setters, this one records no change.
		this.id = (NIStorageFacilityID) id;
	}
	
	/** Set the configuration
	 * the state of the storage facility.
	 * @param aValue integer configuration value
	 */
	
	public void setConfiguration(int aValue){
		addChangedMethod("setConfiguration");
		this.configuration = aValue;
	}
	
	/**
	 * @param aState the power control mode
	 */
	public void setPowerControlMode(NISFPowerControlMode aState){
		addChangedMethod("setPowerControlMode");
		this.powerControlMode = aState;
	}
	
	/**
	 * @param powerState integer power state value
	 */
	public void setPowerState(int powerState){
		addChangedMethod("setPowerState");
		this.powerState = powerState;
	}
	
	public NIDDMPack[] getDDMPacks() {
		return ddmPacks;
	}
	
	public int getNumFibreChannelShortWave() {
		return numFibreChannelShortWave;
	}
	
	public int getNumFibreChannelLongWave() {
		return numFibreChannelLongWave;
	}
	
	public int getNumEthernet() {
		return numEthernet;
	}
	
	public int getNumESS()	{
		return numESS;
	}
	
	public void setDDMPacks(NIDDMPack[] ddmPacks) {
		addChangedMethod("setDDMPacks");
		this.ddmPacks = ddmPacks;
	}
	
	public void setNumFibreChannelShortWave(int numFibreChannelShortWave) {
		addChangedMethod("setNumFibreChannelShortWave");
		this.numFibreChannelShortWave = numFibreChannelShortWave;
	}
	
	public void setNumFibreChannelLongWave(int numFibreChannelLongWave) {
		addChangedMethod("setNumFibreChannelLongWave");
		this.numFibreChannelLongWave = numFibreChannelLongWave;
	}
	
	public void setNumEthernet(int numEthernet) {
		addChangedMethod("setNumEthernet");
		this.numEthernet = numEthernet;
	}
	
	public int getNumEscon(){
		return numEscon;
	}
	
	public void setNumEscon(int numEscon)
	{
		addChangedMethod("setNumEscon");
		this.numEscon = numEscon;
	}
       
        
        /**
         * Name of the manufacturer.
         */
        public String getManufacturer() {
            return manufacturer;
        }

    /**
     * Machine type and model number.
     */
    public String getModel() {
        return model;
    }

    /**
     * toString leaves out the DDM packs, adapter counts, power times, manufacturer and offline ESS
     * array.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer("NIStorageFacility: [");
        buf.append("id = "+id+", ");
	    buf.append("userName = "+userName+", ");
	    buf.append("userDescription = "+userDescription+", ");
     	buf.append("configuration = "+configuration+", ");
	    buf.append("remotezSeriesFeature = "+zSeriesPowerControl+", ");
	    buf.append("powerControlMode = "+powerControlMode+", ");
	    buf.append("requestedPowerMode = "+requestedPowerMode+", ");
	    buf.append("model = "+model+", ");
	    buf.append("powerState = "+powerState+", ");
	    buf.append("measuredPowerUsage = "+measuredPowerUsage+", ");
	    buf.append("measuredAverageInternalTemp = "+measuredAverageInternalTemp+", ");
	    buf.append("measuredMaximumOperatingTemp = "+measuredMaximumOperatingTemp+", ");
	    buf.append("measuredIOUsage = "+measuredIOUsage+", ");
	    buf.append("timeMeasurementUpdated = "+timeMeasurementUpdated+", ");
	    buf.append("processorMemory = "+processorMemory+"]");
        return buf.toString();
    }

    public String[] getPowerOffTimes() {
		return powerOffTimes;
	}

	public String[] getPowerOnTimes() {
		return powerOnTimes;
	}

	public boolean getZSeriesPowerControl() {
		return zSeriesPowerControl;
	}
 
	public NIOfflineESS[] getOfflineESSs() {
		return offlineESSs;
	}
	
	public void setPowerOffTimes(String[] dates)
	{
		addChangedMethod("setPowerOffTimes");
		powerOffTimes = dates;
	}
	
	public void setPowerOnTimes(String[] dates)
	{
		addChangedMethod("setPowerOnTimes");
		powerOnTimes = dates;
	}
	
	public void setZSeriesPowerControl(boolean zSeriesPowerControl)
	{
		addChangedMethod("setZSeriesPowerControl");
		this.zSeriesPowerControl = zSeriesPowerControl;
	}
    
        /**
         * This setter records no change, and it can make numESS disagree with the length of
         * offlineESSs.
         */
        public void setNumESS(int aValue) {
           numESS = aValue;
       }
       
       public int getProcessorMemory() {
           return processorMemory;
      }
       
       /**
        * Lazily fills orderMachineType from the id's type the first time it is read while still
        * null, and keeps that value from then on. If the id is also null, the method returns null
        * and fills nothing.
        */
       public String getOrderMachineType() {
            /* if orderMachineType has not already been
             *  set, and the id is available, use the id.
             */
           if (orderMachineType == null) {
               if (id != null)
                   orderMachineType = id.getType();
           }
       	return orderMachineType;
       }
       
       /**
        * @return the measuredAverageInternalTemp
        */
       public int getMeasuredAverageInternalTemp() {
           return measuredAverageInternalTemp;
       }
       
       /**
        * @return the measuredIOUsage
        */
       public long getMeasuredIOUsage() {
           return measuredIOUsage;
       }
       
       /**
        * @return the measuredPowerUsage
        */
       public int getMeasuredPowerUsage() {
           return measuredPowerUsage;
       }
           
       /**
        * @return the measuredMaximumOperatingTemp
        */
       public int getMeasuredMaximumOperatingTemp() {
           return measuredMaximumOperatingTemp;
       }

       /**
        * @return the timeMeasurementUpdated
        */
       public Calendar getTimeMeasurementUpdated() {
           return timeMeasurementUpdated;
       }

       /**
        * Reads each declared field from the stream by name, tolerating
        * fields missing from older serialized forms.
        */
       private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
           ObjectInputStream.GetField fields = in.readFields();
           // getClass() is the runtime class, so in a subclass this walks the subclass's own
           // declared fields, not this class's. Static fields such as serialVersionUID are also in
           // the list; setting a static final field fails with IllegalAccessException, and the
           // catch below skips it.
           Field[] declared = getClass().getDeclaredFields();
           for (int i = 0; i < declared.length; i++) {
               Field f = declared[i];
               f.setAccessible(true);
               try {
                   Class<?> type = f.getType();
                   String name = f.getName();
                   if (type == int.class) {
                       // Each primitive type needs its own typed get and set pair with a matching
                       // zero default. A field missing from the stream takes that default instead
                       // of failing the read.
                       f.setInt(this, fields.get(name, 0));
                   } else if (type == long.class) {
                       f.setLong(this, fields.get(name, 0L));
                   } else if (type == boolean.class) {
                       f.setBoolean(this, fields.get(name, false));
                   } else if (type == short.class) {
                       f.setShort(this, fields.get(name, (short) 0));
                   } else if (type == char.class) {
                       f.setChar(this, fields.get(name, '\0'));
                   } else if (type == double.class) {
                       f.setDouble(this, fields.get(name, 0.0));
                   } else if (type == byte.class) {
                       f.setByte(this, fields.get(name, (byte) 0));
                   } else if (type == float.class) {
                       f.setFloat(this, fields.get(name, 0.0F));
                   } else {
                       // References, arrays and Calendar all default to null when absent from the
                       // stream.
                       f.set(this, fields.get(name, null));
                   }
               } catch (IllegalArgumentException | IllegalAccessException e) {
                   /* fields not present in the stream or not settable are skipped */
               }
           }
           /* a measurement that was absent from the stream becomes -1 (unknown);
            * one that was present keeps its value, 0 included.
            */
           if (measuredPowerUsage == 0) {
               // A zero read back for a measurement is remapped by whether the stream carried the
               // field. defaulted is true when the field was absent, and the value becomes -1.
               // When the field was present and held 0, it stays 0. For example, a stream with
               // measuredPowerUsage = 0 gives 0, and a stream without that field gives -1. This
               // step must run after the field loop, because the loop is what leaves the 0 for the
               // check to test.
               measuredPowerUsage = fields.defaulted("measuredPowerUsage") ? -1 : 0;
           }
           if (measuredAverageInternalTemp == 0) {
               measuredAverageInternalTemp = fields.defaulted("measuredAverageInternalTemp") ? -1 : 0;
           }
           if (measuredMaximumOperatingTemp == 0) {
               measuredMaximumOperatingTemp = fields.defaulted("measuredMaximumOperatingTemp") ? -1 : 0;
           }
           if (measuredIOUsage == 0L) {
               measuredIOUsage = fields.defaulted("measuredIOUsage") ? -1L : 0L;
           }
       }

}
