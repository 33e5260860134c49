/*
 * Describes one model class at runtime: its attributes, its operations and their parameters, the
 * delegate that supplies the implementation class, and listeners for data changes. The protected
 * add...WithParams methods fill the attribute and operation lists. initAttributeMapFromAttributes
 * and initOperationMapFromOperations then index those lists by name, short name and full operation
 * name for the lookup methods. Reading and writing values, calling operations and creating
 * instances go through ReflectionHelper and the delegate's implementation class. Two observer
 * registries, both created lazily under a lock on the instance, carry property-change events per
 * element id or for any element, and data-set events for the class as a whole.
 */
package com.sybase.reflection;

import com.sybase.persistence.AbstractStructure;
import com.sybase.persistence.PersistenceException;
import com.sybase.sup.client.persistence.ClassDelegate;
import com.sybase.sup.client.persistence.Model;
import com.sybase.sup.client.persistence.ReflectionHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * This metadata defines a model object.
 */
public class ClassMetaData extends MemberMetaData {

    public static final int SYSTEM_CLASS_ID_BEGIN = 20000;
    public static final int DYNAMIC_CLASS_ID_BEGIN = 90000;

    /**
     * Sentinel key in the data-changed registry. Object equality is identity, so only this exact
     * instance matches. A listener registered under it gets one event per notification, carrying
     * all the changed ids.
     */
    public static final Object AnyModelElementID = new Object();

    /**
     * The metamodel to which this class is bound.
     */
    private ModelMetaData __metaModel;
    protected boolean __useOldValue = false;
    protected boolean __superClassDefined = false;
    protected AttributeMetaDataList __attributes;
    protected OperationMetaDataList __operations;
    protected AttributeMap __attributeMap;
    /**
     * Created eagerly, unlike the other maps, so initAttributeMapFromAttributes can always add
     * short names to it.
     */
    protected AttributeMap __attributeMapShortName = new AttributeMap();
    protected OperationMap __operationMap;
    protected ClassDelegate _delegate;

    /**
     * Maps an element id, or AnyModelElementID, to the Observable holding that id's listeners. It
     * stays null until the first registerDataChangedObserver call.
     */
    private Map<Object, Observable> _dataChangedObservers;

    /**
     * Listeners for data-set events of the whole class. It stays null until the first
     * registerDataSetObserver call.
     */
    private Observable _dataSetObservers;

    /**
     * Simple Constructor
     */
    public ClassMetaData(ModelMetaData metaModel) {
        super();
        __metaModel = metaModel;
    }

    @Override
    public ClassMetaData initId(int _id) {
        setId(_id);
        return this;
    }

    public boolean getUseOldValue() {
        return __useOldValue;
    }

    public ModelMetaData getModelMetaData() {
        return __metaModel;
    }

    public void setModelMetaData(ModelMetaData metaModel) {
        __metaModel = metaModel;
    }

    public Class<?> getImplementationClass() {
        // Requires a delegate to have been set through setDelegate. With no delegate this
        // dereferences null.
        return getDelegate().getImplementationClass();
    }

    public void setUseOldValue(boolean useOldValue) {
        __useOldValue = useOldValue;
    }

    public boolean getSuperClassDefined() {
        return __superClassDefined;
    }

    public void setSuperClassDefined(boolean superClassDefined) {
        __superClassDefined = superClassDefined;
    }

    public ClassMetaData initName(String _name) {
        setName(_name);
        return this;
    }

    public ClassMetaData initAttributes(AttributeMetaDataList _attributes) {
        setAttributes(_attributes);
        return this;
    }

    public AttributeMetaDataList getAttributes() {
        // Creates an empty list on first access, so callers always get a list. Code that reads
        // __attributes directly does not get this.
        if(__attributes == null)
            __attributes = new AttributeMetaDataList();
        return __attributes;
    }

    public void setAttributes(AttributeMetaDataList _attributes) {
        __attributes = _attributes;
    }

    public ClassMetaData initOperations(OperationMetaDataList _operations) {
        setOperations(_operations);
        return this;
    }

    public OperationMetaDataList getOperations() {
        return __operations;
    }

    public void setOperations(OperationMetaDataList _operations) {
        __operations = _operations;
    }

