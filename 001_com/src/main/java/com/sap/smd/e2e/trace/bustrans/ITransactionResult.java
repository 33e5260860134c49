/*
 * Describes one business transaction: transactionStarted reads its name, id, epoch-millisecond
 * start timestamp and client host to build the root element, while the setters fill in the id,
 * name, start time and trace flag.
 */
package com.sap.smd.e2e.trace.bustrans;

import com.sap.smd.e2e.trace.passport.IGuid;

public interface ITransactionResult
{
    String getBusTransName();
    IGuid getBusTransId();
    long getStartTimestamp();
    int getTraceFlag();
    long getTransactionResponseTime();
    String getClientHost();

	void setBusTransId( final IGuid busTransId );

	void setTrcFlag( final int trcFlag );

	int getTrcFlag();

	void setBusTransName( final String busTransName );

	void setStartTimestamp( final long startTimestamp );
}
