/*
 * Holds personalization key values as attributes of a structure described by class metadata, and
 * keeps them in step with three stores: server-side records, client-side records and an in-memory
 * session map. load reads the server and client records through their delegates and copies each
 * stored value into the matching attribute, decoding encrypted ones. It then creates unsaved
 * records or session entries for keys that have none yet. save writes attribute values back into
 * the records and the session entries, and getAllPersonalizationKeys merges all three stores into
 * one map. reset marks the data stale, so the next accessor that calls reloadIfNeeded reruns load
 * first.
 */
package com.sybase.sup.client.persistence;

import com.sybase.afx.util.StringUtil;
import com.sybase.collections.GenericList;
import com.sybase.persistence.AbstractStructure;
import com.sybase.persistence.NoSuchAttributeException;
import com.sybase.reflection.AttributeMetaData;
import com.sybase.reflection.AttributeMetaDataList;
import com.sybase.reflection.ClassMetaData;
import com.sybase.reflection.PersonalizationMetaData;
import com.sybase.reflection.PersonalizationMetaData.PersonalizationType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * Embedded class for personalization keys. This is not an entity. It should be overriden
 * by application specific implementation.
 * 
 */
public  abstract  class AbstractPersonalizationParameters extends AbstractStructure {
	/**
	 * Assigned in load; the records that load creates for server keys with no stored record are
	 * bound to it.
	 */
	ServerPersonalizationDelegate serverDelegate;
	ClientPersonalizationDelegate clientDelegate;
	/**
	 * Maps session-type key names to their string values and lives only in memory. load fills in
	 * missing keys, and save and saveUserNamePassword refresh the entries.
	 */
	Map<String, String> sessions = new HashMap<String, String>();
	/**
	 * Both lists start empty. Each is replaced by findAll results only when the metadata declares
	 * a key of that type, then load extends it with new records for keys that have none yet.
	 */
	GenericList<ServerPersonalization> servers = new GenericList<ServerPersonalization>();
	GenericList<ClientPersonalization> clients = new GenericList<ClientPersonalization>();
	/**
	 * Handed to the client delegate in load before its findAll, so the value set at that moment is
	 * the one used.
	 */
	protected String clientPersonalizationTableName;
	/**
	 * load sets these flags to true from the metadata, and nothing here clears them, so a reload
	 * keeps the earlier results.
	 */
	protected boolean hasServerPK;
	protected boolean hasClientPK;
	/**
	 * Set by reset. reloadIfNeeded clears it just before calling load, so the nested
	 * reloadIfNeeded calls that load makes through setAttribute see false and do not reenter load.
	 */
	protected boolean needReload = false;
	
	/**
	 * Return personalized keys from sessions, server or client preferences.
	 * 
	 * 
	 */
	public Object getValue(String pk){
		// Applies a pending reset first, so the value reflects the stored records.
		reloadIfNeeded();
		
		 // The value is read from this structure's attribute for the key, not directly from the
		 // record lists.
		 AttributeMetaData amd = getClassDelegate().getClassMetaData().getAttribute(pk);
		 //sessions or server personalization are put into hashmap at load time .
		 //If the key is from hashmap, the hashmap sessions will be updated at save
		 
		return getAttributeValue(amd);
	}
	
	public Object getDefaultValue(String pk){
		reloadIfNeeded();
		AttributeMetaData amd = getClassDelegate().getClassMetaData().getAttribute(pk);
		// Returns the default declared in metadata, not the current attribute value.
		return amd.getDefaultValue();
	}
	
