/*
 * A personalization key/value entity that forwards every persistence operation to the
 * ServerPersonalizationDelegate given at construction. Its identity is made of four parts: key
 * name, user name, package name and domain name. i_pk packs them into a KeyPackageName, and equals
 * and hashCode compare that key. Each setter raises the inherited dirty flag only when the value
 * really changes. save chooses an insert or an update from the new and dirty flags. Under MBS sync
 * the original state is loaded on first use through the delegate and then cached.
 */
package com.sybase.sup.client.persistence;

import com.sybase.persistence.AbstractEntity;
import com.sybase.persistence.CallbackHandler;
import com.sybase.persistence.DefaultCallbackHandler;
import com.sybase.persistence.ResultSetWrapper;

public class ServerPersonalization extends AbstractPersonalization {
	/**
	 * Shared by every instance. If nothing was registered, the first call to getCallbackHandler
	 * installs a DefaultCallbackHandler.
	 */
	private static CallbackHandler _callbackHandler;

	public static void registerCallbackHandler(CallbackHandler handler) {
		_callbackHandler = handler;
	}

	public static CallbackHandler getCallbackHandler() {
		if (_callbackHandler == null) {
			registerCallbackHandler(new DefaultCallbackHandler());
		}
		return _callbackHandler;
	}

	protected ServerPersonalizationDelegate DELEGATE;

	public ServerPersonalization(ServerPersonalizationDelegate delegate) {
		this.DELEGATE = delegate;
	}

	@Override
	public void refresh() {
		DELEGATE.refresh(this);
	}

	protected boolean _isOsEntity = false;

	@Override
	public boolean isNew() {
		return this._isNew;
	}

	@Override
	public Object i_pk() {
		KeyPackageName _key = new KeyPackageName();
		_key.setKey_name(this.getKey_name());
		_key.setUser_name(this.getUser_name());
		_key.setPackage_name(this.getPackage_name());
		_key.setDomain_name(this.getDomain_name());
		return _key;
	}

	@Override
	public boolean equals(Object that) {
		if (that == null) {
			return false;
		}
		if (!that.getClass().equals(this.getClass())) {
			return false;
		}
		Object pk = this.i_pk();
		Object otherPk = ((ServerPersonalization) that).i_pk();
		if ((pk == null) || (otherPk == null)) {
			return false;
		}

		return pk.equals(otherPk);
	}

	@Override
	public int hashCode() {
		try {
			return this.i_pk().hashCode();
		} catch (Exception ignore) {
			KeyPackageName _key = new KeyPackageName();
			_key.setKey_name(this.getKey_name());
			_key.setUser_name(this.getUser_name());
			_key.setPackage_name(this.getPackage_name());
			_key.setDomain_name(this.getDomain_name());
			return _key.hashCode();
		}
	}

	@Override
	public void setValue(String value) {
		// The dirty flag is set when exactly one of the old and new values is null, or when both
		// are non-null and differ. For example, null to "a" or "a" to "b" marks the entity dirty,
		// while "a" to "a" leaves the flag as it was. This setter never clears the flag.
		if (((this.__value == null) != (value == null))
				|| (value != null && !value.equals(this.__value))) {
			this._isDirty = true;
		}
		this.__value = value;
	}

	/**
	 * A newly built entity starts with true; bind replaces it with the stored column value.
	 */
	private boolean __user_defined = true;

	@Override
	public boolean getUser_defined() {
		return this.__user_defined;
	}

	public void setUser_defined(boolean value) {
		if (this.__user_defined != value) {
			this._isDirty = true;
		}
		this.__user_defined = value;
	}

	@Override
	public void submitPending() {
		DELEGATE.submitPending(this);
	}

	private String __package_script_version;

	public String getPackage_script_version() {
		return this.__package_script_version;
	}

	public void setPackage_script_version(String value) {
		if (((this.__package_script_version == null) != (value == null))
				|| (value != null && !value.equals(this.__package_script_version))) {
			this._isDirty = true;
		}
		this.__package_script_version = value;
	}

	@Override
	public void setKey_name(String value) {
		if (((this.__key_name == null) != (value == null))
				|| (value != null && !value.equals(this.__key_name))) {
			this._isDirty = true;
		}
		this.__key_name = value;
	}

	private String __user_name;

	public String getUser_name() {
		return this.__user_name;
	}

	public void setUser_name(String value) {
		if (((this.__user_name == null) != (value == null))
				|| (value != null && !value.equals(this.__user_name))) {
			this._isDirty = true;
		}
		this.__user_name = value;
	}

	private String __package_name;

	public String getPackage_name() {
		return this.__package_name;
	}

	public void setPackage_name(String value) {
		if (((this.__package_name == null) != (value == null))
				|| (value != null && !value.equals(this.__package_name))) {
			this._isDirty = true;
		}
		this.__package_name = value;
	}

	private String __domain_name;

	public String getDomain_name() {
		return this.__domain_name;
	}

	public void setDomain_name(String value) {
		if (((this.__domain_name == null) != (value == null))
				|| (value != null && !value.equals(this.__domain_name))) {
			this._isDirty = true;
		}
		this.__domain_name = value;
	}

	public void copyAll(ServerPersonalization entity) {
		DELEGATE.copyAll(entity, this);
	}

	protected void bind(ResultSetWrapper rs) {
		DELEGATE.bind(rs, this);
	}

	@Override
	public void save() {
		if (this._isNew) {
			this.create();
		} else if (this._isDirty) {
			this.update();
		}
	}

	@Override
	public void create() {
		DELEGATE.create(this);
	}

	@Override
	public void delete() {
		DELEGATE.delete(this);
	}

	@Override
	public void update() {
		DELEGATE.update(this);
	}

	public String getRealValue() {
		return this.getValue();
	}

	@Override
	public AbstractEntity i_getOriginalState() {
		ContextRepository.SyncType syncType = ContextRepository.getInstance().getSyncType();
		if (syncType == ContextRepository.SyncType.MBS) {
			if (!this._originalStateValid) {
				this.i_setOriginalState(__pending ? ((MbsServerPersonalizationDelegate) DELEGATE)
						.findOs((KeyPackageName) i_pk()) : null);
			}
			return this._originalState;
		}
		return null;
	}
    @Override
	public void i_setOriginalState(AbstractEntity orig) {
		this._originalStateValid = true;
		this._originalState = orig;
	}
}
