package com.sybase.mobile.util.e2etrace;

/**
 * This class Exception thrown from the upload API
 *
 */
public class E2ETraceUploadException extends RuntimeException {
	
	/**
	 * Kept fixed so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 4373979016693948938L;

	/**
	 * Default constructor 
	 */
	public E2ETraceUploadException() {
		// Unchecked, so callers are not forced to catch it even though the interface declares it.
		super();
	}
	
	/**
	 * Exception with details
	 * 
	 * @param detailMessage	details
	 */
	public E2ETraceUploadException(String detailMessage) {
		super(detailMessage);
	}
	
	/**
	 * Wraps a throwable in a E2ETraceUploadException
	 * @param throwable the throwable
	 */
	public E2ETraceUploadException(Throwable throwable) {
		// The message becomes the cause's toString().
		super(throwable);
	}
	
	/**
	 * Constructor with detailed message throwable exception
	 * @param detailMessage the exception details
	 * @param throwable the source throwable
	 */
	public E2ETraceUploadException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
