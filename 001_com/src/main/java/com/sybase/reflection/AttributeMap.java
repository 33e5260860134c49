/*
 * Indexes a class's attribute metadata by attribute name for lookup. Callers hand over the list
 * through initAttributes and then call finishInit, which copies each entry into a private HashMap
 * keyed by getName. All later map operations act only on that HashMap. The stored list is never
 * changed by them, so the two can drift apart after add or remove.
 */
package com.sybase.reflection;

import com.sybase.collections.StringList;

import java.util.HashMap;
import java.util.Iterator;

public class AttributeMap {

    /**
     * The source list, kept as given; only finishInit reads it.
     */
    protected AttributeMetaDataList __attributes;

    // NOTE: delegate implementation for map operations

    private HashMap<String, AttributeMetaData> _delegate = new HashMap<String, AttributeMetaData>();

    public AttributeMap initAttributes(AttributeMetaDataList _attributes) {
        setAttributes(_attributes);
        return this;
    }

    public AttributeMetaDataList getAttributes() {
        return __attributes;
    }

    public void setAttributes(AttributeMetaDataList _attributes) {
        __attributes = _attributes;
    }

    /**
     * Requires initAttributes or setAttributes first, because it iterates getAttributes. If two
     * attributes share a name, the later one in list order replaces the earlier. Calling it again
     * re-adds every entry over the existing keys.
     */
    public AttributeMap finishInit() {

        // initialize delegate

        AttributeMetaData attribute;
        Iterator iterator = getAttributes().iterator();

        while (iterator.hasNext()) {

            attribute = (AttributeMetaData) iterator.next();

            add(attribute.getName(), attribute);
        }

        return this;
    }

    /**
     * Put semantics: an existing key is overwritten, not duplicated.
     */
    public void add(String key, AttributeMetaData value) {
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

    public boolean containsValue(AttributeMetaData value) {
        return _delegate.containsValue(value);
    }

    public AttributeMetaData item(String key) {
        return _delegate.get(key);
    }

    /**
     * Each call builds a new list sized to the map. Its order follows HashMap iteration, not the
     * order of the source list.
     */
    public StringList keys() {
        StringList keys = new StringList(_delegate.size());
        keys.addAll(_delegate.keySet());
        return keys;
    }

    /**
     * Returns a fresh list, so adding to it does not change the map; order is HashMap order.
     */
    public AttributeMetaDataList values() {
        AttributeMetaDataList values = new AttributeMetaDataList(_delegate.size());
        values.addAll(_delegate.values());
        return values;
    }

    public int size() {
        return _delegate.size();
    }

    /**
     * Exposes the live map, so changes made through it are seen by every other method here.
     */
    public HashMap<String, AttributeMetaData> internalMap() {
        return _delegate;
    }
}
