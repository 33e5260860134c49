/*
 * Command-line tool that decodes a hex passport, taken from the first argument or a built-in
 * sample, and prints its fields. decode converts the hex to bytes, lets EncodeDecode build a
 * DSRPassport, then prints each getter. decodeTraceFlag adds a readable form of the trace flag
 * using the DsrUtils.TraceFlags tables.
 */
package com.sap.smd.e2e.trace.passport;

import com.sap.smd.jdsr.passport.DSRPassport;
import com.sap.smd.jdsr.passport.DSRPassportApplVarPart;
import com.sap.smd.jdsr.passport.EncodeDecode;
import com.sap.smd.jdsr.util.ConvertHelper;

/**
 *
 * This is a local java application to decode a hex encoded business application passport
 *
 */
public class PassportDecoder {

	/**
	 * @param args optional hex encoded passport; a sample passport is decoded if none is given
	 */
    @SuppressWarnings("deprecation")
	public static void main(String[] args) {

		if( args.length > 0 ) {
			decode( args[0] );
		} else {
			// sample passport
			decode( "2A54482A03010D890A5341505F4532455F54415F506C7567496E20202020202020202020202020202000005341505F4532455F54415F5573657220202020202020202020202020202020205341505F4532455F54415F526571756573742020202020202020202020202020202020202020202000055341505F4532455F54415F506C7567496E202020202020202020202020202020343633353030303030303331314445464231413943323131463641464632464220202000074635000000311DEFB1A9C211F6AFD2FB0000000000000000000000000000000000000000000100E22A54482A0100270100020003000200010400085800020002040008300002000302000B000000002A54482A" );
	    }

	} // main


    /**
     * Expects an even-length hex string that hexToByteArray can convert; the decoded DSRPassport
     * is used directly without a null check.
     */
    public static void decode( String passportBytes ) {

		byte[] b = ConvertHelper.hexToByteArray( passportBytes );

        DSRPassport ipass = EncodeDecode.decodeBytePassport( b );


		System.out.println("Action: " + ipass.getAction());
		System.out.println("ActionType: " + ipass.getActionType());
		System.out.println("Client: " + ipass.getClientNumber());
		System.out.println("CompName: " + ipass.getCompName());
		System.out.println("ConnCounter: " + ipass.getConnectionCounter());
		System.out.println("ConnId: " + ipass.getConnectionIdHex());
		System.out.println("PrevCompName: " + ipass.getPrevCompName());
		System.out.println("RootContextId: " + ipass.getRootContextIdHex());
		System.out.println("Service: " + ipass.getService());
		System.out.println("SystemType: " + ipass.getSystemType());
		System.out.println("TraceFlag: " + ipass.getTraceFlag()  + " " + decodeTraceFlag( ipass.getTraceFlag() ) );
		System.out.println("TransId: " + ipass.getTransId());
		System.out.println("UserId: " + ipass.getUserId());


		// These byte arrays become text through the platform default charset.
		System.out.println("PrevSystemId: " + new String(ipass.getPrevSystemIdBytes()) );
		System.out.println("SystemId: " + new String( ipass.getSystemIdBytes()) );

		System.out.println("VarItemsCount: " + ipass.getVarItemsCount() );
		System.out.println("VarItemsLength: " + ipass.getVarItemsLength() );

	} // decode

	/**
	 * Builds one line with the key, type, string value, application id and integer value of a
	 * passport variable item.
	 */
	private static String formatVarItem(  DSRPassportApplVarPart av ) {
		return 
				"AppVarItem: key=" + av.getKey() + 
				" type=" + av.getType() +
				" str=" + av.getStrValue() +
				" applid=" + av.getApplId() +
				" int=" + av.getIntValue(); 

	}
	

	/**
	 * Emits a level name plus '=' only when the flag exactly equals a TRACE_LEVELS value, then the
	 * '|'-joined names of set bits. For example, 0xA89 yields
	 * "MEDIUM=Sql|Rfc|DSR_ABAP_TRACE|AbapCondens1", and 0 yields "LOW=".
	 */
	private static String decodeTraceFlag( int traceFlag ) {
		String ret = "";

		for (int i=0; i < DsrUtils.TraceFlags.TRACE_LEVELS.length; i++)
		{
			if ( traceFlag == DsrUtils.TraceFlags.TRACE_LEVELS[i] )
			{
				ret += DsrUtils.TraceFlags.TRACE_LEVEL_NAMES[i] + "=";
			}
		}

		// detail flags
		int j = 0x1;
		boolean first = true;
		for (int c=0; c < DsrUtils.TraceFlags.TRACE_FLAG_NAMES.length; c++)
		{
			if ( (traceFlag & j) > 0 )
			{
				if (first) {
					first = false;
				} else {
					ret += '|';
				}
				ret += DsrUtils.TraceFlags.TRACE_FLAG_NAMES[c];
			}
			// Moves the probe bit in step with index c, so bit 1<<c matches TRACE_FLAG_NAMES[c].
			j <<= 1;
		}

		return ret;
	} // decodeTraceFlag

}
