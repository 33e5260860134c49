/*
 * Adapts the IPassport contract onto a wrapped DSRPassport, which holds every value: getters read
 * it, setters forward to its *Internal setters, and IGuid values become bytes or hex on the way in
 * and are rebuilt with GuidGenerator on the way out. getEncoded produces the passport as a hex
 * string of its encoded bytes. The two update methods store the connection counter, the connection
 * id and a previous system id with that counter appended. print writes a readable dump, using
 * hexDump for raw byte fields and decodeTraceFlag for the trace flag.
 */
package com.sap.smd.e2e.trace.passport.impl;

import com.sap.smd.e2e.trace.passport.DsrUtils;
import com.sap.smd.e2e.trace.passport.GuidGenerator;
import com.sap.smd.e2e.trace.passport.IGuid;
import com.sap.smd.e2e.trace.passport.IPassport;
import com.sap.smd.jdsr.passport.DSRPassport;
import com.sap.smd.jdsr.passport.DSRPassportApplVarPart;
import com.sap.smd.jdsr.passport.EncodeDecode;
import com.sap.smd.jdsr.util.ConvertHelper;

import java.io.PrintStream;

/**
 * This class is a thin adapter to the jDSR passport
 *
 */
public class PassportImplJdsr implements IPassport {

	/**
	 * This constructor wraps an existing DsrPassport object.
     * @param del
     */
	public PassportImplJdsr(DSRPassport del) {
		// Keeps the given reference, so changes made through this adapter are seen by any other
		// holder of del.
		delegate = del;
	}

	public PassportImplJdsr() {
		// Starts from a freshly constructed, empty passport.
		this.delegate = new DSRPassport();
	}

	@Override
    public String getEncoded() {
		// Encodes the delegate to its byte form, then turns that array into hex text with
		// ConvertHelper.
		byte [] bytePp = EncodeDecode.encodeBytePassport(delegate);
		String outPpString = ConvertHelper.byteArrayToHex(bytePp);
		return outPpString;
	}

	@Override
    public void update(String preSysId, IGuid connId, int connCounter) {
		/*
		 * The connection counter is also appended to the previous system id.  This data gets
		 * duplicated in the passport, but no data is lost.
		 */
		delegate.setPrevSystemIdInternal(mergeConnCntAndPreSysId(preSysId,connCounter));

		// connId must be non-null; its bytes replace any connection id set earlier.
		delegate.setConnectionIdBytesInternal(connId.getBytes());

		delegate.setConnectionCounterInternal(connCounter);
	}
	
	@Override
    public void update(String preSystemId, int connectionCounter, long connectionId) {
		/*
		 * The connection counter is also appended to the previous system id.  This data gets
		 * duplicated in the passport, but no data is lost.
		 */
		String s = mergeConnCntAndPreSysId(preSystemId,connectionCounter);
		// This field is also written by setPreviousComponentName, so whichever of the two runs
		// last decides the stored value.
		delegate.setPrevSystemIdInternal(s);

		delegate.setConnectionCounterInternal(connectionCounter);
		// The numeric id is stored as the bytes of its decimal text in the platform default
		// charset, so 42 becomes the two bytes of "42", not an 8-byte binary value.
		delegate.setConnectionIdBytesInternal(
						Long.toString(connectionId).getBytes());
	}

	/**
	 * Takes the connection counter and merges it with the passed system id.
	 * 
	 * @param preSystemId
	 * @param connectionCounter
	 * @return preSystemId + "-" + connectionCounter(000-999)
	 */
	private String mergeConnCntAndPreSysId(String preSystemId, int connectionCounter) {
		// Only the last three decimal digits of the counter's magnitude are kept: 1234 gives
		// "234", -5 gives "5".
		String sCtr = Integer.toString(Math.abs(connectionCounter) % 1000);
		// Capacity covers the dash and three digits; preSystemId must be non-null or length()
		// throws.
		StringBuffer sb = new StringBuffer(preSystemId.length() + 4);
		sb.append(preSystemId);
		sb.append("-");  // max remaining length is set to 3
		// Left-pads the counter to three digits, so for system id "ABC" a counter of 7 gives
		// "ABC-007" and 1234 gives "ABC-234".
		sb.append("000".substring(0,3 - sCtr.length()));
		sb.append(sCtr);
		return sb.toString();
	}
	

