/*
 * Describes one operation parameter by name, data type and an optional hidden attribute, and
 * decides whether a runtime value fits that type. isValidValue handles null and scalar values by
 * the DataType code and hands list-typed values to isValidListType, which picks a list class from
 * the item type's code and nullable flag. OperationMetaData.validateParameters calls isValidValue
 * once per argument.
 */
package com.sybase.reflection;

import com.sybase.collections.BinaryList;
import com.sybase.collections.BooleanList;
import com.sybase.collections.ByteList;
import com.sybase.collections.CharList;
import com.sybase.collections.DateList;
import com.sybase.collections.DateTimeList;
import com.sybase.collections.DecimalList;
import com.sybase.collections.DoubleList;
import com.sybase.collections.FloatList;
import com.sybase.collections.GenericList;
import com.sybase.collections.IntList;
import com.sybase.collections.IntegerList;
import com.sybase.collections.LongList;
import com.sybase.collections.NullableBinaryList;
import com.sybase.collections.NullableBooleanList;
import com.sybase.collections.NullableByteList;
import com.sybase.collections.NullableCharList;
import com.sybase.collections.NullableDateList;
import com.sybase.collections.NullableDateTimeList;
import com.sybase.collections.NullableDecimalList;
import com.sybase.collections.NullableDoubleList;
import com.sybase.collections.NullableFloatList;
import com.sybase.collections.NullableIntList;
import com.sybase.collections.NullableIntegerList;
import com.sybase.collections.NullableLongList;
import com.sybase.collections.NullableShortList;
import com.sybase.collections.NullableStringList;
import com.sybase.collections.NullableTimeList;
import com.sybase.collections.ShortList;
import com.sybase.collections.StringList;
import com.sybase.collections.TimeList;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public class ParameterMetaData extends MemberMetaData {
  /**
   * One zero-capacity list shared by every caller of getEMPTY_LIST.
   */
  private static ParameterMetaDataList __EMPTY_LIST = new ParameterMetaDataList(0);

  public static ParameterMetaDataList getEMPTY_LIST() { return __EMPTY_LIST; }
  private static void setEMPTY_LIST(ParameterMetaDataList _EMPTY_LIST) { __EMPTY_LIST = _EMPTY_LIST; }

  /**
   * Initializes the name member variable for the parameter.
   * @param _name - The name to assign to the member.
   * @return - This instance of the object that this method is called on
   */
  public ParameterMetaData initName(String _name) {
    setName(_name);
    return this;
  }

  /**
   * Initializes the dataType member variable for the parameter.
   * @param _dataType - The data type to assign to the dataType member
   * @return - This instance of the object that this method is called on
   */
  public ParameterMetaData initDataType(DataType _dataType) {
    setDataType(_dataType);
    return this;
  }

  /**
   * Set through initDataType or setDataType; isValidValue and isValidListType read it with no null
   * check, so it must be set before validation.
   */
  protected DataType __dataType;

  /**
   * Null until setHiddenAttribute is called.
   */
  private AttributeMetaData __hiddenAttribute;

  /**
   * Return the data type of the parameter
   * @return - The data type of the parameter
   */
  public DataType getDataType() { return __dataType; }

  /** 
   * Set the data type of the parameter
   * @param _dataType - The data type to assign to the parameter
   */
  public void setDataType(DataType _dataType) { __dataType = _dataType; }

  /**
   * Called to finish the object initialization morph. Just returns this instance.
   * @return - Returns this instance of the object that this method is called on
   */
  public ParameterMetaData finishInit() {
    // Performs no checks, so a parameter with no data type still finishes.
    return this;
  }

  /**
   * Return the hidden attribute associated with the parameter
   * @return - The hidden attribute, or null if none was set
   */
  public AttributeMetaData getHiddenAttribute() {
    return __hiddenAttribute;
  }

  /**
   * Set the hidden attribute associated with the parameter
   * @param hiddenAttribute - The hidden attribute to assign
   */
  public void setHiddenAttribute(AttributeMetaData hiddenAttribute) {
    __hiddenAttribute = hiddenAttribute;
  }

  /**
   * Returns true when the value fits this parameter's data type. Null passes only for a nullable
   * type or code 0; a non-null value must be an instance of the class its code selects, and codes
   * with no case, 0 among them, accept anything. Example: for int? (code 8, nullable) null and
   * Integer 5 pass, while Long 5L fails.
   */
  public boolean isValidValue(Object value) {
    if (value == null) {
      if (getDataType().getNullable() || getDataType().getCode() == 0) return true;
      return false;
    }
    else {
      switch (getDataType().getCode()) {
        // Code 1 accepts any non-null object with no class check.
        case 1:
          return true;
        // Codes 2 to 16 each require one class through instanceof, so subclasses pass too; a boxed
        // value of another width fails, for example a Short where code 8 wants an Integer.
        case 2:
          if (value instanceof Boolean) return true;
          return false;
        case 3:
          if (value instanceof String) return true;
          return false;
        case 4:
          if (value instanceof byte[]) return true;
          return false;
        case 5:
          if (value instanceof Character) return true;
          return false;
        case 6:
          if (value instanceof Byte) return true;
          return false;
        case 7:
          if (value instanceof Short) return true;
          return false;
        case 8:
          if (value instanceof Integer) return true;
          return false;
        case 9:
          if (value instanceof Long) return true;
          return false;
        // Codes 10 and 11 take BigInteger and BigDecimal, not Long or Double.
        case 10:
          if (value instanceof BigInteger) return true;
          return false;
        case 11:
          if (value instanceof BigDecimal) return true;
          return false;
        case 12:
          if (value instanceof Float) return true;
          return false;
        case 13:
          if (value instanceof Double) return true;
          return false;
        // The java.sql date classes are told apart: Timestamp extends java.util.Date but not
        // java.sql.Date, so a Timestamp fails code 14.
        case 14:
          if (value instanceof Date) return true;
          return false;
        case 15:
          if (value instanceof Time) return true;
          return false;
        case 16:
          if (value instanceof Timestamp) return true;
          return false;
        // Code 17 takes the element type from getItemType and checks the list class against it.
        case 17:
          return isValidListType(value);
        // Codes with no case, and code 0 with a non-null value, fall through to true.
        default:
          return true;
      }
    }
  }

  /**
   * Chooses the expected list class from the item type: a nullable item type needs the Nullable
   * variant and a non-nullable one the plain list. For item type int (code 8, not nullable) the
   * value must be an IntList; for int? it must be a NullableIntList. getItemType must be non-null
   * or this throws.
   */
  private boolean isValidListType(Object value) {
    DataType itemType = getDataType().getItemType();
    switch (itemType.getCode()) {
      // Item code 1 accepts any GenericList, whatever its elements.
      case 1:
        if (value instanceof GenericList) return true;
        return false;
      case 2:
        if ((itemType.getNullable() && value instanceof NullableBooleanList) || (!itemType.getNullable() && value instanceof BooleanList)) return true;
        return false;
      case 3:
        if ((itemType.getNullable() && value instanceof NullableStringList) || (!itemType.getNullable() && value instanceof StringList)) return true;
        return false;
      case 4:
        if ((itemType.getNullable() && value instanceof NullableBinaryList) || (!itemType.getNullable() && value instanceof BinaryList)) return true;
        return false;
      case 5:
        if ((itemType.getNullable() && value instanceof NullableCharList) || (!itemType.getNullable() && value instanceof CharList)) return true;
        return false;
      case 6:
        if ((itemType.getNullable() && value instanceof NullableByteList) || (!itemType.getNullable() && value instanceof ByteList)) return true;
        return false;
      case 7:
        if ((itemType.getNullable() && value instanceof NullableShortList) || (!itemType.getNullable() && value instanceof ShortList)) return true;
        return false;
      case 8:
        if ((itemType.getNullable() && value instanceof NullableIntList) || (!itemType.getNullable() && value instanceof IntList)) return true;
        return false;
      case 9:
        if ((itemType.getNullable() && value instanceof NullableLongList) || (!itemType.getNullable() && value instanceof LongList)) return true;
        return false;
      case 10:
        if ((itemType.getNullable() && value instanceof NullableIntegerList) || (!itemType.getNullable() && value instanceof IntegerList)) return true;
        return false;
      case 11:
        if ((itemType.getNullable() && value instanceof NullableDecimalList) || (!itemType.getNullable() && value instanceof DecimalList)) return true;
        return false;
      case 12:
        if ((itemType.getNullable() && value instanceof NullableFloatList) || (!itemType.getNullable() && value instanceof FloatList)) return true;
        return false;
      case 13:
        if ((itemType.getNullable() && value instanceof NullableDoubleList) || (!itemType.getNullable() && value instanceof DoubleList)) return true;
        return false;
      case 14:
        if ((itemType.getNullable() && value instanceof NullableDateList) || (!itemType.getNullable() && value instanceof DateList)) return true;
        return false;
      case 15:
        if ((itemType.getNullable() && value instanceof NullableTimeList) || (!itemType.getNullable() && value instanceof TimeList)) return true;
        return false;
      case 16:
        if ((itemType.getNullable() && value instanceof NullableDateTimeList) || (!itemType.getNullable() && value instanceof DateTimeList)) return true;
        return false;
      // Item codes with no case, including 17 for a nested list, accept the value unchecked.
      default:
        return true;
    }
  }

}
