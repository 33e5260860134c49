/*
 * Holds the passport and correlation-id header values of one request and decides whether to trace,
 * computing that lazily once per change. A passport takes precedence and its 0x80 bit decides;
 * without one, any correlation id means trace.
 */
package com.sap.smd.e2e.trace.passport;

/**
 * Value object holding the passport and correlation id headers.
 * 
 */
public class PassportVO {
	private String  passport;
	private String  correlationId;
	private boolean shouldTrace;
	private boolean shouldTraceEvaluated; // whether shouldTrace has been computed for the current values
	
	public PassportVO()
	{
		reset();
	}
	
	public String getPassport() {
		return passport;
	}
	public void setPassport(String passport) {
		this.passport = passport;
		shouldTraceEvaluated = false;
	}

	public String getCorrelationId() {
		return correlationId;
	}

	public void setCorrelationId(String correlationId) {
		this.correlationId = correlationId;
		shouldTraceEvaluated = false;
	}

	public boolean hasTraceHeaders() {
		return passport != null || correlationId != null ;
	}
	
	public void reset() {
		this.passport = null;
		this.correlationId  = null;
		this.shouldTraceEvaluated = false;
	}
	
	/**
	 * @return true if trace level is at least medium 
	 */
	public boolean shouldTrace( ) {
		
		// The result stays cached until a setter or reset clears shouldTraceEvaluated; reset
		// leaves the old shouldTrace value in place, but it is recomputed before use.
		if (!shouldTraceEvaluated) {
			if (passport != null) {
			  this.shouldTrace = DsrUtils.trcLevelIsAtLeastMedium( passport );
			} else {
				shouldTrace = correlationId != null;
			}
			shouldTraceEvaluated = true;
		}
		return this.shouldTrace;
	}
	
	public String toString()
	{
		int len = 20;
		if (passport != null)
			len += passport.length();
		if (correlationId != null)
			len += correlationId.length();
		
		// Capacity is 20 plus both lengths; null fields are appended as the text "null", giving
		// for example "[null]{abc}".
		StringBuffer sb = new StringBuffer(len);
		sb.append("[").append(passport).append("]");
		sb.append("{").append(correlationId).append("}");
		
		return sb.toString();
	}
	
}
