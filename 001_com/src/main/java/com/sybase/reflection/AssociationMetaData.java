/*
 * Extends attribute metadata with the other side of a relationship: the names of the inverse
 * entity and the inverse attribute, and the attribute that serves as the foreign key. Each value
 * is a plain field set after construction.
 */
package com.sybase.reflection;

public class AssociationMetaData extends AttributeMetaData {

    private String _inverseAttribute;
    /**
     * Holds the attribute object itself rather than its name, so callers reach its column and type
     * directly.
     */
    private AttributeMetaData _foreignKey;
    private String _inverseEntity;

    public AssociationMetaData(ClassMetaData metaClass) {
        super(metaClass);
    }

    public String getInverseAttribute() {
        return _inverseAttribute;
    }

    public void setInverseAttribute(String inverseAttribute) {
        this._inverseAttribute = inverseAttribute;
    }

    public void setForeignKey(AttributeMetaData foreignKey) {
        this._foreignKey = foreignKey;
    }

    public AttributeMetaData getForeignKey() {
        return this._foreignKey;
    }

    public String getInverseEntity() {
        return _inverseEntity;
    }

    public void setInverseEntity(String _inverseEntity) {
        this._inverseEntity = _inverseEntity;
    }
}
