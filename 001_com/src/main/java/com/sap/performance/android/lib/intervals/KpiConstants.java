/*
 * Names of the counter keys; each constant's toString() string is the key in an interval's counter
 * map.
 */
package com.sap.performance.android.lib.intervals;

/**
 * Names of the supported performance counters
 * 
 * 
 */
public enum KpiConstants {
	ELAPSED_TIME,
	CPU_TIME, 
	TRAFFIC_TOTAL, 
	ROUNDTRIPS, 
	MEMORY_ALLOCATED,
	TRAFFIC_SENT, 
	TRAFFIC_RECEIVED, 
	PACKETS_SENT, 
	PACKETS_RECEIVED, 
	MEMORY_MAX,
	START_TIMESTAMP,
	STOP_TIMESTAMP
	}