    public ClassMetaData initAttributeMap(AttributeMap _attributeMap) {
        setAttributeMap(_attributeMap);
        return this;
    }

    public AttributeMap getAttributeMapShortName() {
        return __attributeMapShortName;
    }

    public AttributeMap getAttributeMap() {
        if(__attributeMap == null)
            __attributeMap = new AttributeMap();
        return __attributeMap;
    }

    public void setAttributeMap(AttributeMap _attributeMap) {
        __attributeMap = _attributeMap;
    }

    public ClassMetaData initOperationMap(OperationMap _operationMap) {
        setOperationMap(_operationMap);
        return this;
    }

    public OperationMap getOperationMap() {
        if(__operationMap == null)
            __operationMap = new OperationMap();
        return __operationMap;
    }

    public void setOperationMap(OperationMap _operationMap) {
        __operationMap = _operationMap;
    }

    public boolean isEntity() {
        return false;
    }

    public boolean isService() {
        return false;
    }

    public AttributeMetaData getAttribute(String name) {

        // Looks in the name-keyed map first. The map is only filled once
        // initAttributeMapFromAttributes has run.
        AttributeMetaData amd = getAttributeMap().item(name);

        //not in the map, fall back to searching the attribute list by name
        if (amd == null) {

            // The scan does not stop at the first match, so if two attributes share a name the
            // last one in the list wins.
            for(AttributeMetaData meta: __attributes){
                System.out.println("name="+ name + ", meta.getName() = " + meta.getName());
                if (meta.getName().equals(name)) {
                    amd = meta;
                }
            }

            if (amd == null) {
                // Reached only when neither the map nor the list has the name.
                throw new NoSuchAttributeException(32000).initName(name).finishInit();
            }

        }


        return amd;
    }

    public AttributeMetaData tryGetAttribute(String name) {
        // Unlike getAttribute, this checks only the map and returns null instead of throwing.
        return getAttributeMap().item(name);
    }

    public OperationMetaData getOperation(String name, String[] parametersTypes) {
        // Builds the same full-name key that initOperationMapFromOperations stores. Overloads with
        // different parameter types therefore resolve to different entries.
        String operationFullName = OperationMetaData.getFullName(name, parametersTypes);
        OperationMetaData omd = getOperationMap().item(operationFullName);
        if (omd == null) {
            throw new NoSuchOperationException(34000).initName(name).finishInit();
        }
        return omd;
    }


    /**
     * Find an operation metadata by name. Returns the first operation whose full name
     * starts with "{name}(", so overloaded operations are not distinguished.
     */
    public OperationMetaData getOperation(String name) {
        for(String opName: __operationMap.keys()){
            // The "(" stops prefix clashes: "save" matches "save(...)" but not "saveAll(...)".
            // Which overload is returned depends on the key order of the OperationMap.
            if(opName.startsWith(name + "(")){
                return __operationMap.item(opName);
            }
        }
        throw new NoSuchOperationException(34000).initName(name).finishInit();

    }

    /**
     * Finish the initialization of this class metadata
     *
     * @return this object
     */
    public ClassMetaData finishInit() {
         return this;
    }

    protected AttributeMetaData addAttributeWithParams(int _id, String _name, String _dataType,
    		int _maxLength, boolean _isStatic, boolean _isKey, boolean _isSystem,
			boolean _isAssociation, boolean _isLazyLoad, boolean _isProtected, boolean _isCascade) {
    	// Passes a null column. The attribute then has no column unless it is an association,
    	// which always gets "none".
    	return addAttributeWithParams(_id, _name, _dataType, _maxLength, _isStatic, _isKey, _isSystem, _isAssociation, _isLazyLoad, _isProtected, _isCascade, null);
    }

    protected AttributeMetaData addAttributeWithParams(int _id, String _name, String _dataType,
            int _maxLength, boolean _isStatic, boolean _isKey, boolean _isSystem,
			boolean _isAssociation, boolean _isLazyLoad, boolean _isProtected, String _column) {
        // Treats the attribute as non-cascading.
        return addAttributeWithParams(_id, _name, _dataType, _maxLength, _isStatic, _isKey,
                _isSystem, _isAssociation, _isLazyLoad, _isProtected, false, _column);
    }

