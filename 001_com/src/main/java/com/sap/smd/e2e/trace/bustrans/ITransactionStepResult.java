/*
 * Data for one transaction step: its name, start time, id, trace flags as text and request type,
 * such as REQUEST_TYPE_HTTP, fill the TransactionStep element's attributes.
 */
package com.sap.smd.e2e.trace.bustrans;

public interface ITransactionStepResult
{
	String REQUEST_TYPE_HTTP="http";
	
    long getStartTime();
    long getDuration();
    long getBytesSend() ;
    long getBytesReceived();
    long getReadTime();
    String getTransactionStepId();
    int getTraceFlag();
    String getTraceFlagAsString();
    ITransactionResult getTransactionResult();
    int getIndex();
    String getName();
    String getRequestType();
}
