/*
 * Base for persisted structures that exposes each attribute through typed get and set methods
 * keyed by an integer id, and in this class every one of those methods throws
 * NoSuchAttributeException. The generic routines readJson, writeJson, getAttributeValue,
 * setAttributeValue, setAttributeValueUsingString, getAttributeValueToString and getDefaultValue
 * walk the class metadata reached through the class delegate. Each switches on the attribute's
 * DataType code to pick the matching accessor. readJson also resets the three public state flags
 * from an optional "_op" key. writeJson can nest the entity's original state under "old" and tag
 * the concrete class under "?".
 */
package com.sybase.persistence;

import com.sybase.afx.json.JsonObject;
import com.sybase.afx.json.JsonReader;
import com.sybase.collections.BinaryList;
import com.sybase.collections.BooleanList;
import com.sybase.collections.ByteList;
import com.sybase.collections.CharList;
import com.sybase.collections.DateList;
import com.sybase.collections.DateTimeList;
import com.sybase.collections.DecimalList;
import com.sybase.collections.DoubleList;
import com.sybase.collections.FloatList;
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
import com.sybase.reflection.AssociationMetaData;
import com.sybase.reflection.AttributeMetaData;
import com.sybase.reflection.ClassMetaData;
import com.sybase.reflection.DataType;
import com.sybase.reflection.NoSuchAttributeException;
import com.sybase.reflection.NoSuchOperationException;
import com.sybase.reflection.OperationMetaData;
import com.sybase.sup.client.persistence.ClassDelegate;
import com.sybase.sup.client.persistence.EntityDelegate;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.List;

/**
 * getClassMetaData is inherited from ModelElement; the class delegate is kept on that metadata
 * rather than in a field of this class.
 */
public class AbstractStructure extends ModelElement
{
    public AbstractStructure()
	{
		super();
	}
    
    /**
     * Reads the delegate from the class metadata on each call, so readJson, writeJson and copyAll
     * see whatever setClassDelegate stored last.
     */
    public ClassDelegate getClassDelegate()
    {
        return getClassMetaData().getDelegate();
    }
    
    /**
     * Stores the delegate on the class metadata instead of on this instance, so the change is
     * visible to anything that reads the delegate from the same metadata object.
     */
    protected void setClassDelegate(ClassDelegate entityDelegate)
    {
        getClassMetaData().setDelegate(entityDelegate);
    }

	public boolean isNew()
	{
		return _isNew;
	}
	
	public void setIsNew(boolean value)
	{
		_isNew = value;
	}
	
	public boolean isDirty()
	{
		return _isDirty;
	}
	
	public boolean isDeleted()
	{
		return _isDeleted;
	}
	
	public void setDirty(boolean dirtyFlag)
	{
		_isDirty = dirtyFlag;
	}
	
	/**
	 * Starts true, so a freshly constructed structure counts as new. readJson overwrites all three
	 * flags whenever its JSON carries an "_op" key.
	 */
	public  boolean _isNew = true;
	/**
	 * Changed through setDirty or by readJson's "_op" handling.
	 */
	public  boolean _isDirty = false;
	/**
	 * No setter for this flag exists in this class; it changes only through direct field access or
	 * readJson's "_op" handling.
	 */
	public  boolean _isDeleted = false;
	
	/**
	 * Default for each typed accessor in this class: throws NoSuchAttributeException(32000) for
	 * any id. An attribute of this type is therefore readable only in a class that overrides the
	 * method.
	 */
	public long getAttributeLong(int id) 
	{ 
	    throw new NoSuchAttributeException(32000); 
	}
	
	public void setAttributeLong(int id, long value) 
	{ 
	    throw new NoSuchAttributeException(32000);
	}
	public int getAttributeInt(int id) 
	{ 
	    throw new NoSuchAttributeException(32000); 
	}
	
	public void setAttributeInt(int id, int value) 
	{ 
	    throw new NoSuchAttributeException(32000);
	}
	
    /**
     * The generic routines use this for codes 1 and 17, and setAttributeValueUsingString uses its
     * setter for every code it does not parse itself. Like the other accessors, it throws here.
     */
    public Object getAttributeJson(int id) 
    { 
        throw new NoSuchAttributeException(32000); 
    }
    
    public void setAttributeJson(int id, Object value) 
    { 
        throw new NoSuchAttributeException(32000);
    }

	public String getAttributeString(int id) 
	{ 
	    throw new NoSuchAttributeException(32000); 
	}
	
	public void setAttributeString(int id, String value) 
	{ 
	    throw new NoSuchAttributeException(32000);
	}
	
	public boolean getAttributeBoolean(int id) 
	{ 
	    throw new NoSuchAttributeException(32000); 
	}
	
	public void setAttributeBoolean(int id, boolean value) 
	{ 
	    throw new NoSuchAttributeException(32000);
	}
	
	public char getAttributeChar(int id) 
	{ 
	    throw new NoSuchAttributeException(32000); 
	}
	
	public void setAttributeChar(int id, char value) 
	{ 
	    throw new NoSuchAttributeException(32000);
	}
	
	/**
	 * Nullable variants take and return boxed values so null can be stored. Which variant a
	 * generic routine calls depends on the attribute's nullability flag.
	 */
	public void setAttributeNullableInt(int id, Integer value)
	{
	    throw new NoSuchAttributeException(32000);
	}
	
	public Integer getAttributeNullableInt(int id)
	{
	    throw new NoSuchAttributeException(32000); 
	}
	
	public double getAttributeDouble(int id)
	{
	    throw new NoSuchAttributeException(32000); 
	}
	
	public void setAttributeDouble(int id, double v)
	{
	    throw new NoSuchAttributeException(32000);
	}
	
	public Boolean getAttributeNullableBoolean(int id)
	{
	    throw new NoSuchAttributeException(32000); 
	}
	
	public void setAttributeNullableBoolean(int id, Boolean v)
	{
	    throw new NoSuchAttributeException(32000);
	}
	
	public String getAttributeNullableString(int id)
	{
	    throw new NoSuchAttributeException(32000); 
	}
	
