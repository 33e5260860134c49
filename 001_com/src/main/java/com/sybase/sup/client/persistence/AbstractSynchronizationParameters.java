/*
 * Stores a user's synchronization parameters as a local entity and turns them into pull
 * subscriptions. Each parameter resolves through its UserDefined flag to either the user's value
 * or a default key or default value. beforeSync gathers these values from the stored row for the
 * sync user and subscribes once, or once per element when exactly one value is a list. save,
 * create, update and delete all run under the database delegate's synchronize lock, and save
 * subscribes right after persisting.
 */
package com.sybase.sup.client.persistence;

import com.sybase.persistence.AbstractLocalEntity;
import com.sybase.persistence.PersistenceException;
import com.sybase.reflection.AttributeMetaData;
import com.sybase.reflection.EntityMetaData;

import java.util.ArrayList;
import java.util.List;

/**
  * Embedded class for user synchronization parameters
 * 
 * 
 */
public class AbstractSynchronizationParameters extends AbstractLocalEntity {
	
    /**
     * An entity delegate used to subscribe and unsubscribe the parameter values
     */
    protected EntityDelegate persistentQueryDelegate;

	// Property getters and setters...
	protected String  __user_sp;
	protected int  __size_sp;

	/** 
	 * Sets the sync user name before save.
	 */
	public void beforeSave()
	{
		// Assigns the field directly, so unlike setUser_sp it does not change the dirty flag.
		__user_sp = getEntityDelegate().getDatabaseDelegate().getSyncUsername();
	}
	
	/**
	 * This method should be called before synchronization
	 */
	protected void beforeSync(){
		List<Object> keys = new ArrayList<Object>();
		// Fills in the user lazily when nothing has set it yet, since the row lookup below is
		// keyed by it.
		if( __user_sp == null ) {
			beforeSave();
		}
		keys.add(__user_sp);
		// Values are read from the stored row for this user, not from this instance. When no row
		// exists, a fresh entity supplies them.
		AbstractSynchronizationParameters sptmp = (AbstractSynchronizationParameters)getEntityDelegate().findEntityWithKeys(keys);
		if(sptmp == null){
			sptmp = (AbstractSynchronizationParameters)getEntityDelegate().newEntity();
		}
		List<Object> parameters = new ArrayList<Object>();
		List<AttributeMetaData> attrList = getClassMetaData().getAttributes();
		int sz = attrList.size();
		for( int i=0; i<sz; i++ ) {
			AttributeMetaData amd = attrList.get(i);
			// Collects values only for attributes flagged as sync parameters, in metadata order.
			if(amd.isSynchronizationParameters()){
				parameters.add(sptmp.getAttributeForSub(amd));
			}
		}
		int sum = 0;
		int pos = 0;
		// Finds the single list-valued parameter and keeps its index; a second list throws error
		// 21112.
		for(int i=0; i < parameters.size(); i++){
			Object o = parameters.get(i);
			if(o instanceof ArrayList){
				sum ++;
				pos = i;if(sum >1){
					throw new PersistenceException(21112, "More than 1 list in the paramter values is not allowed.");
				}
			}
		}
		if(sum == 0){
			persistentQueryDelegate.subscribe_pull( __user_sp, parameters);
		}else{
			ArrayList listParam = (ArrayList)parameters.get(pos);
			for( int i=0; i<listParam.size(); i++){
				List<Object> realParams = new ArrayList<Object>();
				for(int j=0 ; j< parameters.size();j++){
					if(j == pos){
						realParams.add(listParam.get(i));
					} else{
						realParams.add(parameters.get(j));
					}
				}
				persistentQueryDelegate.subscribe_pull( __user_sp, realParams);
			}
		}
	}

    /** 
     * 
     */
    protected void setUser_sp( String user )
    {
        // Set isDirty in sync parameters
        if (__user_sp == null) {
            // Marks the entity dirty only when the user actually changes, including from null to
            // non-null; setting the same value leaves it clean.
            if (user != null) 
                _isDirty = true;
        } else if (!__user_sp.equals(user)) {
            _isDirty = true;
        }
        
        __user_sp = user;
    }

    protected String getUser_sp()
    {
        return __user_sp;
    }

    protected void setSize_sp( int sz )
    {
        __size_sp = sz;
    }

    protected int getSize_sp()
    {
        return __size_sp;
    }

    /** 
     * Return userDefined[name] == true
     */
    protected boolean isUserDefined(AttributeMetaData amd)
    {
        EntityMetaData emd = (EntityMetaData)getClassMetaData();
        AttributeMetaData userDefined = emd.getAttribute(amd.getName() + "UserDefined");
        // The companion attribute must exist with data type code 2, and is then read as a boolean.
        // Otherwise PersistenceException 21999 is thrown.
        if( userDefined != null && userDefined.getDataType().getCode() == 2 ) {
            return getAttributeBoolean(userDefined.getId());
        }
        throw new PersistenceException(21999);
    }
    /** 
     * Return the value to subscribe with: the user defined value, otherwise the default key or default value
     */
    protected Object getAttributeForSub(AttributeMetaData amd)
    {
    	Object value=null;
        // A user-defined parameter returns its own attribute value directly.
        if (this.isUserDefined(amd)) {
        	value = getAttributeValue(amd);
        	return value;
        }
		value = this.getDefaultKey(amd);
		if (value == null && (!this.isUserDefinedInPK(amd) || value != null)) {
			value = getDefaultValue(amd);
			// A declared default value takes precedence; otherwise a default key of "username"
			// resolves to the sync user name.
			if(amd.getDefaultValue() != null){
				return value;
			}
			if(amd.getDefaultKey().equals("username")){
				return __user_sp;
			}
			return value;
		}
		return value;
    }

    /**
     * Get an attribute for filter.
     * @param syncParamName
     * @return the attribute's value
     */
	public Object getAttributeForFilter(String syncParamName) {
		// Resolves a parameter by name with the same precedence that subscriptions use.
		return getAttributeForSub(getClassMetaData().tryGetAttribute(syncParamName));
	}
   
    /**
     */
    @Override
    public void create()
    {
    	// The lock is held across the write and the delegate's onCreate callback, so other holders
    	// of the lock never see one without the other.
    	synchronized(getEntityDelegate().getDatabaseDelegate().mSynchronizeLock)
    	{
	        super.create();
	
	        ((SyncParamEntityDelegate)getClassDelegate()).onCreate(this);
    	}
    }
    
    /**
     */
    @Override
    public void delete()
    {
    	synchronized(getEntityDelegate().getDatabaseDelegate().mSynchronizeLock)
    	{
	        // After deleting, removes every pull subscription before notifying the delegate.
	        super.delete();
	        
	        // Unsubscribe all filtered params
	        persistentQueryDelegate.unsubscribe_all_pull();
	        ((SyncParamEntityDelegate)getClassDelegate()).onDelete(this);
    	}
    }

    /**
     */
    @Override
    public void update()
    {
    	synchronized(getEntityDelegate().getDatabaseDelegate().mSynchronizeLock)
    	{
	        super.update();
	        
	        ((SyncParamEntityDelegate)getClassDelegate()).onUpdate(this);
    	}
    }
 
	/**
	 * Save the parameters and subscribe with their current values.
	 */
	@Override
	public void save()
	{
		synchronized(getEntityDelegate().getDatabaseDelegate().mSynchronizeLock){
			// Persists first, then subscribes, because beforeSync reads the stored row for this
			// user.
			super.save();
			beforeSync();
		}
	}

} // end of class
