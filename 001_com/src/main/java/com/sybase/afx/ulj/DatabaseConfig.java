/*
 * Process-wide static settings read when databases are configured, with defaults of page size
 * 4096, cache size 128 and a row threshold of 5000. DBManager treats an empty application name or
 * password as unset and then adds no file-name prefix and no password.
 */
package com.sybase.afx.ulj;

public class DatabaseConfig
{
	/**
	 * A change affects only connections opened afterwards, because DBManager keeps connections it
	 * has already opened.
	 */
	private static String applicationName ="";
	private static int pageSize = 4096;
    private static String password = "";	
	private static int cacheSize = 128;
	private static int rowMax = 5000;
	private static boolean useDynamicPublication=false;

	public static String getApplicationName() {
		return applicationName;
	}
	public static void setApplicationName(String applicationName) {
		DatabaseConfig.applicationName = applicationName;
	}
	public static int getPageSize() {
		return pageSize;
	}
	public static void setPageSize(int pageSize) {
		DatabaseConfig.pageSize = pageSize;
	}
	public static String getPassword() {
		return password;
	}
	public static void setPassword(String password) {
		DatabaseConfig.password = password;
	}
	public static int getCacheSize() {
		return cacheSize;
	}
	public static void setCacheSize(int cacheSize) {
		DatabaseConfig.cacheSize = cacheSize;
	}	
	public static int getRowMaximumThreshold() {
		return rowMax;
	}
	public static void setRowMaximumThreshold(int rowmax) {
		DatabaseConfig.rowMax = rowmax;
	}
	public static boolean isUsingDynamicPublication(){
			return useDynamicPublication;
	}
	public static  void useDynamicPublication(boolean useDynamicPublication){
		DatabaseConfig.useDynamicPublication=useDynamicPublication;
	}
}
