/*
 * Empty entity subclass that adds no state or behavior to AbstractEntity.
 */
package com.sybase.sup.client.persistence;

import com.sybase.persistence.AbstractEntity;

public class AbstractPersistentQuery extends AbstractEntity {

} // end of class
