/*
 * Declares how metadata drives runtime objects: create an instance for a class, get and set an
 * attribute value, and invoke an operation with arguments.
 */
package com.sybase.reflection;

import com.sybase.collections.ObjectList;

public interface ReflectionManager {
  
  public Object newObject(ClassMetaData metaClass);

  
  public Object getValue(Object instance, AttributeMetaData attribute);

  
  public void setValue(Object instance, AttributeMetaData attribute, Object value);

  
  public Object invoke(Object instance, OperationMetaData operation, ObjectList arguments);

}
