/*
 * Builds one business-transaction trace as an XML document in memory, streaming SAX events through
 * the inner XmlWriter into a byte buffer. transactionStarted opens the buffer and the
 * BusinessTransaction root; each step's TransactionStep element is held back until its first
 * message arrives; messageFinished adds a Message element; transactionStepFinished closes the
 * step; and transactionFinished closes the root and marks the bytes ready for getTransactionXML.
 * The calls must come in that nesting order, because every method writes straight into the one
 * open document. getInstance hands out one shared instance, and all state (buffer, pending step,
 * flags) lives on it.
 */
package com.sap.smd.e2e.trace.bustrans;

import com.sap.smd.e2e.trace.passport.IGuid;
import com.sap.smd.e2e.trace.util.ILog;
import com.sap.smd.e2e.trace.util.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

public final class BusTransXmlWriter
{
    private static final ILog _logger = LogFactory.getLogger( BusTransXmlWriter.class );

    public static final String DATEPATTERN_TZ = "dd.MM.yyyy HH:mm:ss.SSS z";
    /**
     * Used for every timestamp in the document; getDateFormat builds it so output is in UTC
     * regardless of the default time zone.
     */
    public final DateFormat DATEFORMATTER_TZ = getDateFormat();

    public static final String FIRSTBYTESENTHEADER = "BTXW_firstByteSent";
    public static final String LASTBYTESENTHEADER = "BTXW_lastByteSent";
    public static final String FIRSTBYTERECEIVEDHEADER = "BTXW_firstByteReceived";
    public static final String LASTBYTERECEIVEDHEADER = "BTXW_lastByteReceived";

   

    /**
     * The SAX source for the whole document; transactionStarted attaches its ContentHandler once
     * per transaction.
     */
    private final XmlWriter _writer = new XmlWriter();
    /**
     * Receives the serialised XML; replaced by a fresh buffer on every transactionStarted, so
     * bytes from an earlier transaction are dropped.
     */
    private ByteArrayOutputStream _xmlOut;
    /**
     * Set through setTraceFlag; transactionStarted passes true for autoTraceCollection only when
     * this is 0.
     */
    private int _traceFlag;
    /**
     * Written into the root's clientHost attribute; overwritten with the transaction's host on
     * each start.
     */
    private String _clientHost = "Mobile SDK Client";
    /**
     * True only between a successful transactionFinished and the next transactionStarted; it gates
     * getTransactionXML.
     */
    private boolean isXmlReady = false;
    private static BusTransXmlWriter self = null;
    /**
     * A plain switch for callers; none of the writer's own methods check it.
     */
    private boolean isBusinessTransactionTracingStarted = false;
    // step start is deferred until the first message of the step arrives
    private ITransactionStepResult _pendingTransactionStepResult = null;

    /**
     * Lazily creates the single instance on the first call; every later call returns that same
     * object.
     */
    public static BusTransXmlWriter getInstance() {
		if (self == null)
			self = new BusTransXmlWriter();
		return self;
	}

	private BusTransXmlWriter() {
	}

	private static DateFormat getDateFormat() {
    	DateFormat df = new SimpleDateFormat(DATEPATTERN_TZ);
    	df.setTimeZone(TimeZone.getTimeZone("UTC"));
    	return df;
    }



    /**
     * Defaults the clientType attribute to "EEM".
     */
    public void transactionStarted( final ITransactionResult taResult )
    {
    	transactionStarted( taResult, "EEM" );
    }

