/*
 * Holds the Model and class metadata handed to it through its setters; both stay null until set.
 */
package com.sybase.persistence;

import com.sybase.reflection.ClassMetaData;
import com.sybase.sup.client.persistence.Model;

public class ModelElement {
	
	private Model _model;
	private ClassMetaData _metaClass;

	public Model getModel()
	{
		return _model;
	}
	
	public void setModel(Model model)
	{
		_model = model;
	}
	
	public ClassMetaData getClassMetaData()
	{
		return _metaClass;
	}
	
	public void setClassMetaData(ClassMetaData metaClass)
	{
		_metaClass = metaClass;
	}
	
	
	/**
	 * Returns null here; subclasses can override it.
	 */
	public Object i_pk() {return null;}
}
