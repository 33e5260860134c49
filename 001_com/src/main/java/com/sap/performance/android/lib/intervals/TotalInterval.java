/*
 * Adds optional memory measurement and method tracing to the base timing, switched on by flags on
 * the PerformanceAgentImpl singleton. With memory tracing on, start reads the allocated heap from
 * dumpsys meminfo. stop reads it again with the heap size, then scans logcat for this process's
 * garbage-collection lines between start and stop to add back freed memory. Both tracing flags are
 * disabled on the agent after use, and the end field tells getAllocationMemory whether a reading
 * belongs to start or stop.
 */
package com.sap.performance.android.lib.intervals;

import android.os.Build;
import android.os.Debug;
import android.util.Log;

import com.sap.performance.android.lib.PerformanceAgent;
import com.sap.performance.android.lib.PerformanceAgentImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Interval for end-to-end series.
 * 
 * 
 */
public class TotalInterval extends BaseInterval {

	/**
	 * Matches the logcat time-format prefix, which carries no year and no milliseconds.
	 */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat(
			"MM-dd HH:mm:ss");
	private Date startdate;
	private int allocMemStart = 0;
	private int allocMem = 0;
	private int sizeMem = 0;
	private long sumFreed = 0;
	/**
	 * False while start runs and set to true in stop, selecting which fields getAllocationMemory
	 * fills.
	 */
	boolean end = false;
	

	public TotalInterval(String id) {
		super(id, IntervalsType.EndToEnd.toString());

	}

	/**
	 * Begin measurement.
	 */
	@Override
	public void start() {
		startdate = new Date();

		PerformanceAgent pa = PerformanceAgentImpl.getInstance();

		if (pa.isMemoryTrace()) {

			Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
			Debug.getMemoryInfo(memoryInfo);

			try {
				int pid = android.os.Process.myPid();
				String cmd = "/system/bin/dumpsys meminfo " + pid;

				Process processMemInfo = Runtime.getRuntime().exec(cmd);

				getAllocationMemory(processMemInfo, end);
			} catch (IOException e) {
				Log.v("PerformanceAgent", e.getMessage());
			}
		}

		if (pa.isMethodTrace()) {
			Debug.startMethodTracing();
		}
		// The memory keys are put before the base start, so on first use they lead the insertion
		// order. The base setCounterValue refuses these keys, so they are written directly.
		values.put(KpiConstants.MEMORY_MAX.toString(), 0l);
		values.put(KpiConstants.MEMORY_ALLOCATED.toString(), 0l);

		super.start();
	}

	/**
	 * Ends measurement 
	 */
	@Override
	public void stop() throws Exception {
		super.stop();

		end = true;
		PerformanceAgent pa = PerformanceAgentImpl.getInstance();

		if (pa.isMemoryTrace()) {

			Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
			Debug.getMemoryInfo(memoryInfo);

			Process processMemInfo = Runtime.getRuntime().exec(
					"/system/bin/dumpsys meminfo " + android.os.Process.myPid());
			getAllocationMemory(processMemInfo, end);

			Date enddate = new Date();

			Process process = Runtime.getRuntime().exec(
					"/system/bin/logcat -b main -v time dalvikvm:D *:S");
			sumFreed = getFreedMemory(enddate, process, sumFreed);

			// sumFreed is in bytes, so it is scaled down by 1024. Example: allocMemStart 5000,
			// allocMem 6000 and sumFreed 2097152 give 6000 - 5000 + 2048 = 3048.
			long allocMemUserInteraction = allocMem - allocMemStart
					+ (sumFreed / 1024);
			values.put(KpiConstants.MEMORY_MAX.toString(), new Long(sizeMem));
			values.put(KpiConstants.MEMORY_ALLOCATED.toString(), new Long(allocMemUserInteraction));

			PerformanceAgentImpl.getInstance().disableMemoryTrace();

		} else {
			values.put(KpiConstants.MEMORY_MAX.toString(), new Long(0));
			values.put(KpiConstants.MEMORY_ALLOCATED.toString(), new Long(0));
		}
		
		if (pa.isMethodTrace()) {
			Debug.stopMethodTracing();
			PerformanceAgentImpl.getInstance().disableMethodTrace();
		}
		

	}

	private long getFreedMemory(Date enddate, Process process, long sumFreed)
			throws InterruptedException, ParseException {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));

			String line = "";
			// Waits one second for logcat output; the loop ends as soon as the reader is not
			// ready, so only lines already buffered are read.
			Thread.sleep(1000);
			while (line != null && reader.ready()) {
				line = reader.readLine();
				if (line != null && line.contains("): GC_")) {
					// The timestamp is the text before the first dot, which drops the
					// milliseconds.
					Date lineDate = dateFormatter.parse(line.split("\\.")[0]);
					// The parsed date has no year, so the year of startdate is set to compare with
					// startdate and enddate.
					lineDate.setYear(startdate.getYear());

					// A collection counts only if it falls strictly between start and stop and is
					// logged under this process's pid.
					if (lineDate.after(startdate) && lineDate.before(enddate)) {
						if (line.matches(".*dalvikvm\\(\\s*"
								+ android.os.Process.myPid() + "\\).*")) {
							int mem = 0;
							if (Build.VERSION.SDK_INT <= 8) {
								mem = Integer.parseInt(line.split(
										"\\): GC_.*objects \\/ ")[1]
										.split(" ")[0]);
							}else{
								// Example: a line containing "freed 512K," adds 524288 bytes; a
								// leading "<" is removed before parsing.
								mem = Integer.parseInt(line.split("\\): GC_.*freed ")[1].split("K,")[0].replace("<", ""))*1024;
							}
							sumFreed = sumFreed + mem;
						}
					}
				}
			}
			reader.close();
			process.destroy();
		} catch (IOException e) {
			Log.v("PerformanceAgent", e.getMessage());
		}
		return sumFreed;
	}

	private void getAllocationMemory(Process processMemInfo, boolean end) {
		BufferedReader readerMemInfo;

		try {

			readerMemInfo = null;

			readerMemInfo = new BufferedReader(new InputStreamReader(
					processMemInfo.getInputStream()));

			String line = "";

			try {
				// Gives dumpsys two seconds to write its output before reading whatever is ready.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				Log.v("PerformanceAgent", e.getMessage());
			}
			while (line != null && readerMemInfo.ready()) {
				line = readerMemInfo.readLine();

				if (line.matches("\\s*allocated:.*")) {
					String split1 = line.split("allocated:")[1].trim();
					// Example: "allocated: 1234 5678 ..." gives split1 "1234 5678 ...", and
					// dropping the leading digits leaves "5678 ...", so the second number, 5678,
					// is taken.
					String split2 = split1.split("^\\d*")[1].trim();
					String split3 = split2.split("\\s")[0].trim();

					// If several lines match, the last one read wins.
					if (!end) {
						allocMemStart = Integer.parseInt(split3);
					} else {
						allocMem = Integer.parseInt(split3);
					}
				}
				if (end && line.matches("\\s*size:.*")) {
					String split1 = line.split("size:")[1].trim();
					String split2 = split1.split("^\\d*")[1].trim();
					String split3 = split2.split("\\s")[0].trim();

					sizeMem = Integer.parseInt(split3);
				}
			}
			readerMemInfo.close();
			processMemInfo.destroy();

		} catch (IOException e) {
			Log.v("PerformanceAgent", e.getMessage());
		}
	}

}