    public void transactionStarted( final ITransactionResult taResult, final String clientType )
    {

    	final String method = "scriptStarted(...)";
        // A new buffer and a cleared ready flag start each document, so a transaction that never
        // finishes yields no XML.
        _xmlOut = new ByteArrayOutputStream();
        isXmlReady = false;
        try
        {
            // The identity transform registers its ContentHandler on _writer through
            // setContentHandler and then calls parse, which emits nothing; the handler stays in
            // _handler, and every later SAX call is pushed into it, serialising into _xmlOut.
            final Transformer transformer = TransformerFactory.newInstance().newTransformer();
            final SAXSource src = new SAXSource( _writer, new InputSource() );
            final StreamResult result = new StreamResult( _xmlOut );
            transformer.transform( src, result );
        }
        catch ( final TransformerConfigurationException ex )
        {
            // Logs and returns before the root element is written.
            _logger.traceThrowableT( 500, method, "XMLWriter could not be initialized.", ex );
            return;
        }
        catch ( final TransformerException ex )
        {
            _logger.traceThrowableT( 500, method, "XMLWriter could not be initialized.", ex );
            return;
        }

        final String startTime = DATEFORMATTER_TZ.format( new Date( taResult.getStartTimestamp() ) );
        // Must be stored before startBusinessTransaction, which reads _clientHost for the root
        // attribute.
        _clientHost = taResult.getClientHost();
        try
        {
            // Opens the document and the root element, which stays open until transactionFinished.
            _writer.startBusinessTransaction( taResult.getBusTransName(), startTime, taResult.getBusTransId(), _traceFlag == 0?true:false, clientType );
        }
        catch ( final SAXException ex )
        {
            _logger.traceThrowableT( 500, method, "XML Writing beginning of document failed.", ex );
        }
    }


    public void messageFinished( IMessageResult result )
    {
    	final String method = "messageFinished";


        // The deferred step start is flushed before the null check, so even a null result opens
        // the pending step.
        if (_pendingTransactionStepResult != null)
        {
        	// pending transaction step, as we receive a message before a transaction step
        	writeTransactionStepStarted();
        }

        if (result == null)
        {
        	_logger.warningT(method,"MessageResult is null - skipped");
        	return;
        }

    	String firstByteSentTimestamp = null;
        String lastByteSentTimestamp = null;
        String firstByteRcvdTimestamp = null;
        String lastByteRcvdTimestamp = null;

        final String requestLine = result.getRequestLine();
        String requestHeader = result.getRequestHeader();
        String responseHeader = "";
        String responseFileName = "";
        final long durationAll = result.getDuration();
        String responseCode = Integer.toString(result.getResponseCode());
        final String recv = Long.toString(result.getRecBytes());
        final String sent = Long.toString(result.getSentBytes());
        final String protocol = result.getProtocolForBusTransXml();

        // A zero timestamp means not measured: its string stays null, and addMessageElement omits
        // that element.
        if (result.getFirstByteSent() != 0l)
        	firstByteSentTimestamp = DATEFORMATTER_TZ.format( new Date( result.getFirstByteSent() ) );
        if (result.getLastByteSent() != 0l)
        	lastByteSentTimestamp = DATEFORMATTER_TZ.format( new Date( result.getLastByteSent() ) );
       if (result.getFirstByteRcvd() != 0l)
    	   firstByteRcvdTimestamp = DATEFORMATTER_TZ.format( new Date( result.getFirstByteRcvd() ) );
       if (result.getLastByteRcvd() != 0l )
    	   lastByteRcvdTimestamp = DATEFORMATTER_TZ.format( new Date( result.getLastByteRcvd() ) );
        final String startTime = DATEFORMATTER_TZ.format( new Date( result.getStartAll() ) );

        // write all content to xml
            requestHeader = result.getRequestHeader();
            responseHeader = result.getResponseHeader();
            responseFileName = result.getResponseFileName();
            responseCode = result.getResponseCode()+"";

        final String dsrGuid = result.getDsrGuid();
        final String additionalInfo = result.getAdditionalInfo();

        try
        {
            // recv is passed before sent to match the resLength, reqLength parameter order, so
            // rcvd holds received bytes and sent holds sent bytes; the request body is passed
            // empty, so this path writes no requestBody element.
            _writer.addMessageElement( result.getIndex(), result.getName(), dsrGuid, startTime, durationAll, responseCode, recv, sent, requestLine, requestHeader, "", responseHeader, responseFileName, additionalInfo, firstByteSentTimestamp, lastByteSentTimestamp, firstByteRcvdTimestamp, lastByteRcvdTimestamp, protocol );
        }
        catch ( final SAXException ex )
        {
           _logger.traceThrowableT( 500, method, "XML Writing of message failed.", ex );
        }
        catch (final Throwable t)
        {
        	// Any other failure, such as a runtime exception from the handler, is logged as well,
        	// so a bad message never propagates to the caller.
        	_logger.traceThrowableT( 500, method, "XML Writing of message failed.", t );
        }

    }



