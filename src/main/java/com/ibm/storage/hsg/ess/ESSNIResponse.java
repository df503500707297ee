package com.ibm.storage.hsg.ess;

/**
 * Outcome of one ESSNIEntryPoint call: a status that is true only on success, the error code of
 * the NI result or of the connect step, a message, the exception caught (if any) and the data
 * returned.
 */
public class ESSNIResponse {
	/**
	 * errorCode starts at 0, which translateErrorCode reads as a successful connect. Test
	 * isSuccessful, not the code.
	 */
	private boolean status = false;
	private int errorCode = 0;
	private String message;
	private Exception exception;
	private Object data;

	public boolean isSuccessful() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * Describes a code: the connect codes of ESSNIEntryPoint get their meaning, any other code
	 * (such as an NI result code) is only quoted.
	 */
	public static String translateErrorCode(int code) {
		// Connect and NI result codes share one int. An NI code equal to a case below gets the
		// connect text, e.g. 50 reads "ESSNI server is unavailable.".
		switch (code) {
		case 0:
			return "Connection successful.";
		case 10:
			return "Connection established with one server only.";
		case 15:
			return "Connected to server one only, unable to validate server two.";
		case 20:
			return "Connection failed: invalid peers.";
		case 30:
			return "Connection failed.";
		case 40:
			return "Connection failed with an unknown return code.";
		case 50:
			return "ESSNI server is unavailable.";
		case 60:
			return "Authentication failure.";
		case 70:
			return "Connection failed with an unknown exception.";
		default:
			return "Error code " + code + ".";
		}
	}
}