    protected AttributeMetaData addAttributeWithParams(int _id, String _name, String _dataType,
            int _maxLength, boolean _isStatic, boolean _isKey, boolean _isSystem,
            boolean _isAssociation, boolean _isLazyLoad, boolean _isProtected, boolean _isCascade,
            String _column) {
		// Fills in defaults. The empty short name makes the attribute fall back to its own name.
		// Precision and scale are 0, there is no generation scheme, and PersonalizationType.None
		// gives a plain attribute unless it is an association. It is not encrypted and not a sync
		// parameter.
		return addAttributeWithParams(_id, _name, _dataType, _maxLength, _isStatic, _isKey,
				_isSystem, _isAssociation, _isLazyLoad, _isProtected, _isCascade, _column, "", "", 0,
				0, AttributeMetaData.GENERATED_SCHEME.NONE, "", "",
				PersonalizationMetaData.PersonalizationType.None, false, false, false);
	}

    /**
     *
     * Add an attribute with all parameter to the metadata, this method is NOT thread safe, should only be used for
     * initialization purpose
     *
     * @return attribute metadata added
     *
     */
    protected AttributeMetaData addAttributeWithParams(int _id, String _name, String _dataType,
			int _maxLength, boolean _isStatic, boolean _isKey, boolean _isSystem,
			boolean _isAssociation, boolean _isLazyLoad, boolean _isProtected, boolean _isCascade,
			String _column, String columnType, String shortName, int precision, int scale,
			AttributeMetaData.GENERATED_SCHEME generatedSchema, String defaultKey, String defaultValue,
			PersonalizationMetaData.PersonalizationType personalizationType, boolean isEncrypted,
			boolean isSyncParam, boolean defaultValueIsNull ) {
        AttributeMetaData attr;

        // Association takes precedence over personalization. An association with a personalization
        // type still becomes AssociationMetaData, and the type and encryption flag are dropped.
        if (_isAssociation) {
            attr = new AssociationMetaData(this);
        } else if (personalizationType != PersonalizationMetaData.PersonalizationType.None) {
            attr = new PersonalizationMetaData(this);
            ((PersonalizationMetaData)attr).setPersonalizationType(personalizationType);
            ((PersonalizationMetaData)attr).setEncrypted(isEncrypted);
        } else {
            attr = new AttributeMetaData(this);
        }

        attr.setId(_id);
        attr.setName(_name);
        // The data type is resolved from its name here, while the attribute is built, not looked
        // up later.
        attr.setDataType(DataType.forName(_dataType));
        attr.setMaxLength(_maxLength);
        attr.setIsStatic(_isStatic);
        attr.setIsKey(_isKey);
        attr.setIsSystem(_isSystem);
        attr.setIsAssociation(_isAssociation);
		attr.setIsLazyLoad(_isLazyLoad);
        attr.setProtected(_isProtected);
        attr.setIsCascade(_isCascade);
        attr.setColumnType(columnType);
        attr.setPrecision(precision);
        attr.setScale(scale);

		if (attr.getIsAssociation()) {
			// Associations always get the column "none", whatever _column was passed.
			attr.setColumn("none");
		}
		else {
			attr.setColumn(_column);
		}

        // A null or empty short name falls back to the full name, so the short-name map always has
        // a key for each attribute.
        if (shortName == null || shortName.length() == 0) {
            attr.setShortName(_name);
        }
        else {
            attr.setShortName(shortName);
        }

        attr.setGeneratedScheme(generatedSchema);
        attr.setDefaultKey(defaultKey);

        // defaultValueIsNull lets callers ask for a null default, which the String defaultValue
        // parameter cannot tell apart from an empty one.
        if (defaultValueIsNull) {
            attr.setDefaultValue(null);
        }
        else {
            attr.setDefaultValue(defaultValue);
        }

        attr.setIsSynchronizationParameters(isSyncParam);

        // Appends straight to __attributes without the lazy creation in getAttributes. The list
        // must already exist, for example through initAttributes or getAttributes. The maps are
        // not updated here; initAttributeMapFromAttributes does that afterwards.
        __attributes.add(attr);
        return attr;
    }

