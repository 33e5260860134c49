package com.sap.smd.e2e.trace.bustrans.impl;

import com.sap.smd.e2e.trace.bustrans.BusTransXmlWriter;
import com.sap.smd.e2e.trace.bustrans.IRequest;
import com.sap.smd.e2e.trace.bustrans.IResponse;
import com.sap.smd.e2e.trace.passport.GuidGenerator;
import com.sap.smd.e2e.trace.passport.GuidImpl;
import com.sap.smd.e2e.trace.passport.IGuid;

import java.util.ArrayList;
import java.util.HashMap;

public class TraceController {
    private static TraceController self = null;

    private TransactionResult taResult = null;

    private int index = 1;

    private ArrayList<IRequest> requestArray = null;

    private ArrayList<TransactionStepResult> stepArray = null;

    private HashMap<Integer, String> transactionIdMap = null;

    private HashMap<Integer, MessageResult> messageMap = null;

    private ArrayList<Long> timeArray = null;

    private IGuid rootContextId = null;

    private int traceFlag = 2697;
    
    private String clientHost = "";
    
	private static final String X_CORRELATIONID_KEY = "X-CorrelationID"; 

    /**
     * Lazy singleton with no synchronization; concurrent first calls can make two instances.
     */
    public static TraceController getInstance() {
        if (self == null) {
            self = new TraceController();
        }
        return self;
    }

    private TraceController() {
        requestArray = new ArrayList<IRequest>();
        stepArray = new ArrayList<TransactionStepResult>();
        messageMap = new HashMap<Integer, MessageResult>();
        timeArray = new ArrayList<Long>();

        transactionIdMap = new HashMap<Integer, String>();

    }
    public void setTraceFlag(int traceFlag) {
        this.traceFlag = traceFlag;
    }

    public int getTraceFlag() {
        return this.traceFlag;
    }

    public void setDeviceId(String deviceId) {
        this.clientHost = deviceId;
    }

    /** 
     * Creates a Business Transaction with name TA_NAME.
     * @param TA_NAME The name of the Business Transaction.
     */
    public void startTransactionResult(String TA_NAME) {
        // Any open transaction is dropped without writing XML.
        reset();
        if (TA_NAME == null || TA_NAME.equals("")) {
            TA_NAME = "Sybase Mobile SDK Android Client";
        }
        // Register to the XML writer that we are starting a business transaction
        rootContextId = GuidGenerator.generateBusinessTransactionId();
        BusTransXmlWriter.getInstance().setBusinessTransactionTracingOn();

        // create business transaction
        taResult = new TransactionResult();
        taResult.setBusTransName(TA_NAME);
        taResult.setBusTransId(rootContextId);
        taResult.setStartTimestamp(System.currentTimeMillis());
        taResult.setTrcFlag(this.traceFlag);
        taResult.setClientHost(this.clientHost);
    }

    /** 
     * Creates a Transaction Step with a name that indicates its number, the current time as start time, the index and the transaction flags.
     */
    public void createStep(IRequest request) {
        TransactionStepResult stepResult = new TransactionStepResult(taResult);

        // Names count from 1, so the third step is "Step-3".
        stepResult.setName("Step-" + (requestArray.size() + 1));
        stepResult.setIndex(index);
        long startTime = System.currentTimeMillis();
        stepResult.setStartTime(startTime);
        stepResult.setTraceFlag(this.traceFlag);
        // The three lists stay parallel by position; addMessage and generateXML rely on the same
        // index in each.
        requestArray.add(request);
        stepArray.add(stepResult);
        timeArray.add(startTime);

        index++;
    }

