/*
 * Holds one key/value pair of a read-only entity. The typed accessors and the attribute methods (1
 * key, 2 value) touch the same two fields. Unlike the synchronized entities of this model, its
 * setters set no dirty flag.
 */
package com.example.model;

import com.sybase.persistence.AbstractReadOnlyEntity;
import com.sybase.sup.client.persistence.AbstractPackageProperties;

/** A property of the package that the server sends down (such as its protocol_version): key and value. */
public class PackageProperties extends AbstractReadOnlyEntity implements AbstractPackageProperties {
    private String key;
    private String value;

    public PackageProperties() {
        // Looked up by name, so it uses the metadata that RbsModel.entities builds for
        // "PackageProperties".
        setClassMetaData(RbsModel.meta("PackageProperties"));
    }

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }

    @Override
    public String getAttributeString(int id) {
        return id == 1 ? key : id == 2 ? value : super.getAttributeString(id);
    }

    @Override
    public void setAttributeString(int id, String v) {
        if (id == 1) key = v; else if (id == 2) value = v; else super.setAttributeString(id, v);
    }
}
