/*
 * Keeps a GUID as both bytes and hex, converting from whichever form the constructor receives. The
 * array is stored and returned by reference, so changing it later leaves the hex out of step.
 */
package com.sap.smd.e2e.trace.passport;

import com.sap.smd.jdsr.util.ConvertHelper;

public class GuidImpl implements IGuid {

	private byte[] guidBytes;
	private String hexString;

	public GuidImpl(byte[] guidBytes) {
		this.guidBytes = guidBytes;
		this.hexString = ConvertHelper.byteArrayToHex(guidBytes);
	}

	public GuidImpl(String hexEncodedGuid) {
		this.hexString = hexEncodedGuid;
		this.guidBytes = ConvertHelper.hexToByteArray(hexEncodedGuid);
	}

	@Override
	public byte[] getBytes() {
		return this.guidBytes;
	}

	@Override
	public String getHex() {
		return this.hexString;
	}

}
