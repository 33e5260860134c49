package com.sap.performance.android.lib;

import android.util.Log;

import com.sap.performance.android.lib.intervals.BaseInterval;
import com.sap.performance.android.lib.intervals.IntervalsType;
import com.sap.performance.android.lib.intervals.KpiConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Aggregates interval data and writes it to the console and to log files
 */
class DataLogger {

    /**
     * Log tag used for exception logging
     */
    public static final String LOG_TAG = "Performance Agent";

    /**
     * Log prefix for the SUMMARY data
     */
    private String logFile = "/mnt/sdcard/performanceRecords.";

    /**
     * Replaces the default summary log prefix. getSummaryLog appends the app name and a ".csv"
     * suffix, so pass a prefix, not a complete file name.
     */
    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }

    /**
     * Stays null until setAppName is called; a null value leaves the app name out of both log file
     * names.
     */
    private String appName;

    /**
     * Summed up KPIs of one interaction step
     */
    public static class SummaryData {
        // general
        String stepNumber = "sum";
        /**
         * Stays "none" unless at least one HttpRequest interval is aggregated, which sets it to
         * "S".
         */
        String requestType = "none";
        /**
         * otherKPIs and comments are not read by getContent, which writes empty columns for both.
         */
        String otherKPIs = "";
        String comments = "";
        long parsingCpuTime = 0;
        long parsingTime = 0;
        long trafficTotal = 0;
        long trafficSent = 0;
        long trafficReceived = 0;
        long packetsTotal = 0;
        long packetsSent = 0;
        long packetsReceived = 0;
        long networkTime = 0;
        /**
         * requestTime, responseTime, renderingTime and renderingCpuTime are never set by
         * aggregateIntervalData, so they reach the CSV line as 0.
         */
        long requestTime = 0;
        long responseTime = 0;
        long renderingTime = 0;
        long renderingCpuTime = 0;
        long totalCpuTime = 0;
        long totalTime = 0;
        long roundtrips = 0;
        long unzipCpuTime = 0;
        long unzipTime = 0;
        long persistenceReadTime = 0;
        long persistenceReadCpuTime = 0;
        long persistenceWriteTime = 0;
        long persistenceWriteCpuTime = 0;
        long persistenceReads = 0;
        long persistenceWrites = 0;
        long memMax = 0;
        long memAlloc = 0;
    }

    /**
     * Set the application name used in the log file names
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Build a readable summary line for the console
     *
     * @param stepName
     * @param summaryData
     * @param devNetInfo
     * @return
     */
    public String getSummaryLine(String stepName, SummaryData summaryData, DeviceAndNetworkInfo devNetInfo) {
        // Unlike getContent, this line names every value with its key, so the order of fields here
        // is independent of the CSV header.
        return stepName + "; " //
                // e2e kpis
                + Constants.KEY_TOTAL_TIME + ": " + summaryData.totalTime + "; " //
                + Constants.KEY_NETWORK_TIME + ": " + summaryData.networkTime + "; " //
                + Constants.KEY_UNZIP_TIME + ": " + summaryData.unzipTime + "; " //
                + Constants.KEY_PARSING_TIME + ": " + summaryData.parsingTime + "; " //
                + Constants.KEY_PERSISTENCE_READ_TIME + ": " + summaryData.persistenceReadTime + "; " //
                + Constants.KEY_PERSISTENCE_WRITE_TIME + ": " + summaryData.persistenceWriteTime + "; " //
                // cpu kpis
                + Constants.KEY_TOTAL_CPU_TIME + ": " + summaryData.totalCpuTime + "; " //
                + Constants.KEY_UNZIP_CPU_TIME + ": " + summaryData.unzipCpuTime + "; " //
                + Constants.KEY_PARSING_CPU_TIME + ": " + summaryData.parsingCpuTime + "; " //
                + Constants.KEY_PERSISTENCE_READ_CPU_TIME + ": " + summaryData.persistenceReadCpuTime + "; " //
                + Constants.KEY_PERSISTENCE_WRITE_CPU_TIME + ": " + summaryData.persistenceWriteCpuTime + "; " //
                // database accesses
                + Constants.KEY_PERSISTENCE_NUMBER_READS + ": " + summaryData.persistenceReads + "; " //
                + Constants.KEY_PERSISTENCE_NUMBER_WRITES + ": " + summaryData.persistenceWrites + "; " //
                // network kpis
                + Constants.KEY_REQUEST_TYPE + ": " + summaryData.requestType + "; " //
                + Constants.KEY_ROUNDTRIPS + ": " + summaryData.roundtrips + "; " //
                + Constants.KEY_TOTAL_BYTES + ": " + summaryData.trafficTotal + "; " //
                + Constants.KEY_SENT_BYTES + ": " + summaryData.trafficSent + "; " //
                + Constants.KEY_RECEIVED_BYTES + ": " + summaryData.trafficReceived + "; " //
                + Constants.KEY_TOTAL_PACKETS + ": " + summaryData.packetsTotal + "; " //
                + Constants.KEY_SENT_PACKETS + ": " + summaryData.packetsSent + "; " //
                + Constants.KEY_RECEIVED_PACKETS + ": " + summaryData.packetsReceived + "; " //
                // memory measurements
                + Constants.KEY_MEM_ALLOCATED + ": " + summaryData.memAlloc + "; " //
                + Constants.KEY_MEMORY_MAX + ": " + summaryData.memMax + "; " //
                // device/network info
                + Constants.KEY_NETWORK_TYPE + ": " + devNetInfo.networkType + "; " //
                + Constants.KEY_SIGNAL_STRENGTH + ": " + devNetInfo.signalStrength + "; " //
                + Constants.KEY_PROVIDER + ": " + devNetInfo.provider + "; " //
                + Constants.KEY_BATTERY_LEVEL + ": " + devNetInfo.batteryLevel + "; " //
                + Constants.KEY_DEVICE_TYPE + ": " + devNetInfo.deviceType + "; " //
                + Constants.KEY_DEVICE_ID + ": " + devNetInfo.deviceId + "; " //
                + Constants.KEY_COMMENTS + ": " + "test"; //
    }

    /**
     * Return the data and description line of every interval
     *
     * @param intervals
     * @return
     */
    public List<String> getIntervalLines(List<BaseInterval> intervals) {
        // An empty list gives an empty result; each interval contributes exactly one line, in list
        // order.
        List<String> result = new ArrayList<String>();
        for (BaseInterval interval : intervals) {
            result.add(interval.getIntervalDataAndDescriptionAsString());
        }
        return result;
    }

    /**
     * Log a single entry to the console
     *
     * @param entry String to be logged
     */
    public void logToConsole(String entry, boolean consoleToFile) {
        // The entry is always written to logcat; consoleToFile only decides whether it is also
        // appended to the console log file.
        Log.v(Constants.PERFLIB_LOG_TAG, entry);
        if (consoleToFile) {
            logToFile(getConsoleLogfile(), Collections.singletonList(entry));
        }
    }

    /**
     * Log a list of entries to the console
     *
     * @param entries List of Strings
     */
    public void logToConsole(List<String> entries, boolean consoleToFile) {
        for (String entry : entries) {
            Log.v(Constants.PERFLIB_LOG_TAG, entry);
        }
        if (consoleToFile) {
            // All entries go to the file in one append call, so they stay together and keep their
            // order.
            logToFile(getConsoleLogfile(), entries);
        }
    }

    /**
     * Sum up the counters of all intervals by interval type
     *
     * @param intervals
     * @return
     */
    public SummaryData aggregateIntervalData(List<BaseInterval> intervals) {
        // Every counter starts at 0, so an empty list or a missing counter leaves that KPI at 0
        // rather than failing.
        SummaryData summaryData = new SummaryData();
        for (BaseInterval interval : intervals) {
            // Types are matched by the enum name string, so a type given in different case or
            // spelling adds nothing to any total.
            if (interval.getType().equals(IntervalsType.Parsing.toString())) {
                // add parsing CPU TIME
                if (interval.getCounters().get(KpiConstants.CPU_TIME.toString()) != null) {
                    // The cast assumes counters are stored as Long; any other numeric type throws
                    // ClassCastException and ends the aggregation.
                    summaryData.parsingCpuTime += interval.getCounters().get(KpiConstants.CPU_TIME.toString());
                }
                // add elapsed time
                if (interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString()) != null) {
                    summaryData.parsingTime += interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString());
                }
            }
            if (interval.getType().equals(IntervalsType.HttpRequest.toString())) {
                // add sent bytes
                if (interval.getCounters().get(KpiConstants.TRAFFIC_SENT.toString()) != null) {
                    summaryData.trafficSent += interval.getCounters().get(KpiConstants.TRAFFIC_SENT.toString());
                }
                // add received bytes
                if (interval.getCounters().get(KpiConstants.TRAFFIC_RECEIVED.toString()) != null) {
                    summaryData.trafficReceived += interval.getCounters().get(KpiConstants.TRAFFIC_RECEIVED.toString());
                }
                // add sent packets
                if (interval.getCounters().get(KpiConstants.PACKETS_SENT.toString()) != null) {
                    summaryData.packetsSent += interval.getCounters().get(KpiConstants.PACKETS_SENT.toString());
                }
                // add received packets
                if (interval.getCounters().get(KpiConstants.PACKETS_RECEIVED.toString()) != null) {
                    summaryData.packetsReceived += interval.getCounters().get(KpiConstants.PACKETS_RECEIVED.toString());
                }
                // add elapsed time
                if (interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString()) != null) {
                    // Network time is the sum of the elapsed times of the HttpRequest intervals.
                    // Overlapping requests are counted twice, so it can exceed totalTime.
                    summaryData.networkTime += interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString());
                }
                // add roundtrip
                summaryData.roundtrips += 1;
                summaryData.requestType = "S"; // synchronous
            }
            if (interval.getType().equals(IntervalsType.EndToEnd.toString())) {
                // add cpu time
                if (interval.getCounters().get(KpiConstants.CPU_TIME.toString()) != null) {
                    summaryData.totalCpuTime += interval.getCounters().get(KpiConstants.CPU_TIME.toString());
                }
                // add elapsed time
                if (interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString()) != null) {
                    summaryData.totalTime += interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString());
                }
                // add max. memory
                if (interval.getCounters().get(KpiConstants.MEMORY_MAX.toString()) != null) {
                    // Max memory is summed over the EndToEnd intervals, not taken as a maximum;
                    // with two intervals of 500 and 700 kB it reports 1200.
                    summaryData.memMax += interval.getCounters().get(KpiConstants.MEMORY_MAX.toString());
                }
                // add allocated memory
                if (interval.getCounters().get(KpiConstants.MEMORY_ALLOCATED.toString()) != null) {
                    summaryData.memAlloc += interval.getCounters().get(KpiConstants.MEMORY_ALLOCATED.toString());
                }
            }
            if (interval.getType().equals(IntervalsType.Unzip.toString())) {
                // add unzip CPU time
                if (interval.getCounters().get(KpiConstants.CPU_TIME.toString()) != null) {
                    summaryData.unzipCpuTime += interval.getCounters().get(KpiConstants.CPU_TIME.toString());
                }
                // add unzip elapsed time
                if (interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString()) != null) {
                    summaryData.unzipTime += interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString());
                }
            }
            if (interval.getType().equals(IntervalsType.PersistenceRead.toString())) {
                // add persistence read CPU time
                if (interval.getCounters().get(KpiConstants.CPU_TIME.toString()) != null) {
                    summaryData.persistenceReadCpuTime += interval.getCounters().get(KpiConstants.CPU_TIME.toString());
                }
                // add persistence read elapsed time
                if (interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString()) != null) {
                    summaryData.persistenceReadTime += interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString());
                }
                // A read is counted even when the interval carries no time counters.
                summaryData.persistenceReads += 1;
            }
            if (interval.getType().equals(IntervalsType.PersistenceWrite.toString())) {
                // add persistence write CPU time
                if (interval.getCounters().get(KpiConstants.CPU_TIME.toString()) != null) {
                    summaryData.persistenceWriteCpuTime += interval.getCounters().get(KpiConstants.CPU_TIME.toString());
                }
                // add persistence write elapsed time
                if (interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString()) != null) {
                    summaryData.persistenceWriteTime += interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString());
                }
                summaryData.persistenceWrites += 1;
            }
        }
        // The totals are derived only after the loop, so they always equal sent plus received; for
        // example, 1200 sent and 3400 received bytes give 4800.
        summaryData.trafficTotal = summaryData.trafficSent + summaryData.trafficReceived;
        summaryData.packetsTotal = summaryData.packetsSent + summaryData.packetsReceived;
        return summaryData;
    }

    /**
     * Build a CSV line for the summary log file
     *
     * @param stepName
     * @param summaryData
     * @param devNetInfo
     * @return
     */
    public String getContent(String stepName, SummaryData summaryData, DeviceAndNetworkInfo devNetInfo) {
        // The column order must match the header array in writeLogHeader, since the CSV has no
        // other way to map values to columns. The device id, which holds a comma, is quoted; other
        // values are not escaped, so a comma in the step name shifts every later column.
        String content = summaryData.stepNumber + "," //
                // timestamp
                + getTimestamp() + "," //
                // interaction step name
                + stepName + "," //
                // e2e kpis
                + String.valueOf(summaryData.totalTime) + "," //
                + String.valueOf(summaryData.networkTime) + "," //
                + String.valueOf(summaryData.requestTime) + "," //
                + String.valueOf(summaryData.responseTime) + "," //
                + String.valueOf(summaryData.unzipTime) + "," //
                + String.valueOf(summaryData.parsingTime) + "," //
                + String.valueOf(summaryData.persistenceReadTime) + "," //
                + String.valueOf(summaryData.persistenceWriteTime) + "," //
                + String.valueOf(summaryData.renderingTime) + "," //
                // cpu kpis
                + String.valueOf(summaryData.totalCpuTime) + "," //
                + String.valueOf(summaryData.unzipCpuTime) + "," //
                + String.valueOf(summaryData.parsingCpuTime) + "," //
                + String.valueOf(summaryData.persistenceReadCpuTime) + "," //
                + String.valueOf(summaryData.persistenceWriteCpuTime) + "," //
                // database accesses
                + String.valueOf(summaryData.persistenceReads) + "," //
                + String.valueOf(summaryData.persistenceWrites) + "," //
                // other time/cpu kpis
                + String.valueOf(summaryData.renderingCpuTime) + "," //
                // network kpis
                + summaryData.requestType + "," // sync or async
                + String.valueOf(summaryData.roundtrips) + "," // number of roundtrips
                + String.valueOf(summaryData.trafficTotal) + "," // total traffic
                + String.valueOf(summaryData.trafficSent) + "," // sent traffic
                + String.valueOf(summaryData.trafficReceived) + "," // received traffic
                + String.valueOf(summaryData.packetsTotal) + "," // total packets
                + String.valueOf(summaryData.packetsSent) + "," // sent packets
                + String.valueOf(summaryData.packetsReceived) + "," // received packets
                // memory measurements
                + String.valueOf(summaryData.memAlloc) + "," //
                + String.valueOf(summaryData.memMax) + "," //
                // device/network info
                + devNetInfo.networkType + "," //
                + devNetInfo.signalStrength + "," //
                + devNetInfo.provider + "," //
                + devNetInfo.batteryLevel + "," //
                + devNetInfo.deviceType + "," //
                + "\"" + devNetInfo.deviceId.replace("\"", "\"\"") + "\"," //
                // other kpis
                + "" + "," //
                + ""; // comments
        return content;
    }

    /**
     * Return the current time formatted with Constants.DATE_FORMAT
     *
     * @return
     */
    private String getTimestamp() {
        // The English locale keeps the day and month names stable regardless of the device
        // language.
        SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, new Locale("en"));
        Date now = new Date();
        String dateString = dateFormat.format(now);
        return dateString;
    }

    /**
     * Return the summary logfile. The logfile name is built from the log file prefix and the application name.
     * A header line is written if the file does not exist yet.
     *
     * @return File
     * @throws IOException
     */
    public File getSummaryLog() throws IOException {
        // With the default prefix "/mnt/sdcard/performanceRecords." and the app name "shop", the
        // result is "/mnt/sdcard/performanceRecords.shop.csv"; with no app name, it is
        // "/mnt/sdcard/performanceRecords.csv".
        String fileName = appName == null ? logFile : logFile + appName;
        // This check avoids a double dot when the prefix already ends with "." and no app name
        // follows.
        if (fileName.endsWith(".")) {
            fileName += "csv";
        } else {
            fileName += ".csv";
        }
        File file = new File(fileName);
        // The header is written only when the file is missing, so an existing file keeps its old
        // header even if the columns have changed since.
        boolean newFileCreated = !file.exists();
        if (newFileCreated) {
            writeLogHeader(file);
        }
        return file;
    }

    /**
     * Return the file the console log is written to
     *
     * @return
     */
    public File getConsoleLogfile() {
        // With the app name "shop", the file is "/mnt/sdcard/performanceAgent_shop.log"; otherwise
        // it is "/mnt/sdcard/performanceAgent.log".
        String fileName = appName == null ? Constants.CONSOLE_LOG_FILE + ".log" : Constants.CONSOLE_LOG_FILE + "_" + appName + ".log";
        return new File(fileName);
    }

    /**
     * Method used for logging to file
     *
     * @param file    File to write in
     * @param entries all log entries to be written
     */
    public void logToFile(File file, List<String> entries) {
        try {
            // The file is opened in append mode, so each call adds lines after any existing
            // content and creates the file if it is missing.
            FileWriter fWriterProd = new FileWriter(file, true /*append = true*/);
            BufferedWriter bwWriteSd = new BufferedWriter(fWriterProd);
            for (String entry : entries) {
                bwWriteSd.write(entry);
                bwWriteSd.newLine();
            }
            // Close also flushes the buffered lines to the file; if a write throws first, close is
            // skipped.
            bwWriteSd.close();
        } catch (FileNotFoundException e) {
            // Failures are logged and swallowed, so the caller is never told that the entries were
            // not written.
            Log.e(LOG_TAG, "File not found exception: " + e.getMessage());
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            Log.e(LOG_TAG, "ArrayIndexOutOfBoundsException: " + aioobe.getMessage());
        } catch (IOException ioe) {
            Log.e(LOG_TAG, "IO Exception: " + ioe.getMessage());
        }
    }

    /**
     * Write the log header
     *
     * @param header header file
     * @throws IOException
     */
    private void writeLogHeader(File header) throws IOException {
        // The file is opened without append, so any existing content would be replaced; the only
        // caller uses it solely for a missing file.
        FileWriter fWriterProd = new FileWriter(header, false /*append = false*/);
        BufferedWriter bwWriteSd = new BufferedWriter(fWriterProd);
        StringBuilder toFile = new StringBuilder();
        String SEPARATOR = ",";
        String[] content = new String[]{//
                Constants.KEY_STEP_NUMBER, //
                Constants.KEY_TIMESTAMP, //
                Constants.KEY_INTERACTION_NAME, //
                // E2E kpis
                Constants.KEY_TOTAL_TIME, //
                Constants.KEY_NETWORK_TIME, //
                Constants.KEY_REQUEST_TIME, //
                Constants.KEY_RESPONSE_TIME, //
                Constants.KEY_UNZIP_TIME, //
                Constants.KEY_PARSING_TIME, //
                Constants.KEY_PERSISTENCE_READ_TIME, //
                Constants.KEY_PERSISTENCE_WRITE_TIME, //
                Constants.KEY_RENDERING_TIME, //
                // CPU kpis
                Constants.KEY_TOTAL_CPU_TIME, //
                Constants.KEY_UNZIP_CPU_TIME, //
                Constants.KEY_PARSING_CPU_TIME, //
                Constants.KEY_PERSISTENCE_READ_CPU_TIME, //
                Constants.KEY_PERSISTENCE_WRITE_CPU_TIME, //
                // database
                Constants.KEY_PERSISTENCE_NUMBER_READS, //
                Constants.KEY_PERSISTENCE_NUMBER_WRITES, //
                // Other time/cpu kpis
                Constants.KEY_RENDERING_CPU_TIME, //
                // Network kpis
                Constants.KEY_REQUEST_TYPE, //
                Constants.KEY_ROUNDTRIPS, //
                Constants.KEY_TOTAL_BYTES, //
                Constants.KEY_SENT_BYTES, //
                Constants.KEY_RECEIVED_BYTES, //
                Constants.KEY_TOTAL_PACKETS, //
                Constants.KEY_SENT_PACKETS, //
                Constants.KEY_RECEIVED_PACKETS, //
                // memory measurements
                Constants.KEY_MEM_ALLOCATED, //
                Constants.KEY_MEMORY_MAX, //
                // device/network info
                Constants.KEY_NETWORK_TYPE, //
                Constants.KEY_SIGNAL_STRENGTH, //
                Constants.KEY_PROVIDER, //
                Constants.KEY_BATTERY_LEVEL, //
                Constants.KEY_DEVICE_TYPE, //
                Constants.KEY_DEVICE_ID, //
                // other kpis
                Constants.KEY_OTHERS, //
                // comments
                Constants.KEY_COMMENTS, //
        };
        // Each key is followed by a separator, so the header line ends with a trailing comma that
        // data lines do not have.
        for (String sting : content) {
            toFile.append(sting).append(SEPARATOR);
        }
        bwWriteSd.write(toFile.toString());
        bwWriteSd.newLine();
        bwWriteSd.close();
    }
}
