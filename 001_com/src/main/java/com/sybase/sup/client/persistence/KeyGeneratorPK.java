/*
 * Holds the composite key of a key-generator row, a remote id string plus a batch id number, and
 * converts it to and from JsonObject form using the same remoteId and batchId field names
 * KeyGenerator uses. Equality and hashing both use the two parts, consistently with each other.
 * The list helpers pass each element through the single-object converters.
 */
package com.sybase.sup.client.persistence;

import com.sybase.afx.json.JsonArray;
import com.sybase.afx.json.JsonObject;
import com.sybase.collections.GenericList;

import java.util.Iterator;

public class KeyGeneratorPK {

    // constructor
    public KeyGeneratorPK() {
        _init();
    }

    protected void _init() {
    }

    private String __remoteId;

    public String getRemoteId() {
        return __remoteId;
    }

    public void setRemoteId(String s) {
        // Stored as given, with no check for null.
        __remoteId = s;
    }

    private long __batchId;

    public long getBatchId() {
        return __batchId;
    }

    public void setBatchId(long l) {
        __batchId = l;
    }

    // keys are equal when both remote id and batch id match
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof KeyGeneratorPK)) {
            return false;
        }
        KeyGeneratorPK _other = (KeyGeneratorPK) obj;
        // Batch ids are compared first. Remote ids are then compared null-safely, so two keys with
        // null remote ids and equal batch ids are equal.
        if (__batchId != _other.__batchId) {
            return false;
        }
        return __remoteId == null ? _other.__remoteId == null
                : __remoteId.equals(_other.__remoteId);
    }

    @Override
    public int hashCode() {
        // For example, a null remote id and batch id 1 give 0 * 31 + 1 = 1. The long is folded by
        // XORing its high and low 32-bit halves, as Long.hashCode does.
        int _hash = __remoteId == null ? 0 : __remoteId.hashCode();
        return _hash * 31 + (int) (__batchId ^ (__batchId >>> 32));
    }

    /**
     * construct an entity instance from JSON representation
     */
    /* package */static KeyGeneratorPK fromJSON(Object _json) {
        // A null argument gives null; any other argument must be a JsonObject.
        if (_json == null) {
            return null;
        }
        KeyGeneratorPK _obj = new KeyGeneratorPK();
        _obj._fromJSON((JsonObject) _json);
        return _obj;
    }

    public static KeyGeneratorPK __fromJSON(Object _json) {
        return fromJSON(_json);
    }

    /* package */void _fromJSON(JsonObject _json) {
        // Only the two key fields are read, so other fields such as _op are ignored.
        __remoteId = _json.getString("remoteId");
        __batchId = _json.getLong("batchId");
    }

    /* package */static JsonObject toJSON(KeyGeneratorPK _object) {
        return toJSON(_object, false);
    }

    public static JsonObject __toJSON(KeyGeneratorPK _object) {
        return toJSON(_object);
    }

    /* package */static JsonObject toJSON(KeyGeneratorPK _object,
            boolean __buildGraph) {
        if (_object == null) {
            return null;
        }
        return _object._toJSON(__buildGraph);
    }

    /* package */JsonObject _toJSON() {
        return _toJSON(false);
    }

    /* package */JsonObject _toJSON(boolean __buildGraph) {
        // Writes just the two key fields, without any _op letter.
        JsonObject _json = new JsonObject();
        _json.put("remoteId", this.getRemoteId());
        _json.put("batchId", new Long(this.getBatchId()));
        return _json;
    }

    /* package */static GenericList<KeyGeneratorPK> fromJSONList(
            Object __array) {
        // A null array gives null, and null elements become null entries.
        JsonArray _array = (JsonArray) __array;
        if (_array == null) {
            return null;
        }
        int _size = _array.size();
        GenericList<KeyGeneratorPK> _list = new GenericList<KeyGeneratorPK>(
                _size);
        for (Object __o : _array) {
            _list.add(fromJSON((JsonObject) __o));
        }
        return _list;
    }

    public static GenericList<KeyGeneratorPK> __fromJSONList(Object __array) {
        return fromJSONList(__array);
    }

    /* package */static JsonArray toJSONList(GenericList<KeyGeneratorPK> _list) {
        return toJSONList(_list, false);
    }

    public static JsonArray __toJSONList(GenericList<KeyGeneratorPK> __array) {
        return toJSONList(__array);
    }

    /* package */static JsonArray toJSONList(GenericList<KeyGeneratorPK> _list,
            boolean __buildGraph) {
        if (_list == null) {
            return null;
        }
        JsonArray array = new JsonArray(_list.size());
        for (Iterator<KeyGeneratorPK> it = _list.iterator(); it.hasNext();) {
            KeyGeneratorPK __o = it.next();
            array.add(toJSON(__o, __buildGraph));
        }
        return array;
    }

}
