package com.sybase.sup.client.persistence;

import com.sybase.afx.json.JsonArray;
import com.sybase.afx.json.JsonObject;
import com.sybase.collections.GenericList;
import com.sybase.persistence.AbstractStructure;
import com.sybase.persistence.ConnectionProfile;
import com.sybase.persistence.PersistenceException;
import com.sybase.reflection.AttributeMetaData;
import com.sybase.reflection.AttributeMetaDataList;
import com.sybase.reflection.ClassMetaData;
import com.sybase.reflection.DataType;

import java.util.List;

/**
 * Helper class that holds an entity's class meta data and database delegate,
 * and converts entities to and from Json.
 */
public class ClassDelegate {
    /**
     * One delegate per entity. It links class meta data and the database delegate and converts
     * entities to and from Json.
     */
    protected Class clazz;
    protected String name;
    protected ClassMetaData classMetadata;
    protected DatabaseDelegate dbDelegate;

    public ClassDelegate() {
    }
    
    /**
     * Initializes the delegate and registers it with the meta data and the
     * database delegate.
     * @param entityName the entity name.
     * @param entityClass the entity class.
     * @param metadata the entity meta data.
     * @param dbDelegate the database delegate.
     */
    public ClassDelegate(String entityName, Class entityClass, 
    		ClassMetaData metadata, DatabaseDelegate dbDelegate) {
    	clazz = entityClass;
    	name = entityName;
    	classMetadata = metadata;
    	// Registration is two-way: the meta data and the database delegate both point back to this
    	// delegate, so the constructor must receive non-null values for both.
    	classMetadata.setDelegate(this);
    	
    	this.dbDelegate = dbDelegate;
    	this.dbDelegate.addDelegate(entityName, this);
    }

    public ClassMetaData getClassMetaData() {
        return classMetadata;
    }

    public Class<?> getImplementationClass() {
        return clazz;
    }

    public DatabaseDelegate getDatabaseDelegate() {
      return dbDelegate;
    }
    
    protected void setDatabaseDelegate(DatabaseDelegate dbDelegate) {
      this.dbDelegate = dbDelegate;
      // Also registers under the current name, so name should be set before this is called.
      dbDelegate.addDelegate(name, this);
    }

