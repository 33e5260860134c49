/*
 * Describes an entity on top of ClassMetaData: its table name, key attributes, indexes,
 * synchronization group and key class name. The association list is built from getAttributes() on
 * the first getAssociations call and then cached, so attributes added afterwards are not picked
 * up. The key attribute and index lists are returned live, so callers fill them in place.
 */
package com.sybase.reflection;

import java.util.ArrayList;
import java.util.List;

public class EntityMetaData extends ClassMetaData {
	protected String __table = "";

	public EntityMetaData initTable(String _table) {
		setTable(_table);
		return this;
	}

	public String getTable() {
		return this.__table;
	}

	public void setTable(String _table) {
		this.__table = _table;
	}

	/**
	 * Live list; callers add key attributes to it directly.
	 */
	protected List<AttributeMetaData> _keyAttribute = new ArrayList();

	public List<AttributeMetaData> getKeyAttributes() {
		return this._keyAttribute;
	}

	protected String __synchronizationGroup = "";

	public void setSynchronizationGroup(String value) {
		this.__synchronizationGroup = value;
	}

	public String getSynchronizationGroup() {
		return this.__synchronizationGroup;
	}

	/**
	 * Returns the same field as getSynchronizationGroup.
	 */
	public String getPublication() {
		return this.__synchronizationGroup;
	}

	public EntityMetaData(ModelMetaData metaModel)
	{
		super(metaModel);
	}

	public boolean isEntity()
	{
		return true;
	}

	/**
	 * Null until the first getAssociations call; volatile lets the unlocked null check in that
	 * method read it across threads.
	 */
	protected volatile List<AssociationMetaData> _associationList = null;

	public List<AssociationMetaData> getAssociations()
	{
		if (this._associationList == null)
		{
			synchronized (this)
			{
				if (this._associationList == null)
				{
					// The list is filled before the field is assigned, so a thread skipping the lock
					// sees either null or the complete list.
					List<AssociationMetaData> list = new ArrayList();
					for (AttributeMetaData amd : getAttributes()) {
						// The cast below relies on every attribute whose getIsAssociation is true
						// being an AssociationMetaData.
						if (amd.getIsAssociation()) {
							list.add((AssociationMetaData)amd);
						}
					}
					this._associationList = list;
				}
			}
		}
		return this._associationList;
	}

	/**
	 * Live list that callers fill with index definitions.
	 */
	private List<IndexMetaData> _indice = new ArrayList();
	
	public List<IndexMetaData> getIndice() {
		return this._indice;
	}
	
    private String _keyClass;
    public void setKeyClass(String keyClass) {
    	this._keyClass = keyClass;
    }
    public String getKeyClass() {
    	return this._keyClass;
    }
}
