/*
 * Empty subclass of AbstractEntity with no members of its own.
 */
package com.sybase.sup.client.persistence;

import com.sybase.persistence.AbstractEntity;

public class MbsAbstractPersistentQuery extends AbstractEntity
{
}
