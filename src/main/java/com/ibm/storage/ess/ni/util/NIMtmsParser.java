package com.ibm.storage.ess.ni.util;

/**
 * Reads the parts of a machine type, model and serial string
 * <code>[manufacturer.]type-model*serial</code>, e.g. <code>IBM.2107-922*75FA120</code>.
 */
public class NIMtmsParser {

	private final String model;

	public NIMtmsParser(String mtms) {
		String rest = mtms.substring(mtms.indexOf('.') + 1);
		rest = rest.substring(rest.indexOf('-') + 1);
		int star = rest.indexOf('*');
		this.model = star < 0 ? "" : rest.substring(0, star);
	}

	/** The model, or an empty string when the text names none. */
	public String getModel() {
		return model;
	}
}
