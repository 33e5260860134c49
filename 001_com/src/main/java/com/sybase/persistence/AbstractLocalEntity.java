/*
 * Maps a local entity to one database table, with SQL built from the entity's attribute metadata.
 * save, create, update and delete each time themselves when performance tracking is on and call a
 * *Core method. That method takes a write connection, prepares cached SQL, binds values through
 * bindCUD, executes, and resets the _isNew/_isDirty/_isDeleted flags. bind reads result-set rows
 * back into attributes in the same attribute order. _cascade walks cascading associations to save
 * or delete children, and getChildren finds children through the inverse foreign key. JSON output,
 * key defaults from personalization parameters and query scoping to this entity's children build
 * on the same metadata.
 */
package com.sybase.persistence;

import com.sybase.afx.json.JsonObject;
import com.sybase.afx.ulj.ResultUtil;
import com.sybase.afx.util.StringUtil;
import com.sybase.collections.GenericList;
import com.sybase.mobile.util.perf.impl.PerformanceAgentServiceImpl;
import com.sybase.reflection.AssociationMetaData;
import com.sybase.reflection.AttributeMetaData;
import com.sybase.reflection.AttributeMetaDataList;
import com.sybase.reflection.ClassMetaData;
import com.sybase.reflection.ClassWithMetaData;
import com.sybase.reflection.DataChangedEvent;
import com.sybase.reflection.DataType;
import com.sybase.reflection.EntityMetaData;
import com.sybase.reflection.EntityMetaDataEx;
import com.sybase.sup.client.persistence.AbstractPersonalizationParameters;
import com.sybase.sup.client.persistence.AbstractSynchronizationParameters;
import com.sybase.sup.client.persistence.BigData;
import com.sybase.sup.client.persistence.DatabaseDelegate;
import com.sybase.sup.client.persistence.EntityDelegate;
import com.sybase.sup.client.persistence.LocalEntityDelegate;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The inherited _isNew, _isDirty and _isDeleted flags drive save(): create, update, delete,
 * refresh and bind each leave them in a known state after the database work succeeds, so an entity
 * read through bind or just written is neither new nor dirty.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class AbstractLocalEntity extends AbstractStructure
{   
    // Attribute name matched against metadata to find the pending column; key attributes and the
    // pending attribute together form the WHERE clause of update and delete statements.
    private static final String PENDING = "pending";
    
    // Used in performing operations at entity level
    protected static final int OP_CREATE = 0;
    protected static final int OP_UPDATE = 1;
    protected static final int OP_DELETE = 2;
    protected static final int OP_SAVE = 3;
    // The public codes are the ones outside callers pass to _cascade; within this class,
    // cascadeOpToChild acts only on OP_SAVE and OP_DELETE.
    public static final int OP_SUBMIT_PENDING = 4;
    protected static final int OP_UPDATE_STATUS = 5;
    protected static final int OP_UPDATE_REPLAY_COUNTER = 6;
    public static final int OP_CANCEL_PENDING = 7;
    public static final int OP_REPLAY_FAILURE = 8;
    
    // Static value cache for values that don't change at run-time
    protected static final ConcurrentHashMap<String, String> _createSQLMap = new ConcurrentHashMap<String, String>();
    // Generated SQL per entity, keyed by full package name plus metadata name, shared by every
    // instance and thread; each map is filled lazily by its get*SQL method and never cleared.
    protected static final ConcurrentHashMap<String, String> _updateSQLMap = new ConcurrentHashMap<String, String>();
    protected static final ConcurrentHashMap<String, String> _deleteSQLMap = new ConcurrentHashMap<String, String>();
    
    // The cast assumes the class delegate installed through setEntityDelegate is a
    // LocalEntityDelegate.
    public LocalEntityDelegate getEntityDelegate()
    {
        return (LocalEntityDelegate)getClassDelegate();
    }

    protected void setEntityDelegate(EntityDelegate entityDelegate)
    {
        setClassDelegate(entityDelegate);
    }    

	/**
	 * Creates or updates this entity as needed and cascades the save to its children.
	 */
	public void save() {
		// The interval name is built only when tracking is enabled, and the finally block checks
		// the same flag, so start and stop stay paired even if create or update throws.
		String intervalName = null;
		if (PerformanceAgentServiceImpl.isEnabled) {
			intervalName = getEntityDelegate().getName()
					+ ".save()";
			PerformanceAgentServiceImpl.getInstance().startInterval(intervalName,
					PerformanceAgentServiceImpl.PersistenceWrite);
		}
		try {
			// Synchronization parameters get a hook before anything is written.
			if (this instanceof AbstractSynchronizationParameters) {
				((AbstractSynchronizationParameters) this).beforeSave();
			}
			// A new entity is inserted and a dirty one is updated; a clean, existing entity writes
			// no row but still cascades.
			if (_isNew) {
				create();
			} else if (_isDirty) {
				update();
			}
			// Children are saved after this row so that a newly generated key already exists when
			// setParent copies this entity into each child.
			_cascadeSave();
		} finally {
			if (PerformanceAgentServiceImpl.isEnabled) {
				PerformanceAgentServiceImpl.getInstance().stopInterval(intervalName);
			}
		}
	}

	// Re-reads this entity's row by primary key and overwrites its in-memory state; a new entity
	// has no row yet and is left unchanged.
	public void refresh()
	{
		String intervalName = null;
		if (PerformanceAgentServiceImpl.isEnabled) {
			intervalName = getEntityDelegate().getName()
					+ ".refresh()";
			PerformanceAgentServiceImpl.getInstance().startInterval(intervalName,
					PerformanceAgentServiceImpl.PersistenceWrite);
		}
		try {
			// TODO: Only refresh non-pending data (not dirty)
			if (!_isNew) {
				// load returns a separate instance, and copyAll copies its values into this
				// object, so existing references to this entity see the fresh data.
				AbstractLocalEntity ent = getEntityDelegate().load(i_pk());
				getEntityDelegate().copyAll(this, ent);

				// Big binary and big string values are not copied with the row, so each is asked
				// to refresh itself separately; the cast means such attributes must hold a
				// non-null BigData.
				AttributeMetaDataList amdList = getClassMetaData()
						.getAttributes();
				for (AttributeMetaData amd : amdList) {
					// if BigBinary or BigString
					if (amd.getDataType().getCode() == 18
							|| amd.getDataType().getCode() == 19) {
						BigData bd = (BigData) amd.getValue(this);
						bd.refresh();
					}
				}
				// After a reload the entity matches the database, so all three flags are cleared.
				_isNew = false;
				_isDirty = false;
				_isDeleted = false;
			}
		} finally {
			if (PerformanceAgentServiceImpl.isEnabled) {
				PerformanceAgentServiceImpl.getInstance().stopInterval(intervalName);
			}
		}
	}

    // Binds one attribute to the next parameter slot and returns the new slot count: the index is
    // incremented before each set call, so starting from 0 the first bound value goes to parameter
    // 1. A non-persistent attribute binds nothing and returns the index unchanged, which keeps
    // slots aligned with generated SQL that leaves such columns out. Each type code uses its
    // nullable or non-nullable setter according to amd.isNullable().
    protected int bindAttributeToStatement(int index, AttributeMetaData amd, StatementWrapper sw)
    {
        if (amd.isPersistent()) // only handle persistent properties
        {
        	switch(amd.getDataType().getCode())
        	{
        	case 4:
        		if (amd.isNullable()) {
					index++;
                    sw.setNullableBinary(index, amd.getName(), getAttributeNullableBinary(amd.getId()));
		        } else {
					index++;
                    sw.setBinary(index, amd.getName(), getAttributeBinary(amd.getId()));
		        }
        		break;
        	case 2:
        		if (amd.isNullable()) {
					index++;
                    sw.setNullableBoolean(index, amd.getName(), getAttributeNullableBoolean(amd.getId()));
		        } else {
					index++;
                    sw.setBoolean(index, amd.getName(), getAttributeBoolean(amd.getId()));
		        }
        		break;
        	case 6:
        		if (amd.isNullable()) {
					index++;
                    sw.setNullableByte(index, amd.getName(), getAttributeNullableByte(amd.getId()));
		        } else {
					index++;
                    sw.setByte(index, amd.getName(), getAttributeByte(amd.getId()));
		        }
        		break;
        	case 5:
        		if (amd.isNullable()) {
					index++;
                    sw.setNullableChar(index, amd.getName(), getAttributeNullableChar(amd.getId()));
		        } else {
					index++;
                    sw.setChar(index, amd.getName(), getAttributeChar(amd.getId()));
		        }
        		break;
        	case 16:
        		if (amd.isNullable()) {
					index++;
                    sw.setNullableDateTime(index, amd.getName(), getAttributeNullableDateTime(amd.getId()));
		        } else {
					index++;
                    sw.setDateTime(index, amd.getName(), getAttributeDateTime(amd.getId()));
		        }
        		break;
        	case 11:
        		if (amd.isNullable()) {
					index++;
                    sw.setNullableDecimal(index, amd.getName(), getAttributeNullableDecimal(amd.getId()));
		        } else {
					index++;
                    sw.setDecimal(index, amd.getName(), getAttributeDecimal(amd.getId()));
		        }
        		break;
        	case 13:
        		if (amd.isNullable()) {
					index++;
                    sw.setNullableDouble(index, amd.getName(), getAttributeNullableDouble(amd.getId()));
		        } else {
					index++;
                    sw.setDouble(index, amd.getName(), getAttributeDouble(amd.getId()));
		        }
        		break;
        	case 12:
        		if (amd.isNullable()) {
					index++;
                    sw.setNullableFloat(index, amd.getName(), getAttributeNullableFloat(amd.getId()));
		        } else {
					index++;
                    sw.setFloat(index, amd.getName(), getAttributeFloat(amd.getId()));
		        }
        		break;
        	case 10:
        		if (amd.isNullable()) {
					index++;
                    sw.setNullableInteger(index, amd.getName(), getAttributeNullableInteger(amd.getId()));
		        } else {
					index++;
                    sw.setInteger(index, amd.getName(), getAttributeInteger(amd.getId()));
		        }
		        break;
        	case 8:
        		if (amd.isNullable()) {
					index++;
                    sw.setNullableInt(index, amd.getName(), getAttributeNullableInt(amd.getId()));
		        } else {
					index++;
                    sw.setInt(index, amd.getName(), getAttributeInt(amd.getId()));
		        }
        		break;
        	case 9:
        		if (amd.isNullable()) {
					index++;
                    sw.setNullableLong(index, amd.getName(), getAttributeNullableLong(amd.getId()));
		        } else {
					index++;
                    sw.setLong(index, amd.getName(), getAttributeLong(amd.getId()));
		        }
        		break;
        	case 7:
        		if (amd.isNullable()) {
					index++;
                    sw.setNullableShort(index, amd.getName(), getAttributeNullableShort(amd.getId()));
		        } else {
					index++;
                    sw.setShort(index, amd.getName(), getAttributeShort(amd.getId()));
		        }
        		break;
        	case 15:
        		if (amd.isNullable()) {
					index++;
                    sw.setNullableTime(index, amd.getName(), getAttributeNullableTime(amd.getId()));
		        } else {
					index++;
                    sw.setTime(index, amd.getName(), getAttributeTime(amd.getId()));
		        }
        		break;
        	case 14:
        		if (amd.isNullable()) {
					index++;
                    sw.setNullableDate(index, amd.getName(), getAttributeNullableDate(amd.getId()));
		        } else {
					index++;
                    sw.setDate(index, amd.getName(), getAttributeDate(amd.getId()));
		        }
        		break;
        	case 3:
        		if (amd.isNullable()) {
					index++;
                    sw.setNullableString(index, amd.getName(), getAttributeNullableString(amd.getId()));
		        } else {
					index++;
                    sw.setString(index, amd.getName(), getAttributeString(amd.getId()));
		        }
        		break;
        	case 1:
        	case 17:
        		{
        		// Codes 1 and 17 are bound as text: a non-null value's toString() is streamed into
        		// a CLOB writer, while null binds a null string.
        		Object obj = getAttributeJson(amd.getId());
        		if(obj != null)
        		{
        			index++;
                    // The writer is closed in finally even when append fails; an IOException from
                    // either step becomes PersistenceException 21012.
                    Writer clobWriter = sw.getClobWriter(index, amd.getName());
                    try {
						clobWriter.append(obj.toString());
					} catch (IOException e) {
						throw new PersistenceException(21012, e);
					} finally {
						try {
							clobWriter.close();
						} catch (IOException e) {
							throw new PersistenceException(21012, e);
						}
					}
        		}
        		else
        		{
            		index++;
                    sw.setNullableString(index, amd.getName(), null);
        		}
        		}
        		break;
        	// A big binary attribute only reserves its slot with a null value here; its content is
        	// not written through this statement.
        	case 18:
        		index++;
                sw.setNullableBinary(index, amd.getName(), null);
        		break;
        	// Any type code without a case raises PersistenceException 21999 rather than skipping
        	// a slot.
        	default:
        		throw new PersistenceException(21999);
        	}
        }
        return index;
    }

    // Binds values in the order the generated SQL expects. Create binds every non-big attribute in
    // metadata order. Update binds the non-key, non-pending attributes first, for the SET list,
    // and then key and pending attributes, for the WHERE list. Delete binds only key and pending
    // attributes. Example: attributes id (key), name, pending give update bindings name→1, id→2,
    // pending→3. The cw argument is not used here.
    protected void bindCUD(ConnectionWrapper cw, StatementWrapper sw, int type)
    {
		int index = 0;
        if (type == OP_CREATE || type == OP_UPDATE)
        {
            List<AttributeMetaData> attrMetaDataList = getEntityDelegate().getClassMetaData().getAttributes();
            int count = attrMetaDataList.size();
            
            // bind non-key attributes for create-update
            for (int i = 0; i < count; i++)
            {
                AttributeMetaData amd = attrMetaDataList.get(i);
                // For create every attribute passes; for update, keys and the pending flag are
                // held back for the WHERE part.
                if (type != OP_UPDATE || !(amd.getIsKey() || amd.getName().equalsIgnoreCase(PENDING))) {
					// Big attributes have no column in the insert or SET list, so binding them
					// here would shift every later parameter.
					if (amd.getDataType() != DataType.BigBinary && amd.getDataType() != DataType.BigString){
						index = bindAttributeToStatement(index, amd, sw);
					}
				}
            }
        }
        
        // Update runs both loops, so its WHERE parameters continue numbering after the SET
        // parameters.
        if (type == OP_UPDATE || type == OP_DELETE)
        {
            List<AttributeMetaData> attrMetaDataList = getEntityDelegate().getClassMetaData().getAttributes();
            int count = attrMetaDataList.size();
            
            // bind key attributes for update and delete
            for (int i = 0; i < count; i++)
            {
                AttributeMetaData amd = attrMetaDataList.get(i);
                if(amd.getIsKey() || amd.getName().equalsIgnoreCase(PENDING))
                {
                    index = bindAttributeToStatement(index, amd, sw);
                }
            }
        }
    }
    
    // Produces a new entity from the delegate with all of this entity's values copied into it.
    protected Object copyAll()
    {
        AbstractLocalEntity newEntity = getEntityDelegate().newEntity();
        getEntityDelegate().copyAll(newEntity, this);
        return newEntity;
    }
    
    // Builds an insert listing each persistent non-big column with one placeholder per column.
    // Example: table T with attributes id, name and a big-string body gives "insert into T
    // (id,name) values (?,?)". The column order matches the create loop in bindCUD.
    protected String generateCreateSQL()
    {
        synchronized(AbstractLocalEntity.class)
        {
            EntityMetaData emd = (EntityMetaData)getClassMetaData();
            // generate sql like:insert into <table> (<columns>) values(values)
            StringBuffer sb = new StringBuffer(512);
            sb.append("insert into ");
            
            // append table name
            sb.append(emd.getTable());
            sb.append(" ");
                        
            StringBuffer columnList = new StringBuffer(256);
            columnList.append("(");
            StringBuffer questionMarkList = new StringBuffer(128);
            questionMarkList.append("(");
            
            List<AttributeMetaData> attrList = emd.getAttributes();
            int sz = attrList.size();
            boolean first = true;
            for (int i = 0; i < sz; i++)
            {
                AttributeMetaData amd = attrList.get(i);
                // A non-persistent or big attribute adds neither a column nor a placeholder, so
                // both lists stay the same length.
                if (amd.isPersistent() && amd.getDataType().getCode() != 18
        				&& amd.getDataType().getCode() != 19) // ignore big binary and big string attributes
                {
                    String column = amd.getColumn();
                    if (!first)
                    {
                        columnList.append(",");
                        questionMarkList.append(",");
                    }
                    else
                    {
                        first = false;
                    }
                    columnList.append(column);
                    questionMarkList.append("?");
                }
            }
            
            columnList.append(")");
            questionMarkList.append(")");
            
            sb.append(columnList);
            
            // now build the values part
            sb.append(" values ");
            sb.append(questionMarkList);
            
            return sb.toString(); // the generated SQL        
        }        
    }

    // Cache lookup by package name plus entity name; on a miss the SQL is generated and stored. If
    // two threads miss at once, both generate it and the later put replaces the earlier value.
    protected String getCreateSQL()
    {
    	String entityMetaDataName = getClassMetaData().getName();
    	String fullPackageName = getEntityDelegate().getDatabaseDelegate().getFullPackageName();
    	String mapKeyName = fullPackageName + entityMetaDataName;
		String createSQL = _createSQLMap.get(mapKeyName);
        if (createSQL == null)
        {
        	createSQL = generateCreateSQL();
            _createSQLMap.put(mapKeyName, createSQL);
        }

        return createSQL;        
            
    }    

    // Builds "update <table> set c1=?,c2=? where k1=? and pending=?". Persistent non-big
    // attributes go to SET unless they are keys or the pending flag, which go to the WHERE part
    // joined by " and ". Example: id (key), name and pending give "update T set name=? where id=?
    // and pending=?". The SET part and the WHERE part are each in metadata order, the same order
    // bindCUD binds them.
    protected String generateUpdateSQL()
    {
        synchronized(AbstractEntity.class)
        {    
             // generate sql like:update <table> set <columns>=<values> where <pk-attr>=<pk-value>

            StringBuffer sb = new StringBuffer(512);
            sb.append("update ");
            
            EntityMetaData emd = (EntityMetaData)getClassMetaData();
            sb.append(emd.getTable());
            
            sb.append(" set ");
            List<AttributeMetaData> attrList = emd.getAttributes();
            int sz = attrList.size();
            boolean first = true, keyFirst = true;
            StringBuffer where = new StringBuffer(64);
            for (int i = 0; i < sz; i++)
            {
                AttributeMetaData amd = attrList.get(i);
                if (!amd.isPersistent())// TODO: need to ignore
                                        // calculated,navigated?
                    continue;
                if (amd.getDataType()==DataType.BigBinary || amd.getDataType() == DataType.BigString) {
					continue;
				}
                // A key or pending attribute is placed only in WHERE; the continue skips the SET
                // logic for it.
                if (amd.getIsKey()||amd.getName().equals(PENDING))
                {
                    if (keyFirst)
                    {
                        keyFirst = false;
                    }
                    else
                    {
                        where.append(" and ");
                    }
                    
                    where.append(amd.getColumn());

                    where.append("=");

                    where.append("?");
                    
                    continue;
                }

                // The first flag places commas between SET entries only, separately from the " and
                // " joins in WHERE.
                if (first)
                {
                    first = false;
                }
                else
                {
                    sb.append(",");
                }
                
                sb.append(amd.getColumn());

                sb.append("=");

                sb.append("?");
            }

            sb.append(" where ");
            
            sb.append(where);
             
            return sb.toString(); // the generated SQL
        }        
    }

    // Same lazy per-entity caching as getCreateSQL, using the update map.
    protected String getUpdateSQL()
    {
    	String entityMetaDataName = getClassMetaData().getName();
    	String fullPackageName = getEntityDelegate().getDatabaseDelegate().getFullPackageName();
    	String mapKeyName = fullPackageName + entityMetaDataName;
        String updateSQL = _updateSQLMap.get(mapKeyName);
        if (updateSQL == null)
        {
        	updateSQL = generateUpdateSQL();
            _updateSQLMap.put(mapKeyName, updateSQL);
        }
        
        return updateSQL;
    }

    //TODO: optimize to support cascade delete also

    protected String generateDeleteSQL()
    {
        // generate sql like: delete from <table> where <pk-attr]=<pk-value>

        StringBuffer sb = new StringBuffer(512);
        // Builds "delete from <table> where k1 = ? and pending = ?" from key and pending
        // attributes in metadata order, for example "delete from T where id = ? and pending = ?";
        // bindCUD's delete branch binds those attributes in the same order.
        sb.append("delete from ");
        
        EntityMetaData emd = (EntityMetaData)getClassMetaData();
        sb.append(emd.getTable());
        
        sb.append(" where ");
        List<AttributeMetaData> attrList = emd.getAttributes();
        boolean first = true;
        int sz = attrList.size();
        for (int i = 0; i < sz; i++)
        {
        	AttributeMetaData amd = attrList.get(i);
            if (amd.getIsKey()||amd.getName().equals(PENDING))
            {
                if (!first)
                {
                    sb.append(" and ");
                }

                sb.append(amd.getColumn());
                sb.append(" = ?");
                first = false;
            }
        }
         
        return sb.toString();
    }

    // Same lazy per-entity caching as getCreateSQL, using the delete map.
    protected String getDeleteSQL()
    {
    	String entityMetaDataName = getClassMetaData().getName();
    	String fullPackageName = getEntityDelegate().getDatabaseDelegate().getFullPackageName();
    	String mapKeyName = fullPackageName + entityMetaDataName;
        String deleteSQL = _deleteSQLMap.get(mapKeyName);
        if (deleteSQL == null)
        {
            deleteSQL = generateDeleteSQL();
            _deleteSQLMap.put(mapKeyName, deleteSQL);
        }
        
        return deleteSQL;
    }

    // Saves every child reachable through a cascading association, with no extra data.
    protected void _cascadeSave()
    {        
        // TODO: optimize?
        _cascade(OP_SAVE, null);
    }
    
    // The data value is passed to each child's delete: null or true calls the plain delete(),
    // false calls delete(false).
    protected void _cascadeDelete(Object data)
    {
        // TODO: optimize?
        _cascade(OP_DELETE, data);
    }

    // Only save and delete are applied here; any other operation code raises PersistenceException
    // 21999. For delete, data must be null or a Boolean, because it is cast without a check.
    protected void cascadeOpToChild(int opType, Object data,
            AbstractLocalEntity childMBO) {
        switch (opType) {
            // Cascade create/update
        case AbstractLocalEntity.OP_SAVE:
            childMBO.save();
            break;
            // Cascade delete
        case AbstractLocalEntity.OP_DELETE:
            if (data == null || (Boolean) data)
            {
                childMBO.delete();
            }
            else
            {
                ((AbstractEntity) childMBO).delete(false);
            }
            break;
        default:
            throw new PersistenceException(21999);
        }
    }
    /**
     * Applies the given operation to the children of all cascading associations.
     * 
     * @param opType the entity operation to cascade
     * @return true if cascade is set for this entity
     */
    public boolean _cascade(int opType, Object data)
	{
        // Returns whether any association is both an association and cascading, even if it
        // currently has no children. For a list association the children come from a different
        // source for each operation; for a single-valued one the current value is used and skipped
        // when null.
        boolean hasCascadeChildren = false;
		EntityMetaData emd = (EntityMetaData) getClassMetaData();
        List<AssociationMetaData> attrList = emd.getAssociations();
		int sz = attrList.size();
		// An entity with no associations returns false at once, before the loop.
		if(sz==0)
            return hasCascadeChildren;
        for (int i = 0; i < sz; i++)
		{
            AssociationMetaData association = attrList.get(i);
            if(association.getIsAssociation() && association.getIsCascade()){
                hasCascadeChildren = true; 

			if (association.isList()) {
                    List<AbstractLocalEntity> children = null;
                    switch (opType) {
                    // Save uses the association value as it stands on the entity; a null list is
                    // treated as empty, so nothing is saved.
                    case AbstractLocalEntity.OP_SAVE:
                        children = (GenericList)getAttributeObject(association.getId(), false);
                        if (children == null)
                        {
                            children = new GenericList<AbstractLocalEntity>();
                        }
                        break;
                    case AbstractLocalEntity.OP_DELETE:
                        // Delete takes its list through getAttributeValue.
                        children = (GenericList)getAttributeValue(association);
                        break;
                    // These operations query the database for pending, submit-enabled children and
                    // skip any whose submit is already in flight.
                    case AbstractLocalEntity.OP_UPDATE_REPLAY_COUNTER:
                    case AbstractLocalEntity.OP_SUBMIT_PENDING:
                    case AbstractLocalEntity.OP_UPDATE_STATUS:
                    children = getChildren(association, false, true);
                        break;
                    // Cancel and replay-failure look for pending children without the
                    // submit-enabled test and without dropping already-submitted ones, so
                    // in-flight children are included.
                    case AbstractLocalEntity.OP_CANCEL_PENDING:
                    case AbstractLocalEntity.OP_REPLAY_FAILURE:                        
                        children = getChildren(association, true, true, false);
                        break;
                    default:
                        throw new PersistenceException(21999);
                    }
                    
                    int childrenSize = children.size();
                    for ( int j=0; j<childrenSize; j++ )
                    {
                        // The size is read once before the loop, so the list must not change while
                        // the children are processed.
                        AbstractLocalEntity childMBO = children.get(j);
                        // set parent
                        if (opType == AbstractLocalEntity.OP_SAVE || opType == AbstractLocalEntity.OP_DELETE
                                || opType == AbstractLocalEntity.OP_SUBMIT_PENDING) {
                            // For list children, the back-reference is set only for save, delete
                            // and submit-pending.
                            setParent(association, childMBO);
                        }

                        cascadeOpToChild(opType, data, childMBO);
                    }
                }
                else // Save attribute
                {
                    // A single-valued child always gets its back-reference set before the
                    // operation, whatever the operation is.
                    AbstractLocalEntity childMBO = (AbstractLocalEntity)getAttributeValue(association);
                    if(childMBO !=null)
                    {
                        setParent(association, childMBO);

                        cascadeOpToChild(opType, data, childMBO);
                    }
                }
			}
        }
        
        return hasCascadeChildren;

	}

    // Links the child back to this parent through the inverse association named in the metadata.
    // The child is left as it is if there is no inverse attribute, if the inverse has no foreign
    // key, or if the child's foreign key already has a value, so an existing link is never
    // overwritten.
    public void setParent(AssociationMetaData amd, AbstractLocalEntity childMBO) {
        if (amd.getInverseAttribute() != null) {
            EntityMetaData childMBOMetaData = (EntityMetaData) childMBO.getClassMetaData();
            AssociationMetaData inverseAttribute = (AssociationMetaData)childMBOMetaData.tryGetAttribute(amd.getInverseAttribute());
	
            AttributeMetaData foreignKey = inverseAttribute != null ? inverseAttribute.getForeignKey() : null;
            if (inverseAttribute != null && foreignKey != null) {
                if (childMBO.getAttributeValue(foreignKey) == null) {
                    childMBO.setAttributeObject(inverseAttribute.getId(), this);
                }
            }
        }
    }

    // Inserts this entity, then raises an Added data-set event with its primary key.
    public void create()
    {
    	String intervalName = null;
		if (PerformanceAgentServiceImpl.isEnabled) {
			intervalName = getEntityDelegate().getName() + ".create()";
			PerformanceAgentServiceImpl.getInstance().startInterval(intervalName,
					PerformanceAgentServiceImpl.PersistenceWrite);
		}
		try {
			// i_pk() runs after the insert, when generated key values have already been assigned,
			// so the event carries the stored key.
			createCore();
			// TODO: i_pk is probably not the right thing, we need to use key from metadata
			// just so we have something here for now.
			getClassMetaData().notifyDataSetEvent(getModel(), new Object[] { i_pk() },
              DataChangedEvent.EventType.Added);
		} finally {
			if (PerformanceAgentServiceImpl.isEnabled) {
				PerformanceAgentServiceImpl.getInstance().stopInterval(intervalName);
			}
		}
    }
    
    // Fills in generated attributes, inserts the row with cached SQL, and clears the state flags.
    // The connection is released only if it was acquired, and the statement is closed even when
    // execute throws.
    public void createCore()
    {
        DatabaseDelegate _db = getEntityDelegate().getDatabaseDelegate();
        ConnectionWrapper cw = null;
        ManagedStatement _m_ps = null;
        try
        {
            cw = _db.acquireDBWriteConnection();
            EntityMetaData emd = (EntityMetaData)getClassMetaData();
            List<AttributeMetaData> attrList = emd.getAttributes();
           
            // update the gen attributes
            for (AttributeMetaData amd : attrList)
            {
                // LOCAL and GLOBAL values are replaced only when they are numerically zero, and
                // GUID values only when null, so a key set by the caller is kept. These attributes
                // must hold a Number because the value is cast before the zero test.
                switch (amd.getGeneratedScheme())
                {
				case LOCAL:
					if (((Number) getAttributeValue(amd)).intValue() == 0) {
						setAttributeValue(amd, _db.generateLocalId());
					}
					break;
				case GLOBAL:
					if (((Number) getAttributeValue(amd)).intValue() == 0) {
						setAttributeValue(amd, _db.generateId());
					}
					break;
				case GUID:
					if (getAttributeValue(amd) == null) {
						setAttributeValue(amd, StringUtil.guid32());
					}
					break;
				default:
					break;
                }
            }           
            
            // Generation happens before binding so that new key values are in the bound
            // parameters.
            String sql = getCreateSQL();
            _m_ps = ManagedStatement.prepare(cw,sql);
            StatementWrapper ps = _m_ps.getStatement();
            
            bindCUD(cw, ps, OP_CREATE);
            
            _m_ps.execute();
            
            // TODO cascade create - relationship support

            _isNew = false; 
            _isDeleted = false;
            _isDirty = false;
        }
        finally
        {
            if(_m_ps!=null)
                _m_ps.close();
            if (cw != null){
                _db.releaseDBConnection();
            }
        }
    }
    
    // Writes the current values over the row that has this entity's key, then raises a
    // data-changed event for that key.
    public void update()
    {
    	String intervalName = null;
		if (PerformanceAgentServiceImpl.isEnabled) {
			intervalName = "Entity Operation : " + getEntityDelegate().getName() + ".update()";
			PerformanceAgentServiceImpl.getInstance().startInterval(intervalName,
					PerformanceAgentServiceImpl.PersistenceWrite);
		}
		try {
			updateCore();
			getClassMetaData().notifyDataChangedEvent(getModel(), new Object[] { i_pk() });
		} finally {
			if (PerformanceAgentServiceImpl.isEnabled) {
				PerformanceAgentServiceImpl.getInstance().stopInterval(intervalName);
			}
		}
    }

    public void updateCore()
    {
        DatabaseDelegate db = getEntityDelegate().getDatabaseDelegate();
        ConnectionWrapper cw = null;
        ManagedStatement _m_ps = null;
        try
        {
            cw = db.acquireDBWriteConnection();
            
            // The bindings from bindCUD fill the SET placeholders first and then the WHERE
            // placeholders, in the order the cached SQL lists them.
            _m_ps = ManagedStatement.prepare(cw,getUpdateSQL());
            StatementWrapper ps = _m_ps.getStatement();
    
            bindCUD(cw, ps, OP_UPDATE);

            _m_ps.execute();
            
            // TODO cascade update - relationship support
            
            _isNew = false; 
            _isDirty = false;
            _isDeleted = false;
        }
        finally
        {
            if(_m_ps!=null)
                _m_ps.close();
            if (cw != null) {
                db.releaseDBConnection();
            }
        }
    }
    
    // Deletes this row first, then children through cascading associations using the plain
    // delete(), then raises a Deleted event with the key.
    public void delete()
    {
		String intervalName = null;
		if (PerformanceAgentServiceImpl.isEnabled) {
			intervalName = getEntityDelegate().getName() + ".delete()";
			PerformanceAgentServiceImpl.getInstance().startInterval(intervalName,
					PerformanceAgentServiceImpl.PersistenceWrite);
		}
		try {
			deleteCore();
			// Passing true makes each child run the plain delete(), which in turn cascades to that
			// child's own children.
			_cascadeDelete(true);
			getClassMetaData().notifyDataSetEvent(getModel(), new Object[] { i_pk() },
				DataChangedEvent.EventType.Deleted);
		} finally {
			if (PerformanceAgentServiceImpl.isEnabled) {
				PerformanceAgentServiceImpl.getInstance().stopInterval(intervalName);
			}
		}
    }

    // Runs the cached delete statement bound with the key and pending values, then marks the
    // entity as deleted and neither new nor dirty.
    public void deleteCore()
    {
        DatabaseDelegate db = getEntityDelegate().getDatabaseDelegate();
        ConnectionWrapper cw = null;
        ManagedStatement _m_ps1 = null;
        try
        {
            cw = db.acquireDBWriteConnection();
    
            _m_ps1 = ManagedStatement.prepare(cw,getDeleteSQL());
            StatementWrapper sw = _m_ps1.getStatement();
    
            bindCUD(cw, sw, OP_DELETE);
            
            _m_ps1.execute();            

            // TODO cascade delete - relationship support

            _isNew = false; 
            _isDirty = false;
            _isDeleted = true;
        }
        finally
        {
            if (_m_ps1 != null)
                _m_ps1.close();
            if (cw != null) {
                db.releaseDBConnection();
            }
        }
    }

    // Shorthand that also drops children whose submit has already been issued.
    public GenericList getChildren(AssociationMetaData amd, boolean pendingOnly, boolean enableSubmitOnly) { 
        return getChildren(amd, pendingOnly, enableSubmitOnly, true);
    }
    
	/**
	 * Find and return the children of this entity. 
	 * 
	 * @param amd
	 *            the AssociationMetaData for the children
	 * @param pendingOnly
	 *            only consider children in pending state
	 * @param enableSubmitOnly
	 *            only consider children with enabled submit
	 * @param filterSubmitted
	 *            filter out those on which a submit has already taken place
	 * @return the matching children, or an empty list
	 */
    protected GenericList getChildren(AssociationMetaData amd, boolean pendingOnly, boolean enableSubmitOnly, boolean filterSubmitted) {
			// With no inverse attribute, or an inverse without a foreign key, the method falls
			// through and returns an empty list.
			if (amd.getInverseAttribute() != null) {
				EntityMetaDataEx childMBOMetaData = (EntityMetaDataEx) getEntityDelegate()
						.getDatabaseDelegate().getMetaData().getEntity(amd.getInverseEntity());
				AssociationMetaData inverseAttribute = (AssociationMetaData) childMBOMetaData
						.getAttributeEx(amd.getInverseAttribute());

                // The pending and disableSubmit filters are applied only when the child entity has
                // a pending attribute.
                boolean childPending = childMBOMetaData.getAttributeEx(PENDING)!=null;
	
				if (inverseAttribute != null && inverseAttribute.getForeignKey() != null) {
					List<String> paramNames = new ArrayList<String>();
					List<Object> values = new ArrayList<Object>();

                // Add all key attributes as there can be a case
                // when we have more than one key.
                for (AttributeMetaData keyMD : ((EntityMetaData) getClassMetaData()).getKeyAttributes()) {
                    // Each key value of this entity is sent under the inverse foreign key's name,
                    // so an entity with two keys adds two entries with the same parameter name.
                    Object surrogateKey = getAttributeValue(keyMD);
                    paramNames.add(inverseAttribute.getForeignKey().getName());
                    values.add(surrogateKey);
                }

                if (pendingOnly && childPending) {
                    paramNames.add(PENDING);
                    values.add(Boolean.TRUE);
                }

				// we are by default avoiding children for which the above submit pending has been issued.
				if (enableSubmitOnly && childPending) {
					// Children with disableSubmit set are excluded whenever enableSubmitOnly is
					// true and the child has a pending attribute.
					paramNames.add("disableSubmit");
					values.add(Boolean.FALSE);
				}

					// TODO: OPTIMIZATION: might want to find a way to prepare
					// this once and utilize a cache of the prepared statement
					// since we are not actually altering the Statement itself.
					// We will need to also wrap binding or some other means to
					// allow changing the test parameters for the already prepared statement
					// instead of having to prepareStatement again.
                GenericList children = childMBOMetaData.getEntityDelegate().findEntities(paramNames.toArray(new String[0]),
							values.toArray(new Object[0]));
					
					// With filterSubmitted false, the query result is returned as it is.
					if (!filterSubmitted) {
						return children;
					}
                    
					GenericList childrenToReturn = new GenericList();
                    for (Object mbo : children) {
					// If we want only entities that have pending changes then
					// we do not want to throw in those for which submit has 
					// already taken place.
                        if (mbo instanceof AbstractEntity && pendingOnly && enableSubmitOnly) {
                            // With both pendingOnly and enableSubmitOnly set, a child whose replay
                            // counter equals its replay-pending value is dropped as already
                            // submitted; other children, and non-AbstractEntity results, are kept.
                            AbstractEntity entity = (AbstractEntity) mbo;
						if (entity.getReplayCounter() == entity
								.getReplayPending()) {
                                continue;
                            }
                        }
                        childrenToReturn.add(mbo);
                    }
					return childrenToReturn;
                }
            }
        
        return new GenericList();
    }
        
    @Override
    public Object i_pk()
	{

        {
        // First fills in any generated attribute that is still zero or null, as createCore does,
        // so asking a new entity for its key assigns that key. A single key returns its value
        // directly; a composite key returns a new key object whose attributes are copied by
        // matching name from this entity's key attributes.
        EntityMetaData emd = (EntityMetaData)getClassMetaData();
        List<AttributeMetaData> attrMetaDataList = emd.getAttributes();
        List<AttributeMetaData> keyAttributes = emd.getKeyAttributes();

            // update the gen attributes
            for (AttributeMetaData amd : attrMetaDataList)
            {
                switch (amd.getGeneratedScheme())
                {
				case GLOBAL:
					if (((Number) getAttributeValue(amd)).intValue() == 0) {
                        setAttributeValue(amd, getEntityDelegate().getDatabaseDelegate().generateId());
					}
					break;
				case LOCAL:
					if (((Number) getAttributeValue(amd)).intValue() == 0) {
                        setAttributeValue(amd, getEntityDelegate().getDatabaseDelegate().generateLocalId());
					}
					break;
				case GUID:
					if (getAttributeValue(amd) == null) {
						setAttributeValue(amd, StringUtil.guid32());
					}
					break;
				default:
					break;
                }
            }           
	    
        // TODO: if primary key is identity, increment or timestamp, reject
        
        // return the correct key object
            List<AttributeMetaData> keys = ((EntityMetaData) getClassMetaData()).getKeyAttributes();
        // Example: one key id=42 returns 42; keys id and site give a key object with both set.
        if(keys.size() == 1)
        {
            AttributeMetaData key = keys.get(0);
            return getAttributeValue(key);            
        }
        else
        {
            AbstractStructure key = getEntityDelegate().newKeyObject();
            ClassMetaData cMetaData = ((ClassWithMetaData)key).getClassMetaData();
            for(AttributeMetaData attr : keyAttributes)
            {
                key.setAttributeValue(cMetaData.getAttribute(attr.getName()), getAttributeValue(attr));            	
            }
            return key;
        }
		}
    }
    
    // Uses i_pk(), so on a new entity it may also generate key values.
    public String keyToString()
    {
        return i_pk().toString();
    }

    // A null or empty names array reads all attributes and skips lazy-load ones. Otherwise the
    // named attributes are read in the order given, and lazy-load ones are read too.
    public void bind(String[] names, ResultSetWrapper rs)
    {
        EntityMetaData eme = (EntityMetaData)getClassMetaData();
        boolean autoBind = names == null || names.length == 0;
        
        List<AttributeMetaData> attrList;
        if (autoBind) {
			attrList = eme.getAttributes();
		} else {
			attrList = new ArrayList<AttributeMetaData>(names.length);
		}
        
        // Each name must resolve through getAttribute; the resulting list sets the result-set
        // column order.
        if (!autoBind) {
	        for (String name : names) {
				attrList.add(eme.getAttribute(name));
			}
        }
        bind(attrList,rs, autoBind);
    }
    // Reads columns in sequence: n counts only the attributes that are read, so the SELECT must
    // list exactly those columns in the same order. Example: a (persistent), b (lazy, skipped), c
    // gives a→1, c→2.
    public void bind(List<AttributeMetaData> attrList, ResultSetWrapper rs,
            boolean skipLazyLoad)
    {
		int n = 0;
        for (AttributeMetaData amd : attrList)
        {
            // Lazy-load attributes (when skipped), non-persistent attributes and big binary/string
            // attributes take no column and do not advance n.
            if ((amd.getIsLazyLoad() && skipLazyLoad) || (!amd.isPersistent() || amd.getDataType().getCode() == 18
    				|| amd.getDataType().getCode() == 19)) {
				continue;
			}
            n++; // column index in the result set
 
            bindAttributeFromResultSet(rs, amd, n);
        }
        // Clear the modification flags
       _isNew = false;
       // A row just read matches the database, so the entity is marked clean, not new and not
       // deleted.
       _isDirty = false;
       _isDeleted = false;
    }

    // Returns a read connection from the database delegate.
    protected ConnectionWrapper _getConn()
    {
        return getEntityDelegate().getDatabaseDelegate().acquireDBReadConnection();
    }

    // Reverse of bindAttributeToStatement: each type code is read with the matching nullable or
    // non-nullable ResultUtil getter and stored by attribute id.
    private void bindAttributeFromResultSet(ResultSetWrapper rs, AttributeMetaData amd, int index)
	{
    	int amdId = amd.getId();
    	String amdName = amd.getName();
    	boolean amdNull = amd.isNullable();

    	switch(amd.getDataType().getCode())
    	{
    	case 4:
            if (amdNull) {
				setAttributeNullableBinary(amdId, ResultUtil
					.getNullableBinary(rs, amdName, index));
            } else {
            	setAttributeBinary(amdId, ResultUtil.getBinary(rs, amdName,
						index));
            }
    		break;
    	case 2:
            if (amdNull) {
            	setAttributeNullableBoolean(amdId, ResultUtil
					.getNullableBoolean(rs, amdName, index));
            } else {
            	setAttributeBoolean(amdId, ResultUtil.getBoolean(rs, amdName,
						index));
            }
    		break;
    	case 6:
            if (amdNull) {
            	setAttributeNullableByte(amdId, ResultUtil.getNullableByte(rs,
						amdName, index));
            } else {
            	setAttributeByte(amdId, ResultUtil.getByte(rs, amdName, index));
            }
    		break;
    	case 5:
            if (amdNull) {
            	setAttributeNullableChar(amdId, ResultUtil.getNullableChar(rs,
						amdName, index));
            } else {
            	setAttributeChar(amdId, ResultUtil.getChar(rs, amdName, index));
            }
    		break;
    	case 16:
            if (amdNull) {
            	setAttributeNullableDateTime(amdId, ResultUtil
					.getNullableDateTime(rs, amdName, index));
            } else {
            	setAttributeDateTime(amdId, ResultUtil.getDateTime(rs,
						amdName, index));
            }
    		break;
    	case 11:
            if (amdNull) {
            	setAttributeNullableDecimal(amdId, ResultUtil.getNullableDecimal(
					rs, amdName, index));
            } else {
            	setAttributeDecimal(amdId, ResultUtil.getDecimal(rs, amdName,
						index));
            }
    		break;
    	case 13:
            if (amdNull) {
            	setAttributeNullableDouble(amdId, ResultUtil.getNullableDouble(
					rs, amdName, index));
            } else {
            	setAttributeDouble(amdId, ResultUtil.getDouble(rs, amdName,
						index));
            }
    		break;
    	case 12:
            if (amdNull) {
            	setAttributeNullableFloat(amdId, ResultUtil.getNullableFloat(rs,
						amdName, index));
            } else {
            	setAttributeFloat(amdId, ResultUtil.getFloat(rs, amdName, index));
            }
    		break;
    	case 10:
            if (amdNull) {
            	setAttributeNullableInteger(amdId, ResultUtil
					.getNullableInteger(rs, amdName, index));
            } else {
            	setAttributeInteger(amdId, ResultUtil.getInteger(rs, amdName,
						index));
            }
    		break;
    	case 8:
            if (amdNull) {
            	setAttributeNullableInt(amdId, ResultUtil.getNullableInt(rs,
						amdName, index));
            } else {
            	setAttributeInt(amdId, ResultUtil.getInt(rs, amdName, index));
            }
    		break;
    	case 9:
            if (amdNull) {
            	setAttributeNullableLong(amdId, ResultUtil.getNullableLong(rs,
						amdName, index));
            } else {
            	setAttributeLong(amdId, ResultUtil.getLong(rs, amdName, index));
            }
    		break;
    	case 7:
            if (amdNull) {
            	setAttributeNullableShort(amdId, ResultUtil.getNullableShort(rs,
						amdName, index));
            } else {
            	setAttributeShort(amdId, ResultUtil.getShort(rs, amdName, index));
            }
    		break;
    	case 15:
            if (amdNull) {
            	setAttributeNullableTime(amdId, ResultUtil.getNullableTime(rs,
						amdName, index));
            } else {
            	setAttributeTime(amdId, ResultUtil.getTime(rs, amdName, index));
            }
    		break;
    	case 14:
            if (amdNull) {
            	setAttributeNullableDate(amdId, ResultUtil.getNullableDate(rs,
						amdName, index));
            } else {
            	setAttributeDate(amdId, ResultUtil.getDate(rs, amdName, index));
            }
    		break;
    	case 3:
            if (amdNull) {
            	setAttributeNullableString(amdId, ResultUtil.getNullableString(
					rs, amdName, index));
            } else {
            	setAttributeString(amdId, ResultUtil.getString(rs, amdName,
						index));
            }
    		break;
    	// Big binary and big string values are not read from the row; refresh handles them through
    	// BigData.
    	case 19:
    	case 18:
    		break;
    	// Codes 1 and 17 come back as a nullable string handed to setAttributeJson, matching the
    	// CLOB text written on bind.
    	case 1:
    	case 17:
    		setAttributeJson(amdId, ResultUtil.getNullableString(rs, amdName,
					index));
    		break;
    	// An unhandled type code raises PersistenceException 21013 and stops the row read.
    	default:
    		throw new PersistenceException(21013,
				"Unsupported type.");
    	}
	}

    // Only cascading associations are written. A list becomes a JSON array of pending,
    // submit-enabled children not yet submitted. A single value is written as an object, with an
    // extra "<shortName>Valid" flag set to true even when the child is null.
    protected void writeJsonAssociation(JsonObject obj, AssociationMetaData relationship, boolean includeBigAttribute)
    {
        if (relationship.getIsCascade())
        {            
            EntityDelegate childDelegate = getEntityDelegate().getDatabaseDelegate().getEntityDelegate(
                        relationship.getInverseEntity());

            if (relationship.isList())
            {
                List<Object> mboList = getChildren(relationship, true, true);
                obj.put(relationship.getShortName(), childDelegate.toJsonArray(mboList, includeBigAttribute));
            }
            else
            {
                AbstractLocalEntity value = (AbstractLocalEntity)getAttributeValue(relationship);
                // mark the single-valued association as present for the client side
                obj.put(relationship.getShortName() + "Valid", true);
                obj.put(relationship.getShortName(), childDelegate.toJsonObject(value, includeBigAttribute));
            }
        }
    }
    
	// The single-argument form always includes big attributes.
	@Override
	public void writeJson(JsonObject obj) {
		writeJson(obj, true);
	}

	@Override
	public void writeJson(JsonObject obj, boolean includeBigAttribute) {
		super.writeJson(obj, includeBigAttribute);
        // Association entries are added after the attributes written by the superclass, so an
        // association whose short name matches an attribute key replaces that attribute's entry.
        for (final AssociationMetaData amd : ((EntityMetaData) getClassMetaData())
				.getAssociations()) {
            writeJsonAssociation(obj, amd, includeBigAttribute);
        }
	}

    // Reads the boolean "<defaultKey>UserDefined" attribute of the personalization parameters; for
    // default key "region" that is regionUserDefined. Returns false when the attribute has no
    // default key. Throws PersistenceException 21111 if that attribute is missing or is not type
    // code 2, the code read with the boolean getter.
    protected boolean isUserDefinedInPK(AttributeMetaData amd)
    {        
        String keyName = amd.getDefaultKey();
        
        if ((keyName == null) || (keyName.length() == 0))
        {
            return false;
        }
        
        AbstractPersonalizationParameters pp = getEntityDelegate().getDatabaseDelegate().getPersonalizationParameters();
        
        AttributeMetaData userDefined = pp.getClassDelegate().getClassMetaData().getAttribute(keyName + "UserDefined");
        
        if (userDefined != null) {
            if (userDefined.getDataType().getCode() == 2) {
                return pp.getAttributeBoolean(userDefined.getId());
            }
        }
        
        throw new PersistenceException(21111, keyName + "UserDefined" + " " + " attribute error in PK.", new Object[] { keyName });
    }
    
    // Looks up the personalization value named by the attribute's default key. When that value is
    // null and the key is not user-defined, the parameter's default value is used instead. An
    // empty default key gives null, and isUserDefinedInPK may throw.
    @Override
    protected Object getDefaultKey(AttributeMetaData amd)
    {
        String sValue = amd.getDefaultKey();
        
        if ((sValue == null) || (sValue.length() == 0))
        {
            return null;
        }
        
        AbstractPersonalizationParameters pp = getEntityDelegate().getDatabaseDelegate().getPersonalizationParameters();

        Object value = pp.getValue(sValue);
        
        if (value == null && !isUserDefinedInPK(amd)) {
            value = pp.getDefaultValue(sValue);
        }
        
        return value;
    }
	
    // Adds an equality test for each surrogate key name against this entity's key value at the
    // same position, joined with AND, and ANDs the result onto any existing criteria. Example:
    // keys id=7 and site=2 with names parentId and parentSite give parentId="7" and
    // parentSite="2". Values are compared as strings, and the array must not be longer than the
    // key list.
    protected Query initChildrenQuery(Query query, String[] surrogatekey){
        TestCriteria exitingTest = query.getTestCriteria();
		TestCriteria test = null;
        
        List<AttributeMetaData> keysMetaData = ((EntityMetaData) getClassMetaData()).getKeyAttributes();
        for (int i = 0; i < surrogatekey.length; i++) {
			AttributeTest surrogatekeyTest = AttributeTest.equal(surrogatekey[i], "" + getAttributeValue(keysMetaData.get(i)));
			if (test == null) {
				test = surrogatekeyTest;
			} else {
				test = test.and(surrogatekeyTest);
		}
		}
		if(exitingTest != null){
			query.setTestCriteria(exitingTest.and(test));
		}else{
			query.setTestCriteria(test);			
		}
		return query;
	}
    
	// Fills in every scalar attribute whose short name is absent from the JSON object by copying
	// it from the given entity. Values present in the JSON are left as they stand, and non-scalar
	// attributes are not touched.
	public void merge(AbstractStructure entity, JsonObject o) {
		EntityMetaDataEx emd = (EntityMetaDataEx) getClassMetaData();
		AttributeMetaDataList attrList = emd.getAttributes();
		int sz = attrList.size();
		for (int i = 0; i < sz; i++) {
			AttributeMetaData amd = attrList.get(i);
			if(isPrimitiveType(amd.getDataType())){
				String shortName = amd.getShortName();
				if (!o.containsKey(shortName)){
					setAttributeValue(amd, entity.getAttributeValue(amd));
		}
	}
}
	}
    
    // True for exactly the fifteen type codes that have their own setters in
    // bindAttributeToStatement and bindAttributeFromResultSet; the text-bound codes 1 and 17 and
    // the big codes 18 and 19 return false.
    protected boolean isPrimitiveType(DataType dataType){
    	switch (dataType.getCode()) {
		case 4:
		case 2:
		case 6:
		case 5:
		case 14:
		case 16:
		case 11:
		case 13:
		case 12:
		case 8:
		case 10:
		case 9:
		case 7:
		case 15:
		case 3:
			return true;
		default:
			break;
		}
		return false;
    }
}
