/*
 * Static pass-throughs that read or write one attribute of a structure, or invoke one operation on
 * it. Each forwards the metadata descriptor and any value or arguments to the structure's own
 * method and returns that method's result unchanged.
 */
package com.sybase.sup.client.persistence;

import com.sybase.persistence.AbstractStructure;
import com.sybase.reflection.AttributeMetaData;
import com.sybase.reflection.OperationMetaData;

public class ReflectionHelper
{

	public ReflectionHelper()
	{
	}

	public static Object getAttributeValue(
		AbstractStructure instance,
		AttributeMetaData amd)
	{
		return instance.getAttributeValue(amd);
	}

	public static void setAttributeValue(
		AbstractStructure instance,
		AttributeMetaData amd,
		Object value)
	{
		instance.setAttributeValue(amd, value);
	}

	public static Object invokeOperation(
		AbstractStructure instance,
		OperationMetaData omd,
		Object args[])
	{
		return instance.invokeOperation(omd, args);
	}
}
