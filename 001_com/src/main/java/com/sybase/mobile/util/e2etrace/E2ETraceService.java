package com.sybase.mobile.util.e2etrace;

/**
 *
 * The interface enables e2e trace of REST requests and responses
 */
public interface E2ETraceService {

	/**
	 * Starts a new e2e trace session
	 *
	 * @throws IllegalStateException if a trace is in progress
	 *
	 */
	void startTrace() throws IllegalStateException;

	/**
	 * Stops the e2e trace session
	 *
	 * @throws IllegalStateException if the trace has not been started
	 */
	byte[] stopTrace() throws IllegalStateException;

	/**
	 * API to upload an e2e trace to the Server
	 *
	 * @param traceDoc
	 *            The byte array containing the XML representation of the trace
	 * @return true if the upload was successful
	 * @throws E2ETraceUploadException
	 *             thrown if the error upload operation failed
	 */
	boolean uploadTrace(byte[] traceDoc) throws E2ETraceUploadException;

	/**
	 * Method that returns the trace status.
	 *
	 * @return Returns true if trace is in progress else false
	 */
	boolean isTraceEnabled();

	/**
	 * Sets the trace level to be used for the e2e trace
	 *
	 * @param e2etraceLevel The trace level
	 */
	void setTraceLevel(E2ETraceLevel e2etraceLevel);

}
