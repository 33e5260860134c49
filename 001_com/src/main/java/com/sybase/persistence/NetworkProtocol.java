package com.sybase.persistence;

/**
 * Defines the protocols supported. For TLS security over TCP/IP, the value of "tls" should be used.
 */
public abstract class NetworkProtocol {
	/**
	 * Non-secure Hypertext Transfer Protocol.
	 */
    public static final String HTTP = "http";
	/**
	 * Secure Hypertext Transfer Protocol.
	 */
	public static final String HTTPS = "https";
	/**
	 * TLS security over TCP/IP.
	 */
	public static final String TLS = "tls";
	/**
	 * TCP/IP non-secure.
	 */
    public static final String TCPIP = "tcpip";
}
