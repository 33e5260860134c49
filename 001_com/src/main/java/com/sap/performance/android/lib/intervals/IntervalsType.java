package com.sap.performance.android.lib.intervals;

/**
 * Values of the supported intervals
 * 
 * 
 */
public enum IntervalsType {
	/**
	 * Names are used as interval type strings.
	 */
	HttpRequest,
	Unzip, 
	Parsing, 
	EndToEnd, 
	PersistenceRead,
	PersistenceWrite}
