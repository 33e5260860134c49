/*
 * Measures named time intervals within a named interaction step and reports them with a snapshot
 * of battery, network, operator and signal details. Callers obtain the single shared agent, call
 * setContext, then startInteractionStep, then pair startInterval and stopInterval calls, and
 * finally stopInteractionStep. Running intervals are keyed by name in one map, and finished ones
 * are collected in a list until the next step clears both. Reporting copies the finished list and
 * device details on the calling thread, then formats and writes them through the shared DataLogger
 * on a new background thread.
 */
package com.sap.performance.android.lib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sap.performance.android.lib.intervals.BaseInterval;
import com.sap.performance.android.lib.intervals.HttpRequestInterval;
import com.sap.performance.android.lib.intervals.IntervalsType;
import com.sap.performance.android.lib.intervals.KpiConstants;
import com.sap.performance.android.lib.intervals.MeasurementInterval;
import com.sap.performance.android.lib.intervals.TotalInterval;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PerformanceAgentImpl implements PerformanceAgent{
	/**
	 * Both log and saveToExternalStorage start true, so stopInteractionStep posts results unless
	 * setReportingBehaviour turns both off.
	 */
	private boolean log = true;
	private boolean consoleToFile = false;
	private boolean saveToExternalStorage = true;
	private String logFilename;
	private boolean memoryTrace = false;
	private boolean methodTrace = false;
	
	@Override
	public boolean isMemoryTrace() {
		return memoryTrace;
	}

	@Override
	public void enableMemoryTrace() {
		memoryTrace = true;
	}

	@Override
	public void disableMemoryTrace() {
		memoryTrace = false;
	}

	@Override
	public boolean isMethodTrace() {
		return methodTrace;
	}

	@Override
	public void enableMethodTrace() {
		methodTrace = true;
	}

	@Override
	public void disableMethodTrace() {
		methodTrace = false;
	}

	private boolean intervalEnabled = true;
	/**
	 * Set lazily by getInstance, so every caller shares one agent and its interval state.
	 */
	private static PerformanceAgent instance;

	private String stepName = "";
	/**
	 * Keyed by interval name, so two running intervals with the same name cannot coexist; the
	 * later start replaces the earlier entry.
	 */
	private Map<String, BaseInterval> started = new HashMap<String, BaseInterval>();
	/**
	 * Accumulates finished intervals in stop order and is emptied only by startInteractionStep.
	 */
	private List<BaseInterval> stopped = new ArrayList<BaseInterval>();
	private Context context;
	/**
	 * Filled in asynchronously once the service connects, so it is null right after setContext and
	 * signal lookups fall back until then.
	 */
	private PhoneStateService.LocalBinder localBinder;
	private MyBatteryStateReceiver batteryReceiver;

	public Context getContext() {
		return context;
	}

	private DataLogger dataLogger = new DataLogger();
	
	private PerformanceAgentImpl() {}
	
	private void registerServices() {
		Intent bindIntent = new Intent(context, PhoneStateService.class);
		ServiceConnection conn = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				localBinder = null;
			} 
			public void onServiceConnected(ComponentName name, IBinder service) {
				localBinder = (PhoneStateService.LocalBinder) service;
			}
		};
		// BIND_AUTO_CREATE creates the service if it is not running; a false return only leaves
		// localBinder null.
		boolean success = context.bindService(bindIntent, conn, Context.BIND_AUTO_CREATE); 
		if(!success) {
		  Log.v("Service Binding", "Service Binding not successful");
		}
	}
	
	private void registerIntentReceiver() {
		batteryReceiver = new MyBatteryStateReceiver();
		// A sticky battery broadcast is normally delivered at once on registration, so the
		// receiver usually has a value before the first report.
		IntentFilter iff= new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		if(context != null){
			context.registerReceiver(batteryReceiver, iff);
		}
	}
	
	public static PerformanceAgent getInstance() {
		// Creates the agent on first call; later calls return the same object.
		if(instance == null) {
			instance = new PerformanceAgentImpl();
		}
        
		return instance;
	}

	/**
	 * Each call binds the service and registers a new battery receiver, so it is meant to be
	 * called once with a long-lived context.
	 */
	@Override
	public void setContext(Context ctx) {
		context = ctx;
		
		registerServices();
		registerIntentReceiver();
	}

	/**
	 * Starting a new step discards any running and finished intervals of the previous step without
	 * reporting them.
	 */
	@Override
	public void startInteractionStep(String name) {
		stepName = name;
		started.clear();
		stopped.clear();
	}

	@Override
	public String getCurrentInteractionStep() {
		return stepName;
	}

	@Override
	public void stopInteractionStep() {
		// Every running interval is stopped and moved to the finished list; one whose stop throws
		// is logged and then dropped by the clear below.
		for (BaseInterval interval : started.values()) {
			try {
				interval.stop();
				stopped.add(interval);
			} catch (Exception e) {
				Log.e("PerfAgent", "Exception in stopInteractionStep: " + e.getMessage());
			}
		}
		started.clear();

		// Posting runs on a background thread, so this returns before any output is written.
		if (log || saveToExternalStorage) {
			postResults();
		}
	}

	@Override
	public void startInterval(String measurableName, IntervalsType intervalType) {
		startInterval(measurableName, intervalType.toString());
	}

	@Override
	public void startInterval(String intervalName, String type) {
		if (intervalEnabled) {
			if(type == null) { 
				throw new IllegalArgumentException("interval type must not be null");
			}

			// A duplicate only logs an error; the new interval still replaces the old map entry,
			// and the old one is never stopped or reported.
			if (started.containsKey(intervalName)) {
				Log.e("Performance Agent", "Duplicate IntervalName: " + intervalName +
											". Measurement not valid!");
			}
			
			BaseInterval interval = null;
			// EndToEnd and HttpRequest get their own interval classes; any other type string
			// becomes a plain BaseInterval carrying that string.
			if(IntervalsType.EndToEnd.toString().equals(type)) {
				interval = new TotalInterval(intervalName);
			} else if (IntervalsType.HttpRequest.toString().equals(type)) {
				interval = new HttpRequestInterval(intervalName);
			} else {
				interval = new BaseInterval(intervalName, type);
			}
		
			started.put(intervalName, interval);
			interval.start();
		}
	}

	@Override
	public void stopInterval(String measurableName) {
		if (intervalEnabled) {
			try {
				// An unknown or already stopped name makes get return null, so the stop call
				// throws and ends in the logged error below.
				BaseInterval interval = started.get(measurableName);
				interval.stop();

				started.remove(measurableName);
				stopped.add(interval);
			} catch (Exception e){
				Log.e("Performance Agent", "Interval " + measurableName + " could not be stopped: " + e.getMessage());
			}
		}
	}

	@Override
	public long getTime(String intervalName) {
		// Returns -1 when no interval of that name exists, running or finished.
		MeasurementInterval interval = getInterval(intervalName);

		return interval != null ? interval.getCounterValue(KpiConstants.ELAPSED_TIME.toString()).longValue() : -1L;
	}

	@Override
	public long getCpuTime(String intervalName) {
		MeasurementInterval interval = getInterval(intervalName);

		return interval != null ? interval.getCounterValue(KpiConstants.CPU_TIME.toString()).longValue() : -1L;
	}

	private void postResults() {
		// The poster copies the finished list and samples device details here, on the caller's
		// thread, before the thread starts.
		ResultsPoster poster = new ResultsPoster(stepName, stopped);
		poster.setLogToConsole(log);
		poster.setConsoleToFile(consoleToFile);
		poster.setLogToFile(saveToExternalStorage);
		poster.setLogFilename(logFilename);
		Thread thread = new Thread(poster, "PerformanceDataLogger"); 
		thread.start();
	}
	
	private class ResultsPoster implements Runnable {
		private String stepName;
		private List<BaseInterval> intervals;
		private DeviceAndNetworkInfo info;
		private boolean logToConsole;
		private boolean consoleToFile;
		private boolean logToFile;
		private String logFilename;
		
		public ResultsPoster(String stepName, List<BaseInterval> intervals) {
			this.stepName = stepName;
			// Copying keeps the report stable when startInteractionStep later clears the shared
			// list while this thread is still running.
			this.intervals = new ArrayList<BaseInterval>(intervals);
			info = new DeviceAndNetworkInfo();
			info.batteryLevel = getBatteryLevel();
			info.networkType = getNetworkType();
			info.provider =    getProvider();
			info.signalStrength = getSignalStrength();
		}
		
		public void setLogToConsole(boolean logToConsole) {
			this.logToConsole = logToConsole;
		}
		
		public void setConsoleToFile(boolean consoleToFile) {
			this.consoleToFile = consoleToFile;
		}
		
		public void setLogToFile(boolean logToFile) {
			this.logToFile = logToFile;
		}
		
		public void setLogFilename(String logFilename) {
			this.logFilename = logFilename;
		}
		
		public void run() {
			// Aggregation and per-interval lines are computed once and reused for the console and
			// file outputs.
			DataLogger.SummaryData sum = dataLogger.aggregateIntervalData(intervals);
			List<String> intervalLines = dataLogger.getIntervalLines(intervals);
			
			if (logToConsole) {
				String line = dataLogger.getSummaryLine(this.stepName, sum, info);
				dataLogger.logToConsole(line, consoleToFile);
				
				dataLogger.logToConsole(intervalLines, consoleToFile);
			}
			
			if (logToFile) {
				String content = dataLogger.getContent(this.stepName, sum, info);
				List<String> lines = new ArrayList<String>();
				lines.add(content);
				// A null filename leaves the DataLogger's current log file unchanged.
				if (logFilename != null) {
					dataLogger.setLogFile(logFilename);
				}
				try {
					File file = dataLogger.getSummaryLog();
					dataLogger.logToFile(file, lines);
				} catch (IOException e) {
					Log.e("Performance Agent", "IO Exception: " + e.getMessage());
				}
			}
		}
	}
	
	private String getSignalStrength() {
		String signal = "n/a";
		if (context != null) {
			ConnectivityManager connectivityManager = 
						(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo mWifi = 
		    		connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// When Wi-Fi is connected the Wi-Fi RSSI is returned directly; otherwise the value
			// comes from the bound service, or stays n/a if it is not bound yet.
			if (mWifi.isConnected()) {
				String connectivity_context = Context.WIFI_SERVICE;
				WifiManager wifi = (WifiManager) context.getSystemService(connectivity_context);
				int rssi = wifi.getConnectionInfo().getRssi();
				
				signal = Integer.toString(rssi);
				return signal;
			}
		}
		if(localBinder != null && localBinder.getService() != null) {
			signal = localBinder.getService().getSignalStrength();
		}
		return signal;
	}
	
	private String getBatteryLevel() {
			String battLevel = "n/a";
			if(batteryReceiver != null) {
				// While charging, the report shows charging in place of a level.
				if (batteryReceiver.getBatteryStatus() == BatteryManager.BATTERY_STATUS_CHARGING) {
					battLevel = "charging";
				} else {
					battLevel = batteryReceiver.getBatteryLevel();
				}
			}
			return battLevel;
	}

	private String getNetworkType() {
		String network = "n/a";
		if (context != null) {
			ConnectivityManager connectivityManager = 
					(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        // Wi-Fi takes priority; only without it is the mobile network type mapped, with any
	        // unlisted type reported as other.
	        if (mWifi.isConnected()) {
	        	network = "wifi";
	        } else {
	        	TelephonyManager telephonyService = 
	        						(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	        	int networkType = telephonyService.getNetworkType();
	        	switch (networkType) {
	        		case TelephonyManager.NETWORK_TYPE_1xRTT:
	        			network = "1xRTT";
	        			break;
	        		case TelephonyManager.NETWORK_TYPE_CDMA:
	        			network = "cdma";
	        			break;
	        		case TelephonyManager.NETWORK_TYPE_EDGE:
	        			network = "edge";
	        			break;
	        		case TelephonyManager.NETWORK_TYPE_GPRS:
	        			network = "gprs";
	        			break;
	        		case TelephonyManager.NETWORK_TYPE_HSDPA:
	        			network = "hsdpa";
	        			break;
	        		case TelephonyManager.NETWORK_TYPE_HSPA:
	        			network = "hspa";
	        			break;
	        		case TelephonyManager.NETWORK_TYPE_HSUPA:
	        			network = "hsupa";
	        			break;
	        		case TelephonyManager.NETWORK_TYPE_UMTS:
	        			network = "umts";
	        			break;
	        		default:
	        			network = "other";
	        	}
	        }
		}
		return network;
	}
	
	@Override
	public void setApplicationName(String appName) {
		if (context != null) {
			PackageManager pm = context.getPackageManager();
			String applicationName = context.getPackageName();
			ApplicationInfo ai;
			try {
				// With a context, the passed name is replaced by the process name from the package
				// info; the argument is used only without a context or when lookup fails.
				ai = pm.getApplicationInfo(applicationName,PackageManager.GET_META_DATA);
				appName = ai.processName;
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("PerformanceAgent", e.getMessage());
			}
		}
		appName = calcAppName(appName);
		dataLogger.setAppName(appName);
	}
	
	/**
	 * Keeps the text after the last dot, for example a.b.myapp gives myapp; a trailing dot is
	 * stripped instead, so myapp. gives myapp; names without a dot or of one character are
	 * returned unchanged.
	 */
	private String calcAppName(String longName) {
		if (longName == null || longName.length() == 0) { return "";}
		if (longName.length() == 1) { return longName; }
		int pos = longName.lastIndexOf('.');
		if (pos == longName.length()-1) {
			return longName.substring(0, pos);
		}
		if (pos != -1) { 	
			return longName.substring(pos+1); 
		}
		return longName;
	}
	
	private String getProvider() {
		String provider = "n/a";
		if (context != null) {
			TelephonyManager telephonyService = 
					(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			provider = telephonyService.getNetworkOperatorName();
		}
		return provider;
	}

	@Override
	public void setReportingBehaviour(boolean enableLogging, boolean saveToExternalStorage) {
		// Uses a fixed default output file path.
		setReportingBehaviour(enableLogging, saveToExternalStorage, "/mnt/sdcard/performanceRecords.");
	}
	
	@Override
	public void setReportingBehaviour(boolean enableLogging,
			boolean saveToExternalStorage, String outputFile) {
		this.log = enableLogging;
		// A null outputFile is stored as is, and the poster then keeps the DataLogger's current
		// file.
		this.logFilename = outputFile;
		this.saveToExternalStorage = saveToExternalStorage;
	}

	@Override
	public String getMeasuredDataAsString() {
		DeviceAndNetworkInfo info = new DeviceAndNetworkInfo();
		info.batteryLevel = getBatteryLevel();
		info.networkType = getNetworkType();
		info.provider =    getProvider();
		info.signalStrength = getSignalStrength();
		DataLogger.SummaryData sum = dataLogger.aggregateIntervalData(stopped);
		return dataLogger.getSummaryLine(this.stepName, sum, info);
	}

	@Override
	public String getMeasuredDataAsStringDescription() {
		return "Timestamp, StepName, totalTime, requestTime, unzipTime, parsingTime, totalCpuTime, " +
			   "unzipCpuTime, parsingCpuTime, maxMemory";
	}

	@Override
	public MeasurementInterval getInterval(String name) {
		MeasurementInterval interval = started.get(name);
		if (interval == null) {
			// Running intervals are found first; among finished ones the loop does not stop early,
			// so the last one with that name wins.
			for (BaseInterval base : stopped) {
				if (base.getName().equals(name)) {
					interval = base;
				}
			}
		}
		return interval;
	}

	@Override
	public String getIntervalDescriptionAsString(String name) {
		// Throws a NullPointerException when no interval of that name is found.
		return getInterval(name).getIntervalDescriptionAsString();
	}

	@Override
	public String getIntervalDataAsString(String name) {
		return getInterval(name).getIntervalDataAsString();
	}

	@Override
	public void enableIntervalMeasurement() {
		this.intervalEnabled = true;
	}
	
	@Override
	public void disableIntervalMeasurement() {
		this.intervalEnabled = false;
	}

	@Override
	public void enableConsoleLogfile() {
		this.consoleToFile = true;
	}

	@Override
	public void disableConsoleLogfile() {
		this.consoleToFile = false;
	}
}
