/*
 * Accumulates one business transaction's totals as step results are added: addTransStepResult
 * merges each step's status by severity and adds the step's errors, duration and success count to
 * running totals. It also keeps the list of steps, and getAllMessageResults flattens every step's
 * messages into one new list. Setters such as setErrorCount, setTransactionResponseTime and
 * setStepResults overwrite these values directly and do not recompute the others, so totals stay
 * consistent only if steps are added through addTransStepResult.
 */
package com.sap.smd.e2e.trace.bustrans.impl;

import com.sap.smd.e2e.trace.bustrans.ITransactionResult;
import com.sap.smd.e2e.trace.passport.GuidGenerator;
import com.sap.smd.e2e.trace.passport.IGuid;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A transaction result holds information about a transaction (start, summary
 * results...)
 */
public class TransactionResult implements ITransactionResult {

    private String busTransName;

    /**
     * Replaced by setBusTransId; TraceController sets it right after construction.
     */
    private IGuid busTransId = GuidGenerator.getGuid("0000000000000000");

    /**
     * Defaults to the construction time; setStartTimestamp overwrites it.
     */
    private long startTimestamp = System.currentTimeMillis();

    private int trcFlag;

    private long transactionResponseTime = 0;

    private int successfulSteps = 0;

    /**
     * -1 until changed; nothing in this class assigns it.
     */
    private int plannedMessageCount = -1;

    private HashMap responses = new HashMap();

    private int errorCount = 0;

    private int status = ResultStatus.RESULT_UNDEFINED;

    private ArrayList stepResults = new ArrayList();

    private File transactionFile = null;

    private File logDir = null;
    
    private ArrayList attachments = new ArrayList();
    
    private String clientHost = "Mobile SDK Client";

    public File getReplayLogDir() throws IOException {
        return logDir;
    }

    public int getPlannedMessageCount() {
        return plannedMessageCount;
    }

    public void addTransStepResult(TransactionStepResult tsResult) {
        int tsStatus = tsResult.getStatus();
        // The worse status wins, e.g. current RESULT_OK (1) with a step of
        // RESULT_RESPONSE_CHECK_FAILED (2) gives 2.
        status = ResultStatus.merge(tsStatus, status);
        errorCount += tsResult.getErrorCount();
        // A step's duration is the sum of its messages' durations, so two messages of 100 and 50
        // add 150 here.
        transactionResponseTime += tsResult.getDuration();
        // Success counts are taken only from steps whose status is exactly RESULT_OK; steps with
        // any other status add nothing.
        if (tsStatus == ResultStatus.RESULT_OK) {
            successfulSteps += tsResult.getSuccessCounter();
        }
        stepResults.add(tsResult);
    }

    public int getStatus() {
        return status;
    }

    public Map getResponses() {
        return responses;
    }

    public int getErrorCount() {
        return errorCount;
    }

    @Override
    public String getBusTransName() {
        return busTransName;
    }

    @Override
    public IGuid getBusTransId() {
        return busTransId;
    }

    @Override
    public long getStartTimestamp() {
        return startTimestamp;
    }

    @Override
    public int getTraceFlag() {
        return trcFlag;
    }

    @Override
    public long getTransactionResponseTime() {
        return transactionResponseTime;
    }

    @Override
    public void setBusTransId(IGuid transId) {
        this.busTransId = transId;
    }

    @Override
    public void setTrcFlag(int flag) {
        this.trcFlag = flag;

    }
    
    public String getClientHost() {
		return clientHost;
	}
    public void setClientHost(String host) {
		this.clientHost = host;
	}

    /**
     * @return the number of messages which returned without errors / the expected result
     */
    public int getSuccessfulSteps() {
        return successfulSteps;
    }

    /**
     * Return detailed transaction step and message information 
     * @return array of {@link TransactionStepResult} objects
     */
    public ArrayList getStepResults() {
        return stepResults;
    }

    /**
     * @param stepResults The stepResults to set.
     */
    public void setStepResults(ArrayList stepResults) {
        // Replaces the list without changing status, errorCount, transactionResponseTime or
        // successfulSteps.
        this.stepResults = stepResults;
    }

    /**
     * @return Returns the attachments.
     */
    public ArrayList getAttachments() {
        return attachments;
    }
    /**
     * @param attachments The attachments to set.
     */
    public void setAttachments(ArrayList attachments) {
        this.attachments = attachments;
    }
    
    /**
     * Returns the same field as getTraceFlag.
     */
    public int getTrcFlag() {
        return trcFlag;
    }
    
    public void setBusTransName(String busTransName) {
        this.busTransName = busTransName;
    }
    
    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }
    
    /**
     * Overwrites the running total; later addTransStepResult calls keep adding to this new value.
     */
    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    /**
     * Return all message results for the trnasaction
     */
    public ArrayList getAllMessageResults() {
        // Builds a fresh list on each call, with messages in step order and then in each step's
        // own order.
        ArrayList list = new ArrayList();
        Iterator stepIter = stepResults.iterator();
        while (stepIter.hasNext()) {
            TransactionStepResult stepResult = (TransactionStepResult) stepIter.next();
            list.addAll(stepResult.getMessageResults());
        }
        return list;
    }

    public void setTransactionResponseTime(long respTime) {
        this.transactionResponseTime = respTime;
    }
    
    /**
     * Get the status code as string
     */
    public String toString() {
        // Requires the status to be a code from 0 to 6, the range that ResultStatus has names for.
        return ResultStatus.toString(status);
    }
}