	public void setAttributeNullableString(int id, String v)
	{
	    throw new NoSuchAttributeException(32000);
	}
	
	public Character getAttributeNullableChar(int id)
	{
	    throw new NoSuchAttributeException(32000); 
	}
	
	public void setAttributeNullableChar(int id, Character v)
	{
	    throw new NoSuchAttributeException(32000);
	}
	
	public Double getAttributeNullableDouble(int id)
	{
	    throw new NoSuchAttributeException(32000); 
	}
	
	public void setAttributeNullableDouble(int id, Double v)
	{
	    throw new NoSuchAttributeException(32000);
	}
	
	public short getAttributeShort(int id)
	{
	    throw new NoSuchAttributeException(32000); 
	}
	
	public void setAttributeShort(int id, short v)
	{
	    throw new NoSuchAttributeException(32000);
	}
	
	public Date getAttributeNullableDate(int id)
	{
	    throw new NoSuchAttributeException(32000); 
	}
	
	public void setAttributeNullableDate(int id, Date v)
	{
	    throw new NoSuchAttributeException(32000);
	}
	
	public byte[] getAttributeNullableBinary(int id)
	{
	    throw new NoSuchAttributeException(32000); 
	}
	
	public void setAttributeNullableBinary(int id, byte[] v)
	{
	    throw new NoSuchAttributeException(32000);
	}
	
    /**
     * The Time pair is chosen for code 15 by every generic routine in this class.
     */
    public Time getAttributeTime(int id)
    {
        throw new NoSuchAttributeException(32000); 
    }
    
    public void setAttributeTime(int id, Time v)
    {
        throw new NoSuchAttributeException(32000);
    }
	
    public Date getAttributeDate(int id)
    {
        throw new NoSuchAttributeException(32000); 
    }
    
    public void setAttributeDate(int id, Date v)
    {
        throw new NoSuchAttributeException(32000);
    }    
    
	public Timestamp getAttributeDateTime(int id)
	{
	    throw new NoSuchAttributeException(32000); 
	}
	
	public void setAttributeDateTime(int id, Timestamp v)
	{
	    throw new NoSuchAttributeException(32000);
	}
	
	/**
	 * Code 11 routes to this BigDecimal pair and code 10 to the BigInteger pair named Integer,
	 * which is separate from code 8's int pair.
	 */
	public BigDecimal getAttributeDecimal(int id) 
	{
	    throw new NoSuchAttributeException(32000); 
	}
	
	public void setAttributeDecimal(int id, BigDecimal v)
	{
	    throw new NoSuchAttributeException(32000);
	}
	
    public Time getAttributeNullableTime(int id)
    {
        throw new NoSuchAttributeException(32000); 
    }
    
    public void setAttributeNullableTime(int id, Time v)
    {
        throw new NoSuchAttributeException(32000);
    }
	
	public float getAttributeFloat(int id)
	{
	    throw new NoSuchAttributeException(32000); 
	}
	
	public void setAttributeFloat(int id, float v)
	{
	    throw new NoSuchAttributeException(32000);
	}
	
	public BigDecimal getAttributeNullableDecimal(int id)
	{
	    throw new NoSuchAttributeException(32000); 
	}
	
	public void setAttributeNullableDecimal(int id, BigDecimal v)
	{
	    throw new NoSuchAttributeException(32000);
	}
	
	public Float getAttributeNullableFloat(int id)
	{
	    throw new NoSuchAttributeException(32000); 
	}
	
	public void setAttributeNullableFloat(int id, Float v)
	{
	    throw new NoSuchAttributeException(32000);
	}
	
	public byte[] getAttributeBinary(int id)
	{
	    throw new NoSuchAttributeException(32000); 
	}
	
	public void setAttributeBinary(int id, byte[] v)
	{
	    throw new NoSuchAttributeException(32000);
	}
	
	public BigInteger getAttributeNullableInteger(int id)
	{
	    throw new NoSuchAttributeException(32000); 
	}
	
	public void setAttributeNullableInteger(int id, BigInteger v)
	{
	    throw new NoSuchAttributeException(32000);
	}
	
	public byte getAttributeByte(int id)
	{
	    throw new NoSuchAttributeException(32000); 
	}
	
	public void setAttributeByte(int id, byte v)
	{
	    throw new NoSuchAttributeException(32000);
	}
	
	public Short getAttributeNullableShort(int id)
	{
	    throw new NoSuchAttributeException(32000); 
	}
	
	public void setAttributeNullableShort(int id, Short v)
	{
	    throw new NoSuchAttributeException(32000);
	}
	
	public Timestamp getAttributeNullableDateTime(int id)
	{
	    throw new NoSuchAttributeException(32000); 
	}
	
	public void setAttributeNullableDateTime(int id, Timestamp v)
	{
	    throw new NoSuchAttributeException(32000);
	}
	
	public Long getAttributeNullableLong(int id)
	{
	    throw new NoSuchAttributeException(32000); 
	}
	
	public void setAttributeNullableLong(int id, Long v)
	{
	    throw new NoSuchAttributeException(32000);
	}
	
	public Byte getAttributeNullableByte(int id)
	{
	    throw new NoSuchAttributeException(32000); 
	}
	
	public void setAttributeNullableByte(int id, Byte v)
	{
	    throw new NoSuchAttributeException(32000);
	}
	
	public BigInteger getAttributeInteger(int id)
	{
	    throw new NoSuchAttributeException(32000); 
	}
	
	public void setAttributeInteger(int id, BigInteger v)
	{
	    throw new NoSuchAttributeException(32000);
	}
	
	/**
	 * Reached for code 18 from getAttributeValue and setAttributeValue. readJson skips that code,
	 * and writeJson reads it through amd.getValue instead.
	 */
	public BigBinary getAttributeNullableBigBinary(int id) 
	{ 
		throw new NoSuchAttributeException(32000); 
	}
	
	public void setAttributeNullableBigBinary(int id, BigBinary v) 
	{ 
		throw new NoSuchAttributeException(32000);
	}

	/**
	 * Reached for code 19 in the same places as the big binary pair above.
	 */
	public BigString getAttributeNullableBigString(int id)
	{ 
		throw new NoSuchAttributeException(32000); 
	}
	
