/*
 * Holds one change notification: the kind of change, the model, the class metadata, the affected
 * element ids and an optional payload. All are set once in the constructor and only read
 * afterwards.
 */
package com.sybase.reflection;

import com.sybase.sup.client.persistence.Model;

public class DataChangedEvent {

    public enum EventType {
        Deleted, Added, PropertyChanged
    }

    private EventType _eventType;

    private Model _model;



    private ClassMetaData _changedClass;

    private Object[] _ChangedElementIds;

    private Object _data;

    /**
     * Leaves the data payload null.
     */
    public DataChangedEvent(EventType type, Model model, ClassMetaData changedClass, Object[] ids) {
        this(type, model, changedClass, ids, null);
    }

    public DataChangedEvent(EventType type, Model model, ClassMetaData changedClass, Object[] ids, Object data){
        _model = model;
        _changedClass = changedClass;
        _ChangedElementIds = ids;
        _data = data;
        _eventType = type;

    }

    public Model getModel() {
        return _model;
    }



    public Object[] getChangedElementIds() {
        return _ChangedElementIds;
    }

    public ClassMetaData getChangedMetaClass() {
        return _changedClass;
    }

    public Object getData() {
        return _data;
    }

    public EventType getEventType() {
        return _eventType;
    }

}
