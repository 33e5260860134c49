/*
 * BigStringImpl variant for replayed operations: it reports the inherited stored length, refuses
 * getValue with a RuntimeException, and does not write its length to the database.
 */
package com.sybase.sup.client.persistence;

import com.sybase.persistence.AbstractReadOnlyEntity;
import com.sybase.persistence.internal.BigStringImpl;

class OperationReplayBigString extends BigStringImpl {

	public OperationReplayBigString(final AbstractReadOnlyEntity parent, final String attributeName) {
		super(parent, attributeName);
	}

	@Override
	public long getLength() {
		return _length;
	}

	@Override
	public String getValue() {
		throw new RuntimeException("operation not supported");
	}

	@Override
	protected void saveLengthToDB() {
		// Length is not persisted for replayed operations.
	}
}