	public void setAttributeNullableBigString(int id, BigString v)
	{ 
		throw new NoSuchAttributeException(32000);
	}
	
	/**
	 * Copies values from obj into this structure in metadata order, touching only attributes whose
	 * short name is a key of obj. Absent keys leave the current value unchanged, and non-cascade
	 * associations are ignored even when present. Each value goes through the typed setter chosen
	 * by type code and nullability, so an override must exist for every attribute the JSON
	 * contains.
	 */
	public void readJson(JsonObject obj)
	{
	    // Uses the same attribute list that writeJson walks, reached through the delegate's
	    // metadata.
	    List<AttributeMetaData> attrList = getClassDelegate().getClassMetaData().getAttributes();
	    int n = attrList.size();
	    for (int i=0; i<n; i++)
	    {
	        AttributeMetaData amd = attrList.get(i);
	        // Matching is by short name, which is the key writeJson puts each value under.
	        if (obj.containsKey(amd.getShortName()))
	        {
	            if (amd.getIsAssociation())
	            {
	                // Only cascade associations are built. The inverse entity's delegate creates
	                // them from a JSON array for list attributes and from a single JSON object
	                // otherwise, and the result is stored through setAttributeObject.
	                if (amd.getIsCascade())
	                {
	                    EntityDelegate ed = getClassDelegate().getDatabaseDelegate().getEntityDelegate(((AssociationMetaData)amd).getInverseEntity());
	                    if (amd.isList())
	                        setAttributeObject(amd.getId(), ed.fromJsonArray(obj.getArray(amd.getShortName())));
	                    else
	                        setAttributeObject(amd.getId(), ed.fromJsonObject(obj.getObject(amd.getShortName())));
	                }
	            }
	            else
	            {
	                // Each type code selects a JsonObject getter and the matching setter, with the
	                // nullable pair used when amd.isNullable() is true. Example: a non-nullable
	                // attribute with code 8 is read with obj.getInt and stored with
	                // setAttributeInt.
	                switch (amd.getDataType().getCode())
	                {
                    case 10:
                        if (amd.isNullable())
                            setAttributeNullableInteger(amd.getId(), obj.getNullableInteger(amd.getShortName()));
                        else
                            setAttributeInteger(amd.getId(), obj.getInteger(amd.getShortName()));
                        break;
                    case 4:
                        if (amd.isNullable())
                            setAttributeNullableBinary(amd.getId(), obj.getNullableBinary(amd.getShortName()));
                        else
                            setAttributeBinary(amd.getId(), obj.getBinary(amd.getShortName()));
                        break;
                    case 2:
                        if (amd.isNullable())
                            setAttributeNullableBoolean(amd.getId(), obj.getNullableBoolean(amd.getShortName()));
                        else
                            setAttributeBoolean(amd.getId(), obj.getBoolean(amd.getShortName()));
                        break;
                    case 6:
                        if (amd.isNullable())
                            setAttributeNullableByte(amd.getId(), obj.getNullableByte(amd.getShortName()));
                        else
                            setAttributeByte(amd.getId(), obj.getByte(amd.getShortName()));
                        break;
                    case 5:
                        if (amd.isNullable())
                            setAttributeNullableChar(amd.getId(), obj.getNullableChar(amd.getShortName()));
                        else
                            setAttributeChar(amd.getId(), obj.getChar(amd.getShortName()));
                        break;
                    case 14:
                        if (amd.isNullable())
                            setAttributeNullableDate(amd.getId(), obj.getNullableDate(amd.getShortName()));
                        else
                            setAttributeDate(amd.getId(), obj.getDate(amd.getShortName()));
                        break;
                    case 16:
                        if (amd.isNullable())
                            setAttributeNullableDateTime(amd.getId(), obj.getNullableDateTime(amd.getShortName()));
                        else
                            setAttributeDateTime(amd.getId(), obj.getDateTime(amd.getShortName()));
                        break;
                    case 11:
                        if (amd.isNullable())
                            setAttributeNullableDecimal(amd.getId(), obj.getNullableDecimal(amd.getShortName()));
                        else
                            setAttributeDecimal(amd.getId(), obj.getDecimal(amd.getShortName()));
                        break;
                    case 13:
                        if (amd.isNullable())
                            setAttributeNullableDouble(amd.getId(), obj.getNullableDouble(amd.getShortName()));
                        else
                            setAttributeDouble(amd.getId(), obj.getDouble(amd.getShortName()));
                        break;
                    case 12:
                        if (amd.isNullable())
                            setAttributeNullableFloat(amd.getId(), obj.getNullableFloat(amd.getShortName()));
                        else
                            setAttributeFloat(amd.getId(), obj.getFloat(amd.getShortName()));
                        break;
                    case 8:
                        if (amd.isNullable())
                            setAttributeNullableInt(amd.getId(), obj.getNullableInt(amd.getShortName()));
                        else
                            setAttributeInt(amd.getId(), obj.getInt(amd.getShortName()));
                        break;
                    case 9:
                        if (amd.isNullable())
                            setAttributeNullableLong(amd.getId(), obj.getNullableLong(amd.getShortName()));
                        else
                            setAttributeLong(amd.getId(), obj.getLong(amd.getShortName()));
                        break;
                    case 7:
                        if (amd.isNullable())
                            setAttributeNullableShort(amd.getId(), obj.getNullableShort(amd.getShortName()));
                        else
                            setAttributeShort(amd.getId(), obj.getShort(amd.getShortName()));
                        break;
                    case 3:
                        if (amd.isNullable())
                            setAttributeNullableString(amd.getId(), obj.getNullableString(amd.getShortName()));
                        else
                            setAttributeString(amd.getId(), obj.getNullableString(amd.getShortName()));
                        break;
                    case 15:
                        if (amd.isNullable())
                            setAttributeNullableTime(amd.getId(), obj.getNullableTime(amd.getShortName()));
                        else
                            setAttributeTime(amd.getId(), obj.getTime(amd.getShortName()));
                        break;
                    // Codes 1 and 17 are stored as the raw value from obj.get, with no conversion,
                    // through setAttributeJson.
                    case 1:
                    case 17:
                        setAttributeJson(amd.getId(), obj.get(amd.getShortName()));
                        break;
                    // Codes 18 and 19 are skipped, so values present in the JSON for them are
                    // ignored rather than causing a failure.
                    case 18:
                    case 19:
                        break;
                    // Any other code aborts the read with PersistenceException(21013). Setters
                    // already called for earlier attributes keep their new values.
                    default:
                        throw new PersistenceException(21013, "Unsupported type to read JSON.");
                    }
	            }
	        }
	    }
	    // The operation marker is applied after all attributes and sets all three flags at once.
	    // "C" means new only, "U" dirty only, "D" deleted only, and any other character clears all
	    // three. Example: op 'U' leaves _isNew false, _isDirty true and _isDeleted false.
	    if (obj.containsKey("_op"))
	    {
	        char op = obj.getChar("_op");
	        _isNew = (op == 'C');
	        _isDirty = (op == 'U');
	        _isDeleted = (op == 'D');
	    }
	}
	
