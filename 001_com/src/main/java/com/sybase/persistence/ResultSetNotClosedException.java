package com.sybase.persistence;

public class ResultSetNotClosedException extends PersistenceException {

	private static final long serialVersionUID = 4590647647531790260L;
	/**
	 * Result Set Not Closed.
	 */
	public final static int RESULT_SET_NOT_CLOSED = 22800;
	
	/**
	 * create the Exception with error code
	 * @param errorCode
	 */
	public ResultSetNotClosedException(int errorCode) {
		super(errorCode);
	}

}
