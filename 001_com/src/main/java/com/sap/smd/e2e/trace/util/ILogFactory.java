package com.sap.smd.e2e.trace.util;

/**
 * Implement this interface and set the Singleton to a new
 * Log - Factory implementation.
 * 
 * Example: In the user interface the traces should be written to the Logging system of the 
 * JEE container.
 *
 */
public interface ILogFactory {

	public ILog getLogger(String name);

	/**
	 * Creates a logger named after the given class.
	 */
	public ILog getLogger(Class clazz);

}
