package com.sap.performance.android.lib;

/**
 * Central location for all constants
 *
 */
public interface Constants {

    /**
     * Always zero and not read by any of the shown files; as an interface field it is implicitly
     * public, static and final.
     */
    public final long prefill = 0L;

    /**
     * Log tag used for console output
     */
    public final String PERFLIB_LOG_TAG = "PerformanceAgent";

    /**
     * Date format
     */
    public final String DATE_FORMAT = "EEE MMM dd HH:mm:ss Z yyyy";

    /**
     * Proxy port
     */
    public final int PROXY_PORT = 8080;

    /**
     * Proxy hostname
     */
    public final String PROXY_HOSTNAME = "proxy.corp.example";

    /**
     * Ticker text for the performance records notification
     */
    public static final CharSequence STATRECORDS_NOTIFICATION_TICKER = "Performance records";

    /**
     * Log prefix for the SUMMARY data
     */
    public static final String LOG_FILE = "/mnt/sdcard/performanceRecords.";

    /**
     * Console log file
     */
    public static final String CONSOLE_LOG_FILE = "/mnt/sdcard/performanceAgent";


    /* log file header keys */
    /**
     * Interaction step number
     */
    public static final String KEY_STEP_NUMBER = "stepNumber";
    /**
     * Timestamp of the log entry
     */
    public static final String KEY_TIMESTAMP = "timestamp";
    /**
     * Interaction name
     */
    public static final String KEY_INTERACTION_NAME = "interactionName";
    /**
     * Type of device including OS
     */
    public static final String KEY_DEVICE_TYPE = "deviceType";
    /**
     * Device ID
     */
    public static final String KEY_DEVICE_ID = "deviceId";
    /**
     * Total E2E time
     */
    public static final String KEY_TOTAL_TIME = "totalTime [ms]";
    /**
     * Total CPU time
     */
    public static final String KEY_TOTAL_CPU_TIME = "totalCpuTime [ms]";
    /**
     * Summary parsing time
     */
    public static final String KEY_PARSING_TIME = "parsingTime [ms]";
    /**
     * Summary parsing cpu time
     */
    public static final String KEY_PARSING_CPU_TIME = "parsingCpuTime [ms]";
    /**
     * Summary unzipping time
     */
    public static final String KEY_UNZIP_TIME = "unzipTime [ms]";
    /**
     * Summary unzipping CPU time
     */
    public static final String KEY_UNZIP_CPU_TIME = "unzipCpuTime [ms]";
    /**
     * Summary persistence read time
     */
    public static final String KEY_PERSISTENCE_READ_TIME = "persistenceReadTime [ms]";
    /**
     * Summary persistence read CPU time
     */
    public static final String KEY_PERSISTENCE_READ_CPU_TIME = "persistenceReadCpuTime [ms]";
    /**
     * Summary number of persistence reads
     */
    public static final String KEY_PERSISTENCE_NUMBER_READS = "persistenceReads";
    /**
     * Summary persistence writing time
     */
    public static final String KEY_PERSISTENCE_WRITE_TIME = "persistenceWriteTime [ms]";
    /**
     * Summary persistence writing CPU time
     */
    public static final String KEY_PERSISTENCE_WRITE_CPU_TIME = "persistenceWriteCpuTime [ms]";
    /**
     * Summary number of persistence writes
     */
    public static final String KEY_PERSISTENCE_NUMBER_WRITES = "persistenceWrites";
    /**
     * Summary rendering time
     */
    public static final String KEY_RENDERING_TIME = "renderingTime [ms]";
    /**
     * Summary rendering CPU time
     */
    public static final String KEY_RENDERING_CPU_TIME = "renderingCpuTime [ms]";
    /**
     * Memory allocated during interaction step
     */
    public static final String KEY_MEM_ALLOCATED = "memAllocated [kB]";
    /**
     * Max. memory during interaction step
     */
    public static final String KEY_MEMORY_MAX = "memMax [kB]";
    /**
     * Roundtrip type (S = synchronous request)
     */
    public static final String KEY_REQUEST_TYPE = "requestType";
    /**
     * Summary total network time
     */
    public static final String KEY_NETWORK_TIME = "networkTime [ms]";
    /**
     * Summary request time
     */
    public static final String KEY_REQUEST_TIME = "requestTime [ms]";
    /**
     * Summary response time
     */
    public static final String KEY_RESPONSE_TIME = "responseTime [ms]";
    /**
     * Number of sync roundtrips
     */
    public static final String KEY_ROUNDTRIPS = "roundtrips";
    /**
     * Total number of bytes transferred (sent + received)
     */
    public static final String KEY_TOTAL_BYTES = "totalBytes [B]";
    /**
     * Number of bytes sent (request)
     */
    public static final String KEY_SENT_BYTES = "sentBytes [B]";
    /**
     * Number of bytes received (response)
     */
    public static final String KEY_RECEIVED_BYTES = "receivedBytes [B]";

    /**
     * Number of packets sent (request)
     */
    public static final String KEY_SENT_PACKETS = "sentPackets";
    /**
     * Number of packets received (response)
     */
    public static final String KEY_RECEIVED_PACKETS = "receivedPackets";

    /**
     * Total number of packets transferred
     */
    public static final String KEY_TOTAL_PACKETS = "totalPackets";

    /**
     * Network type
     */
    public static final String KEY_NETWORK_TYPE = "networkType";
    /**
     * Signal strength (dBM)
     */
    public static final String KEY_SIGNAL_STRENGTH = "signalStrength [dBm]";

    /**
     * Current battery level
     */
    public static final String KEY_BATTERY_LEVEL = "batteryLevel [%]";

    /**
     * Network provider
     */
    public static final String KEY_PROVIDER = "provider";
    /**
     * Location
     */
    public static final String KEY_LOCATION = "location";
    /**
     * Comments
     */
    public static final String KEY_COMMENTS = "comments";
    /**
     * Other KPIs
     */
    public static final String KEY_OTHERS = "otherKPIs";
}