	/**
	 * Has an empty body in this class, so a call adds nothing to obj.
	 */
	protected void writeJsonAssociation(JsonObject obj, AttributeMetaData amd, boolean includeBigAttribute)
	{
	}

	/**
	 * Includes big attributes (codes 18 and 19) by passing true.
	 */
	public void writeJson(JsonObject obj)
	{
	    writeJson(obj, true);
	}
	
	/**
	 * Puts each non-association attribute into obj under its short name, read through the typed
	 * getter chosen by type code and nullability. Big attributes are written only when
	 * includeBigAttribute is true or the attribute is a system attribute. Afterwards it may add
	 * the original state under "old" and the concrete class name under "?".
	 */
	public void writeJson(JsonObject obj, boolean includeBigAttribute)
	{
	    ClassMetaData classMD = getClassDelegate().getClassMetaData();
	    List<AttributeMetaData> attrList = classMD.getAttributes();
	    int n = attrList.size();
	    for (int i=0; i<n; i++)
	    {
	        AttributeMetaData amd = attrList.get(i);
	        // Associations are skipped outright, so this output carries nothing for readJson's
	        // cascade branch.
	        if (amd.getIsAssociation())
	            continue;
	        else
	        {
	            // Example: a nullable attribute with code 9 is written as obj.put(name,
	            // getAttributeNullableLong(id)), which may put null.
	            switch (amd.getDataType().getCode())
	            {
                case 2:
                    if (amd.isNullable())
                        obj.put(amd.getShortName(), getAttributeNullableBoolean(amd.getId()));
                    else
                        obj.put(amd.getShortName(), getAttributeBoolean(amd.getId()));
                    break;
                case 4:
                    if (amd.isNullable())
                        obj.put(amd.getShortName(), getAttributeNullableBinary(amd.getId()));
                    else
                        obj.put(amd.getShortName(), getAttributeBinary(amd.getId()));
                    break;
                case 6:
                    if (amd.isNullable())
                        obj.put(amd.getShortName(), getAttributeNullableByte(amd.getId()));
                    else
                        obj.put(amd.getShortName(), getAttributeByte(amd.getId()));
                    break;
                case 5:
                    if (amd.isNullable())
                        obj.put(amd.getShortName(), getAttributeNullableChar(amd.getId()));
                    else
                        obj.put(amd.getShortName(), getAttributeChar(amd.getId()));
                    break;
                case 14:
                    if (amd.isNullable())
                        obj.put(amd.getShortName(), getAttributeNullableDate(amd.getId()));
                    else
                        obj.put(amd.getShortName(), getAttributeDate(amd.getId()));
                    break;
                case 16:
                    if (amd.isNullable())
                        obj.put(amd.getShortName(), getAttributeNullableDateTime(amd.getId()));
                    else
                        obj.put(amd.getShortName(), getAttributeDateTime(amd.getId()));
                    break;
                case 11:
                    if (amd.isNullable())
                        obj.put(amd.getShortName(), getAttributeNullableDecimal(amd.getId()));
                    else
                        obj.put(amd.getShortName(), getAttributeDecimal(amd.getId()));
                    break;
                case 13:
                    if (amd.isNullable())
                        obj.put(amd.getShortName(), getAttributeNullableDouble(amd.getId()));
                    else
                        obj.put(amd.getShortName(), getAttributeDouble(amd.getId()));
                    break;
                case 12:
                    if (amd.isNullable())
                        obj.put(amd.getShortName(), getAttributeNullableFloat(amd.getId()));
                    else
                        obj.put(amd.getShortName(), getAttributeFloat(amd.getId()));
                    break;
                case 8:
                    if (amd.isNullable())
                        obj.put(amd.getShortName(), getAttributeNullableInt(amd.getId()));
                    else
                        obj.put(amd.getShortName(), getAttributeInt(amd.getId()));
                    break;
                case 10:
                    if (amd.isNullable())
                        obj.put(amd.getShortName(), getAttributeNullableInteger(amd.getId()));
                    else
                        obj.put(amd.getShortName(), getAttributeInteger(amd.getId()));
                    break;
                case 9:
                    if (amd.isNullable())
                        obj.put(amd.getShortName(), getAttributeNullableLong(amd.getId()));
                    else
                        obj.put(amd.getShortName(), getAttributeLong(amd.getId()));
                    break;
                case 7:
                    if (amd.isNullable())
                        obj.put(amd.getShortName(), getAttributeNullableShort(amd.getId()));
                    else
                        obj.put(amd.getShortName(), getAttributeShort(amd.getId()));
                    break;
                // Codes 1 and 17 are written as whatever getAttributeJson returns, with no
                // conversion.
                case 1:
                case 17:
                    Object object = getAttributeJson(amd.getId());
                    obj.put(amd.getShortName(), object);
                    break;                    
                case 3:
                    if (amd.isNullable())
                        obj.put(amd.getShortName(), getAttributeNullableString(amd.getId()));
                    else
                        obj.setString(amd.getShortName(), getAttributeString(amd.getId()));
                    break;
                case 15:
                    if (amd.isNullable())
                        obj.put(amd.getShortName(), getAttributeNullableTime(amd.getId()));
                    else
                        obj.put(amd.getShortName(), getAttributeTime(amd.getId()));
                    break;
                // Big values are read generically through amd.getValue(this) rather than a typed
                // getter. With includeBigAttribute false, only system attributes of these codes
                // are kept.
                case 18:
                case 19:
                    if (includeBigAttribute || amd.getIsSystem())
                        obj.put(amd.getShortName(), amd.getValue(this));
                    break;
                // An unknown code aborts the write with PersistenceException(21013), and keys
                // already put into obj stay there.
                default:
                    throw new PersistenceException(21013, "unsupported type to write JSON.");
	            }
	        }
	    }
	    // Original state is written only for an AbstractEntity whose metadata has getUseOldValue
	    // set. It also requires that the state exists and that the entity is pending.
	    if (this instanceof AbstractEntity && classMD.getUseOldValue())
	    {
	        AbstractEntity entity = ((AbstractEntity)this).i_getOriginalState();
	        if (entity != null && ((AbstractEntity)this).isPending())
	        {
	            JsonObject old = new JsonObject();
                // The old copy is written with includeBigAttribute false, so its big attributes
                // appear only if they are system attributes.
                entity.writeJson(old, false);
	            obj.put("old", old);
	        }
	    }
	    // When the metadata reports a defined superclass, key "?" gets the package prefix, a dot
	    // and the class name. Example: prefix "p" and class "Order" give "p.Order".
	    if (classMD.getSuperClassDefined())
	        obj.put("?", getClassDelegate().getDatabaseDelegate().getPackagePrefix() + "." + classMD.getName()); // Put actual type
	}
	
