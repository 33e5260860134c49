/*
 * Compile-time int constants, so callers inline these values when compiled.
 */
package com.sybase.afx.util;

public class Version {
	public final static int MBS_SCHEMA_VERSION = 1;
	public final static int RBS_SCHEMA_VERSION = 2;
	public final static int PROTOCOL_VERSION = 3;
	
}
