/*
 * Makes random identifiers from one SecureRandom held for the instance's lifetime. Each method
 * fills a fresh array of a fixed size, and the hex variants pass those bytes through
 * ConvertHelper.
 */
package com.sap.smd.e2e.trace.passport;

import com.sap.smd.jdsr.util.ConvertHelper;

import java.security.SecureRandom;

/**
 * The default source of IDs: random GUIDs from a SecureRandom.
 */
public class ClassicGuidGenerator implements IGuidGenerator {

	private final SecureRandom random = new SecureRandom();

	@Override
	public String generate32byteGuidHex() {
		// Hex form of 16 random bytes, made by the 16-byte generator.
		return ConvertHelper.byteArrayToHex(generate16byteGuidBytes());
	}

	@Override
	public String generate16byteGuidHex() {
		// Hex form of 8 random bytes.
		return ConvertHelper.byteArrayToHex(randomBytes(8));
	}

	@Override
	public byte[] generate32byteGuidBytes() {
		return randomBytes(32);
	}

	@Override
	public byte[] generate16byteGuidBytes() {
		return randomBytes(16);
	}

	/**
	 * Each call returns a new array of n bytes, so callers never share one.
	 */
	private byte[] randomBytes(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		return b;
	}
}
