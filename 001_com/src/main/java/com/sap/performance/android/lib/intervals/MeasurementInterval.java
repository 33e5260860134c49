package com.sap.performance.android.lib.intervals;

/**
 * Interface to be implemented by all intervals to be supported by Performance
 * Agent.
 * 
 * 
 */
public interface MeasurementInterval {
	/**
	 * Set value for a counter.
	 * @param counterName
	 * @param value
	 */
	public void setCounterValue(String counterName, long value );
		
	/**
	 * Get value of a performance counter.
	 * @param counterName counter name to get value for
	 * @return Long, or null if no such counter exists for counter name
	 */
	public Long getCounterValue(String counterName);

	
	
	/**
	 * Get name and values of counters separated by ';'.
	 * Should be used for logging.
	 * @return
	 */
	public String getIntervalDataAsString();
	
	
	/**
	 * Get description of counters on format 'NAME;...'. 
	 * Should be used in CSV generation.
	 * @return
	 */
	public String getIntervalDescriptionAsString();
	
	
}
