/*
 * Implements IGuidGenerator with two fixed digit strings, of 32 and 16 characters, returned as
 * text or as their platform-charset bytes, so every call yields the same ID.
 */
package com.sap.smd.e2e.trace.passport;

public class ConstantGuidGenerator implements IGuidGenerator {

	public ConstantGuidGenerator() {
	}


	@Override
	public String generate32byteGuidHex() {
		return "12345678901234567890123456789012";
	}

	@Override
	public String generate16byteGuidHex() {
		return "1234567890123456";
	}


	@Override
	public byte[] generate32byteGuidBytes() {
		return "12345678901234567890123456789012".getBytes();
	}


	@Override
	public byte[] generate16byteGuidBytes() {
		return "1234567890123456".getBytes();
	}

}
