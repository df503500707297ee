package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of a storage image (ESS), printed as <code>manufacturer.type-serial</code>.
 */
public class NIESSID extends NIResourceID {

	private static final long serialVersionUID = 1L;

	private final NIStorageFacilityID storageFacility;

	private final String type;

	private final String serial;

	private final long wwnn;

	/** The serial of an image whose serial is not known. */
	public static final String SEQUENCE_UNKNOWN = "Unknown";

	/**
	 * An image id without a world wide node name.
	 */
	public NIESSID(String id) {
		this(id, 0);
	}

	/**
	 * @param id the image id, <code>manufacturer.type-serial</code> such as <code>IBM.2107-7502301</code>
	 * @param wwnn the image's world wide node name
	 * @throws IllegalArgumentException when the id is not of that form
	 */
	public NIESSID(String id, long wwnn) {
		super(null);
		int dot = id.indexOf('.');
		int dash = id.indexOf('-', dot + 1);
		if (dot < 1 || dash < dot + 2 || dash == id.length() - 1) {
			throw new IllegalArgumentException("Not a storage image id: " + id);
		}
		this.type = id.substring(dot + 1, dash);
		this.serial = id.substring(dash + 1);
		// The facility holding the image has the image serial with its last digit set to 0.
		this.storageFacility = new NIStorageFacilityID(id.substring(0, dot), type,
				serial.substring(0, serial.length() - 1) + "0");
		this.wwnn = wwnn;
	}

	/**
	 * @param manufacturer e.g. <code>IBM</code>
	 * @param type the machine type, e.g. <code>2107</code>
	 * @param serial the image serial, e.g. <code>7502301</code>
	 * @param wwnn the image's world wide node name
	 */
	public NIESSID(String manufacturer, String type, String serial, long wwnn) {
		this(manufacturer + "." + type + "-" + serial, wwnn);
	}

	public NIESSID getESS() {
		return this;
	}

	public NIStorageFacilityID getStorageFacility() {
		return storageFacility;
	}

	/**
	 * @return the machine type, e.g. <code>2107</code>
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the plant of manufacture: the first two characters of the serial
	 */
	public String getManufacturePlant() {
		return serial.substring(0, 2);
	}

	/**
	 * @return the sequence number: the serial after the plant
	 */
	public String getSequence() {
		return serial.substring(2);
	}

	public long getWWNN() {
		return wwnn;
	}

	public String toString() {
		return storageFacility.getManufacturer() + "." + type + "-" + serial;
	}
}
