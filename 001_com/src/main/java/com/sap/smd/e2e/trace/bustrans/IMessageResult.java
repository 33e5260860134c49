/*
 * A read-only view of one finished message that messageFinished turns into a Message element: byte
 * timestamps in epoch milliseconds, where zero means not measured, plus sizes, response code,
 * headers, names and extra info.
 */
package com.sap.smd.e2e.trace.bustrans;

import com.sap.smd.e2e.trace.bustrans.impl.TransactionStepResult;

public interface IMessageResult
{

	long getFirstByteSent() ;
	long getLastByteSent();
	long getFirstByteRcvd();
	long getLastByteRcvd();
	long getStartAll();

	long getSentBytes();
	long getRecBytes();

	int getResponseCode();
	String getDsrGuid();
	long getDuration();

	String getName();
	String getUrl();
	int getIndex();

	String getResponseBody();
	String getResponseFileName();

	TransactionStepResult getStepResult();
	String getRequestLine() ;
	String getRequestHeader();
	String getResponseHeader();
	String getProtocolForBusTransXml();
	String getAdditionalInfo();
}