	@Override
    public String getAction() {
		return delegate.getAction();
	}

	@Override
    public int getActionType() {
		return delegate.getActionType();
	}

	@Override
    public byte[] getBytes() {
		// Returns the delegate's getNetPassport bytes, a different call from the EncodeDecode step
		// used by getEncoded.
		return delegate.getNetPassport();
    }

	@Override
    public String getClient() {
		return delegate.getClientNumber();
	}

	@Override
    public String getComponentName() {
		return delegate.getCompName();
	}

	@Override
    public int getComponentType() {
		return delegate.getSystemType();
	}

	@Override
    public int getConnectionCounter() {
		return delegate.getConnectionCounter();
	}

	@Override
    public IGuid getConnectionId() {
		// Rebuilds an IGuid from the stored bytes; after the update taking a long, these bytes are
		// decimal text.
		return GuidGenerator.getGuid(delegate.getConnectionIdBytes());
	}

	@Override
    public String getPreviousComponentName() {
		return delegate.getPrevCompName();
	}

	@Override
    public IGuid getRootContextId() {
		return GuidGenerator.getGuid(delegate.getRootContextIdBytes());
	}

	@Override
    public int getService() {
		return delegate.getService();
	}

	@Override
    public int getTraceFlag() {
		return delegate.getTraceFlag();
	}

	@Override
    public IGuid getTransactionId() {
		// The transaction id is read through getTransId, matching setTransactionId, which stores
		// it as hex text rather than as bytes.
		return GuidGenerator.getGuid(delegate.getTransId() );
	}

	@Override
    public String getUserId() {
		return delegate.getUserId();
	}

	@Override
    public void print(PrintStream pw) {
		// A null stream falls back to System.out.
		PrintStream out = (pw != null) ? pw : System.out;
		out.println( "Action: " +  delegate.getAction() );
		out.println( "ActionType: " +  delegate.getActionType() );
		out.println( "Client: " +  delegate.getClientNumber() );
		out.println( "CompName: " +  delegate.getCompName() );
		out.println( "ConnCounter: " +  delegate.getConnectionCounter() );
		// Each id prints both the delegate's hex form and a length-prefixed byte dump.
		out.println( "ConnId: " +  delegate.getConnectionIdHex() + " " + hexDump(delegate.getConnectionIdBytes()) );
		out.println( "PrevCompName: " +  delegate.getPrevCompName() );
		out.println( "RootContextId: " +  delegate.getRootContextIdHex() + " " + hexDump(delegate.getRootContextIdBytes()) );
		out.println( "Service: " +  delegate.getService() );
		out.println( "SystemType: " +  delegate.getSystemType() );
		out.println( "TraceFlag: " +  delegate.getTraceFlag() + " " +decodeTraceFlag(delegate.getTraceFlag()) );
		out.println( "TransId: " +  delegate.getTransId() + " " + hexDump(delegate.getTransIdBytes()) ) ;
		out.println( "UserId: " +  delegate.getUserId() );      
		// These two lines read through this adapter's own getters, so they show the same fields as
		// the PrevCompName and CompName lines above.
		out.println( "PrevSystemId: " +  getPreviousComponentName() );
		out.println( "SystemId: " + getComponentName() );
		out.println( "VarItemsCount: " + delegate.getVarItemsCount() );
		out.println( "VarItemsLength: " + delegate.getVarItemsLength() );
	}