    public void transactionFinished( final ITransactionResult taResult )
    {
    	final String method = "scriptStopped(...)";
    	_logger.infoT( method, "entering" );
        try
        {
            // Closes the root and ends the document; the XML becomes retrievable only if this
            // succeeds.
            _writer.endBusinessTransaction();
            isXmlReady = true;
        }
        catch ( final SAXException ex )
        {
        	_logger.traceThrowableT( 500, method, "XML Writing end of document failed.", ex );
        }
    }

    /**
     * Returns null until transactionFinished has succeeded; after that, each call returns a fresh
     * copy of the buffer's bytes until the next transactionStarted.
     */
    public byte[] getTransactionXML() {
    	byte[] byteArray = null;

    	if (isXmlReady) {
    		try {
    			byteArray =_xmlOut.toByteArray();
				_xmlOut.close();
				_xmlOut.flush();
				} catch (IOException e) {

					e.printStackTrace();
				}
    	}
    	return byteArray;
    }

    public void transactionStepFinished(ITransactionStepResult txData) {
    	// a step still pending was never started, so there is nothing to end
    	if (_pendingTransactionStepResult == null)
    	{
	        try
	        {
	            // Closes the element that writeTransactionStepStarted opened when the step's first
	            // message arrived.
	            _writer.endTransactionStep();
	        }
	        catch ( final SAXException ex )
	        {
	        	_logger.traceThrowableT( 500, "transactionStepFinished(...)", "XML Writing end of document failed.", ex );
	        }


    	}
	}

    // pending transaction step, as we receive a message before a transaction step, so it is written late
    private void writeTransactionStepStarted() {


    	ITransactionStepResult stepResult = _pendingTransactionStepResult;
    	// Formats the deferred step's own start time, so the element carries when the step began,
    	// not when its first message arrived.
    	String startTime = DATEFORMATTER_TZ.format( new Date( stepResult.getStartTime() ) );
        try
        {
            _writer.startTransactionStep( stepResult.getName(), startTime, stepResult.getTransactionStepId(), stepResult.getTraceFlagAsString() , stepResult.getRequestType());
        }
        catch ( final SAXException ex )
        {
        	_logger.traceThrowableT( 500, "writeTransactionStepStarted(...)", "XML Writing end of document failed.", ex );
        }
        // Cleared even when writing failed, so a step start is attempted at most once and later
        // messages of the same step do not reopen it.
        _pendingTransactionStepResult  = null;
	}

	/**
	 * Only records the step; the first messageFinished writes its element, so a step with no
	 * messages leaves no element, and transactionStepFinished then writes nothing either.
	 */
	public void transactionStepStarted(ITransactionStepResult stepResult) {
		_pendingTransactionStepResult = stepResult;

	}

	public void setTraceFlag(int trcFlag) {
    	_traceFlag = trcFlag;
	}

	public boolean isBusinessTransactionTracingStarted()
	{
		return isBusinessTransactionTracingStarted;
	}

	public void setBusinessTransactionTracingOn()
	{
		isBusinessTransactionTracingStarted = true;
	}

	public void setBusinessTransactionTracingOff()
	{
		isBusinessTransactionTracingStarted = false;
	}

    /**
     * Adapts the outer class's calls to an XMLReader so that a Transformer can serialise them:
     * parse produces no events, and instead each method below emits SAX events straight into the
     * handler that the transformer registered. As an inner class, it reads the outer _clientHost
     * and _logger.
     */
    private class XmlWriter implements XMLReader
    {
        private static final String NSU = "";
        /**
         * A shared empty attribute set for the leaf elements written by output.
         */
        private final Attributes EMPTY_ATTS = new AttributesImpl();
        private static final String CDATA = "CDATA";

        private static final String ROOT = "BusinessTransaction";
        private static final String AUTO_TRACE_COLLECTION = "autoTraceCollection";
        private static final String CLIENT_TYPE = "clientType";

        private static final String TA_STEP = "TransactionStep";
        private static final String MESSAGE = "Message";

