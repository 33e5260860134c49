/*
 * Runs one end-to-end trace session at a time over a shared TraceController. startTrace configures
 * the controller and keeps the root context id. createNewTraceMessage hands out a message whose
 * passport is tied to that root, addMessage records a filled-in message as a step, stopTrace ends
 * the session and returns the transaction XML, and uploadTrace posts that XML through
 * BTXUploadHandler. setTraceLevel must be called before startTrace and createNewTraceMessage,
 * because both read the level's mapped passport value. The started flag is static and shared by
 * every instance, while the controller and the root id live on the getInstance singleton.
 */
package com.sybase.mobile.util.e2etrace.impl;

import android.util.Log;

import com.sap.smd.e2e.trace.bustrans.IRequest;
import com.sap.smd.e2e.trace.bustrans.IResponse;
import com.sap.smd.e2e.trace.bustrans.impl.Request;
import com.sap.smd.e2e.trace.bustrans.impl.Response;
import com.sap.smd.e2e.trace.bustrans.impl.TraceController;
import com.sap.smd.e2e.trace.passport.GuidGenerator;
import com.sap.smd.e2e.trace.passport.IGuid;
import com.sap.smd.e2e.trace.passport.IPassport;
import com.sap.smd.e2e.trace.passport.PassportFactory;
import com.sybase.messaging.common.SharedUtils;
import com.sybase.mo.MessagingClientLib;
import com.sybase.mobile.util.e2etrace.E2ETraceLevel;
import com.sybase.mobile.util.e2etrace.E2ETraceService;
import com.sybase.mobile.util.e2etrace.E2ETraceUploadException;

public class E2ETraceServiceImpl implements E2ETraceService
{

	public static String PASSPORT_HEADER_KEY = "SAP-PASSPORT";
	private static String HTTP_STATUS_OK = "200 OK";

	private static boolean traceStarted = false;
	private E2ETraceLevel traceLevel;
	private IGuid rootContextId;
	private TraceController traceController;
	private BTXUploadHandler btxUploadHandler;
	private static E2ETraceServiceImpl e2eTraceService = null;

	private E2ETraceServiceImpl()
	{
		// Private constructor
	}

	public static E2ETraceServiceImpl getInstance()
	{
		if (e2eTraceService == null)
		{
			e2eTraceService = new E2ETraceServiceImpl();
		}
		return e2eTraceService;
	}

	@Override
	public void setTraceLevel(E2ETraceLevel e2etraceLevel)
	{
		this.traceLevel = e2etraceLevel;
	}

	@Override
	public void startTrace() throws IllegalStateException
	{

		// A second start without a stop in between throws, so stopTrace must clear the flag before
		// tracing can begin again.
		if (traceStarted)
		{
			throw new IllegalStateException("E2E trracing has already started.");
		}
		traceStarted = true;
		traceController = TraceController.getInstance();
		traceController.setTraceFlag(traceLevel.getMappedPassportTraceLevel());
		traceController.setDeviceId(MessagingClientLib.getInstance().getDeviceID());
		traceController.startTransactionResult(SharedUtils.getSupAppId());
		// Kept for createNewTraceMessage, which gives every passport of this session the same root
		// context id.
		rootContextId = traceController.getRootContextId();

		Log.d(E2ETraceServiceImpl.class.getName(), "E2E Tracing has been started !!");
		Log.d(E2ETraceServiceImpl.class.getName(), "BTX Id & RootContextId for this device is : " + rootContextId.getHex());
	}

	@Override
	public byte[] stopTrace() throws IllegalStateException
	{
		if (!traceStarted)
		{
			throw new IllegalStateException("E2E trracing has not been started.");
		}
		// The flag is cleared before the controller calls, so the service counts as stopped even
		// if those calls throw.
		traceStarted = false;
		traceController.stopTransactionResult();
		Log.d(E2ETraceServiceImpl.class.getName(), "E2E Tracing has been stopped !!");
		return traceController.getTransactionXML();
	}

	@Override
	public boolean isTraceEnabled()
	{
		return traceStarted;
	}

	public E2ETraceMessage createNewTraceMessage()
	{

		IPassport passport = PassportFactory.createPassport();
		// Each message gets a new business transaction id, while its root context id and trace
		// flag come from the session.
		IGuid transactionId = GuidGenerator.generateBusinessTransactionId();
		passport.setRootContextId(rootContextId);
		passport.setTransactionId(transactionId);
		passport.setTraceFlag(traceLevel.getMappedPassportTraceLevel());

		E2ETraceMessage msg = new E2ETraceMessage();
		msg.setPassport(passport);

		return msg;
	}

	public void addMessage(E2ETraceMessage traceMessage)
	{

		IRequest request = new Request();
		request.setHeaders(traceMessage.getRequestHeaders());
		request.setContent(traceMessage.getRequest());
		request.setSentBytes(traceMessage.getSentBytes());

		IResponse response = new Response();
		response.setHeaders(traceMessage.getResponseHeaders());
		response.setContent(traceMessage.getResponse());
		response.setResponseCode(traceMessage.getResponseCode());
		response.setReceivedBytes(traceMessage.getRecBytes());

		traceController.createStep(request);
		traceController.addTransactionId(request, traceMessage.getTransactionId());
		// Only firstByteSent and lastByteRcvd are passed as timing; the last-byte-sent and
		// first-byte-received values are not used here.
		traceController.addMessage(request, response, traceMessage.getFirstByteSent(), traceMessage.getLastByteRcvd());
		traceMessage = null;
		
		 Log.d(E2ETraceServiceImpl.class.getName(), "Added a new trace message");
	}

	@Override

	public boolean uploadTrace(byte[] btx) throws E2ETraceUploadException
	{

		String response = "";

		// On first use this creates the shared handler with null credentials; once the handler
		// exists, it and its stored credentials are reused.
		btxUploadHandler = BTXUploadHandler.getInstance(null);

		try
		{
			response = btxUploadHandler.upload(btx);

			// A reply that equals or contains "200 OK" counts as success. Anything else, including
			// the empty string returned when no reply is read, throws. That exception is caught
			// below and wrapped again, so callers get an E2ETraceUploadException whose cause
			// carries the reply text.
			if (response == null || (!response.equals(HTTP_STATUS_OK) && !response.contains(HTTP_STATUS_OK)))
			{
				throw new E2ETraceUploadException(response);
			}
			Log.d(E2ETraceServiceImpl.class.getName(), "BTX is uploaded suceessfully !!");
			return true;
		}
		catch (Exception e)
		{
			Log.d(E2ETraceServiceImpl.class.getName(), "BTX upload failed.", e);
			throw new E2ETraceUploadException(e);
		}
	}
}