	private String hexDump(byte [] b)
	{
		// A null array prints as the word null instead of failing.
		if( b == null )
			return "null";

		 StringBuffer sb = new StringBuffer();
		 // Output starts with the length in brackets, then each byte's value in hex with no zero
		 // padding, separated by spaces: a 2-byte array with values 10 and 3 prints "[2] a 3".
		 sb.append('[').append(b.length).append("] ");
		 for( int i=0; i < b.length; i++) {
			 if( i != 0 )
				 sb.append(' ');
			int v = ConvertHelper.oneByte2Int(b, i);
			sb.append( Integer.toHexString( v ) );
		 }
		 return sb.toString();
	}
	@Override
    public void setAction(String action) {
		delegate.setActionInternal(action);

	}

	@Override
    public void setActionType(int actionType) {
		delegate.setActionTypeInternal(actionType);
	}

	@Override
    public void setClient(String client) {
		// The client text is stored as its bytes in the platform default charset, and client must
		// be non-null.
		delegate.setClientBytesInternal(client.getBytes());
	}
	
	@Override
    public void setComponentName(String componentName) {
		// The component name is written into the passport's system id field.
		delegate.setSystemIdInternal(componentName);
	}

	@Override
    public void setComponentType(int componentType) {
		delegate.setSystemTypeInternal(componentType);
	}
	
	@Override
    public void setConnectionCounter(int connectionCounter) {
		delegate.setConnectionCounterInternal(connectionCounter);
	}
	
	@Override
    public void setConnectionId(IGuid connectionId) {
		delegate.setConnectionIdBytesInternal(connectionId.getBytes());
	}
	
	@Override
    public void setPreviousComponentName(String prevCompName) {
		delegate.setPrevSystemIdInternal(prevCompName);
	}

	@Override
    public void setRootContextId(IGuid rootContextId) {
		// rootContextId must be non-null; its raw bytes are stored.
		delegate.setRootContextIdBytesInternal(rootContextId.getBytes());
	}

	@Override
    public void setService(int service) {
		delegate.setServiceTypeInternal(service);
	}
	
	@Override
    public void setTraceFlag(int traceFlag) {
		delegate.setTraceFlagInternal(traceFlag);
	}

	@Override
    public void setTransactionId(IGuid transId) {
		// Unlike the other ids, the transaction id is handed to the delegate as hex text.
		delegate.setTransIdInternal( transId.getHex() );
	}

	@Override
    public void setUserId(String userId) {
		delegate.setUserIdInternal(userId);
	}

	@SuppressWarnings("unused")
	private static String formatVarItem(DSRPassportApplVarPart av) {
		return  "AppVarItem: " + 
				"key=" + av.getKey() +
				" type=" + av.getType() +
				" str=" + av.getStrValue() +
				" applid=" + av.getApplId() +
				" int=" + av.getIntValue();
	}
	
	private static String decodeTraceFlag(int traceFlag) {
		// The result has up to two parts: each matching level name followed by "=", then the names
		// of the set bits joined by "|".
		String ret = "";
		// A flag value equal to a whole trace level is also named by that level
		for( int i=0; i < DsrUtils.TraceFlags.TRACE_LEVELS.length; i++ ) {
			if( traceFlag == DsrUtils.TraceFlags.TRACE_LEVELS[i]) 
				ret += DsrUtils.TraceFlags.TRACE_LEVEL_NAMES[i] + "=";
		}
		// j walks the single bits 1, 2, 4, ... in step with c, so TRACE_FLAG_NAMES[c] names bit c
		// and bits beyond that array are not reported; a flag of 5 sets bits 0 and 2 and yields
		// NAMES[0]|NAMES[2].
		int j = 1;
		boolean first = true;
		for (int c = 0; c < DsrUtils.TraceFlags.TRACE_FLAG_NAMES.length; c++) {
			if( (traceFlag & j) > 0 ) {
				if( first )
					first = false;
				else
					ret += "|";
				ret += DsrUtils.TraceFlags.TRACE_FLAG_NAMES[c];
			}
			j = j << 1;
		}
		return ret; 
	}

	/** 
	 * Wrapped jDSR passport, directly accessible to subclasses.
	 */
	protected DSRPassport delegate = null;

}
