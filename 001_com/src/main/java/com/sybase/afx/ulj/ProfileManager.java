package com.sybase.afx.ulj;

import android.util.Log;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Contains a collection of  server profiles,
 * the collection can be updated, so the
 *  application has access to server profiles at any time.
 */
public final class ProfileManager {
	/**
	 * Created lazily by getInstance and populated from the database on first use.
	 */
	private static ProfileManager profileManager;

	/**
	 * Keyed by the profile id string, so a second profile with the same id replaces the first.
	 */
	private Hashtable profiles = new Hashtable();

	private static final DBManager dbManager = DBManager.getInstance();
	private Profile activeProfile;

	private ProfileManager(){
	}
	
	/**
	 * Synchronized so that concurrent first calls create and load only one instance.
	 */
	public static synchronized ProfileManager getInstance(){
		if(profileManager == null){
			profileManager = new ProfileManager();
			// The database load runs only once, when the instance is first created.
			dbManager.loadProfileManager(profileManager);
		}
		
		return profileManager;
	}
	
	/**
	 * Remove a profile from ProfileManager collection
	 * @param profile Profile
	 */
    public void deleteProfile(Profile profile){
     	// The profile is removed from memory before the database delete runs, so it stays out of
     	// the collection even if that delete throws.
     	profiles.remove(profile.getId().toString());
		if(activeProfile != null){
			if(profile.getId().equals(activeProfile.getId())){
				activeProfile = null;
			}
		}

		dbManager.deleteProfile(profile);
    }
    
	/**
	 * Return the profile with name <tt>profileName</tt>. 
	 * Return <code>null</code> if there is no such profile.
	 * @param profileName String name of profile.
	 * @return Profile matching the profile name.
	 */
    public Profile getProfile(String profileName){
		// Linear scan, and it returns the first match. If several profiles share a name, which one
		// is returned depends on hashtable order.
		for(Enumeration e = profiles.elements(); e.hasMoreElements();){
			Profile profile = (Profile)e.nextElement();
			if(profile.getName().equals(profileName))
				return profile;
		}

		return null;
    }

	/**
	 * Return the profile with id <tt>profileId</tt>. 
	 * Return <code>null</code> if there is no such profile.
	 * @param profileId UUID profile Id.
	 * @return Profile matching the profile id.
	 */
	public Profile getProfile(UUID profileId){
		return (Profile)profiles.get(profileId.toString());
	}
	
	/**
	 * Get all the profiles managed by this ProfileManager.
	 * @return Profile[] profiles.
	 */
	public Profile[] getProfiles(){
		int size = profiles.size();
		Profile[] ps = new Profile[size];
		int i = 0;
		for(Enumeration e = profiles.elements(); e.hasMoreElements();){
			ps[i++] = (Profile)e.nextElement();
			
		}
		
		return ps;
	}
	
	/**
	 * Adds to the existing collection instead of replacing it, so entries with ids not in ps are
	 * kept.
	 */
	void setProfiles(Profile[] ps){		
		if(profiles != null){
			for(int i = 0 ; i < ps.length ; i ++ ){
				profiles.put(ps[i].getId().toString(), ps[i]);
			}			
		}
	}

	/**
	 * Return the profile that was active when application exits. The profile will
	 * be automatically selected when the application launches.
	 * @return Profile the last active profile.
	 */
	public Profile getLastActiveProfile(){
		return activeProfile;
	}

	/**
	 * Set the active profile
	 */
	public void setLastActiveProfile(Profile profile){
		this.activeProfile = profile;
		dbManager.saveActiveProfile(profile);
	}

    /**
     * A null profile throws immediately. A database failure is only logged, so the caller is not
     * told whether the save worked.
     */
    public void saveProfile(Profile profile){
    	if(profile == null)
    		throw new RuntimeException("Profile can not be null");
    	
    	try {
    		dbManager.saveProfile(profile);
    		// The profile is added only after the database save succeeds, so a failed save leaves
    		// the collection unchanged.
    		profiles.put(profile.getId().toString(), profile);
		} catch (Exception e) {
			Log.e("save profile error", "can not save profile", e);
		}			
   }
}