	/**
	 * Public entry point that always passes true to the protected overload.
	 */
	public Object getAttributeObject(int id) 
	{ 
	    return getAttributeObject(id, true);
	}
	
	/**
	 * Throws here. getAttributeValue reaches this overload for codes 1 and 17 through
	 * getAttributeObject(id).
	 */
	protected Object getAttributeObject(int id, boolean loadFromDBIfInvalid) 
	{ 
	    throw new NoSuchAttributeException(32000); 
	}
	
	/**
	 * readJson uses this to store cascade associations; it throws here like the typed setters.
	 */
	public void setAttributeObject(int id, Object value) 
	{ 
	    throw new NoSuchAttributeException(32000);
	}

	/**
	 * Returns one attribute as an Object, boxing primitive results so callers always get a
	 * reference type. Nullability comes from type.getNullable(), not from amd.isNullable() as in
	 * readJson and writeJson. Codes 1 and 17 go to getAttributeObject rather than
	 * getAttributeJson. Codes 18 and 19 always use the nullable big accessors.
	 */
	public Object getAttributeValue(AttributeMetaData amd)
	{
		Object attrValue;
		DataType type = amd.getDataType();
		switch (type.getCode())
		{
		case 2:
			// A non-nullable boolean is boxed with new Boolean, so each call yields a fresh object
			// rather than Boolean.TRUE or Boolean.FALSE.
			attrValue = type.getNullable() ? getAttributeNullableBoolean(amd.getId()) : new Boolean(getAttributeBoolean(amd.getId()));
			break;
		case 4:
			 attrValue = type.getNullable() ? getAttributeNullableBinary(amd.getId()) : getAttributeBinary(amd.getId());
			 break;
		case 6:
			attrValue = type.getNullable() ? getAttributeNullableByte(amd.getId()) : Byte.valueOf(getAttributeByte(amd.getId()));
			break;
		case 5:
			attrValue = type.getNullable() ? getAttributeNullableChar(amd.getId()) : new Character(getAttributeChar(amd.getId()));
			break;
		case 14:
			attrValue = type.getNullable() ? getAttributeNullableDate(amd.getId()) : getAttributeDate(amd.getId());
			break;
		case 16:
			attrValue = type.getNullable() ? getAttributeNullableDateTime(amd.getId()) : getAttributeDateTime(amd.getId());
			break;
		case 11:
			attrValue =	type.getNullable() ? getAttributeNullableDecimal(amd.getId()) : getAttributeDecimal(amd.getId());
			break;
		case 13:
			attrValue = type.getNullable() ? getAttributeNullableDouble(amd.getId()) : new Double(getAttributeDouble(amd.getId()));
			break;
		case 12:
			attrValue = type.getNullable() ? getAttributeNullableFloat(amd.getId()) : new Float(getAttributeFloat(amd.getId()));
			break;
		case 8:
			// Example: an int 7 from getAttributeInt becomes Integer 7 when the DataType is not
			// nullable.
			attrValue = type.getNullable() ? getAttributeNullableInt(amd.getId()) : new Integer(getAttributeInt(amd.getId()));
			break;
		case 10:
			attrValue =	type.getNullable() ? getAttributeNullableInteger(amd.getId()) : getAttributeInteger(amd.getId());
			break;
		case 9:
			attrValue = type.getNullable() ? getAttributeNullableLong(amd.getId()) : new Long(getAttributeLong(amd.getId()));
			break;
		case 1:
		case 17:
	        attrValue = getAttributeObject(amd.getId());
	        break;
		case 7:
			attrValue =	type.getNullable() ? getAttributeNullableShort(amd.getId()) : new Short(getAttributeShort(amd.getId()));
			break;
		case 3:
			attrValue = type.getNullable() ? getAttributeNullableString(amd.getId()) : getAttributeString(amd.getId());
			break;
		case 15:
			attrValue = type.getNullable() ? getAttributeNullableTime(amd.getId()) : getAttributeTime(amd.getId());
			break;
		case 18:
			attrValue = getAttributeNullableBigBinary(amd.getId());
			break;
		case 19:
			attrValue = getAttributeNullableBigString(amd.getId());
			break;
		// Unknown codes throw PersistenceException(21999) without a message.
		default:
			throw new PersistenceException(21999);
		}
		return attrValue;
	}

