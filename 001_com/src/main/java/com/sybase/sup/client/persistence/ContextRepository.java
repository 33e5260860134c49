/*
 * Keeps one process-wide holder, created lazily under a class lock, for the sync mode and the log
 * record type. The sync type can be set only once per process: repeating the same value is
 * ignored, and a different one throws. The log type defaults to remote and may change freely.
 */
package com.sybase.sup.client.persistence;

public class ContextRepository {

    public static enum SyncType {
        MBS,
        RBS
    }
    
    public static enum LogRecordType{
        remote,
        Local
    }
    
    private SyncType syncType = null;
    private LogRecordType logType = LogRecordType.remote;
    private static ContextRepository instance = null;
    
    private ContextRepository(){
        
    }  
    
    public synchronized static ContextRepository getInstance(){
        if (instance == null) {
            instance = new ContextRepository();
        }
        return instance;
    }
    
    public void setSyncType(SyncType type) {
        if(this.syncType == null) {
            this.syncType = type;
        } else {
            if (this.syncType != type) {
                throw new IllegalStateException("Can not switch sync type in runtime");
            }
        }
    }
    
    public SyncType getSyncType() {
        return this.syncType;
    }
    
    public void setLogType(LogRecordType type){
        this.logType = type;
    }
    
    public boolean isLocalLog(){
        return this.logType == LogRecordType.Local;
    }

}
