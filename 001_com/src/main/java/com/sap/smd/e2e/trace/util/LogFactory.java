package com.sap.smd.e2e.trace.util;

/**
 * Static access point to the loggers of the trace components.  By default
 * a {@link DefaultLogger} is created; another factory can be set with
 * {@link #setFactory(ILogFactory)}.
 *
 */
public class LogFactory {

	public static ILog getLogger(String name) {
		return factory.getLogger(name);
	}

	public static ILog getLogger(Class clazz) {
		return factory.getLogger(clazz);
	}

	/**
	 * A null factory makes every later getLogger call throw a NullPointerException.
	 */
	public static void setFactory(ILogFactory fac) {
		LogFactory.factory = fac;
	}
	
	/**
	 * The default factory returns a new DefaultLogger on every call. setFactory replaces it, and
	 * only loggers obtained after that call come from the new factory.
	 */
	private static ILogFactory factory = new ILogFactory() {

		public ILog getLogger(String name) {
			return new DefaultLogger(name);
		}

		public ILog getLogger(Class clazz) {
			return new DefaultLogger(clazz);
		}
		
	};
	
}
