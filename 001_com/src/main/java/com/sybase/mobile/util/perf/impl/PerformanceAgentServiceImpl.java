package com.sybase.mobile.util.perf.impl;

import android.content.Context;

import com.sap.performance.android.lib.PerformanceAgent;
import com.sap.performance.android.lib.PerformanceAgentImpl;
import com.sap.performance.android.lib.intervals.IntervalsType;
import com.sap.performance.android.lib.intervals.KpiConstants;
import com.sybase.mobile.util.perf.PerformanceAgentService;

/**
 * Implementation of the Performance Agent service driving the underlying performance/monitoring 
 * module. 
 */
public class PerformanceAgentServiceImpl implements PerformanceAgentService {
	
	// This flag defines whether an interaction is currently being measured.
	public static boolean isEnabled = false;

	/**
	 * Created lazily by getInstance() with no synchronization, so two threads calling it first at
	 * the same time could each build an instance.
	 */
	private static PerformanceAgentServiceImpl _instance = null;
	
	/**
	 * Bound once per instance at construction; every proxy method below forwards to this same
	 * agent.
	 */
	private PerformanceAgent _delegate = PerformanceAgentImpl.getInstance();
	
	// the performance agent service listener;
	private PerformanceAgentServiceListener _listener = null;
	
	// measurement capabilities
	private boolean intervalMeasurementEnabled = true;



	public static String PersistenceRead = "PersistenceRead";
	public static String PersistenceWrite = "PersistenceWrite";
	public static String HttpRequest = "HttpRequest";
	public static String SubmitPending = "SubmitPending";
	public static String CancelPending = "CancelPending";
    public static String Transaction = "Transaction";
    
    // Defines the tag used by the Performance Agent for counter KPI(s). 
    public static String COUNTER_TRAFFIC_SENT = KpiConstants.TRAFFIC_SENT.toString();
    public static String COUNTER_TRAFFIC_RECEIVED = KpiConstants.TRAFFIC_RECEIVED.toString();
    public static String COUNTER_TRAFFIC_TOTAL = KpiConstants.TRAFFIC_TOTAL.toString();
    
	/**
	 * Private so getInstance() is the only way in; console logging and the reporting setup happen
	 * once, on first use.
	 */
	private PerformanceAgentServiceImpl(){
		// default setup for the Performance Agent KPIs.
		_delegate.setReportingBehaviour(true, true);
		// log console
		_delegate.enableConsoleLogfile();
	}
	
    public boolean isEnabled(){
    	return isEnabled;
    }
	
	/**
	 * Lazy initialization; the first caller triggers the constructor's calls on the delegate.
	 */
	public static PerformanceAgentServiceImpl getInstance(){
		if(_instance == null){
			_instance = new PerformanceAgentServiceImpl();
		}
		return _instance;
	}

	public PerformanceAgent getDelegate(){
		return _delegate;
	}

	public void SetListener(PerformanceAgentServiceListener listener){
		_listener = listener;
	}

	@Override
	public void startInteraction(String interactionName) {
		if(_listener!=null){
			_listener.onStartInteraction();
		}
		// Set before the delegate calls so startInterval and stopInterval start forwarding from
		// here on.
		isEnabled = true;
		_delegate.enableMemoryTrace();
		// record
		_delegate.startInteractionStep(interactionName);
		// measure e2e
		_delegate.startInterval("EndToEnd", IntervalsType.EndToEnd); 
	}
	
	@Override
	public void stopInteraction() {
		if(_listener!=null){
			_listener.onStopInteraction();
		}
		// stop the End-To-END interval
		_delegate.stopInterval("EndToEnd");
		// stop the interaction
		_delegate.stopInteractionStep();
		_delegate.disableMemoryTrace();
		// After this, startInterval and stopInterval are silently ignored until the next
		// startInteraction.
		isEnabled = false;
	}

	/**
	 * Convenience method to start an interval by name and type.
	 * @param intervalName
	 * @param intervalType
	 */
	public void startInterval(String intervalName, String intervalType){
		// only execute when the AgentService is in ENABLED mode.
		if(isEnabled){
			_delegate.startInterval(intervalName, intervalType);
		}
	}
	
	/**
	 * Convenience method to stop an interval by name.
	 * @param intervalName
	 */
	public void stopInterval(String intervalName){
		// only execute when the AgentService is in ENABLED mode.
		if(isEnabled){
			_delegate.stopInterval(intervalName);
		}
	}
	
	// ---------------AgentService proxy methods thru the Performance Agent Delegate -----------------------
	
	/**
	 * A unique application name is used as a tag by the Performance agent on the log files.
	 */
	@Override
	public void setApplicationName(String appName) {
        _delegate.setApplicationName(appName);
	}

	@Override
	public void setApplicationContext(Context context) {
    	_delegate.setContext(context);
	}
	
	/**
	 * Enables the measurements of intervals.
	 * @return false if already enabled
	 */
	public boolean enableIntervalMeasurement() {
		if(intervalMeasurementEnabled){
			// already enabled
			return false;
		}
		_delegate.enableIntervalMeasurement();
		intervalMeasurementEnabled = true;
		return true;
	}

	/**
	 * Disables measurements of intervals.
	 * @return false if already disabled
	 */
	public boolean disableIntervalMeasurement() {
		if(!intervalMeasurementEnabled){
			// already disabled
			return false;
		}
		_delegate.disableIntervalMeasurement();
		intervalMeasurementEnabled = false;
		return true;
	}


}
