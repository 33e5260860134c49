/*
 * Sends a finished end-to-end trace document to the server as one messaging request and returns
 * the server's reply as text. getInstance creates one shared handler on its first call, and the
 * credential string passed then is the one used by every later upload. upload fills the handler
 * id, credential, header and data parameters, runs execute with a fresh random request id, and
 * reads baData back as a string. In finally it clears the parameters and calls dispose whether or
 * not execute threw.
 */
package com.sybase.mobile.util.e2etrace.impl;

import com.sybase.mo.MessagingClientMoObject;
import com.sybase.mo.MoException;
import com.sybase.mo.MoParam;
import com.sybase.mo.MoRequestOptions;

import java.util.UUID;

public class BTXUploadHandler extends MessagingClientMoObject{

	private final static String METHOD_IN_CLASS 	= "Execute";
	private final static String DLL_AND_CLASS_NAME 	= "monet:SUPBridge.dll:SupMessageChannel";
	private static final String handlerID = "BTXUpload";	
	
	private String upaCredentials = null;
	
	private BTXUploadHandler(String upaCredentials)
	{
		super();
		this.upaCredentials = upaCredentials;		
	}
	
	private static BTXUploadHandler instance = null;	
	
	static BTXUploadHandler getInstance(String upaCredentials)
	{
		if (instance == null)
		{
			instance = new BTXUploadHandler(upaCredentials);
		}
		
		return instance;
	}
	
	String upload(byte[] traceDoc) throws MoException
	{
		try
		{			
			String sResponse = "";
			clearParams();
			
			// A null document is sent as an empty byte array.
			if (traceDoc == null){
				traceDoc = "".getBytes();
			}
			
			createParam("sHandlerId", 0, false, handlerID);
			createParam("sUpa", 0, false, upaCredentials);				
			byte[] baHeaders = "".getBytes();
			createParam("baHeaders", 6, false, baHeaders);
			createParam("baData", 6, true, traceDoc);
			
			MoRequestOptions requestOptions = new MoRequestOptions();
			requestOptions.setClientTimeout(60);
			requestOptions.setSupRequestId(UUID.randomUUID().toString());
			requestOptions.setNoAuthRequest(false);
			requestOptions.setCommand(101);
		
			execute(requestOptions, DLL_AND_CLASS_NAME, METHOD_IN_CLASS);
			
			// The reply is read only when the options still hold command 101 after execute;
			// otherwise the empty string is returned.
			if (requestOptions.getCommand() == 101){
				// Extract response here
				MoParam baDataParam = m_oParamList.getParamByName("baData");
				sResponse = new String(baDataParam.getBinary().getBytes());
		    }
			return sResponse;
		}
		finally
		{
			clearParams();
			dispose();
		}
	}
}
