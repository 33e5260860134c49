/*
 * Holds passport constants in nested interfaces, whose fields are implicitly public static final,
 * and reads values straight out of a hex-encoded passport string at fixed character offsets. Both
 * extractors first require EYE_CATCHER at the start and end of the string. They turn any substring
 * or parse failure into a sentinel: null or -1. getTraceLevel maps the extracted flag onto one of
 * the four TraceFlags levels by numeric range, while trcLevelIsAtLeastMedium tests a single bit.
 */
package com.sap.smd.e2e.trace.passport;

/**
 * Helper class
 */

public class DsrUtils
{
	public interface Components {
			public int     COMP_WEBAS            = 1; // WebAS
			public int     COMP_J2EE             = 2; // J2EE
			public int     COMP_TREX             = 3; // TREX
			public int     COMP_ICM              = 4; // ICM (Internet Connection Manager)
			public int     COMP_GATEWAY          = 5; // Gateway
			public int     COMP_CPIC             = 6; // CPIC
			public int     COMP_BROWSERPLUGIN    = 7; // Browser Plugin
			public int     COMP_E2ETRACELIB      = 8; // E2ETraceLib
			public int     COMP_DOTNETCONN       = 9; // Dot-Net connector
	}

	public interface ActionTypes {
			public int ACTION_TCODE  		= 1;   // TCode
			public int ACTION_BATCH_JOB 	= 2;   // BATCH JOB
			public int ACTION_REPORT  		= 3;   // REPORT
			public int ACTION_WEBSERIVCE 	= 4;   // WEBSERIVCE
	}

	public interface TraceFlags {
			public int statisticsOnly = 0x00;
			public int sapTraceLevel_Sql = 0x01;
			public int sapTraceLevel_Buffer = 0x02;
			public int sapTraceLevel_Enqueu = 0x04;
			public int sapTraceLevel_Rfc = 0x08;
			public int sapTraceLevel_Permission = 0x10;
			public int sapTraceLevel_Free = 0x20;
			public int sapTraceLevel_cFunction = 0x40;
			public int DSR_ABAP_TRACE_FLAG = 0x80;
			public int sapTraceLevel_AbapCondens0 = 0x100;
			public int sapTraceLevel_AbapCondens1 = 0x200;
			public int DSR_SAT_TRACE_FLAG = 0x400;
			public int ESP_WEBSERVICE_FLAG = 0x800;
			public int HTTP = 0x1000;
	
			public  int TrcLvl_NONE = 0x80000000;
			public  int TrcLvl_LOW = 0x000;
			/**
			 * Sum of five distinct bits, 0x08+0x01+0x80+0x200+0x800 = 0xA89 (2697); getTraceLevel
			 * uses it as the lower bound of MEDIUM.
			 */
			public  int TrcLvl_MEDIUM = sapTraceLevel_Rfc + sapTraceLevel_Sql + DSR_ABAP_TRACE_FLAG + sapTraceLevel_AbapCondens1 + ESP_WEBSERVICE_FLAG; 
			public  int TrcLvl_HIGH = 0xD9F;
						
			/**
			 * Parallel to TRACE_LEVEL_NAMES, so index i names index i, as PassportDecoder relies
			 * on.
			 */
			public  int[] TRACE_LEVELS = { TrcLvl_NONE, TrcLvl_LOW, TrcLvl_MEDIUM, TrcLvl_HIGH };
			public  String[] TRACE_LEVEL_NAMES = { "NONE", "LOW", "MEDIUM", "HIGH" };
			
			/**
			 * Names bits 0x1 through 0x400 in ascending order, one entry per single-bit shift, so
			 * the order must not change; 0x800 and 0x1000 have no entry.
			 */
			public  String[] TRACE_FLAG_NAMES = { "Sql", "Buffer", "Enqueu", "Rfc", "Permission", "Free", "cFunction", "DSR_ABAP_TRACE",
			                                      "AbapCondens0", "AbapCondens1", "DSR_SAT"  };
	}

