package com.sap.performance.android.lib.intervals;

import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Base implementation for interval measurement
 * 
 * 
 */
public class BaseInterval implements MeasurementInterval {

	private String name = null;
	private String type = null;
	

	/**
	 * Counters for this interval
	 */
	protected Map<String, Long> values = new LinkedHashMap<String, Long>();
	private long cpuTimeStart;
	private long uptimeMillisStart;
	private boolean running;

	/**
	 * Constructor for the interval. Initializes name and type.
	 * 
	 * @param name
	 * @param type
	 */
	public BaseInterval(String name, String type) {
		this.name = name;
		this.type = type;
	}

	/**
	 * Begin measurement.
	 */
	public void start() {
		// Setting running before sampling keeps the flag on even if a later call fails; stop()
		// only checks this flag.
		running = true;
		uptimeMillisStart = SystemClock.uptimeMillis();
		cpuTimeStart = android.os.Process.getElapsedCpuTime();
		
		// Zero placeholders fix the key order of the LinkedHashMap, so the string and CSV outputs
		// list counters in this order; STOP_TIMESTAMP stays -1 until stop().
		values.put(KpiConstants.ELAPSED_TIME.toString(), 0l);
		values.put(KpiConstants.CPU_TIME.toString(),
				0l);
		values.put(KpiConstants.START_TIMESTAMP.toString(), uptimeMillisStart);
		values.put(KpiConstants.STOP_TIMESTAMP.toString(), -1l);

	}

	/**
	 * End measurement.
	 * 
	 * @throws Exception
	 *             if interval was not started
	 */
	public void stop() throws Exception {
		// A second stop() without a new start() also throws, because running is cleared at the
		// end.
		if (!running) {
			throw new Exception("Interval cannot be stopped since it was not started");
		}
		// Both deltas use the same clocks as start(): uptime excludes deep sleep, CPU time is for
		// this process only.
		long cpuTimeDiff = android.os.Process.getElapsedCpuTime() - cpuTimeStart;
		long uptimeMillis = SystemClock.uptimeMillis();
		long uptimeMillisDiff = uptimeMillis - uptimeMillisStart;
		values.put(KpiConstants.ELAPSED_TIME.toString(), uptimeMillisDiff);
		values.put(KpiConstants.CPU_TIME.toString(), cpuTimeDiff);
		values.put(KpiConstants.STOP_TIMESTAMP.toString(), uptimeMillis);
		running = false;
	}
	
	public boolean isRunning(){
		return running;
	}

	
	
	/**
	 * Get current values of the counters.
	 * 
	 * @return
	 */
	public Map<String, Long> getCounters() {
		// Returns the live map, not a copy; callers see later updates and can change it.
		return values;
	}
	
	/**
	 * Get the type of the interval.
	 * 
	 * @return
	 */
	public String getType() {
		return type;
	}
	
	/**
	 * Get name of the interval.
	 * 
	 * @return
	 */
	public String getName() {
		return name;
	}

	
	/**
	 * Get the values of interval as a string representation(values + name). 
	 * Can be used for log info. 
	 * 
	 * @return 
	*/
	public String getIntervalDataAsString(){
		// Values follow insertion order, so this line lines up with
		// getIntervalDescriptionAsString() only if both are built from the same key set.
		Set<String> keys = values.keySet();
		StringBuffer sb = new StringBuffer();
		sb.append(name);
		sb.append(";");
		for (String kpi : keys) {
			sb.append(values.get(kpi).toString());
			sb.append(";");
		}
		return sb.toString();
	}
	
	/**
	 * Get the values and name of interval including keys as a string representation.  
	 * Can be used for log info. 
	 * 
	 * @return 
	 */
	public String getIntervalDataAndDescriptionAsString(){
		Set<String> keys = values.keySet();
		StringBuffer sb = new StringBuffer();
		sb.append("NAME: ");
		sb.append(name);
		sb.append("; ");
		for (String kpi : keys) {
			sb.append(kpi);
			sb.append(": ");
			sb.append(values.get(kpi).toString());
			sb.append("; ");
		}
		return sb.toString();
	}
	
	
	/**
	 * Get the description of the interval as a string representation(list of counters and name).
	 * Can be used in CSV. 
	 * @return
	 */
	public String getIntervalDescriptionAsString(){
		Set<String> keys = values.keySet();
		StringBuffer sb = new StringBuffer();
		sb.append("NAME;");
		for (String kpi : keys) {
			sb.append(kpi);
			sb.append(";");
		}
		return sb.toString();
	}

	/* 
	 * (non-Javadoc)
	 * @see com.sap.performance.android.lib.intervals.MeasurementInterval#setCounterValue(java.lang.String, long)
	 */
	@Override
	public void setCounterValue(String counterName, long value) {
		if (counterName == null) {
			throw new IllegalArgumentException("counterName must not be null");
		}
		// Measured counters are written only by start()/stop(); other keys, including timestamps,
		// may be overwritten or added.
		if (counterName.equals(KpiConstants.CPU_TIME.toString()) ||
				counterName.equals(KpiConstants.ELAPSED_TIME.toString()) ||
				counterName.equals(KpiConstants.MEMORY_ALLOCATED.toString()) ||
				counterName.equals(KpiConstants.MEMORY_MAX.toString())) {
			throw new IllegalArgumentException("value counter " + counterName + " should not be set");
		}
		values.put(counterName, value);
	}

	/* 
	 * (non-Javadoc)
	 * @see com.sap.performance.android.lib.intervals.MeasurementInterval#getCounterValue(java.lang.String)
	 */
	@Override
	public Long getCounterValue(String counterName) {
		return values.get(counterName);
	}
	
	
	
	
}
