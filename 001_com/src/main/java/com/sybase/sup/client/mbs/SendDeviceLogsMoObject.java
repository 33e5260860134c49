/*
 * Uploads device log files to the server as requests through the MoObject base class.
 * sendDeviceLogs walks a fixed set of locations and hands each file to sendDeviceLog: the
 * performance log on external storage, each connection's SQL trace with its .bak copy, then the
 * MOCA trace in the app files directory, backup before live. sendDeviceLog skips a missing file
 * with a log line. Otherwise it rebuilds the parameters, sends the file contents as a stream with
 * JSON headers and closes the stream. Each file is therefore a separate request.
 */
package com.sybase.sup.client.mbs;

import com.sybase.afx.json.JsonObject;
import com.sybase.mo.MoException;
import com.sybase.mo.MoObject;
import com.sybase.mo.MoRequestOptions;
import com.sybase.mobile.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

class SendDeviceLogsMoObject extends MoObject {
    /**
     * Supplies the Android context for the files directory and the logText sink for progress
     * messages.
     */
    private SupHandler _supHandler;

    SendDeviceLogsMoObject(SupHandler supHandler) {
        super(null);
        _supHandler = supHandler;
    }

    /**
     * Any exception from one file stops the loop, so the files after it are not sent.
     */
    public void sendDeviceLogs(Collection<QueueConnectionImpl> onfs) throws MoException, IOException {
        File log = null;

        // Send the performance log.
        {
            log = new File("/mnt/sdcard/performanceAgent_"
                    + Application.getInstance().getApplicationIdentifier() + ".log");
            sendDeviceLog("perf", null, log);
        }

        // Send packageName specific sql trace files. 
        {
            for (QueueConnectionImpl onf : onfs) {
                String traceFile = onf.getConnectionProfile().getProperty("traceFile");
                String packageName = onf.getConnectionProfile().getProperty("packageName");

                // Connections with no traceFile property, or an empty one, send nothing.
                // packageName may be null, and then it is left out of the headers.
                if (traceFile != null && traceFile.length() != 0) {
                    log = new File(traceFile); // The live one.
                    sendDeviceLog("sqlTrace", packageName, log);

                    log = new File(traceFile + ".bak"); // The backup one.
                    sendDeviceLog("sqlTrace", packageName, log);
                }
            }
        }

        // Send MOCA trace file.
        {
            log = new File(_supHandler._context.getFilesDir().getAbsolutePath()
                    + "/mocalog.txt.bak"); // The backup one.
            sendDeviceLog("mocaLog", null, log);

            log = new File(_supHandler._context.getFilesDir().getAbsolutePath()
                    + "/mocalog.txt"); // The live one.
            sendDeviceLog("mocaLog", null, log);
        }
    }

    public void sendDeviceLog(String type, String packageName, File logFile) throws MoException,
            IOException {
        // Don't send the file if it doesn't exist.
        if (!logFile.exists()) {
            _supHandler.logText("SendClientLogMoObject: Unable to send client log to server"
                    + ", " + logFile.getName() + " does not exist.", 4);
            return;
        }

        _supHandler.logText("SendClientLogMoObject: Sending client log " + logFile.getName()
                + " to server.", 4);

        // Use a longer client timeout for log uploads.
        MoRequestOptions requestOpt = new MoRequestOptions();
        requestOpt.setClientTimeout(300);
        // Set up the parameters.
        clearParams();

        // "sHandlerId", event handle
        createParam("sHandlerId", 0, false, "ClientLogs");

        // "sUpa"
        String sUpa = null;
        // sUpa is always sent as a null value.
        createParam("sUpa", 0, false, sUpa);

        // "baHeaders", binary array
        JsonObject headers = new JsonObject();
        if (packageName != null) {
            headers.put("packageName", packageName);
        }
        headers.put("applicationId", Application.getInstance().getApplicationIdentifier());
        headers.put("logType", type);
        headers.put("fileName", logFile.getName());
        // The length is read before the file is opened, so it is the size at that moment.
        headers.put("fileLength", logFile.length());
        // The headers are sent as the UTF-8 bytes of the JSON text.
        createParam("baHeaders", 6, true, headers.toString().getBytes("UTF-8"));

        // "baData", binary data
        InputStream ios = null;

        try {
            ios = new FileInputStream(logFile);
            createParam("baData", 25, true, ios);

            // Do the send
            execute(requestOpt, "monet:SUPBridge.dll:SupMessageChannel", "Execute");
        } finally {
            if (ios != null) {
                ios.close();
            }
        }

    }
}
