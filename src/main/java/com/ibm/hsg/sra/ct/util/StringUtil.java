package com.ibm.hsg.sra.ct.util;

import com.ibm.hsg.sra.ct.ds.Logger;

import java.util.regex.Pattern;

public class StringUtil {

	private static final Logger log = new Logger("StringUtil");

	/**
	 * Check whether a given string is empty.
	 * 
	 * @param str String to be checked.
	 * @return True if this string is empty, false otherwise.
	 */
	public static boolean isEmpty(String str) {
		
        boolean blnEmpty;
        // Null, "", and strings of only spaces and newlines count as empty; tabs and other
        // whitespace do not.
        if (str == null ) blnEmpty = true;
        else if ("".equals(str)) blnEmpty = true;
        else if ("".equals(str.replaceAll(" ", "").replaceAll("\n", ""))) blnEmpty = true;
        else blnEmpty = false;
        return blnEmpty;
	}
	
	/**
	 * Convert a int value to String of Hex format.
	 * 
	 * @param i The int value to be converted.
	 * @return A string of Hex format.
	 */
	public static String intToHexString(int i) {
		// Lowercase digits with no padding or prefix, e.g. 255 gives "ff"; negatives keep a
		// leading '-'.
		return Integer.toString(i, 16);
	}
	
	/**
	 * Add square bracket around a given object.
	 * 
	 * @param o The given object, normally it is a string.
	 * @return A string which is wrapped with square bracket,
	 * 		e.g, [myStrToBeWrapped].
	 */
	public static String wrapWithSquareBrackets(Object o){
		if (o == null) {
			return "[]";
		}
		else {
			return "[" + o + "]";
		}
	}
	
    /**
     * Convert a task state to DS procedure tag.
     * @param state
     *        task state; 1 and 8 mean complete
     * @return
     *        DS procedure tag in {complete, inProgress}
     */
    public static String convertStateToString(int state){   
            // States 1 and 8 count as complete; every other value, including unknown ones, is
            // reported as in progress.
            switch(state){
                case 1:
                case 8:                
                    return "complete";
            }
            return "inProgress";
    }
    
    /**
     * Convert data store procedure progress into tag that parent state machine can understand
     * @param process
     *        procedure progress in percent
     * @return
     */
    public static String convertStateToString(long process){ 
        // Only exactly 100 is complete; values above 100 are reported as in progress.
        if (process == 100L) {
            return "complete";
        }
        return "inProgress";
    }
    
    /**
     * Format a UUID String to type 2 LUN ID format
     * @param uuid
     * @return uuid in type 2 format, e.g, 00:01:02:03 
     */
    public static String formatUUID(String uuid){
    	String tmpuuid = uuid;
    	String formateduuid = null;

    	// Pairs of characters are joined with ':', e.g. "00010203" gives "00:01:02:03". An odd
    	// length throws StringIndexOutOfBoundsException, and an empty string returns null.
    	for(int i=0; i < tmpuuid.length();i=i+2)	{
    		if (i == 0)
    			formateduuid = tmpuuid.substring(i, i+2);
    		else
    			formateduuid = formateduuid + ":"+tmpuuid.substring(i, i+2);
    	}
    	return formateduuid;
    }
    
    public static boolean isValidDeviceIdFormat(String deviceId) {
    	boolean isValid = true;
    	// Both checks run regardless of each other; the device ID must have at least 19
    	// characters, contain "IBM.2107", and split into exactly three '-' separated parts.
    	if (deviceId.length() < 19 || deviceId.indexOf("IBM.2107") == -1) {
			isValid = false;
		}
    	String[] ids = deviceId.split("-");
    	if (ids.length != 3) {
			isValid = false;
		}
    	return isValid;
    }
    
    public static boolean isValidArrayIdFormat(String strArrayId) {
    	boolean isValid = true;
    	// Only length and the "IBM.2107" substring are checked, not the position of that
    	// substring.
    	if (strArrayId.length() < 15 || strArrayId.indexOf("IBM.2107") == -1) {
    		isValid = false;
    	}
    	return isValid;
    }
    
    /**
     * Build a case-insensitive regular expression pattern from a name filter.
     * The filter is a ',' separated list of terms; a name matches if it starts with
     * any of the terms. '\,' stands for a literal ',' inside a term, and all other
     * characters, including '*' and '?', are matched literally.
     * An empty filter matches every name.
     * @param strNameFilter
     * @return
     */
    public static Pattern getNameFilterPattern(String strNameFilter){
    	String strRegEx = ".*";

    	if (isEmpty(strNameFilter) == false) {
    		// Escaped commas are parked as U+FFFF before the split on ',' and restored afterwards,
    		// so a term can contain a literal comma. This must run before backslashes are escaped.
    		strNameFilter = strNameFilter.replaceAll("\\\\,", "\uFFFF");
    		// Backslashes are doubled before the other escapes, or the backslashes those escapes
    		// add would be doubled again.
    		strNameFilter = strNameFilter.replaceAll("\\\\", "\\\\\\\\");
    		strNameFilter = strNameFilter.replaceAll("\\|", "\\\\|");
    		strNameFilter = strNameFilter.replaceAll("\\(", "\\\\(");
    		strNameFilter = strNameFilter.replaceAll("\\)", "\\\\)");
    		strNameFilter = strNameFilter.replaceAll("\\[", "\\\\[");
    		strNameFilter = strNameFilter.replaceAll("\\]", "\\\\]");
    		strNameFilter = strNameFilter.replaceAll("\\^", "\\\\^");
    		strNameFilter = strNameFilter.replaceAll("\\*", "\\\\*");
    		strNameFilter = strNameFilter.replaceAll("\\?", "\\\\?");
    		strNameFilter = strNameFilter.replaceAll("\\+", "\\\\+");
    		strNameFilter = strNameFilter.replaceAll("\\.", "\\\\.");
    		strNameFilter = strNameFilter.replaceAll("\\$", "\\\\\\$");
    		strNameFilter = strNameFilter.replaceAll("\\{", "\\\\{");
    		strNameFilter = strNameFilter.replaceAll("\\}", "\\\\}");
    		log.printInfo("Name Filter String:" + strNameFilter);
    		// The result is "(^a|^b).*", matched case-insensitively; an empty term such as from
    		// "a,,b" gives "^" and matches every name.
    		String[] nameFilters = strNameFilter.split(",");
    		if (nameFilters.length > 0) {
    			StringBuffer sbRegEx = new StringBuffer();
    			sbRegEx.append("(");
    			for(int i=0; i<nameFilters.length; i++) {
    				if (i == nameFilters.length -1) {
    					sbRegEx.append("^" + nameFilters[i].replaceAll("\\uFFFF", ","));
    				}
    				else {
    					sbRegEx.append("^" + nameFilters[i].replaceAll("\\uFFFF", ",")+"|");
    				}
    			}
    			sbRegEx.append(")");
    			sbRegEx.append(".*");
    			strRegEx = sbRegEx.toString();
    		}
    		
    	}
		log.printInfo("String Regex:" + strRegEx);
    	Pattern pattern = Pattern.compile(strRegEx, Pattern.CASE_INSENSITIVE);

    	return pattern;
    }
}