    /** 
     * Adds a Message (request/response) to the Business Transaction. The message start time is the start time of the request's step.
     * The message guid is the transaction id registered for the request via addTransactionId.
     *
     * @param request The request to be sent.
     * @param response The server response.
     * @param firstByteSent the time the first byte was sent.
     * @param lastByteReceived the time the last byte was received.
     */
    public void addMessage(IRequest request, IResponse response, long firstByteSent, long lastByteReceived) {
        MessageResult msgResult = new MessageResult();

        // Using the transactionIdMap to get the guid registered for this request
        GuidImpl guid = new GuidImpl(transactionIdMap.get(getRequestIndex(request)));
        msgResult.setDsrGuid(guid);

        // index and name
        msgResult.setIndex(1);
        int arrayIndex = getRequestIndex(request);
        // Named after the total request count, not this request's position.
        msgResult.setName("Mesage-" + requestArray.size());
        String requestLine = request.getContent();
        msgResult.setRequestLine(requestLine);
        // A request never passed to createStep gives index -1 and this get throws.
        msgResult.setStartAll(timeArray.get(arrayIndex));
        msgResult.setDuration(lastByteReceived - firstByteSent);
        msgResult.setFirstByteSent(firstByteSent);
        msgResult.setLastByteRcvd(lastByteReceived);
        String requestHeaders = request.getHeaders();
        // An existing correlation header is kept; otherwise one is appended, e.g. "<root hex>-2-1"
        // for the second request.
        if(!request.getHeaders().contains(X_CORRELATIONID_KEY)) {
        	requestHeaders = requestHeaders + X_CORRELATIONID_KEY+": "+ getCorrelationId(request) + "\r\n";
        }
        msgResult.setRequestHeader(requestHeaders);

        msgResult.setSentBytes(request.getSentBytes());

        if (response != null) {
            msgResult.setResponseCode(response.getResponseCode());
            msgResult.setResponseHeader(response.getHeaders());

            msgResult.setRecvBytes(response.getReceivedBytes());
        }

        // Keyed by the request's step position, which generateXML looks up per step.
        messageMap.put(arrayIndex , msgResult);

    }

    /** 
     * Generates a XML out of the Business Transaction result and it's steps and messages added.
     */
    public void stopTransactionResult() {
        // Tracing is switched off before the XML is written.
        BusTransXmlWriter.getInstance().setBusinessTransactionTracingOff();
        generateXML();

        reset();
    }

    private void generateXML() {
        BusTransXmlWriter writer = BusTransXmlWriter.getInstance();
        TransactionStepResult stepResult;
        writer.transactionStarted(taResult, "Mobile");

        for (int i = 0; i < stepArray.size(); i++) {

            stepResult = stepArray.get(i);
            writer.transactionStepStarted(stepResult);
            // A step without a message passes null to the writer.
            writer.messageFinished(messageMap.get(i));
            writer.transactionStepFinished(stepResult);
        }

        writer.transactionFinished(taResult);

    }

    /**
     * Replaces the collections rather than clearing them, so lists handed out earlier keep their
     * contents.
     */
    private void reset() {
        taResult = null;

        this.rootContextId = null;
        index = 1;

        requestArray = new ArrayList<IRequest>();
        stepArray = new ArrayList<TransactionStepResult>();
        messageMap = new HashMap<Integer, MessageResult>();
        transactionIdMap = new HashMap<Integer, String>();
        timeArray = new ArrayList<Long>();

    }

    /** 
     * Request the complete generated Business Transaction in XML.
     * @return The XML as a byte array containing all tracable requests.
     */
    public byte[] getTransactionXML() {
        return BusTransXmlWriter.getInstance().getTransactionXML();
    }

    /**
     * Matches by equals and keeps the last match; returns -1 when the request was not added.
     */
    private int getRequestIndex(IRequest request) {
        int returnValue = -1;

        for (int i = 0; i < requestArray.size(); i++) {
            IRequest actRequest = requestArray.get(i);
            if (actRequest.equals(request)) {
                returnValue = i;
            }
        }

        return returnValue;
    }

    public IGuid getRootContextId() {
        return rootContextId;
    }

    public String getCorrelationId(IRequest request) {
        // Throws if no transaction is started, since the root id is then null.
        String returnValue = getRootContextId().getHex() + "-" + (getRequestIndex(request) + 1) + "-1";

        return returnValue;
    }

    /** 
     * Adds a new transaction Id to the list.
     * 
     * @param request The request the Transaction Id belongs to.
     * @param value The transaction ID to be updated.
     */
    public void addTransactionId(IRequest request, String value) {

        // An unregistered request is stored under key -1.
        transactionIdMap.put(getRequestIndex(request), value);
    }
}
