/*
 * Defines the result codes 0 to 6 and RESULT_ALL (-1), ordered so that a higher code means a worse
 * outcome, and maps each code to a long name and a short name.
 */
package com.sap.smd.e2e.trace.bustrans.impl;

public class ResultStatus {
    public static final int RESULT_UNDEFINED = 0; 
	public static final int RESULT_OK = 1;
	// the result of a step was unexpected.
	public static final int RESULT_RESPONSE_CHECK_FAILED = 2;
	public static final int RESULT_PROTOCOL_ERROR = 3;
	// the result of a step was an exception.
	public static final int RESULT_FAILED = 4;
	
	public static final int RESULT_INTERNAL_ERROR = 5;
	public static final int RESULT_AUTHENTICATION_FAILED = 6;		
	public static final int RESULT_ALL = -1;
	
	private ResultStatus() {
	}
	
	public static int merge(int status1, int status2) {
		// Keeps the worse of the two codes, e.g. merge(RESULT_OK=1, RESULT_FAILED=4) gives 4;
		// RESULT_UNDEFINED (0) loses to every other code.
		return Math.max(status1, status2);
	}
	
	public static String toString(int status) {
		// Indexes the name table directly, so only codes 0 to 6 have names; RESULT_ALL (-1) has no
		// entry.
		return STATUS_NAMES[status];		
	}

	public static String toShortString(int status) {
        return SHORT_STATUS_NAMES[status];      
    }

	private static String[] STATUS_NAMES = 
		{"RESULT_UNDEFINED", "RESULT_OK", "RESULT_RESPONSE_CHECK_FAILED", "RESULT_PROTOCOL_ERROR", "RESULT_FAILED", "RESULT_INTERNAL_ERROR", "RESULT_AUTHENTICATION_FAILED"};
	
	private static String[] SHORT_STATUS_NAMES = 
        {"UNDEFINED", "OK", "RESPONSE_CHECK_FAILED", "PROTOCOL_ERROR", "FAILED", "INTERNAL_ERROR", "AUTH_FAILED"};
    
	public static String[] getResultStatusNames() {
	    // Returns the same array that toShortString reads, so writing into it changes later
	    // results.
	    return SHORT_STATUS_NAMES;
	}
}
