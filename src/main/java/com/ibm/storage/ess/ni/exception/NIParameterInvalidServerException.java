package com.ibm.storage.ess.ni.exception;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

/**
 * Exception to throw when a parameter passed to the Server
 * is invalid.
 *
 * Field "parameter" holds a reference to the invalid parameter
 *
 */
public class NIParameterInvalidServerException extends NIServerException {

    /**
     * Exception for an invalid parameter, holding the parameter, an LSS mismatch flag and an
     * optional reason code.
     */
    private static final Logger logger = NILoggerFactory.getLogger(NIParameterInvalidServerException.class);

    private static final long serialVersionUID = 1L;
	
	private Object parameter = null;
    private static final String PARAMETER_CLASS_LABEL = "parameterClass = ";

	private boolean isLSSMisMatch = false;
	
	/**
     * Specific reason for the failure, if one was set.
     */
	private Integer reason;
	
    /**
     * Same as the three-argument form with the mismatch flag false.
     */
    public NIParameterInvalidServerException(int completionStatus,Object parameter) {
    	this (completionStatus, parameter,false);
    }
    
    public NIParameterInvalidServerException(int completionStatus,Object parameter, boolean LSSMisMatch) {
        super(completionStatus);
        this.parameter = parameter;
        this.isLSSMisMatch = LSSMisMatch;
    }

    /**
     * This form never sets the mismatch flag, so it stays false.
     */
    public NIParameterInvalidServerException(int completionStatus, Object parameter, String additionalInfo) {
        super(completionStatus, additionalInfo);
        this.parameter = parameter;
    }


    public Object getParameter() {
        return this.parameter;
    }

    public String getMessage(){
        // Only the parameter's class is shown, not its value; null prints as "null".
        return "completionStatus = " + getCompletionStatus() + ", " +
               PARAMETER_CLASS_LABEL + (parameter != null ? parameter.getClass().toString() : "null") + ", " +
               "Additional info:" + " " + getAdditionalInfo();
    }
    
    public boolean isLSSMisMatch(){
        return isLSSMisMatch;
    }
    
    /**
     * Sets the specific reason for the failure.
     * @param reasonCode
     */
    public void setReason(int reasonCode) {
        // Stored boxed so getReason can return null while no reason has been set.
        reason = new Integer(reasonCode);
    }

    /**
     * Utility method to get reason code about the exception
     */
    public Integer getReason(){
        return reason;
    }
    
}
