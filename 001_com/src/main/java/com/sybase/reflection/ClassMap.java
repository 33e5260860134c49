/*
 * Indexes class metadata by class name. The caller first supplies a list through initClasses, then
 * calls finishInit, which copies each class into a private HashMap keyed by getName. All later
 * lookups, additions and removals touch only that HashMap. The original list stays as it was
 * given.
 */
package com.sybase.reflection;

import com.sybase.collections.StringList;

import java.util.HashMap;
import java.util.Iterator;

public class ClassMap {

    /**
     * Source list; it is read only by finishInit.
     */
    protected ClassMetaDataList __classes;

    // NOTE: delegate implementation for map operations

    private HashMap<String, ClassMetaData> _delegate = new HashMap<String, ClassMetaData>();

    public ClassMap initClasses(ClassMetaDataList _classes) {
        setClasses(_classes);
        return this;
    }

    public ClassMetaDataList getClasses() {
        return __classes;
    }

    public void setClasses(ClassMetaDataList _classes) {
        __classes = _classes;
    }

    /**
     * Needs the class list set beforehand, because it iterates getClasses. When two classes share
     * a name, the one later in the list wins. Repeat calls simply overwrite the same keys.
     */
    public ClassMap finishInit() {

        // initialize delegate

        ClassMetaData metaClass;
        Iterator iterator = getClasses().iterator();

        while (iterator.hasNext()) {

            metaClass = (ClassMetaData) iterator.next();

            add(metaClass.getName(), metaClass);
        }

        return this;
    }

    /**
     * An existing key is replaced, so the map never holds two entries for one name.
     */
    public void add(String key, ClassMetaData value) {
        _delegate.put(key, value);
    }

    public void remove(String key) {
        _delegate.remove(key);
    }

    public void clear() {
        _delegate.clear();
    }

    public boolean containsKey(String key) {
        return _delegate.containsKey(key);
    }

    public boolean containsValue(ClassMetaData value) {
        return _delegate.containsValue(value);
    }

    public ClassMetaData item(String key) {
        return _delegate.get(key);
    }

    /**
     * Builds a new list each call; its order follows the HashMap, not the source list.
     */
    public StringList keys() {
        StringList keys = new StringList(_delegate.size());
        keys.addAll(_delegate.keySet());
        return keys;
    }

    /**
     * Returns a fresh copy of the values, so changing it leaves the map untouched.
     */
    public ClassMetaDataList values() {
        ClassMetaDataList values = new ClassMetaDataList(_delegate.size());
        values.addAll(_delegate.values());
        return values;
    }

    public int size() {
        return _delegate.size();
    }

    /**
     * Returns the live map; edits made through it show up in item, keys and size.
     */
    public HashMap<String, ClassMetaData> internalMap() {
        return _delegate;
    }
}