	/**
	 * Load the personalization value from repository.
	 */
	public  void load() {

		DatabaseDelegate db = getClassDelegate().getDatabaseDelegate();
		db.setPersonalizationParameters(this);
		
		ClassMetaData emd = getClassDelegate().getClassMetaData();
		AttributeMetaDataList amList = emd.getAttributes();
		
		// Records which personalization types the metadata declares, so a record table is queried
		// only when keys of that type exist.
		for(AttributeMetaData amd:amList){
			if(amd instanceof PersonalizationMetaData){
				if(((PersonalizationMetaData) amd).getPersonalizationnType() == PersonalizationType.Server){
					hasServerPK=true;
				}else if(((PersonalizationMetaData) amd).getPersonalizationnType() == PersonalizationType.Client){
					hasClientPK=true;
				}
			}
		}
		
		Set<String> serversSet = new HashSet<String>();
		// Created unconditionally. findAll runs only when a server-type key exists; otherwise
		// servers keeps whatever list it already holds.
		serverDelegate= DelegateFactory.createServerPersonalizationDelegate(db);
		if(hasServerPK){
			servers = serverDelegate.findAll();
		}
		
		// Copies each stored value into its attribute and remembers the key name, so the pass
		// below knows which keys already have a record.
		for(Iterator serversIterator = servers.iterator(); serversIterator.hasNext();) {
			AbstractPersonalization serverPersonalization = (ServerPersonalization)serversIterator.next();
			// setAttribute throws NoSuchAttributeException for a stored key name that the metadata
			// does not know, which aborts the load.
			setAttribute(emd, serverPersonalization);
			serversSet.add(serverPersonalization.getKey_name());
		}
		
		Set<String> clientsSet = new HashSet<String>();
		// Mirrors the server step, with the subclass-supplied table name set before the lookup.
		clientDelegate = new ClientPersonalizationDelegate(db);
		clientDelegate.setTableName(clientPersonalizationTableName);
		if(hasClientPK){
			clients = clientDelegate.findAll();
		}
		
		 for(Iterator clientsIterator = clients.iterator(); clientsIterator.hasNext();) {
				AbstractPersonalization clientPersonalization = (ClientPersonalization)clientsIterator.next();
				setAttribute(emd, clientPersonalization);
				clientsSet.add(clientPersonalization.getKey_name());
			}
		
		//Add entries for keys not yet stored in the server, client or session lists
		for(AttributeMetaData amd:getClassDelegate().getClassMetaData().getAttributes()){
			if(amd instanceof PersonalizationMetaData){
				PersonalizationMetaData pmd=(PersonalizationMetaData)amd;
				String value =getAttributeValueToString(pmd);
				// Encrypted keys are stored encoded; setAttribute decodes them on the way back in.
				if(pmd.isEncrypted())
					value =StringUtil.encode(value);
				if(pmd.getPersonalizationnType() == PersonalizationType.Client){
					if(!clientsSet.contains(pmd.getName())){
						ClientPersonalization pc = new ClientPersonalization(clientDelegate);
						pc.setKey_name(pmd.getName());
						pc.setValue(value);
						// Client records carry only the sync user name, while server records also
						// carry the domain, the package name and the script version.
						pc.setUser(db.getSynchronizationProfile().getUserName());	
						pc.setUser_defined(false);
						clients.add(pc);
					}
				}else if(pmd.getPersonalizationnType() == PersonalizationType.Server){
					if(!serversSet.contains((pmd.getName()))){
						ServerPersonalization sp = new ServerPersonalization(serverDelegate);
						sp.setKey_name(pmd.getName());
						sp.setValue(value);
						sp.setUser_name(db.getSynchronizationProfile().getUserName());	
						sp.setDomain_name(db.getSynchronizationProfile().getDomainName());
						sp.setUser_defined(false);
						sp.setPackage_name(db.getFullPackageName());
						sp.setPackage_script_version(db.scriptVersion());
						servers.add(sp);
					}
				}else if(pmd.getPersonalizationnType() == PersonalizationType.Session){
					// Session entries are stored unencoded, unlike record values, and an entry
					// that already exists is left unchanged.
					if(!sessions.containsKey((pmd.getName()))){
						sessions.put(pmd.getName(), getAttributeValueToString(pmd));
					}
				}
			}
		}
	} // end of load
	
	public abstract String getUsername();
	public abstract void setUsername(String username);
	public abstract String  getPassword() ;
	public abstract void setPassword(String password);
	/**
	 * Update local entities (ServerPersonalization and ClientPersonalization) with new value.
	 */
	public void save(){
		reloadIfNeeded();
		ClassMetaData emd = getClassDelegate().getClassMetaData();
		// Each record's key must resolve to a personalization attribute and to a companion
		// attribute named key plus "UserDefined". For key "region" the companion is
		// "regionUserDefined".
		for(ServerPersonalization server:servers){
			String keyName=server.getKey_name() ;
			PersonalizationMetaData amd = (PersonalizationMetaData)emd.getAttribute(keyName);
			String value = getAttributeValueToString(amd);
			if(amd.isEncrypted())
				value =StringUtil.encode(value);
			// Copies the attribute value, encoded for encrypted keys, and the user-defined flag
			// onto the record before saving it.
			server.setValue(value) ;
			server.setUser_defined(getAttributeBoolean(emd.getAttribute(keyName+"UserDefined").getId())) ;
			
			server.save();
		}

		for(ClientPersonalization client:clients){
			String keyName=client.getKey_name() ;
			PersonalizationMetaData amd = (PersonalizationMetaData)emd.getAttribute(keyName);
			String value = getAttributeValueToString(amd);
			if(amd.isEncrypted())
				value =StringUtil.encode(value);
			client.setValue(value) ;
			client.setUser_defined(getAttributeBoolean(emd.getAttribute(keyName+"UserDefined").getId())) ;
			
			client.save();
		}
		// Rewrites each session entry with its attribute's current string. Only existing keys are
		// put, so the map's key set does not change during the iteration.
		for(Map.Entry<String, String> entry : sessions.entrySet()){
			AttributeMetaData amd = emd.getAttribute(entry.getKey());
			sessions.put(amd.getName(),getAttributeValueToString(amd));
		}
		// Under the MBS sync type, the saved server records are also submitted, after the sync
		// parameters run beforeSync.
		if(ContextRepository.getInstance().getSyncType() == ContextRepository.SyncType.MBS){
			submitPending();
		}
	} // end of save

