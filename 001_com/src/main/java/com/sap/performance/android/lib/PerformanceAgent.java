package com.sap.performance.android.lib;

import android.content.Context;

import com.sap.performance.android.lib.intervals.IntervalsType;
import com.sap.performance.android.lib.intervals.MeasurementInterval;

/**
 * Performance measurement agent
 */
public interface PerformanceAgent {

    /**
     * Start timestamp retrieval and cpu time retrieval<br>
     * Resume the interval timer<br>
     */
    public void enableIntervalMeasurement();

    /**
     * Stop timestamp retrieval and cpu time retrieval<br>
     * Pause the interval timer<br>
     */
    public void disableIntervalMeasurement();

    /**
     * Return whether global memory measurement (used for every measurement interval)<br>
     *
     * @return boolean True if global memory measurement is set
     */
    public boolean isMemoryTrace();

    /**
     * Enable global memory measurements (used for every interval) and extra memory debugging.
     */
    public void enableMemoryTrace();

    /**
     * Disable global memory measurements (used for every interval) and extra memory debugging.
     */
    public void disableMemoryTrace();

    /**
     * Return if method tracing is enabled for every interval.<br>
     *
     * @return boolean True if method tracing is set
     */
    public boolean isMethodTrace();

    /**
     * Enable method tracing for every interval.<br>
     */
    public void enableMethodTrace();

    /**
     * Disable method tracing.<br>
     */
    public void disableMethodTrace();

    /**
     * Start a new interaction step with the given name.
     *
     * @param interactionStepName Name of the interaction step
     */
    public void startInteractionStep(String interactionStepName);

    /**
     * Deprecated and kept for existing callers; the name of the current step is not otherwise part
     * of this interface.
     */
    @Deprecated
    public String getCurrentInteractionStep();

    /**
     * Stop the current interaction step (if there is an interaction started)<br/>
     * Stop timestamp retrieval<br/>
     * Aggregate summary data<br/>
     * Add the summary data line to the log<br/>
     * Reset all data and pause the interval timer
     */
    public void stopInteractionStep();

    /**
     * @param intervalName
     * @deprecated Use {@link #getInterval(String)} instead
     */
    @Deprecated
    public long getTime(String intervalName);

    /**
     * @param intervalName
     * @deprecated Use {@link #getInterval(String)} instead
     */
    @Deprecated
    public long getCpuTime(String intervalName);

    /**
     * Start a new measurement interval.<br/>
     * Log the timestamp and the cpu time of the current thread<br/>
     *
     * @param name          Interval name
     * @param intervalsType Internal type of the interval
     */
    public void startInterval(String name, IntervalsType intervalsType);

    /**
     * Start a new measurement interval of the given <code>type</code>.<br>
     * This type is internal and only used to identify e2e and parsing intervals
     *
     * @param name Interval name
     * @param type Internal type of the interval
     */
    public void startInterval(String name, String type);

    /**
     * Return an interval based on its name or null, if the interval was not found.
     *
     * @param name Name of the interval to be returned from the interval list
     * @return MeasurementInterval The Interval or null
     */
    public MeasurementInterval getInterval(String name);

    /**
     * Stop the running interval with the given intervals name.<br/>
     * Get the actual timestamp and cpu time for the current thread, calculate the difference to the
     * last logged values and write the results in a new log entry<br/>
     *
     * @param intervalName Interval name to close
     */
    public void stopInterval(String intervalName);

    /**
     * Sets the context of the application
     *
     * @param context context
     */
    public void setContext(Context context);

    /**
     * Set the name of the application
     *
     * @param appName application name
     */
    public void setApplicationName(String appName);

    /**
     * Set the reporting behavior - the name of the appName will be used as logfile name<br>
     *
     * @param logToFile log to file or not
     * @param logToConsole log to console or not
     */
    public void setReportingBehaviour(boolean logToFile, boolean logToConsole);

    /**
     * Set the reporting behavior
     *
     * @param logToFile log to file or not
     * @param logToConsole log to console or not
     * @param appName application name
     */
    public void setReportingBehaviour(boolean logToFile, boolean logToConsole, String appName);

    /**
     * Enables writing console log to file
     */
    public void enableConsoleLogfile();

    /**
     * Disables writing console log to file
     */
    public void disableConsoleLogfile();

    /**
     * Returns a string containing all the collected data
     *
     * @return String
     */
    public String getMeasuredDataAsString();

    /**
     * Returns a string containing a measurement data description
     *
     * @return String
     */
    public String getMeasuredDataAsStringDescription();

    /**
     * Returns interval data for specific interval
     *
     * @param intervalName name if the interval
     * @return String
     */
    public String getIntervalDataAsString(String intervalName);

    /**
     * Returns interval data description for specific interval
     *
     * @param intervalName name of the interval
     * @return String
     */
    public String getIntervalDescriptionAsString(String intervalName);
}
