/*
 * Static facade that wraps the output of one shared IGuidGenerator, chosen once in the static
 * initializer, into GuidImpl objects. It makes 16-byte IDs for business transactions and root
 * contexts, 32-byte DSR GUIDs, and wrappers for existing bytes or hex.
 */
package com.sap.smd.e2e.trace.passport;

public class GuidGenerator {

	private static IGuidGenerator generator;

	static {
		generator = new ClassicGuidGenerator();
	}

	public static IGuid generateBusinessTransactionId() {
		return new GuidImpl(generator.generate16byteGuidBytes());
	}

	public static IGuid generateRootContextId() {
		return new GuidImpl(generator.generate16byteGuidBytes());
	}

	public static IGuid generateDsrGuid() {
		return new GuidImpl(generator.generate32byteGuidBytes());
	}

	public static IGuid getGuid(byte[] guidBytes) {
		return new GuidImpl(guidBytes);
	}

	public static IGuid getGuid(String encodedGuid) {
		return new GuidImpl(encodedGuid);
	}
}
