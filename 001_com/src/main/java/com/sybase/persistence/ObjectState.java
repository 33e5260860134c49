/*
 * Bit flags for object state; ALL ORs 1, 2, 4 and 8 into 15, and NEW equals INSERTED.
 */
package com.sybase.persistence;

public interface ObjectState {

	int NONE = 0;
	
	int DOWNLOADED = 1;

	int INSERTED = 2;

	int UPDATED = 4;	
	
	int DELETED = 8;

	int ALL = DOWNLOADED | INSERTED | UPDATED | DELETED;

    int NEW = INSERTED;

}