    /**
     * Add an operation to the metadata, this method is NOT thread safe, only to be used for initialization purpose
     *
     * @return operation metadata added
     */
    protected OperationMetaData addOperationWithParams(int _id, String _name, String _returnType, boolean _isStatic) {
    	// 'N' matches none of 'C', 'U' or 'D', so the operation is neither create, update nor
    	// delete.
    	return addOperationWithParams(_id, _name, _returnType, _isStatic, 'N');
    }

    /**
     * Add an operation to the metadata. A cudType of 'C', 'U' or 'D' marks the operation as
     * create, update or delete; any other value marks none of them.
     *
     * @return operation metadata added
     */
    protected OperationMetaData addOperationWithParams(int _id, String _name, String _returnType, boolean _isStatic, char cudType) {
        OperationMetaData opn = new OperationMetaData(this);
        opn.setId(_id);
        opn.setName(_name);
        opn.setReturnType(DataType.forName(_returnType));
        opn.setIsStatic(_isStatic);

        if (cudType == 'C') {
            opn.setIsCreate(true);
        } else if (cudType == 'U') {
            opn.setIsUpdate(true);
        } else if (cudType == 'D') {
            opn.setIsDelete(true);
        }

        // Each operation gets its own parameter list, which addParameterForOperation appends to in
        // call order.
        opn.setParameters(new ParameterMetaDataList(20));
        // As with attributes, __operations must already be set, and the operation map is not
        // updated until initOperationMapFromOperations runs.
        __operations.add(opn);
        return opn;
    }


    /**
     *
     * Add parameter to an operation metadata. This method is NOT thread-safe and should only used for initalizaing
     * operation metadata
     *
     * @param _opn operation metadata where parameter is to be added
     * @param _name parameter name to be added
     * @param _dataType parameter data type to be added
     *
     * @return parameter metadata added
     */
    protected ParameterMetaData addParameterForOperation(OperationMetaData _opn, String _name, String _dataType) {
        return addParameterForOperation(_opn, _name, _dataType, null);
    }

    protected ParameterMetaData addParameterForOperation(OperationMetaData _opn, String _name, String _dataType, AttributeMetaData _hiddenAttribute) {
        ParameterMetaData pmd = new ParameterMetaData();
        pmd.setName(_name);
        pmd.setDataType(DataType.forName(_dataType));
        pmd.setHiddenAttribute(_hiddenAttribute);
        // Appending keeps parameters in call order. The full name used as the operation map key is
        // built from these parameter types, so add all parameters before building that map.
        _opn.getParameters().add(pmd);
        return pmd;
    }

    /**
     * Init attribute map from an attribute list
     */
    protected void initAttributeMapFromAttributes() {
        // If two attributes share a name or short name, the map's add behaviour decides which
        // entry is kept. Both __attributes and __attributeMap must be non-null here.
        for (AttributeMetaData attr : __attributes) {
            __attributeMap.add(attr.getName(), attr);
            __attributeMapShortName.add(attr.getShortName(), attr);
        }
    }

    /**
     * Init operation map from an operation list
     */
    protected void initOperationMapFromOperations() {
        for (OperationMetaData opn : __operations) {
            // Keys by full name, not plain name, so overloads stay separate. Run this only after
            // all parameters have been added.
            __operationMap.add(opn.getFullName(), opn);
        }
    }

    /**
     * Set the delegate for this class metadata
     * @param delegate
     */
    public void setDelegate(ClassDelegate delegate) {
        this._delegate = delegate;
    }

    /**
     * Get the delegate for this class metadata
     * @return
     */
    public ClassDelegate getDelegate() {
        return _delegate;
    }

    public Object getAttributeValue(AbstractStructure instance, AttributeMetaData amd) {
         return ReflectionHelper.getAttributeValue(instance, amd);
    }

    /**
     * Set the attribute of the bo to the given value
     *
     * @param instance - the target BO
     * @param amd - the attribute metadata of the attribute to be get/set
     * @param newValue - the value set to the attribute
     */
    public void setAttributeValue(AbstractStructure instance, AttributeMetaData amd, Object newValue){
        ReflectionHelper.setAttributeValue(instance, amd, newValue);
    }

