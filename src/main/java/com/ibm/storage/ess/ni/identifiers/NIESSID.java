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

	private String model;

	/** The serial of an image whose serial is not known. */
	public static final String SEQUENCE_UNKNOWN = "Unknown";

	/**
	 * An image id without a world wide node name.
	 */
	public NIESSID(String id) {
		// A wwnn of 0 stands in, so getWWNN returns 0.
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
		// Needs a manufacturer before the dot, at least one type character between dot and dash,
		// and a serial after the dash.
		if (dot < 1 || dash < dot + 2 || dash == id.length() - 1) {
			throw new IllegalArgumentException("Not a storage image id: " + id);
		}
		// IBM.2107-7502301 gives type 2107, serial 7502301 and facility IBM.2107-7502300.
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

	/**
	 * An image id of the library's maker's manufacture.
	 *
	 * @param type the machine type, e.g. <code>2107</code>
	 * @param plant the plant of manufacture, e.g. <code>75</code>
	 * @param sequence the sequence number, e.g. <code>02301</code>
	 * @param model the machine model, or null
	 * @param wwnn the image's world wide node name
	 */
	public NIESSID(String type, String plant, String sequence, String model, long wwnn) {
		// Plant and sequence are joined with no separator, so a plant not two characters long
		// shifts what getManufacturePlant returns.
		this("IBM." + type + "-" + plant + sequence, wwnn);
		this.model = model;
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
		// The constructor ensures only one serial character; a one-character serial makes this
		// throw.
		return serial.substring(0, 2);
	}

	/**
	 * @return the sequence number: the serial after the plant
	 */
	public String getSequence() {
		return serial.substring(2);
	}

	/**
	 * @return the machine model, or null when not known
	 */
	public String getModel() {
		return model;
	}

	public long getWWNN() {
		return wwnn;
	}

	public String toString() {
		// The facility's manufacturer is printed with the image's own serial, not the facility's.
		return storageFacility.getManufacturer() + "." + type + "-" + serial;
	}
}
