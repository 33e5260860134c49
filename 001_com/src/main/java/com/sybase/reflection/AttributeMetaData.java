/*
 * Describes one attribute of a class: its data type, length, precision, scale, column mapping and
 * flags such as key, association or lazy load. Fields are filled either through chaining init
 * methods that return this or through plain setters. Two derived answers, persistence and
 * nullability, are computed on first request and then cached. Reading and writing the attribute's
 * value on an actual instance is handed to ReflectionHelper, with this object as the descriptor.
 */
package com.sybase.reflection;

import com.sybase.afx.util.StringUtil;
import com.sybase.persistence.AbstractStructure;
import com.sybase.sup.client.persistence.ReflectionHelper;

public class AttributeMetaData extends MemberMetaData {

    /**
     * One shared static empty list, returned as the same instance to every caller of
     * getEMPTY_LIST.
     */
    private static AttributeMetaDataList __EMPTY_LIST = new AttributeMetaDataList(0);

    private ClassMetaData __metaClass;

    /**
     * The owning class is fixed at construction and has no setter.
     */
    public AttributeMetaData(ClassMetaData metaClass) {
        __metaClass = metaClass;
    }

    public static AttributeMetaDataList getEMPTY_LIST() {
        return __EMPTY_LIST;
    }

    private static void setEMPTY_LIST(AttributeMetaDataList _EMPTY_LIST) {
        __EMPTY_LIST = _EMPTY_LIST;
    }

    public ClassMetaData getClassMetaData() {
        return __metaClass;
    }

    /**
     * Overrides the base initId only to narrow the return type, so chained calls keep
     * AttributeMetaData methods available.
     */
    @Override
    public AttributeMetaData initId(int _id) {
        setId(_id);
        return this;
    }

    public AttributeMetaData initName(String _name) {
        setName(_name);
        return this;
    }

    protected DataType __dataType;

    public AttributeMetaData initDataType(DataType _dataType) {
        setDataType(_dataType);
        return this;
    }

    public DataType getDataType() {
        return __dataType;
    }

    public void setDataType(DataType _dataType) {
        __dataType = _dataType;
    }

    protected int __maxLength;

    public AttributeMetaData initMaxLength(int _maxLength) {
        setMaxLength(_maxLength);
        return this;
    }

    public int getMaxLength() {
        return __maxLength;
    }

    public void setMaxLength(int _maxLength) {
        __maxLength = _maxLength;
    }

    protected int __precision;

    public AttributeMetaData initPrecision(int _precision) {
        setPrecision(_precision);
        return this;
    }

    public int getPrecision() {
        return __precision;
    }

    public void setPrecision(int _precision) {
        __precision = _precision;
    }

    protected int __scale;

    public AttributeMetaData initScale(int _scale) {
        setScale(_scale);
        return this;
    }

    public int getScale() {
        return __scale;
    }

    public void setScale(int _scale) {
        __scale = _scale;
    }

    /**
     * Defaults to an empty string, which isPersistent treats the same as no column.
     */
    protected String __column = "";

    public AttributeMetaData initColumn(String _column) {
        setColumn(_column);
        return this;
    }

    public String getColumn() {
        return __column;
    }

    public void setColumn(String _column) {
        __column = _column;
    }

    protected boolean __isReplay;

    public AttributeMetaData initIsReplay(boolean _isReplay) {
        setIsReplay(_isReplay);
        return this;
    }

    public boolean getIsReplay() {
        return __isReplay;
    }

    public void setIsReplay(boolean _isReplay) {
        __isReplay = _isReplay;
    }

    protected boolean __isStatic;

    public AttributeMetaData initIsStatic(boolean _isStatic) {
        setIsStatic(_isStatic);
        return this;
    }

    public boolean getIsStatic() {
        return __isStatic;
    }

    public void setIsStatic(boolean _isStatic) {
        __isStatic = _isStatic;
    }

    /**
     * Null until isPersistent first runs; after that it holds the cached answer.
     */
    private Boolean _isPersistent;

    /**
     * The result is computed once, so later calls to setColumn or setIsAssociation do not change
     * it. True only when the column is non-null, non-empty, not the quoted text "none", and the
     * attribute is not an association. For example, column "id" on a plain attribute gives true,
     * while column "" or any association gives false.
     */
    public boolean isPersistent() {
        if (_isPersistent == null) {
            _isPersistent = getColumn() != null && StringUtil.notEqual(getColumn(), "") && StringUtil.notEqual(getColumn(), "\"none\"") && !getIsAssociation();
        }
        return _isPersistent;
    }

