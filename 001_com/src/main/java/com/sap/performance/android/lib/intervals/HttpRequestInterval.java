/*
 * Measures the network traffic of one HTTP request on top of the base timing counters. start
 * snapshots Android TrafficStats counters before delegating to the base start. stop runs the base
 * stop first, so an interval that was never started throws before any traffic is read, and then
 * stores the differences from the snapshots. Byte counters cover only this process's uid, while
 * packet counters are device-wide totals.
 */
package com.sap.performance.android.lib.intervals;

import android.net.TrafficStats;

/**
 * HTTP request interval implementation
 * 
 * 
 */
public class HttpRequestInterval extends BaseInterval {

	
	
	/**
	 * Http request interval constructor. 
	 * 
	 * @param id
	 */
	
	public HttpRequestInterval(String id) {
		// The interval type is always the HttpRequest name, and the id becomes only the interval
		// name.
		super(id, IntervalsType.HttpRequest.toString());
	}


	long totalBytesStart = 0;
	long totalBytesDiff = 0;

	long totalMobileBytesStart = 0;
	long totalMobileBytesDiff = 0;

	long totalUidBytesStart = 0;
	long totalUidBytesDiff = 0;

	long packetsStart = 0;
	/**
	 * Received and sent uid snapshots are kept apart so the two directions can be reported
	 * separately.
	 */
	private long uidRxBytesStart;
	private long uidTxBytesStart;
	private long totalRxPacketsStart;
	private long totalTxPacketsStart;

	
	
	/**
	 * Begin measurement.
	 */
	public void start() {
		totalBytesStart = TrafficStats.getTotalTxBytes() + TrafficStats.getTotalRxBytes();
		totalRxPacketsStart = TrafficStats.getTotalRxPackets();
		totalTxPacketsStart = TrafficStats.getTotalTxPackets();
		packetsStart = totalRxPacketsStart + totalTxPacketsStart;

		totalMobileBytesStart = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
		int uid = android.os.Process.myUid();
		uidRxBytesStart = TrafficStats.getUidRxBytes(uid);
		uidTxBytesStart = TrafficStats.getUidTxBytes(uid);
		totalUidBytesStart = uidRxBytesStart + uidTxBytesStart;
		// The base start runs after the snapshots and resets the time counters. The four traffic
		// keys are then zeroed, so they follow the base keys in the map's insertion order and
		// therefore in the string output columns.
		super.start();
		values.put(KpiConstants.TRAFFIC_SENT.toString() ,  0l);
		values.put(KpiConstants.TRAFFIC_RECEIVED.toString(),0l);
		values.put(KpiConstants.PACKETS_SENT.toString(),0l);
		values.put(KpiConstants.PACKETS_RECEIVED.toString(), 0l);


	}
	/**
	 * End measurement.
	 * 
	 * @throws Exception
	 *             if interval was not started
	 */

	@Override
	public void stop() throws Exception {
		super.stop();
		long totalBytesNow = TrafficStats.getTotalTxBytes() + TrafficStats.getTotalRxBytes();
		long totalMobileBytesNow = TrafficStats.getMobileRxBytes()
				+ TrafficStats.getMobileTxBytes();
		long totalRxPacketsNow = TrafficStats.getTotalRxPackets();
		long totalTxPacketsNow = TrafficStats.getTotalTxPackets();
		int uid = android.os.Process.myUid();
		long uidRxBytesNow = TrafficStats.getUidRxBytes(uid);
		long uidTxBytesNow = TrafficStats.getUidTxBytes(uid);
		long totalUidBytesNow = uidRxBytesNow + uidTxBytesNow;


		totalBytesDiff = totalBytesNow - totalBytesStart;
		totalMobileBytesDiff = totalMobileBytesNow - totalMobileBytesStart;
		totalUidBytesDiff = totalUidBytesNow - totalUidBytesStart;

		long uidRxBytesDiff = uidRxBytesNow - uidRxBytesStart;
		long uidTxBytesDiff = uidTxBytesNow - uidTxBytesStart;

		long totalRxPacketsDiff = totalRxPacketsNow - totalRxPacketsStart;
		long totalTxPacketsDiff = totalTxPacketsNow - totalTxPacketsStart;

		// Example: uid received bytes of 1000 at start and 1500 now give TRAFFIC_RECEIVED 500. On
		// a first run TRAFFIC_TOTAL is first inserted here, so it sits after the keys added at
		// start.
		values.put(KpiConstants.TRAFFIC_TOTAL.toString(), totalUidBytesDiff);
		values.put(KpiConstants.TRAFFIC_SENT.toString(), uidTxBytesDiff);
		values.put(KpiConstants.TRAFFIC_RECEIVED.toString(), uidRxBytesDiff);
		values.put(KpiConstants.PACKETS_SENT.toString(), totalTxPacketsDiff);
		values.put(KpiConstants.PACKETS_RECEIVED.toString(), totalRxPacketsDiff);


	}

}
