package com.ibm.storage.ess.ni.util;

/**
 * Reads the parts of a machine type, model and serial string
 * <code>[manufacturer.]type-model*serial</code>, e.g. <code>IBM.2107-922*75FA120</code>.
 */
public class NIMtmsParser {

	private final String model;

	private String rasString;

	public NIMtmsParser(String mtms) {
		// Without a manufacturer, indexOf returns -1, so the text is kept from its start.
		String rest = mtms.substring(mtms.indexOf('.') + 1);
		rest = rest.substring(rest.indexOf('-') + 1);
		int star = rest.indexOf('*');
		// Without '*' the model is empty. E.g. IBM.2107-922*75FA120 gives 922.
		this.model = star < 0 ? "" : rest.substring(0, star);
	}

	/**
	 * Reads a facility id <code>[manufacturer.]type-serial</code> with the facility's model, e.g.
	 * <code>IBM.2107-75FA120</code> and <code>951</code>.
	 */
	public NIMtmsParser(String id, String model) {
		String typeSerial = id.substring(id.indexOf('.') + 1);
		int dash = typeSerial.indexOf('-');
		this.model = model;
		// E.g. IBM.2107-75FA120 with 951 gives 2107-951*75FA120.
		this.rasString = typeSerial.substring(0, dash) + "-" + model + "*" + typeSerial.substring(dash + 1);
	}

	/** The text <code>type-model*serial</code> that serviceable events name the facility by. */
	public String getRASString() {
		// Null when made by the one-argument constructor, which never sets it.
		return rasString;
	}

	/** The model, or an empty string when the text names none. */
	public String getModel() {
		return model;
	}
}
