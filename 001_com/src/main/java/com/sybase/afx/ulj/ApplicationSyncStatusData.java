/*
 * Holds the synchronization status of one application: its name, a profile name, a count and index
 * of mobile applications, and an integer state. Only the state is set at construction. The other
 * fields start as null or zero and are filled through package-private setters, so code outside
 * this package can read them but not change them.
 */
package com.sybase.afx.ulj;

/**
 * Represents the synchronization status of an Application
**/


public final class ApplicationSyncStatusData {

    private String applicationName;

    private int mobileApplicationCount;

    private int mobileApplicationIndex;

    private String profileName;

    /**
     * The state associated with this ApplicationSyncStatusData instance.
     */

    private int syncStatusState;

    /**
     * The state is the one value required up front, and setSyncStatusState can still replace it
     * later.
     */
    ApplicationSyncStatusData( int syncStatusState ) {
        this.syncStatusState = syncStatusState;
    }

    public String getApplicationName()
        {return applicationName;} 

    void setApplicationName( String applicationName )
        {this.applicationName = applicationName;} 

    public int getMobileApplicationCount()
        {return mobileApplicationCount;} 

    void setMobileApplicationCount( int mobileApplicationCount )
        {this.mobileApplicationCount = mobileApplicationCount;} 

    public int getMobileApplicationIndex()
        {return mobileApplicationIndex;} 

    void setMobileApplicationIndex( int mobileApplicationIndex )
        {this.mobileApplicationIndex = mobileApplicationIndex;} 

    public String getProfileName()
        {return profileName;} 

    void setProfileName( String profileName )
        {this.profileName = profileName;} 

    public int getSyncStatusState()
        {return syncStatusState;} 

    void setSyncStatusState( int syncStatusState )
        {this.syncStatusState = syncStatusState;} 

}