	public interface Constants {
		public String XCORRELATIONID_HEADER            = "X-CorrelationID";
		public String XCORRELATIONID_PARAMETER         = "httprequest.header.X-CorrelationID";
		public String PASSPORT_HEADER                  = "SAP-PASSPORT";
		public String PASSPORT_PARAMETER               = "httprequest.header.SAP-PASSPORT";
		public String PASSPORT_OUT_TTPARAMETER_NAME    = "outbound.SAP-PASSPORT";
	   public String PROP_PRE_SYSTEM_ID			       = "com.sap.passport.preSystemId";    	   

	}

    private static final String EYE_CATCHER = "2A54482A"; // marks start and end of a hex encoded passport

	public static String extractConnectionGUID (String encryptedSapPassport)
	{
		String guid = null;
		// Skipping 404 hex characters skips 202 bytes; the 40 characters taken cover 20 bytes.
		int connection_index = 404; // position of the connection id in the hex string

		// must start and end  with Eye catcher
		if ( encryptedSapPassport.startsWith(EYE_CATCHER) && encryptedSapPassport.endsWith(EYE_CATCHER) ) {

				try {
					// A string shorter than 444 characters throws StringIndexOutOfBoundsException
					// here, which the catch turns into null.
					guid = encryptedSapPassport.substring(connection_index, connection_index + 40);
				} catch (Exception ex) {
					guid = null; // return null because of exception
				}


		}

		return guid;
	} // extractconnectionGUID

	public static int extractTraceFlag (String encryptedSapPassport )
	{
		int flag = -1;
		int flag_index = 14; // position of the trace flag in the hex string

		// must start and end  with Eye catcher
		if ( encryptedSapPassport.startsWith(EYE_CATCHER) && encryptedSapPassport.endsWith(EYE_CATCHER) ) {
			try {
				// Takes the two bytes at characters 14 to 17 and swaps them, so "2300" becomes
				// "0023", parsed as 35; four hex digits keep the result within 0 to 65535.
				String trcFlagString = encryptedSapPassport.substring(flag_index+2, flag_index+4)
						+ encryptedSapPassport.substring(flag_index, flag_index+2); // bytes in different order than normal!
				flag = Integer.parseInt(trcFlagString, 16); // hexString to int

			} catch (Exception ex) {
				flag =  -1; // return -1 because of exception
			}
		}

		return flag;
	} // extractTraceFlag

	/**
	 * Compares the flag numerically, not bit by bit, against MEDIUM (0xA89) and HIGH (0xD9F):
	 * 0x0080 gives LOW, while 0x1000 gives HIGH. It returns -1 when extraction failed.
	 */
	public static int getTraceLevel( String encryptedSapPassport ) {
		int traceFlag = extractTraceFlag  ( encryptedSapPassport );
		if ( traceFlag != -1) {
			if (traceFlag < 0) {
				return TraceFlags.TrcLvl_NONE;
			} else if ( traceFlag < TraceFlags.TrcLvl_MEDIUM ) {
				return TraceFlags.TrcLvl_LOW;
			} else if ( traceFlag < TraceFlags.TrcLvl_HIGH ) {
				return TraceFlags.TrcLvl_MEDIUM;
			} else { // traceFlag >= TraceFlags.TrcLvl_HIGH
				return TraceFlags.TrcLvl_HIGH;
			}
		} else {
			return -1;
		}
	}

    /**
     * Checks only the 0x80 bit, so it can disagree with getTraceLevel: 0x1000 is HIGH there but
     * false here.
     */
    public static boolean trcLevelIsAtLeastMedium( String encryptedSapPassport ) {
    	return (extractTraceFlag( encryptedSapPassport ) & TraceFlags.DSR_ABAP_TRACE_FLAG) > 0; 
    }

}
