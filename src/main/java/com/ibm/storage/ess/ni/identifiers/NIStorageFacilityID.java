package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of a storage facility, printed as <code>manufacturer.type-serial</code>.
 */
public class NIStorageFacilityID extends NIResourceID {

	private static final long serialVersionUID = 1L;

	private final String manufacturer;

	private final String type;

	private final String serial;

	public NIStorageFacilityID(String manufacturer, String type, String serial) {
		super(null);
		this.manufacturer = manufacturer;
		this.type = type;
		this.serial = serial;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getType() {
		return type;
	}

	/**
	 * @return the plant of manufacture: the first two characters of the serial
	 */
	public String getManufacturePlant() {
		// The serial must have at least two characters, else substring throws; 7502300 gives plant
		// 75 and sequence 02300.
		return serial.substring(0, 2);
	}

	/**
	 * @return the sequence number: the serial after the plant
	 */
	public String getSequence() {
		return serial.substring(2);
	}

	public String toString() {
		return manufacturer + "." + type + "-" + serial;
	}
}