    /**
     * Call the bo operation.
     *
     * @param instance The target BO
     * @param opMetaData the meta data for operation to be invoked
     * @param args the argument for the operation
     *
     * @return return value for the call
     */
    public Object invokeOperation(AbstractStructure instance, OperationMetaData opMetaData, Object[] args) {
       return ReflectionHelper.invokeOperation(instance, opMetaData, args);
    }

    /**
     * Create an instance of the bo from the implementation class of the delegate.
     *
     */
    public AbstractStructure createInstance(Model model) {
        try {
            // Class.newInstance needs an accessible no-argument constructor. Any failure,
            // including a failed cast, is rethrown as PersistenceException 21012 with the original
            // as cause.
            return (AbstractStructure) getImplementationClass().newInstance();
        } catch (Exception e) {
            throw new PersistenceException(21012, e.getMessage(), e);
        }
    }

    /**
     * Notify a bo property changed event
     * @param model
     * @param elementIds
     */
    public void notifyDataChangedEvent(Model model, Object[] elementIds) {
        // Returns early when nobody has registered. The map is only read here, not locked.
        if (_dataChangedObservers == null || _dataChangedObservers.size() <= 0) {
            return;
        }

        Map<Object, Observable> observerMaps = _dataChangedObservers;
        if (elementIds != null) {
            // Each registered id gets its own event that names only that id and carries the model.
            // Ids with no listeners are skipped.
            for (Object elementId : elementIds) {
                if (observerMaps.containsKey(elementId)) {
                    DataChangedEvent event = new DataChangedEvent(DataChangedEvent.EventType.PropertyChanged,
                        model, this, new Object[] { elementId }
                        );
                    Observable observers = observerMaps.get(elementId);
                    observers.notifyObservers(event);
                }
            }
        }

        if (observerMaps.containsKey(AnyModelElementID)) {
            // The catch-all event carries a null model and the whole elementIds array, which may
            // itself be null.
            DataChangedEvent event = new DataChangedEvent(DataChangedEvent.EventType.PropertyChanged, null,
                this, elementIds);
            Observable observers = observerMaps.get(AnyModelElementID);
            observers.notifyObservers(event);
        }
    }

    public void registerDataChangedObserver(Object id, Observer listener) {
        synchronized(this) {
            if (_dataChangedObservers == null) {
                _dataChangedObservers = new HashMap<Object, Observable>();
            }

            Observable observers = null;
            // The first registration for an id creates its ObserverManager. Later ones reuse it,
            // so one id maps to one Observable.
            if (_dataChangedObservers.containsKey(id)) {
                observers = _dataChangedObservers.get(id);
            }
            else {
                observers = new ObserverManager();
                _dataChangedObservers.put(id, observers);
            }
            observers.addObserver(listener);
        }
    }

    /**
     * Unregister a data change observer
     * @param id
     * @param listener
     */
    public void unregisterDataChangedObserver(Object id, Observer listener) {
        synchronized(this) {
            if (_dataChangedObservers == null || _dataChangedObservers.size() <= 0) {
                return;
            }
            if (_dataChangedObservers.containsKey(id)) {
                Observable observers = _dataChangedObservers.get(id);
                // The id's entry stays in the map even when its last listener is removed.
                observers.deleteObserver(listener);
            }
        }
    }

    public void notifyDataSetEvent(Model model, Object[] elementIds, DataChangedEvent.EventType eventType) {
        // Returns early when no listener is registered or all have been removed.
        if (_dataSetObservers == null || _dataSetObservers.countObservers() <= 0) {
            return;
        }

        // Unlike data-changed events, this event carries the caller's event type and the full id
        // array in one notification.
        DataChangedEvent event = new DataChangedEvent(eventType, model, this, elementIds);
        _dataSetObservers.notifyObservers(event);
    }

    public void registerDataSetObserver(Observer listener) {
        synchronized(this) {
            if (_dataSetObservers == null) {
                _dataSetObservers = new ObserverManager();
            }
            _dataSetObservers.addObserver(listener);
        }
    }

    public void unregisterDataSetObserver(Observer listener) {
        synchronized (this) {
            // Nothing to remove when the registry was never created or is empty.
            if (_dataSetObservers == null || _dataSetObservers.countObservers() <= 0) {
                return;
            }
            _dataSetObservers.deleteObserver(listener);
        }
    }
}