	/**
	 * Writes one attribute from an Object by casting it to the type the code expects. A value of
	 * another class raises ClassCastException, and null for a non-nullable primitive type raises
	 * NullPointerException when unboxed. Non-nullable int, long and short accept any Number and
	 * narrow it; every other branch needs the exact wrapper or class.
	 */
	public void setAttributeValue(AttributeMetaData amd, Object value)
	{
		DataType type = amd.getDataType();
		switch (type.getCode())
		{
		case 2:
			if (type.getNullable())
				setAttributeNullableBoolean(amd.getId(), (Boolean)value);
			else
				setAttributeBoolean(amd.getId(), ((Boolean)value).booleanValue());
			break;
		case 4:

			if (type.getNullable())
				 setAttributeNullableBinary(amd.getId(),(byte[])value);
			else
				 setAttributeBinary(amd.getId(), (byte[])value);
			 break;
		case 6:
			if (type.getNullable())
				setAttributeNullableByte(amd.getId(), (Byte)value);
			else
				setAttributeByte(amd.getId(), ((Byte)value).byteValue());
			break;
		case 5:
			if (type.getNullable())
				setAttributeNullableChar(amd.getId(), (Character)value);
			else
				setAttributeChar(amd.getId(), ((Character)value).charValue());
			break;
		case 14:
			if (type.getNullable())
				setAttributeNullableDate(amd.getId(), (Date)value);
			else
				setAttributeDate(amd.getId(), (Date)value);
			break;
		case 16:
			if (type.getNullable())
				setAttributeNullableDateTime(amd.getId(), (Timestamp)value);
			else
				setAttributeDateTime(amd.getId(), (Timestamp)value);
			break;
		case 11:
			if (type.getNullable())
				setAttributeNullableDecimal(amd.getId(), (BigDecimal)value);
			else
				setAttributeDecimal(amd.getId(), (BigDecimal)value);
			break;
		case 13:
			if (type.getNullable())
				setAttributeNullableDouble(amd.getId(), (Double)value);
			else
				setAttributeDouble(amd.getId(), ((Double)value).doubleValue());
			break;
		case 12:
			if (type.getNullable())
				setAttributeNullableFloat(amd.getId(), (Float)value);
			else
				setAttributeFloat(amd.getId(), ((Float)value).floatValue());
			break;
		case 8:
			if (type.getNullable())
				setAttributeNullableInt(amd.getId(), (Integer)value);
			else
				setAttributeInt(amd.getId(), ((Number)value).intValue());
			break;
		case 10:
			if (type.getNullable())
				setAttributeNullableInteger(amd.getId(), (BigInteger)value);
			else
				setAttributeInteger(amd.getId(), (BigInteger)value);
			break;
		case 9:
			if (type.getNullable())
				setAttributeNullableLong(amd.getId(), (Long)value);
			else
				setAttributeLong(amd.getId(), ((Number)value).longValue());
			break;
		case 7:
			if (type.getNullable())
				setAttributeNullableShort(amd.getId(), (Short)value);
			else
				setAttributeShort(amd.getId(), ((Number)value).shortValue());
			break;
		case 3:
			if (type.getNullable())
				setAttributeNullableString(amd.getId(), (String)value);
			else
				setAttributeString(amd.getId(), (String)value);
			break;
		case 15:
			if (type.getNullable())
				setAttributeNullableTime(amd.getId(), (Time)value);
			else
				setAttributeTime(amd.getId(), (Time)value);
			break;
		case 18:
			setAttributeNullableBigBinary(amd.getId(), (BigBinary)value);
			break;
		case 19:
			setAttributeNullableBigString(amd.getId(), (BigString)value);
			break;
		// Any code without a branch, including 1 and 17, throws PersistenceException(21013).
		default:
		    throw new PersistenceException(21013, "unsupported type to get attribute value.");
		}
	}
	
