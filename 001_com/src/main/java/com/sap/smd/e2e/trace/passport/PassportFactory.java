/*
 * Creates IPassport instances backed by PassportImplJdsr: an empty one, or one wrapping a
 * DSRPassport that EncodeDecode decodes from raw bytes, or from a hex string first converted to
 * bytes. The private constructor keeps the class static-only.
 */
package com.sap.smd.e2e.trace.passport;

import com.sap.smd.e2e.trace.passport.impl.PassportImplJdsr;
import com.sap.smd.jdsr.passport.DSRPassport;
import com.sap.smd.jdsr.passport.EncodeDecode;
import com.sap.smd.jdsr.util.ConvertHelper;

public class PassportFactory {

	private PassportFactory() {

	}

	public static IPassport createPassport() {
		IPassport p = new PassportImplJdsr();
		return p;
	}

    public static IPassport getPassportFromEncodedPassport( String encodedPassport ) {
    	byte[] bytes = ConvertHelper.hexToByteArray( encodedPassport );
        DSRPassport ipass = EncodeDecode.decodeBytePassport( bytes );
		return new PassportImplJdsr( ipass );
    }

    public static IPassport getPassportFromBytes( byte[] passportBytes ) {
        DSRPassport ipass = EncodeDecode.decodeBytePassport( passportBytes );
		return new PassportImplJdsr( ipass );
    }
	
}
