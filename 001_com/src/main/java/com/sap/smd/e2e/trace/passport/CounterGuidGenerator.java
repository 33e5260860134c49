package com.sap.smd.e2e.trace.passport;

import com.sap.smd.jdsr.util.ConvertHelper;

/**
 * Not a real GUID generator: every call increments a counter and returns
 * its hex value, so the *sequence* of created IDs is reproducible.
 *
 */
public class CounterGuidGenerator implements IGuidGenerator {

	public CounterGuidGenerator() {
	}

	@Override
	public String generate32byteGuidHex() {
		// Counter starts at 1 and is incremented before use, so the first ID is hex "2".
		counter++;
		String s = Long.toHexString( counter );
		return ConvertHelper.formatTraceGuid( s );
	}

	@Override
	public String generate16byteGuidHex() {
		counter++;
		String s = Long.toHexString( counter );
		// Keeps the first 16 characters of the formatted 32-character GUID.
		return ConvertHelper.formatTraceGuid( s ).substring( 0, 16 );
	}


	@Override
	public byte[] generate32byteGuidBytes() {
		counter++;
		// Hex digits are copied from index 0 and the remaining bytes stay zero.
		byte[] b = new byte[32];
		String s = Long.toHexString( counter );
		System.arraycopy( s.getBytes(), 0, b, 0, s.getBytes().length );
		return b;
	}


	@Override
	public byte[] generate16byteGuidBytes() {
		counter++;
		byte[] b = new byte[16];
		String s = Long.toHexString( counter );
		System.arraycopy( s.getBytes(), 0, b, 0, s.getBytes().length );
		return b;
	}

	/**
	 * Not synchronized; concurrent callers may read the same value or lose an increment.
	 */
	long counter = 1;
}
