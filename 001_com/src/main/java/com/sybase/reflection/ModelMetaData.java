/*
 * Root metadata for a model. It is a ClassMetaData that passes null as its own model and holds
 * both the class list and a name-keyed ClassMap. The preInitialize, initializeMetaData and
 * postInitialize hooks do nothing here. Name lookups need setClassMap first; getClass throws
 * NoSuchClassException on a miss, while tryGetClass returns the map's result as is.
 */
package com.sybase.reflection;

public class ModelMetaData extends ClassMetaData
{
	public ModelMetaData()
	{
		super(null);
	}

	protected void preInitialize()
	{
	}

	protected void initializeMetaData()
	{
	}

	public void postInitialize()
	{
	}

	public ModelMetaData finishInit()
	{
		return this;
	}

	protected ClassMetaDataList __classList;

	public ModelMetaData initClassList(ClassMetaDataList _classList)
	{
		setClassList(_classList);
		return this;
	}

	public ClassMetaDataList getClassList()
	{
		return this.__classList;
	}

	public void setClassList(ClassMetaDataList _classList)
	{
		this.__classList = _classList;
	}

	protected ClassMap __classMap;

	public ClassMap getClassMap()
	{
		return this.__classMap;
	}

	public void setClassMap(ClassMap _classMap)
	{
		this.__classMap = _classMap;
	}

	/**
	 * Wraps a missing name in NoSuchClassException that carries the name as its message.
	 */
	public ClassMetaData getClass(String className)
	{
		ClassMetaData cmd = this.__classMap.item(className);
		if (cmd == null) {
			throw new NoSuchClassException(NoSuchClassException.NO_SUCH_CLASS).initName(className).finishInit();
		}
		return cmd;
	}

	public ClassMetaData tryGetClass(String className) {
		return this.__classMap.item(className);
	}

	/**
	 * Scans the class list in order, comparing implementation classes with equals; the first match
	 * wins, and no match throws NoSuchClassException named after the class.
	 */
	public ClassMetaData getClass(Class<?> implementClass) {
		for (ClassMetaData item : getClassList()) {
			if (item.getImplementationClass().equals(implementClass)) {
				return item;
			}
		}
		throw new NoSuchClassException(NoSuchClassException.NO_SUCH_CLASS).initName(implementClass.getName()).finishInit();
	}
}
