/*
 * Produces GUIDs of 16 or 32 bytes, either as hex text or as raw bytes.
 */
package com.sap.smd.e2e.trace.passport;

public interface IGuidGenerator {

	public String generate32byteGuidHex();

	public String generate16byteGuidHex();

	public byte[] generate32byteGuidBytes();

	public byte[] generate16byteGuidBytes();

}
