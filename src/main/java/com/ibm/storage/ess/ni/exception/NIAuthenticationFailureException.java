/*
 * Carries an authentication failure reason as an integer code and turns it into readable text.
 * Both constructors pass the fixed value 1 to the parent and store the caller's failure code.
 * getCode returns that code, and getMessage turns it into a description through the static
 * getTextForFailure. getTextForFailure can also be called on its own to describe any integer,
 * including values that no constant names.
 */
package com.ibm.storage.ess.ni.exception;

public class NIAuthenticationFailureException extends NIServerException {

	private static final long serialVersionUID = 1L;

	/**
	 * This is the initial value of failureCode. Both constructors overwrite it, so it only shows
	 * up when a caller passes -1 explicitly, and it maps to "an invalid reason".
	 */
	public static final int INVALID_FAILURE = -1;

    public static final int UNKNOWN_FAILURE = 0;
    public static final int WRONG_PASSWORD = 1;
    public static final int ACCOUNT_DOES_NOT_EXIST = 2;
    public static final int ACCOUNT_LOCKED = 3;
    public static final int INVALID_PARMS = 5;
    public static final int FAILURE_FROM_2105 = 6;
    public static final int SUCCESSFUL = 7;
    /**
     * Value 4 is declared out of numeric order. Values 8 and 9 have no constant, so
     * getTextForFailure gives them the "Unknown" text.
     */
    public static final int DATABASE_NOT_ACCESIBLE = 4;
    public static final int DATABASE_LOGIN_FAILED = 10;
    public static final int USER_NOT_MAPPED_TO_AN_ESSNI_GROUP = 11;
    public static final int TOKENS_NOT_SUPPORTED = 12;
    public static final int TOKEN_EXPIRED = 13;
    public static final int NO_REMOTE_LOCATION_GIVEN = 14;
    public static final int DATABASE_NOT_ACCESIBLE_UNKNOWN_HOST = 15;
    public static final int DATABASE_NOT_ACCESIBLE_INVALID_CERT = 16;
    public static final int DATABASE_NOT_ACCESIBLE_CONNECT_REFUSED = 17;
    public static final int DATABASE_NOT_ACCESIBLE_SOCKET_TIMEOUT = 18;
    public static final int TOKEN_TYPE_NOT_SUPPORTED = 19;
    public static final int USER_IN_ADMIN_AND_SECADMIN_GROUPS = 20;
    public static final int USER_NOT_MAPPED_TO_AN_RESOURCE_SCOPE = 21;

    private int failureCode = INVALID_FAILURE;

    public NIAuthenticationFailureException(int failureCode) {
        super(1);
        this.failureCode = failureCode;
    }

    public NIAuthenticationFailureException(int failureCode, String additionalInfo) {
        super(1, additionalInfo);
        this.failureCode = failureCode;
    }

    /**
     * Combines the parent's additional info with the decoded failure code. For example, code 2
     * gives a last line of "Failure code = (2) the use of an account that does not exist".
     */
    public String getMessage(){
        return "Exception: NIAuthenticationFailureException\n" +
        "Additional info: " + getAdditionalInfo() + "\n" +
        "Failure code = " + getTextForFailure(this.failureCode);
    }

    public int getCode() {
        return failureCode;
    }

    /**
     * The number is always put first in parentheses, so the raw code survives even when the text
     * is generic. For example, 13 yields "(13) the given token is expired", while 9 reaches the
     * default and yields "(9) Unknown".
     */
    public static String getTextForFailure(int failureCode) {
        String message = "(" + failureCode + ") ";
        switch(failureCode) {
        	case UNKNOWN_FAILURE:
        		message += "an unknown reason";
        		break;
        	case WRONG_PASSWORD:
        		message += "a wrong password";
        		break;
        	case ACCOUNT_DOES_NOT_EXIST:	
        		message += "the use of an account that does not exist";
        		break;
        	// Code 6 is described as either of the cases that codes 1 and 2 describe separately.
        	case FAILURE_FROM_2105:
        		message += "a wrong password, or use of an account that does not exist";
        		break;
        	case ACCOUNT_LOCKED:
        		message += "the use of an account that is locked";
        		break;
        	case INVALID_PARMS:
        		message += "the invalid parameters supplied";
        		break;
        	case DATABASE_NOT_ACCESIBLE:
        		message += "the database is not accessible";
        		break;
        	case SUCCESSFUL:
        	    message += "successful return";
        	    break;
            case DATABASE_LOGIN_FAILED:
                message += "failed to log on to the database due to invalid username/password/token";
                break;
            case USER_NOT_MAPPED_TO_AN_ESSNI_GROUP:
                message += "The account's user name and/or user groups have not been mapped to an ESSNI group";
                break;
            case TOKENS_NOT_SUPPORTED:
                message += "token authentication not supported for this policy type";
                break;
            case TOKEN_EXPIRED:
                message += "the given token is expired";
                break;
            case NO_REMOTE_LOCATION_GIVEN:
                message += "no URL provided in remote policy";
                break;
            case DATABASE_NOT_ACCESIBLE_UNKNOWN_HOST:
                message += "unknonwn remote authentication host";
                break;
            case DATABASE_NOT_ACCESIBLE_INVALID_CERT:
                message += "no valid certificate in trust store";
                break;
            case DATABASE_NOT_ACCESIBLE_CONNECT_REFUSED:
                message += "connection refused (possible invalid WAS username/password, or host URL)";
                break;
            case DATABASE_NOT_ACCESIBLE_SOCKET_TIMEOUT:
                message += "socket timeout (possible invalid host location, or firewall issue)";
                break;
            case USER_IN_ADMIN_AND_SECADMIN_GROUPS:
                message += "connection refused because account is mapped to both admin and secadmin groups";
                break;
            case USER_NOT_MAPPED_TO_AN_RESOURCE_SCOPE:
                message += "user has not been assigned to any user resource scope yet";
                break;
            
            // Only -1 matches here; any other negative value, such as -2, reaches the default and
            // gets "Unknown".
            case INVALID_FAILURE:
        		message += "an invalid reason";
        		break;
        	default:
        		message += "Unknown"; // This is catch all in case of new failure code, in so need to populate correct description.
        		break;	
        }

        return message;
    }

}