	protected void saveUserNamePassword(){
		reloadIfNeeded();
		// Stores the current credentials under fixed session keys, so getAllPersonalizationKeys
		// returns them as "username" and "password".
		sessions.put("username", getUsername());
		sessions.put("password", getPassword());
	}
	
	/**
	 * Builds a new map with session entries first, then server and then client record values,
	 * decoded when encrypted. A key that appears in more than one source ends up with the later
	 * source's value.
	 */
	protected Map<String, String>  getAllPersonalizationKeys(){
		reloadIfNeeded();
		Map<String, String>  pks = new HashMap<String, String>();
		pks.putAll(sessions);
		ClassMetaData emd = getClassDelegate().getClassMetaData();
		for(ServerPersonalization server:servers){
			String keyName=server.getKey_name();
			PersonalizationMetaData amd = (PersonalizationMetaData)emd.getAttribute(keyName);
			String value = server.getValue();
			if(amd.isEncrypted())
				value =StringUtil.decode(value);
			pks.put(keyName, value);
		}
		for(ClientPersonalization client:clients){
			String keyName=client.getKey_name();
			PersonalizationMetaData amd = (PersonalizationMetaData)emd.getAttribute(keyName);
			String value = client.getValue();
			if(amd.isEncrypted())
				value =StringUtil.decode(value);
			pks.put(keyName, value);
		}
		return pks;
	}
	
	/**
	 * Pushes one stored record into this structure: decodes the value if the key is encrypted,
	 * converts the string into the attribute's type and sets the companion UserDefined flag.
	 */
	private void setAttribute(ClassMetaData emd, AbstractPersonalization personalization){
		reloadIfNeeded();
		String keyName = personalization.getKey_name();
		PersonalizationMetaData amd = (PersonalizationMetaData)emd.getAttribute(keyName) ;
		if(amd != null){
			String value = personalization.getValue() ;
			if(amd.isEncrypted())
				value = StringUtil.decode(value);
			setAttributeValueUsingString(amd,value);
			setAttributeBoolean(emd.getAttribute(keyName+"UserDefined").getId(), personalization.getUser_defined()) ;
		}else {
			// Error code 22100 carries the unknown key name.
			throw new NoSuchAttributeException(22100,keyName);
		}
	}
	
	/**
	 * Does not reload here; the next call to reloadIfNeeded does.
	 */
	protected void reset(){
		needReload=true;
	}
	
	public void reloadIfNeeded(){
		if( needReload ){
			needReload=false;
			load();
		}
	}
	
	private void submitPending() {
		// Holds the database delegate's monitor for the whole submission. The delegate list is
		// copied first, so the loop runs over a snapshot even if beforeSync changes the registered
		// delegates.
		synchronized(getClassDelegate().getDatabaseDelegate()){
			List<ClassDelegate> copyDelegateList = new ArrayList<ClassDelegate>();
			copyDelegateList.addAll(getClassDelegate().getDatabaseDelegate().delegateList);
			for(ClassDelegate delegate : copyDelegateList){	
				// Only sync-parameter delegates take part, and they resubscribe before the server
				// records are submitted.
				if(delegate instanceof SyncParamEntityDelegate){
					((SyncParamEntityDelegate)delegate).getSynchronizationParameters().beforeSync();
				}
			}
			// Only server records are submitted here; client records and sessions are not.
			for(ServerPersonalization sp: servers) { 
				sp.submitPending(); 
			} 
		}
	}
	
}
