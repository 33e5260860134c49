/*
 * Deprecated PersistenceException subtype that only passes an error code and message to its
 * parent.
 */
package com.sybase.sup.client.persistence;

import com.sybase.persistence.PersistenceException;

@Deprecated
public class ObjectNotSavedException extends PersistenceException {

	private static final long serialVersionUID = 2272674335520549275L;

	public ObjectNotSavedException(final int errorCode, final String msg) {
		super(errorCode, msg);
	}
}