    // Optional finishInit method
    public AttributeMetaData finishInit() {
        return this;
    }

    protected boolean __isKey = false;

    public boolean getIsKey() {
        return __isKey;
    }

    public void setIsKey(boolean isKey) {
        this.__isKey = isKey;
    }

    public AttributeMetaData initIsKey(boolean isKey) {
        setIsKey(isKey);
        return this;
    }

    protected boolean __isCascade = false;

    public boolean getIsCascade() {
        return __isCascade;
    }

    public void setIsCascade(boolean isCascade) {
        this.__isCascade = isCascade;
    }

    protected boolean __isSystem = false;

    public boolean getIsSystem() {
        return __isSystem;
    }

    public void setIsSystem(boolean isSystem) {
        this.__isSystem = isSystem;
    }

    protected boolean __isAssociation = false;

    public boolean getIsAssociation() {
        return __isAssociation;
    }

    public void setIsAssociation(boolean isAssociation) {
        this.__isAssociation = isAssociation;
    }

    protected boolean __isLazyLoad = false;

    public boolean getIsLazyLoad() {
        return __isLazyLoad;
    }

    public void setIsLazyLoad(boolean isLazyLoad) {
        this.__isLazyLoad = isLazyLoad;
    }

    protected boolean __protected = false;

    public boolean isProtected() {
        return __protected;
    }

    public void setProtected(boolean __protected) {
        this.__protected = __protected;
    }

    public AttributeMetaData initIsProtected(boolean isProtected) {
        setProtected(isProtected);
        return this;
    }

    protected String shortName;

    public void setShortName(String name) {
        this.shortName = name;
    }

    /**
     * Falls back to the full name whenever no short name has been set.
     */
    public String getShortName() {
        if (shortName == null) {
            return getName();
        } else {
            return shortName;
        }
    }

    protected String _defaultValue;

    public void setDefaultValue(String defaultValue) {
        this._defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return _defaultValue;
    }

    public static enum GENERATED_SCHEME {
        NONE,
        GLOBAL,
        LOCAL,
        GUID
    }

    /**
     * New attributes start with NONE until a scheme is set.
     */
    protected GENERATED_SCHEME _generatedScheme = GENERATED_SCHEME.NONE;

    public GENERATED_SCHEME getGeneratedScheme() {
        return _generatedScheme;
    }

    public void setGeneratedScheme(GENERATED_SCHEME _generatedScheme) {
        this._generatedScheme = _generatedScheme;
    }

    /**
     * Decides from the data type's name alone: a name ending in "*" marks a list. It needs a data
     * type to be set first.
     */
    public boolean isList() {
        return getDataType().getName().endsWith("*");
    }

    protected String _columnType;

    public AttributeMetaData initColumnType(String columnType) {
        setColumnType(columnType);
        return this;
    }

    public String getColumnType() {
        return _columnType;
    }

    public void setColumnType(String columnType) {
        _columnType = columnType;
    }

    /**
     * Cached result of isNullable, filled on first call.
     */
    private Boolean _isNullable;

    /**
     * Cached after the first call, like isPersistent. True when the data type code is 17 or 1, or
     * when the type name ends in "?". For example, a type named "int?" gives true whatever its
     * code.
     */
    public boolean isNullable() {
        if (_isNullable == null) {
            _isNullable = getDataType().getCode() == 17 || getDataType().getCode() == 1 || getDataType().getName().endsWith("?");
        }
        return _isNullable;
    }

    protected String _defaultKey;

    public void setDefaultKey(String defaultKey) {
        this._defaultKey = defaultKey;
    }

    public String getDefaultKey() {
        return _defaultKey;
    }

    protected boolean _isSynchronizationParameters = false;

    public boolean isSynchronizationParameters() {
        return _isSynchronizationParameters;
    }

    public void setIsSynchronizationParameters(boolean isSynchronizationParameters) {
        this._isSynchronizationParameters = isSynchronizationParameters;
    }

    /**
     * This method is intended to allow other code to generically set and get ANY property of an entity
     */
    public Object getValue(AbstractStructure instance) {
        // Passes this metadata object along, so the helper knows which attribute of the instance
        // to read.
        return ReflectionHelper.getAttributeValue(instance, this);
    }

    /**
     * This method is intended to allow other code to generically set and get ANY property of an entity
     */
    public void setValue(AbstractStructure instance, Object newValue) {
        // Mirrors getValue: the helper receives the instance, this descriptor and the value to
        // store.
        ReflectionHelper.setAttributeValue(instance, this, newValue);
    }

}