	/**
	 * Parses a string into the attribute's type with the afx util helpers and stores it through
	 * the typed setter, using the getNullable helpers for nullable types. Strings pass through
	 * unchanged for code 3, and binary is decoded from Base64. Every code without a branch is
	 * parsed as JSON and handed to setAttributeJson.
	 */
	public void setAttributeValueUsingString(AttributeMetaData amd, String string)
	{
		DataType type = amd.getDataType();
		switch (type.getCode())
		{
		case 2:
			if (type.getNullable())
				setAttributeNullableBoolean(amd.getId(), com.sybase.afx.util.BooleanUtil.getNullableBoolean(string));
			else
				setAttributeBoolean(amd.getId(), com.sybase.afx.util.BooleanUtil.getBoolean(string));
			break;
		case 4:

			if (type.getNullable())
				 setAttributeNullableBinary(amd.getId(), com.sybase.afx.util.BinaryUtil.getNullableBinaryBase64(string));
			else
				 setAttributeBinary(amd.getId(), com.sybase.afx.util.BinaryUtil.getBinaryBase64(string));
			 break;
		case 6:
			if (type.getNullable())
				setAttributeNullableByte(amd.getId(), com.sybase.afx.util.NumberUtil.getNullableByte(string));
			else
				setAttributeByte(amd.getId(), com.sybase.afx.util.NumberUtil.getByte(string));
			break;
		case 5:
			if (type.getNullable())
				setAttributeNullableChar(amd.getId(), com.sybase.afx.util.StringUtil.getNullableChar(string));
			else
				setAttributeChar(amd.getId(), com.sybase.afx.util.StringUtil.getChar(string));
			break;
		case 14:
			if (type.getNullable())
				setAttributeNullableDate(amd.getId(), com.sybase.afx.util.DateUtil.getNullableDate(string));
			else
				setAttributeDate(amd.getId(), com.sybase.afx.util.DateUtil.getDate(string));
			break;
		case 16:
			if (type.getNullable())
				setAttributeNullableDateTime(amd.getId(), com.sybase.afx.util.DateTimeUtil.getNullableDateTime(string));
			else
				setAttributeDateTime(amd.getId(), com.sybase.afx.util.DateTimeUtil.getDateTime(string));
			break;
		case 11:
			if (type.getNullable())
				setAttributeNullableDecimal(amd.getId(), com.sybase.afx.util.NumberUtil.getNullableDecimal(string));
			else
				setAttributeDecimal(amd.getId(), com.sybase.afx.util.NumberUtil.getDecimal(string));
			break;
		case 13:
			if (type.getNullable())
				setAttributeNullableDouble(amd.getId(), com.sybase.afx.util.NumberUtil.getNullableDouble(string));
			else
				setAttributeDouble(amd.getId(), com.sybase.afx.util.NumberUtil.getDouble(string));
			break;
		case 12:
			if (type.getNullable())
				setAttributeNullableFloat(amd.getId(), com.sybase.afx.util.NumberUtil.getNullableFloat(string));
			else
				setAttributeFloat(amd.getId(), com.sybase.afx.util.NumberUtil.getFloat(string));
			break;
		case 8:
			if (type.getNullable())
				setAttributeNullableInt(amd.getId(), com.sybase.afx.util.NumberUtil.getNullableInt(string));
			else
				setAttributeInt(amd.getId(), com.sybase.afx.util.NumberUtil.getInt(string));
			break;
		case 10:
			if (type.getNullable())
				setAttributeNullableInteger(amd.getId(), com.sybase.afx.util.NumberUtil.getNullableInteger(string));
			else
				setAttributeInteger(amd.getId(), com.sybase.afx.util.NumberUtil.getInteger(string));
			break;
		case 9:
			if (type.getNullable())
				setAttributeNullableLong(amd.getId(), com.sybase.afx.util.NumberUtil.getNullableLong(string));
			else
				setAttributeLong(amd.getId(), com.sybase.afx.util.NumberUtil.getLong(string));
			break;
		case 7:
			if (type.getNullable())
				setAttributeNullableShort(amd.getId(), com.sybase.afx.util.NumberUtil.getNullableShort(string));
			else
				setAttributeShort(amd.getId(), com.sybase.afx.util.NumberUtil.getShort(string));
			break;
		case 3:
			if (type.getNullable())
				setAttributeNullableString(amd.getId(), string);
			else
				setAttributeString(amd.getId(), string);
			break;
		case 15:
			if (type.getNullable())
				setAttributeNullableTime(amd.getId(), com.sybase.afx.util.TimeUtil.getNullableTime(string));
			else
				setAttributeTime(amd.getId(), com.sybase.afx.util.TimeUtil.getTime(string));
			break;
		// Because this default catches every other code, big attributes (codes 18 and 19) end up
		// in setAttributeJson here rather than in their big setters.
		default:
			setAttributeJson(amd.getId(), JsonReader.parse(string));
			break;
		}
	}

	/**
	 * Renders one attribute as text: Base64 for binary, DateUtil, DateTimeUtil and TimeUtil for
	 * temporal types, and toString for numbers and booleans. Nullable attributes return null for a
	 * null value instead of the text "null". Any unlisted code reads getAttributeJson and returns
	 * its toString, or null.
	 */
	public String getAttributeValueToString(AttributeMetaData amd)
	{
		DataType type = amd.getDataType();
		switch (type.getCode())
		{
		case 2:
			if (type.getNullable())
			{
				Boolean val = getAttributeNullableBoolean(amd.getId());
				return val == null ? null : val.toString();
			}
			else
				return Boolean.toString(getAttributeBoolean(amd.getId()));
		case 4:
			// Both binary branches pass the array straight to toStringBase64, so a null array is
			// handled by that helper rather than here.
			if (type.getNullable())
				return com.sybase.afx.util.BinaryUtil.toStringBase64(getAttributeNullableBinary(amd.getId()));
			else
				return com.sybase.afx.util.BinaryUtil.toStringBase64(getAttributeBinary(amd.getId()));
		case 6:
			if (type.getNullable())
			{
				Byte b = getAttributeNullableByte(amd.getId());
				return b == null ? null : b.toString();
			}
			else
				return Byte.toString(getAttributeByte(amd.getId()));
		case 5:
			if (type.getNullable())
			{
				Character ch = getAttributeNullableChar(amd.getId());
				return ch == null ? null : ch.toString();
			}
			else
				return Character.toString(getAttributeChar(amd.getId()));
		case 14:
			if (type.getNullable())
			{
				Date date = getAttributeNullableDate(amd.getId());
				return date == null ? null : com.sybase.afx.util.DateUtil.toString(date);
			}
			else
				return com.sybase.afx.util.DateUtil.toString(getAttributeDate(amd.getId()));
		case 16:
			if (type.getNullable())
			{
				Timestamp ts = getAttributeNullableDateTime(amd.getId());
				return ts == null ? null : com.sybase.afx.util.DateTimeUtil.toString(ts);
			}
			else
				return com.sybase.afx.util.DateTimeUtil.toString(getAttributeDateTime(amd.getId()));
		case 11:
			if (type.getNullable())
			{
				BigDecimal decimal = getAttributeNullableDecimal(amd.getId());
				return decimal == null ? null : decimal.toString();
			}
			else
				return getAttributeDecimal(amd.getId()).toString();
		case 13:
			if (type.getNullable())
			{
				Double d = getAttributeNullableDouble(amd.getId());
				return d == null ? null : d.toString();
			}
			else
				return Double.toString(getAttributeDouble(amd.getId()));
		case 12:
			if (type.getNullable())
			{
				Float f = getAttributeNullableFloat(amd.getId());
				return f == null ? null : f.toString();
			}
			else
				return Float.toString(getAttributeFloat(amd.getId()));
		case 8:
			if (type.getNullable())
			{
				Integer i = getAttributeNullableInt(amd.getId());
				return i == null ? null : i.toString();
			}
			else
				return Integer.toString(getAttributeInt(amd.getId()));
		case 10:
			if (type.getNullable())
			{
				BigInteger bi = getAttributeNullableInteger(amd.getId());
				return bi == null ? null : bi.toString();
			}
			else
				return getAttributeInteger(amd.getId()).toString();
		case 9:
			if (type.getNullable())
			{
				Long l = getAttributeNullableLong(amd.getId());
				return l == null ? null : l.toString();
			}
			else
				return Long.toString(getAttributeLong(amd.getId()));
		case 7:
			if (type.getNullable())
			{
				Short s = getAttributeNullableShort(amd.getId());
				return s == null ? null : s.toString();
			}
			else
				return Short.toString(getAttributeShort(amd.getId()));
		case 3:
			// Strings are returned as stored, so a nullable string attribute yields null directly.
			return type.getNullable() ? getAttributeNullableString(amd.getId()) : getAttributeString(amd.getId());
		case 15:
			if (type.getNullable())
			{
				Time t = getAttributeNullableTime(amd.getId());
				return t == null ? null : com.sybase.afx.util.TimeUtil.toString(t);
			}
			else
				return com.sybase.afx.util.TimeUtil.toString(getAttributeTime(amd.getId()));
			default:
			{
				Object obj = getAttributeJson(amd.getId());
				return obj == null ? null : obj.toString();
			}
		}
	}
	
