/*
 * Static helpers for local entities: the three-argument bind creates a new instance from the
 * metadata and passes it to the other bind, which fills it from the result set row; the other
 * helpers read a model element's key or look up an entity by key.
 */
package com.sybase.sup.client.persistence;

import com.sybase.persistence.AbstractLocalEntity;
import com.sybase.persistence.ModelElement;
import com.sybase.persistence.ResultSetWrapper;
import com.sybase.reflection.EntityMetaData;

public class EntityHelper
{
  public static AbstractLocalEntity bind(EntityMetaData metaClass, ResultSetWrapper resultSet, String[] attributes)
  {
    AbstractLocalEntity newEntity = (AbstractLocalEntity) metaClass.createInstance(null);
    bind(newEntity, resultSet, attributes);    
    return newEntity;
  }
  
  public static AbstractLocalEntity bind(AbstractLocalEntity entity, ResultSetWrapper resultSet, String[] attributes)
  {
    entity.bind(attributes, resultSet);
    return entity;
  }

  public static Object getModelElementIdentify(ModelElement element)
  {
    return element.i_pk();
  }
  
  public static AbstractLocalEntity findEntityWithKey(EntityMetaData entityMetaData, Object key)
  {
    // The cast requires the metadata's delegate to be a LocalEntityDelegate; any other delegate
    // type throws ClassCastException.
    LocalEntityDelegate delegate = (LocalEntityDelegate)entityMetaData.getDelegate();
    AbstractLocalEntity result = delegate.findEntityWithKey(key);
    return result;
  }  
}