        private static final String TIMESTAMP = "x-timestamp";
        private static final String FIRST_BYTE_SENT = "firstByteSent";
        private static final String LAST_BYTE_SENT = "lastByteSent";
        private static final String FIRST_BYTE_RCVD = "firstByteReceived";
        private static final String LAST_BYTE_RCVD = "lastByteReceived";
        private static final String DURATION = "duration";
        private static final String RETCODE = "returnCode";
        private static final String SENT = "sent";
        private static final String RCVD = "rcvd";
        private static final String REQUESTLINE = "requestLine";
        private static final String REQHEADER = "requestHeader";
        private static final String REQ_BODY = "requestBody";
        private static final String RESHEADER = "responseHeader";
        private static final String RESFILE = "responseFile";
        private static final String ADDITIONAL_INFO = "additionalInfo";


        private ContentHandler _handler;
        private String _transactionStepId;

        public XmlWriter()
        {
        }

        /**
         * Starts the document and opens the root with a fixed xmlVersion attribute, the name,
         * start time, hex id and client host; clientType is added only when non-null, and the root
         * is left open for steps and messages.
         */
        public void startBusinessTransaction( final String buissTransName, final String startTimestamp, final IGuid id, boolean automaticTrcCollection, String clientType  )
        throws SAXException
        {
            _handler.startDocument();
            final AttributesImpl atts = new AttributesImpl();
            atts.addAttribute(NSU,"xmlVersion","xmlVersion",CDATA,"7.0.20");
            atts.addAttribute( NSU, "name", "name", CDATA, buissTransName );
            atts.addAttribute( NSU, "time", "time", CDATA, startTimestamp );
            atts.addAttribute( NSU, "id", "id", CDATA, id.getHex() );
            atts.addAttribute( NSU, "clientHost", "clientHost", CDATA, _clientHost );
            if ( clientType != null )	atts.addAttribute( NSU, "clientType", "clientType", CDATA, clientType );
            _handler.startElement( NSU, ROOT, ROOT, atts );
       }

        /**
         * Closes the root element before ending the document, so the handler receives a complete
         * tree.
         */
        public void endBusinessTransaction()
        throws SAXException
        {
            _handler.endElement( NSU, ROOT, ROOT );
            _handler.endDocument();
        }




        public void startTransactionStep( final String stepName, final String timestamp, final String transactionStepId, String traceFlags , String reqType)
        throws SAXException
        {
            // Kept as the id of the last started step and written as its id attribute.
            _transactionStepId = transactionStepId;
            final AttributesImpl atts = new AttributesImpl();
            atts.addAttribute( NSU, "name", "name", CDATA, stepName );
            atts.addAttribute( NSU, "id", "id", CDATA, _transactionStepId );
            atts.addAttribute( NSU, "time", "time", CDATA, timestamp );
            atts.addAttribute( NSU, "traceflags", "traceflags", CDATA, traceFlags );
            atts.addAttribute( NSU, "reqType", "reqType", CDATA, reqType );

            _handler.startElement( NSU, TA_STEP, TA_STEP, atts );
        }

        public void endTransactionStep()
        throws SAXException
        {
            _handler.endElement( NSU, TA_STEP, TA_STEP );
        }



