/*
 * Extends attribute metadata with a personalization kind, one of Server, Client, Session or None,
 * and an encryption flag. Both are plain fields: the kind stays null and the flag false until set.
 */
package com.sybase.reflection;

public class PersonalizationMetaData extends AttributeMetaData {
	
	public static enum PersonalizationType {
		Server,
		Client,
		Session,
		None;
	}
	protected PersonalizationType personalizationType;
	
	protected boolean isEncrypted;
	
	public PersonalizationMetaData(ClassMetaData metaClass) {
		super(metaClass);
	}
	
	public PersonalizationType getPersonalizationnType() {
		return personalizationType;
	}

	public void setPersonalizationType(PersonalizationType personalizationType) {
		this.personalizationType = personalizationType;
	}

	public boolean isEncrypted() {
		return isEncrypted;
	}

	public void setEncrypted(boolean isEncrypted) {
		this.isEncrypted = isEncrypted;
	}

}
