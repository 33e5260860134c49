/*
 * Empty read-only entity subclass that adds nothing to AbstractReadOnlyEntity.
 */
package com.sybase.sup.client.persistence;

import com.sybase.persistence.AbstractReadOnlyEntity;

public class RbsAbstractPersistentQuery extends AbstractReadOnlyEntity {

}
