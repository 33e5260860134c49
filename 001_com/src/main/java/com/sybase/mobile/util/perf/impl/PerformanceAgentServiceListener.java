package com.sybase.mobile.util.perf.impl;

/**
 * callback definition for being notified when an interaction has started/stopped.
 *
 */
public interface PerformanceAgentServiceListener {

	/**
	 * Called from startInteraction before measurement begins.
	 */
	public void onStartInteraction();

	/**
	 * Called from stopInteraction before the end-to-end interval is stopped.
	 */
	public void onStopInteraction();
	
}
