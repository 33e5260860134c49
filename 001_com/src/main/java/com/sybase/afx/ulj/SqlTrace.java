/*
 * Sends SQL trace text to the Android log and appends it to a trace file named by the connection
 * profile, each line stamped with time and thread name. Every public method first asks getEnabled,
 * which latches the static flag once the registration status equals 203 and then reads the
 * profile's enableTrace setting. writeTrace is synchronized, so file rotation and appends from
 * different threads do not interleave.
 */
package com.sybase.afx.ulj;

import android.util.Log;

import com.sybase.afx.util.DateTimeUtil;
import com.sybase.mobile.Application;
import com.sybase.persistence.ConnectionProfile;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class SqlTrace {
  /**
   * Once getEnabled sets this to true, nothing here sets it back.
   */
  public static boolean ENABLED = false;

  public static void log(ConnectionProfile connectionProfile, String message) {
    if (getEnabled(connectionProfile)) {
      Log.d("SQL TRACE", message);
      writeTrace(connectionProfile, "SQL TRACE: " +message);
    }
  }

  public static void error(ConnectionProfile connectionProfile, String header, Throwable error) {
    if (getEnabled(connectionProfile)) {
      StringWriter textWriter;
      PrintWriter errorWriter;
      Log.e("SQL TRACE", header, error);
      textWriter = new StringWriter();
      errorWriter = new PrintWriter( textWriter );
      if (error != null) {
        error.printStackTrace( errorWriter );
      }
      // header must be non-null; an empty header adds no newline, so the stack trace follows the
      // prefix directly.
      if (!header.equals("")) {
        header += "\n";
      }
      writeTrace(connectionProfile, "SQL TRACE: " + header + textWriter.toString());
    }
  }

  public static void logIndent(ConnectionProfile connectionProfile, String message) {
    // Indented lines need a non-null profile whose withPayload setting is true, on top of the
    // usual enable check.
    if (     getEnabled(connectionProfile)
          && connectionProfile != null
          && connectionProfile.getBoolean("withPayload", false)    ) {
      Log.d("SQL TRACE", "     " + message);
      writeTrace(connectionProfile, "SQL TRACE:     " + message);
    }
  }

  private synchronized static void writeTrace(ConnectionProfile connectionProfile, String message) {
    long traceFileSize;
    File traceFile;
    if (connectionProfile == null)
    {
      // Without a profile there is no trace path, so messages reach only the Android log.
      return;
    }
    try
    {

      String tracePath = connectionProfile.getProperty("traceFile");
      traceFile = new File(tracePath);
      if (traceFile.exists()) {
        traceFileSize = traceFile.length();
      } else {
        traceFileSize = 0;
      }
      // Rotate the trace file into a single ".bak" copy once it exceeds the configured size
      if (connectionProfile.getInt("maxTraceFileSize", 0) < traceFileSize) {
        String fileBackup = tracePath + ".bak";
        File backupFile = new File(fileBackup);
        if (backupFile.exists()) {
          backupFile.delete();
        }
        // With maxTraceFileSize unset (0), any existing non-empty file is moved to ".bak" before
        // each write, so the trace file holds one line.
        traceFile.renameTo(backupFile);
      }
      FileWriter fw = null;
      try
      {
        // Pad the timestamp so the fractional seconds always have three digits
        String timeStamp = DateTimeUtil.toString(DateTimeUtil.now());
        // A 21-character stamp gets "00" appended and a 19-character stamp gets ".000"; other
        // lengths pass unchanged.
        switch (timeStamp.length())
        {
          case 19:
            timeStamp = timeStamp + ".000";
            break;
          case 20:
            timeStamp = timeStamp + "000";
            break;
          case 21:
            timeStamp = timeStamp + "00";
            break;
          case 22:
            timeStamp = timeStamp + "0";
        }
        message = timeStamp + " [" + Thread.currentThread().getName() + "] " + message + "\n";
        // Append mode creates the file if rotation or a first write left none.
        fw = new FileWriter(tracePath, true);
        fw.write(message);
      } finally {
        if (fw != null) {
          fw.flush();
          fw.close();
        }
      }
    } catch (IOException ex) {
      // IO failures are logged and swallowed, so tracing never throws to the caller.
      Log.e("write trace fail", ex.getMessage());
    }
  }

  public static boolean getEnabled(ConnectionProfile connectionProfile) {
    if (ENABLED == false) {
      if (com.sybase.mobile.Application.getInstance().getRegistrationStatus() != 203) {
        return false;
      } else {
        ENABLED = true;
      }
    }
    if (connectionProfile == null) {
      return false;
    }
    // initTrace runs on every check, before enableTrace is read.
    connectionProfile.initTrace();
    return connectionProfile.getBoolean("enableTrace", false);
  }
}