	/**
	 * Converts the metadata's default-value string into a typed object, returning null when no
	 * default is set. Scalar codes are parsed with the same helpers as
	 * setAttributeValueUsingString, and primitive results are autoboxed. Code 17 parses the string
	 * as JSON and builds a typed list chosen by the item type and its nullability. Codes without a
	 * branch, such as 1, 18 or 19, reach NoSuchAttributeException.
	 */
	public Object getDefaultValue(AttributeMetaData amd)
	{
	    String sValue = amd.getDefaultValue();
	    if (sValue == null)
	        return null;
	    switch (amd.getDataType().getCode())
	    {
	    case 2:
	        // Boolean.valueOf yields true only for "true", ignoring case; any other text gives
	        // false.
	        return Boolean.valueOf(sValue).booleanValue();
	    case 4:
	        return com.sybase.afx.util.BinaryUtil.getBinaryBase64(sValue);
	    case 6:
	        return Byte.valueOf(sValue).byteValue();
	    case 5:
	        // Only the first character is kept, so a default of "xy" yields 'x'.
	        return Character.valueOf(sValue.charAt(0));
	    case 14:
	        return com.sybase.afx.util.DateUtil.getDate(sValue);
	    case 16:
	        return com.sybase.afx.util.DateTimeUtil.getDateTime(sValue);
	    case 15:
	        return com.sybase.afx.util.TimeUtil.getTime(sValue);
	    case 11:
	        return com.sybase.afx.util.NumberUtil.getDecimal(sValue);
	    case 13:
	        return com.sybase.afx.util.NumberUtil.getDouble(sValue);
	    case 12:
	        return com.sybase.afx.util.NumberUtil.getFloat(sValue);
	    case 8:
	        return com.sybase.afx.util.NumberUtil.getInt(sValue);
	    case 10:
	        return com.sybase.afx.util.NumberUtil.getInteger(sValue);
	    case 9:
	        return com.sybase.afx.util.NumberUtil.getLong(sValue);
	    case 7:
	        return com.sybase.afx.util.NumberUtil.getShort(sValue);
	    case 3:
	        return sValue;
	    case 17:
	        // Example: default "[1,2]" with a non-nullable item type of code 8 is returned as
	        // IntList.fromJSON of the parsed array.
	        Object array = JsonReader.parse(sValue);
	        DataType itemDT = amd.getDataType().getItemType();
	        switch (itemDT.getCode())
	        {
	        case 2:
	            return itemDT.getNullable() ? NullableBooleanList.fromJSON(array) : BooleanList.fromJSON(array);
	        case 4:
                return itemDT.getNullable() ? NullableBinaryList.fromJSON(array) : BinaryList.fromJSON(array);
	        case 6:
                return itemDT.getNullable() ? NullableByteList.fromJSON(array) : ByteList.fromJSON(array);
            case 5:
                return itemDT.getNullable() ? NullableCharList.fromJSON(array) : CharList.fromJSON(array);
            case 14:
                return itemDT.getNullable() ? NullableDateList.fromJSON(array) : DateList.fromJSON(array);
            case 16:
                return itemDT.getNullable() ? NullableDateTimeList.fromJSON(array) : DateTimeList.fromJSON(array);
            case 15:
                return itemDT.getNullable() ? NullableTimeList.fromJSON(array) : TimeList.fromJSON(array);
            case 11:
                return itemDT.getNullable() ? NullableDecimalList.fromJSON(array) : DecimalList.fromJSON(array);
            case 13:
                return itemDT.getNullable() ? NullableDoubleList.fromJSON(array) : DoubleList.fromJSON(array);
            case 12:
                return itemDT.getNullable() ? NullableFloatList.fromJSON(array) : FloatList.fromJSON(array);
            case 8:
                return itemDT.getNullable() ? NullableIntList.fromJSON(array) : IntList.fromJSON(array);
            case 10:
                return itemDT.getNullable() ? NullableIntegerList.fromJSON(array) : IntegerList.fromJSON(array);
            case 9:
                return itemDT.getNullable() ? NullableLongList.fromJSON(array) : LongList.fromJSON(array);
            case 7:
                return itemDT.getNullable() ? NullableShortList.fromJSON(array) : ShortList.fromJSON(array);
            case 3:
                return itemDT.getNullable() ? NullableStringList.fromJSON(array) : StringList.fromJSON(array);
	        }
	        // Reached when the item code has no list branch; the break leads to the exception
	        // below.
	        break;
	    }
		throw new NoSuchAttributeException(32000);
	}
	
	/**
	 * Returns null for every attribute in this class.
	 */
	protected Object getDefaultKey(AttributeMetaData amd)
	{
		return null;
	}
	
	/**
	 * Operations are not supported in this class; every call throws
	 * NoSuchOperationException(34000).
	 */
	public Object invokeOperation(OperationMetaData operationMetaData, Object[] args)
	{ 
		throw new NoSuchOperationException(34000);
	}
	
    /**
     * Casts the argument to AbstractStructure, so any other object raises ClassCastException
     * before the delegate's copyAll runs with this as the first argument.
     */
    public void copyAll(Object entity) 
    { 
        getClassDelegate().copyAll(this, (AbstractStructure)entity);
    }
}