        /**
         * Writes one Message element with id, name, dsrGuid and protocol attributes, then its
         * children in a fixed order: x-timestamp, duration, returnCode, sent, rcvd, the four byte
         * timestamps when non-null, requestLine, the optional headers, body and additionalInfo,
         * and finally an empty responseFile element that carries the file name.
         */
        public void addMessageElement( final int id, final String msgName, final String dsrGuid, final String startTime, final long responseTime, final String returnCode,
                                final String resLength, final String reqLength,
                                final String requestLine, final String reqHeaderContent, final String reqBodyContent, final String respHeaderContent,
                                final String responseFileName, final String additionalInfo, String firstByteSentTimestamp, String lastByteSentTimestamp,
                                String firstByteRcvdTimestamp, String lastByteRcvdTimestamp, final String protocol)
        throws SAXException
        {
            AttributesImpl atts = new AttributesImpl();
            atts.addAttribute( NSU, "id", "id", CDATA, Integer.toString(id) );
            atts.addAttribute( NSU, "name", "name", CDATA, msgName );
            atts.addAttribute(NSU, "dsrGuid", "dsrGuid", CDATA, dsrGuid);
            atts.addAttribute(NSU, "protocol", "protocol", CDATA, protocol);

            _handler.startElement( NSU, MESSAGE, MESSAGE, atts );
            output( TIMESTAMP, startTime );
            output( DURATION, Long.toString(responseTime) );
            output( RETCODE, returnCode );
            output( SENT, reqLength );
            output( RCVD, resLength );
         	if (firstByteSentTimestamp != null) output( FIRST_BYTE_SENT, firstByteSentTimestamp);
        	if (lastByteSentTimestamp != null) output( LAST_BYTE_SENT, lastByteSentTimestamp);
           if (firstByteRcvdTimestamp != null) output( FIRST_BYTE_RCVD, firstByteRcvdTimestamp);
           if (lastByteRcvdTimestamp != null) output( LAST_BYTE_RCVD, lastByteRcvdTimestamp);

            output( REQUESTLINE, requestLine );
            // Headers and body are skipped when null or empty; the response header also needs at
            // least 3 characters, so a 2-character value is dropped.
            if ( reqHeaderContent != null && reqHeaderContent.length()>0) output( REQHEADER, reqHeaderContent );
            if ( reqBodyContent != null  && reqBodyContent.length()>0)  output( REQ_BODY, reqBodyContent );
            if ( respHeaderContent != null && respHeaderContent.length()>=3 ) output( RESHEADER, respHeaderContent );
            if ( additionalInfo != null )   output( ADDITIONAL_INFO, additionalInfo );
            // An empty name still writes a responseFile element; only null omits it.
            if ( responseFileName != null )
            {
               final AttributesImpl rsatts = new AttributesImpl();
                rsatts.addAttribute( NSU, "name", "name", CDATA, responseFileName );
                _handler.startElement( NSU, RESFILE, RESFILE, rsatts );
                _handler.endElement( NSU, RESFILE, RESFILE );
            }

            _handler.endElement( NSU, MESSAGE, MESSAGE );
        }






        /**
         * Writes one leaf element holding data as text. With null data, toCharArray throws; the
         * exception is logged and the element is still closed, so a null requestLine yields an
         * empty requestLine element and the tags stay balanced.
         */
        private void output( final String elementName,
                            final String data )
        throws SAXException
        {
            _handler.startElement( NSU, elementName, elementName, EMPTY_ATTS );
            try
            {
                _handler.characters( data.toCharArray(), 0, data.length() );
            }
            catch (final NullPointerException ex)
            {
                _logger.traceThrowableT( 500, "output", "Name: " + elementName + " textdata: " + data, ex );
            }
            _handler.endElement( NSU, elementName, elementName );

        }






        public ContentHandler getContentHandler()
        {
            return _handler;
        }

        /**
         * The remaining XMLReader methods are inert: no DTD handler, resolver or error handler is
         * offered, every feature reads false, every property reads null, and the matching setters
         * ignore their arguments.
         */
        public DTDHandler getDTDHandler()
        {
            return null;
        }

        public EntityResolver getEntityResolver()
        {
            return null;
        }

        public ErrorHandler getErrorHandler()
        {
            return null;
        }

        public boolean getFeature( final String name )
        throws SAXNotRecognizedException, SAXNotSupportedException
        {
            return false;
        }

        public Object getProperty( final String name )
        throws SAXNotRecognizedException, SAXNotSupportedException
        {
            return null;
        }

        /**
         * Emits nothing: when the transformer calls parse, only the handler registration matters,
         * and the content arrives later through the methods above.
         */
        public void parse( final InputSource input )
        throws java.io.IOException, SAXException
        {
        }

        public void parse( final String systemId )
        throws java.io.IOException, SAXException
        {
        }

        /**
         * Called by the Transformer in transactionStarted; the stored handler receives every event
         * this writer emits.
         */
        public void setContentHandler( final ContentHandler handler )
        {
            _handler = handler;
        }

        public void setDTDHandler( final DTDHandler handler )
        {
        }

        public void setEntityResolver( final EntityResolver resolver )
        {
        }

        public void setErrorHandler( final ErrorHandler handler )
        {
        }

        public void setFeature( final String name, final boolean value )
        throws SAXNotRecognizedException, SAXNotSupportedException
        {
        }

        public void setProperty( final String name, final Object value )
        throws SAXNotRecognizedException, SAXNotSupportedException
        {
        }

    }

}