    /**
     * Just copy property values from fromEntity's properties to toEntity's
     * properties.
     * 
     * @param toEntity
     * @param fromEntity
     */
    public void copyAll(AbstractStructure toEntity, AbstractStructure fromEntity) {
      // Iterates the target's attributes, so both entities are assumed to share the same meta data
      // and attribute ids.
      AttributeMetaDataList attrMetaDataList = toEntity.getClassMetaData().getAttributes();
      int count = attrMetaDataList.size();
      for (int i = 0; i < count; ++i) {
        AttributeMetaData amd = attrMetaDataList.get(i);
        DataType dataType = amd.getDataType();
        // Each type code selects the typed getter and setter pair. The nullable and non-nullable
        // variants must match dataType.getNullable(), or boxed null values would not survive the
        // copy.
        switch(dataType.getCode()) {
        case 1:
        // Association attributes are skipped, so related entities are not shared between the two
        // entities.
        case 17:
          // Object type
          if (!amd.getIsAssociation()) {
            toEntity.setAttributeObject(amd.getId(), fromEntity.getAttributeObject(amd.getId()));
          }
          break;
        case 2:
          // Boolean type
          if (dataType.getNullable()) {
            toEntity.setAttributeNullableBoolean(amd.getId(), 
                fromEntity.getAttributeNullableBoolean(amd.getId()));
          } else {
            toEntity.setAttributeBoolean(amd.getId(), 
                fromEntity.getAttributeBoolean(amd.getId()));
          }
          break;
        case 3:
          // String type
          if (dataType.getNullable()) {
            toEntity.setAttributeNullableString(amd.getId(), 
                fromEntity.getAttributeNullableString(amd.getId()));
          } else {
            toEntity.setAttributeString(amd.getId(), 
                fromEntity.getAttributeString(amd.getId()));
          }
          break;
        case 4:
          // Binary type
          if (dataType.getNullable()) {
            toEntity.setAttributeNullableBinary(amd.getId(), 
                fromEntity.getAttributeNullableBinary(amd.getId()));
          } else {
            toEntity.setAttributeBinary(amd.getId(), 
                fromEntity.getAttributeBinary(amd.getId()));
          }
          break;
        case 5:
          // Char type
          if (dataType.getNullable()) {
            toEntity.setAttributeNullableChar(amd.getId(), 
                fromEntity.getAttributeNullableChar(amd.getId()));
          } else {
            toEntity.setAttributeChar(amd.getId(), 
                fromEntity.getAttributeChar(amd.getId()));
          }
          break;
        case 6:
          // Byte type
          if (dataType.getNullable()) {
            toEntity.setAttributeNullableByte(amd.getId(), 
                fromEntity.getAttributeNullableByte(amd.getId()));
          } else {
            toEntity.setAttributeByte(amd.getId(), 
                fromEntity.getAttributeByte(amd.getId()));
          }
          break;
        case 7:
          // Short type
          if (dataType.getNullable()) {
            toEntity.setAttributeNullableShort(amd.getId(), 
                fromEntity.getAttributeNullableShort(amd.getId()));
          } else {
            toEntity.setAttributeShort(amd.getId(), 
                fromEntity.getAttributeShort(amd.getId()));
          }
          break;
        case 8:
          // Int type
          if (dataType.getNullable()) {
            toEntity.setAttributeNullableInt(amd.getId(), 
                fromEntity.getAttributeNullableInt(amd.getId()));
          } else {
            toEntity.setAttributeInt(amd.getId(), 
                fromEntity.getAttributeInt(amd.getId()));
          }
          break;
        case 9:
          // Long type
          if (dataType.getNullable()) {
            toEntity.setAttributeNullableLong(amd.getId(), 
                fromEntity.getAttributeNullableLong(amd.getId()));
          } else {
            toEntity.setAttributeLong(amd.getId(), 
                fromEntity.getAttributeLong(amd.getId()));
          }
          break;
        case 10:
          // Integer type
          if (dataType.getNullable()) {
            toEntity.setAttributeNullableInteger(amd.getId(), 
                fromEntity.getAttributeNullableInteger(amd.getId()));
          } else {
            toEntity.setAttributeInteger(amd.getId(), 
                fromEntity.getAttributeInteger(amd.getId()));
          }
          break;
        case 11:
          // Decimal type
          if (dataType.getNullable()) {
            toEntity.setAttributeNullableDecimal(amd.getId(), 
                fromEntity.getAttributeNullableDecimal(amd.getId()));
          } else {
            toEntity.setAttributeDecimal(amd.getId(), 
                fromEntity.getAttributeDecimal(amd.getId()));
          }
          break;
        case 12:
          // Float type
          if (dataType.getNullable()) {
            toEntity.setAttributeNullableFloat(amd.getId(), 
                fromEntity.getAttributeNullableFloat(amd.getId()));
          } else {
            toEntity.setAttributeFloat(amd.getId(), 
                fromEntity.getAttributeFloat(amd.getId()));
          }
          break;
        case 13:
          // Double type
          if (dataType.getNullable()) {
            toEntity.setAttributeNullableDouble(amd.getId(), 
                fromEntity.getAttributeNullableDouble(amd.getId()));
          } else {
            toEntity.setAttributeDouble(amd.getId(), 
                fromEntity.getAttributeDouble(amd.getId()));
          }
          break;
        case 14:
          // Date type
          if (dataType.getNullable()) {
            toEntity.setAttributeNullableDate(amd.getId(), 
                fromEntity.getAttributeNullableDate(amd.getId()));
          } else {
            toEntity.setAttributeDate(amd.getId(), 
                fromEntity.getAttributeDate(amd.getId()));
          }
          break;
        case 15:
          // Time type
          if (dataType.getNullable()) {
            toEntity.setAttributeNullableTime(amd.getId(), 
                fromEntity.getAttributeNullableTime(amd.getId()));
          } else {
            toEntity.setAttributeTime(amd.getId(), 
                fromEntity.getAttributeTime(amd.getId()));
          }
          break;
        case 16:
          // DateTime type
          if (dataType.getNullable()) {
            toEntity.setAttributeNullableDateTime(amd.getId(), 
                fromEntity.getAttributeNullableDateTime(amd.getId()));
          } else {
            toEntity.setAttributeDateTime(amd.getId(), 
                fromEntity.getAttributeDateTime(amd.getId()));
          }
          break;
        case 18:
        // Codes 18 and 19 are skipped without error, leaving the target's existing values in those
        // attributes.
        case 19:
          // These types are not copied.
          break;
        default:
          // Any type code not listed here stops the copy with an exception. Attributes before it
          // have already been copied, so the target may be left partly updated.
          throw new PersistenceException(21999, "copyAll error!");
        }
      }
    }

