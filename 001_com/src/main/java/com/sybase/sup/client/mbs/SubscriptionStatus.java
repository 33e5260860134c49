/*
 * Int status codes; 0, 2, 3, 4 and 10 match the codes SubscriptionManager stores as letters, and
 * it reports 1 for a successful subscription with a pending change.
 */
package com.sybase.sup.client.mbs;

/**
 * SubscriptionStatus class defines the subscription status codes
 */
@Deprecated
public abstract class SubscriptionStatus {
	
	public static final int NO_SUBSCRIPTION     = 0;

	public static final int SUBSCRIBE_PENDING   = 1;
	public static final int SUBSCRIBE_SUCCESS   = 2;
	public static final int SUBSCRIBE_FAILURE   = 3;
	
	public static final int DOWNLOADING_DATA    = 4;
	public static final int DOWNLOAD_SUCCESS    = 5;
	public static final int DOWNLOAD_FAILURE    = 6;
	public static final int DATA_AVAILABLE      = 7;
	
	public static final int SUBSCRIBE_SUSPENDED = 10;
	
	
}
