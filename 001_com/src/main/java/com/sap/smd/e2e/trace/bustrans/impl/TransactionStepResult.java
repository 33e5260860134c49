package com.sap.smd.e2e.trace.bustrans.impl;

import com.sap.smd.e2e.trace.bustrans.ITransactionResult;
import com.sap.smd.e2e.trace.bustrans.ITransactionStepResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A transaction step result holds information about a transaction step (start, summary results...)
 */
public class TransactionStepResult implements ITransactionStepResult {

    private long _startTime = 0;

    private int _traceFlag;

    private long _endTime = 0;

    private long _bytesSend = 0;

    private long _bytesReceived = 0;

    private long _execTime = 0;

    private long _readTime = 0;

    private int errorCount = 0;

    private int status = ResultStatus.RESULT_UNDEFINED;

    private File _stepScreenshot = null;

    private List errorMessages = new ArrayList();

    private String _name = null;

    private int successCounter = 0;

    private String _transStepId;

    private ArrayList messageResults = new ArrayList();
    
    private final ITransactionResult transactionResult;
    private int index;
    private String requestType = "http";


    /**
     * The start time is taken here but can be overwritten with setStartTime.
     */
    public TransactionStepResult(TransactionResult transResult, String transStepId, int traceFlag) {
        this._startTime = System.currentTimeMillis();
        this._transStepId = transStepId;
        this._traceFlag = traceFlag;
        transactionResult = transResult;
    }

    public TransactionStepResult(ITransactionResult transResult) {
        transactionResult = transResult;
    }

    /**
     * Add the result of a connection to the result. This method increments the receive / sent counters and also stores all status
     * values.
     * 
     */
    public final void addMessageResult(MessageResult msgResult) {
        _bytesSend += msgResult.getSentBytes();
        _bytesReceived += msgResult.getRecBytes();

        int msgStatus = msgResult.getStatus();
        // The worst status wins, as in ResultStatus.merge.
        status = Math.max(status, msgStatus);

        List msgExceptions = msgResult.getExceptions();
        errorCount += msgExceptions.size();
        errorMessages.addAll(msgExceptions);

        messageResults.add(msgResult);
        // Links back so the message knows its owning step.
        msgResult.setStepResult(this);
    }

    public final long getEndTime() {
        return _endTime;
    }

    public final long getStartTime() {
        return _startTime;
    }

    /**
     * Set the screenshot
     * 
     * @param file
     */
    public final void setStepScreenShotFile(File file) {
        this._stepScreenshot = file;
    }

    /**
     * Returns the screenshot file for this step
     */
    public final File getStepScreenShotFile() {
        return this._stepScreenshot;
    }

    /**
     * Summed from messages on each call, not from the start and end times.
     */
    public final long getDuration() {
        long duration = 0L;
        
        for (Iterator iterator = getMessageResults().iterator(); iterator.hasNext();) {
            MessageResult res = (MessageResult) iterator.next();
            duration += res.getDuration();
        }
        
        return duration;
    }

    public final long getBytesSend() {
        return _bytesSend;
    }

    public final long getBytesReceived() {
        return _bytesReceived;
    }

    public final long getExecTime() {
        return _execTime;
    }

    public final long getReadTime() {
        return _readTime;
    }

    public final String getTransactionStepId() {
        // Built lazily from the transaction id and index, e.g. "ab12-3"; later index changes do
        // not alter it.
        if (this._transStepId == null) {
            _transStepId = getTransactionResult().getBusTransId().getHex() + "-" + getIndex();
        }
        return _transStepId;
    }

    /**
     * Get the status of this transaction step
     * 
     * @see ResultStatus
     */
    public int getStatus() {
        return status;
    }

    public int getTraceFlag() {
        return _traceFlag;
    }

    /**
     * Get the Trace Flag as a hex string, left-padded with zeros to four digits
     */
    public String getTraceFlagAsString() {
        // Pads to four hex digits: 2697 is "a89" and becomes "0a89". Only the low 16 bits are a
        // trace flag, as in the passport, so level NONE (Integer.MIN_VALUE) gives "0000".
        byte src[] = Integer.toHexString(_traceFlag & 0xFFFF).getBytes();

        byte dest[] = new byte[] { '0', '0', '0', '0' };
        System.arraycopy(src, 0, dest, 4 - src.length, src.length);
        String res = new String(dest);
        return res;
    }

    /**
     * Returns the number of errors for this TransactionStepResult
     */
    public int getErrorCount() {
        return errorCount;
    }

    
    public List getErrorMessages() {
        return errorMessages;
    }

    /**
     * Returns the success counter
     */
    public int getSuccessCounter() {
        return successCounter;
    }

    /**
     * Set the success counter
     */
    public void setSuccessCounter(int successCounter) {
        this.successCounter = successCounter;
    }

    /**
     * Raises the status but, unlike addMessageResult, does not change errorCount.
     */
    public void addError(ErrorInfo ei) {
        status = ResultStatus.merge(status, ei.getStatus());
        errorMessages.add(ei);
    }

    /**
     * Returns messageResults.
     * 
     * @return ArrayList
     */
    public ArrayList getMessageResults() {
        return messageResults;
    }

    /**
     * Sets the messageResults.
     * 
     * @param messageResults The messageResults to set
     */
    public void setMessageResults(ArrayList messageResults) {
        this.messageResults = messageResults;
    }
    
    /**
     * Get the status code as string
     */
    public String toString() {
        return ResultStatus.toString(status);
    }

    public ITransactionResult getTransactionResult() {
        return transactionResult;
    }
    
    public void setStartTime(long startTime) {
		this._startTime = startTime;
	}
	
	public void setEndTime(long endTime) {
		this._endTime = endTime;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return _name;
	}
	
	public void setName(String name) {
		this._name = name;
	}

	public String getRequestType() {
		return this.requestType;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public void setTraceFlag(int traceFlag) {
		this._traceFlag = traceFlag;
	}
}