  /**
   * Converts raw Json object to entity.
   * @param json Json object.
   */
  public AbstractStructure fromJsonObject(JsonObject json) {
    if (json == null) {
      return null;
    }

    AbstractStructure entity = null;
    // Without class meta data no instance can be created, so a null json returns null but a
    // non-null json throws.
    if (getClassMetaData() != null) {
      entity = getClassMetaData().createInstance(null);
      // The instance is created with a null argument and then filled in by readJson, so all state
      // comes from the Json.
      entity.readJson(json);
    } else {
      throw new RuntimeException("This class is abstract, and fail to retrieve class meta.");
    }
    
    return entity;
  }

  /**
   * Converts a list of Json objects to list of entities.
   * @param jsonArray Json objects array.
   */
  public GenericList fromJsonArray(JsonArray jsonArray) {
    if (jsonArray == null) 
      return null;

    int size = jsonArray.size();
    GenericList list = new GenericList(size);
    // Each element is cast to JsonObject, so a non-object element throws ClassCastException. Null
    // elements become null entries in the list.
    for (int index = 0; index <= size - 1; ++index) {
      JsonObject jsonObject = (JsonObject)jsonArray.get(index);
      list.add(fromJsonObject(jsonObject));
    }
    
    return list;
  }

    /**
     * Convert an entity instance to Json Object.
     * @param entity
     * @return A new Json object.
     */
    public JsonObject toJsonObject(AbstractStructure entity) {
        // By default, large binary and text attributes are included.
        return toJsonObject(entity, true);
    }

    /**
     * Convert an entity instance to Json Object, with an option to indicate 
     * whether or not to include the large binary and text attributes.
     * @param entity
     * @param includeBigAttribute
     * @return A new Json object.
     */
    public JsonObject toJsonObject(AbstractStructure entity, 
                                   boolean includeBigAttribute) {
        if (entity == null) {
          return null;
        }

        JsonObject json = new JsonObject();
        entity.writeJson(json, includeBigAttribute);
        return json;
    }

    /**
     * Converts a list of entities to a Json array.
     * @param list
     * @return A new Json array.
     */
    public JsonArray toJsonArray(List list) {
        return toJsonArray(list, true);
    }

    /**
     * Converts a list of entities to a Json array, with an option to indicate 
     * whether or not to include the large binary and text attributes.
     * @param list
     * @param includeBigAttribute
     * @return A new Json array.
     */
    public JsonArray toJsonArray(List list, boolean includeBigAttribute) {
        if (list == null) {
          return null;
        }

        int size = list.size();
        JsonArray array = new JsonArray(size);
        // Each element is cast to AbstractStructure. Null elements become null entries in the
        // array.
        for (int index = 0; index <= size - 1; ++index) {
          AbstractStructure item = (AbstractStructure)list.get(index);
          array.add(toJsonObject(item, includeBigAttribute));
        }
        
        return array;
    }

  /**
   * Get connection profile.
   * @return the database delegate's connection profile.
   */
  public ConnectionProfile getConnectionProfile() {
    // Throws NullPointerException if no database delegate is set, which happens after the
    // no-argument constructor.
    return dbDelegate.getConnectionProfile();
  }

  public String getName() {
    return this.name;
  }
}
