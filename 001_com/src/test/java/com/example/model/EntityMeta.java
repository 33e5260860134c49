/*
 * Builds entity metadata by chained calls. The constructor sets the id, name and table and creates
 * an empty attribute list and map. Each attr call then adds one attribute and returns the same
 * object, so calls can be strung together. pendingState appends six fixed state attributes in one
 * step.
 */
package com.example.model;

import com.sybase.reflection.AttributeMap;
import com.sybase.reflection.AttributeMetaData;
import com.sybase.reflection.AttributeMetaDataList;
import com.sybase.reflection.EntityMetaDataEx;
import com.sybase.reflection.ModelMetaData;
import com.sybase.reflection.PersonalizationMetaData;

/**
 * Metadata of one entity of the model, as generated code describes it: table, attributes with
 * their columns and data types, and keys.
 */
public class EntityMeta extends EntityMetaDataEx {

    EntityMeta(ModelMetaData model, int id, String name, String table) {
        super(model);
        initId(id);
        initName(name);
        initTable(table);
        // attr adds to this list and map, so both must exist before the first attr call.
        initAttributes(new AttributeMetaDataList());
        initAttributeMap(new AttributeMap());
    }

    EntityMeta attr(int id, String name, String type, String column, String columnType, boolean key,
            AttributeMetaData.GENERATED_SCHEME scheme) {
        AttributeMetaData a = addAttributeWithParams(id, name, type, 0, false, key, false, false, false, false,
                false, column, columnType, "", 0, 0, scheme, "", "", PersonalizationMetaData.PersonalizationType.None,
                false, false, false);
        // Key attributes also go into _keyAttribute, so an entity built with two key attr calls
        // gets a compound key.
        if (key) {
            _keyAttribute.add(a);
        }
        // The attribute is registered under the same name in both the full map and the short-name
        // map.
        getAttributeMap().add(name, a);
        getAttributeMapShortName().add(name, a);
        return this;
    }

    EntityMeta attr(int id, String name, String type, String column, String columnType) {
        // This is shorthand for an ordinary column that is neither a key nor generated.
        return attr(id, name, type, column, columnType, false, AttributeMetaData.GENERATED_SCHEME.NONE);
    }

    /** The state attributes of a synchronized entity, handled by AbstractEntity. */
    EntityMeta pendingState() {
        // These ids start at 20001, away from the model's own attribute ids 1 to 9.
        return attr(20001, "pending", "boolean", "\"pending\"", "bit")
                .attr(20002, "pendingChange", "char", "\"_pc\"", "varchar(1)")
                .attr(20003, "disableSubmit", "boolean", "\"_ds\"", "bit")
                .attr(20004, "replayCounter", "long", "\"_rc\"", "bigint")
                .attr(20005, "replayPending", "long", "\"_rp\"", "bigint")
                .attr(20006, "replayFailure", "long", "\"_rf\"", "bigint");
    }
}
