package com.sybase.mobile.util.perf;

import android.content.Context;

/**
 * Interface describing the layer that interacts with the underlying-performance monitoring facility.
 *
 */
public interface PerformanceAgentService {

	/**
	 * Mark the start of an application interaction for which the API is producing log records.
	 * @param interactionName - descriptive name for this interaction 
	 */
	public void startInteraction(String interactionName);
	/**
	 * Mark the end of the current application interaction.
	 */
	public void stopInteraction();

	/**
	 * Set this device's application name, used to distinctly tag the produced log entry file.
	 * The name can be either the application id or label or any other value that will help an
	 * administrator to distinguish between applications.  
	 * @param name
	 */
	public void setApplicationName(String name);

	/**
	 * Set the Application Context used by the probes to collect applicable measurement.
	 * @param context
	 */
	public void setApplicationContext(Context context);

}
