/*
 * Presents query results as a scrollable, typed row cursor that works in one of two modes. When a
 * cursor wrapper has been set through setCursor, every navigation and most reads pass straight
 * through to it; otherwise populate copies all rows up front into an in-memory list of
 * DataValueList rows and serves them from there. Column names and types must be set before reading
 * or populating, because checkIndex, findColumn and populateOneRow all depend on them, and both
 * row and column positions are one-based. Navigation moves __rowIndex, the typed getters fetch the
 * cell at that row through loadDataFromBuffer, and each such read records the cell in
 * __columnValue so wasNull can report on it afterwards. Plain getters turn SQL null into fixed
 * defaults, while the getNullable variants return null instead.
 */
package com.sybase.persistence;

import com.ianywhere.ultralitejni12.ResultSet;
import com.ianywhere.ultralitejni12.ULjException;
import com.sybase.afx.ulj.ResultSetWrapperImpl;
import com.sybase.afx.ulj.ResultUtil;
import com.sybase.afx.ulj.SqlTrace;
import com.sybase.afx.util.BinaryUtil;
import com.sybase.afx.util.BooleanUtil;
import com.sybase.afx.util.DateTimeUtil;
import com.sybase.afx.util.DateUtil;
import com.sybase.afx.util.NumberUtil;
import com.sybase.afx.util.StringUtil;
import com.sybase.afx.util.TimeUtil;
import com.sybase.collections.GenericList;
import com.sybase.collections.StringList;
import com.sybase.reflection.BinaryValue;
import com.sybase.reflection.BooleanValue;
import com.sybase.reflection.ByteValue;
import com.sybase.reflection.CharValue;
import com.sybase.reflection.DataType;
import com.sybase.reflection.DataValue;
import com.sybase.reflection.DataValueList;
import com.sybase.reflection.DateTimeValue;
import com.sybase.reflection.DateValue;
import com.sybase.reflection.DecimalValue;
import com.sybase.reflection.DoubleValue;
import com.sybase.reflection.FloatValue;
import com.sybase.reflection.IntValue;
import com.sybase.reflection.IntegerValue;
import com.sybase.reflection.LongValue;
import com.sybase.reflection.ShortValue;
import com.sybase.reflection.TimeValue;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * This class implements query result set functionality.
 * A query result set contains a collection of data and column value meta-data.
 * You can use this class to navigate, fetch data and get column value meta-data.
 * 
 */
public class QueryResultSet extends GenericList<DataValueList>
    implements ResultSetWrapper {
    /**
     * Shared zero values returned by getInteger and getDecimal for a null buffered cell; both
     * types are immutable, so one instance can be handed to every caller.
     */
    private static final BigInteger _integer_0 = new BigInteger("0"); //$NON-NLS-1$
    private static final BigDecimal _decimal_0 = new BigDecimal("0"); //$NON-NLS-1$
    /**
     * Ordered list of columnName in the result set row
     */
    private StringList                 __columnNames;
    /**
     * Ordered list of columnType in the result set row
     */
    private GenericList<DataType>          __columnTypes;
    /**
     * Maps each column name to its one-based position; rebuilt on every setColumnNames call and
     * consulted by findColumn.
     */
    private ColumnIndexMap __nameToIndex;
    /**
     * Mark on which row of a result set we are currently
     */
    protected int                      __rowIndex = 0;
    /**
     * Last column value read from the buffer; used by wasNull()
     */
    protected DataValue         __columnValue;
    /**
     * All the data is prefetched and stored 
     */
    private GenericList<DataValueList>     __values;  // saved result rows
    /**
     * Null if we are using buffered implementation.
     */
    private ResultSetWrapper    __resultSet;
    /**
     * Call stack captured at construction, so finalize can report where a cursor that was never
     * closed was created.
     */
    private Throwable _stackTrace;
    private Object __sqlBigFieldHandler;
    
    /**
     * Constructor.
     */
    public QueryResultSet() {
        // Leaves __values null, so buffered counts and reads need populate (or a cursor) first;
        // the exception object is only built to snapshot the current call stack and is never
        // thrown.
        _stackTrace = new ResultSetNotClosedException(22800).fillInStackTrace();
    }
    
    /**
     * Constructor.
     */
    public QueryResultSet(int capacity) {
        // Creates the empty row buffer at once, so size and navigation work before populate runs.
        __values = new GenericList<DataValueList>();
        _stackTrace = new ResultSetNotClosedException(22800).fillInStackTrace();
    }
    
    public void setCursor(ResultSetWrapper cursor) {
        // A non-null cursor switches the object into pass-through mode: each method that tests
        // __resultSet delegates to it instead of the buffer, and finalize treats it as an open
        // resource until close clears it.
        __resultSet = cursor;
    }

    /**
     * @param _columnNames Ordered list of columnName in the result set row
     */
    public void setColumnNames(StringList _columnNames) {
        __columnNames = _columnNames;
        // Rebuilding the map keeps findColumn in step with the new names; positions are stored
        // one-based, so names id and name map to 1 and 2.
        __nameToIndex = new ColumnIndexMap();
        {
         int sz = __columnNames.size();
         for (int i=0; i<sz; ++i) {
           __nameToIndex.add(__columnNames.get(i), i+1);
         }
        }
    }
    
    /**
     * @param _columnTypes Ordered list of columnType in the result set row
     */
    public void setColumnTypes(GenericList<DataType> _columnTypes) {
        // Types must line up with the names by position; populateOneRow reads the type at the same
        // offset as each name to decide how to fetch that cell.
        __columnTypes = _columnTypes;
    }
    
    /**
     * @return List of column names in the result set.
     */
    public StringList getColumnNames() {
        return __columnNames;
    }
    
    /**
     * @return List of column types in the result set.
     */
    public GenericList<DataType> getColumnTypes() {
        return __columnTypes;
    }
    
    /**
     * @param name Name of the column
     * @return Position of the column
     */
    public int findColumn(String name) {
        // An unknown name raises PersistenceException 21027 carrying the name as its single
        // argument.
        Integer index = __nameToIndex.item(name);
        if (index == null)  {
            Object[] args = new Object[1];
            args[0] = (name);
            throw new PersistenceException(21027, "no such column: " + name, args); //$NON-NLS-1$
        }
        
        // Unboxes the stored position, which is already one-based and can be passed straight to
        // the index-based getters.
        return NumberUtil.getInt(index);
    }
    
    /**
     * @return number of columns.
     */
    public int getColumnCount() {
        // The names list, not the types list, decides the column count, so names must be set
        // before this is called.
        return getColumnNames().size();
    }
    
    /**
     * @param index index
     * @return name of the column
     */
    public String getColumnName(int index) {
        // Columns are one-based for callers but the names list is zero-based, hence the minus one
        // after the range check.
        checkIndex(index);
        return getColumnNames().item(index - 1);
    }
    
    /**
     * @param index index
     * @return column type
     */
    public DataType getColumnType(int index) {
        // Types are read at the same zero-based offset as names, so both lists must share one
        // order.
        checkIndex(index);
        return getColumnTypes().item(index - 1);
    }
    
    /**
     * @return number of rows in the result set
     */
    public int getRowCount() {
        if (__resultSet != null) {
            return __resultSet.count();
        }

        // Buffered mode counts the rows copied by populate; __values must exist, so an instance
        // from the no-argument constructor needs populate first.
        return __values.size();
    }
    
    /**
     * @param index index
     * @return true if successful
     */
    public boolean absolute(int index) {
        // In cursor mode, positioning and its bounds are left entirely to the wrapper.
        if (__resultSet != null) {
            return __resultSet.absolute(index);
        }

        // Only positions 1 through size are accepted; on failure the current row is kept, so with
        // 5 rows absolute(6) returns false and leaves the cursor where it was.
        if (index < 1 || index > __values.size()) {
            return false;
        } else {
            __rowIndex = index;
            // Clearing the last-read cell means wasNull reports true until a column of the new row
            // is read.
            __columnValue = null;
            return true;
        }
    }
    
    /**
     * @param delta offset
     * @return true if successful
     */
    public boolean relative(int delta) {
        if (__resultSet != null) {
            return __resultSet.relative(delta);
        }

        // Relative moves reuse absolute, so they share its bounds and its keep-position-on-failure
        // rule; at row 3 of 5, relative(-2) lands on row 1, while relative(3) asks for row 6 and
        // returns false.
        return absolute(__rowIndex + delta);
    }
    
    /**
     * @return true if successful
     */
    public boolean next() {
        if (__resultSet != null) {
            return __resultSet.next();
        }

        // A failed step does not move past the end: after next returns false on the last of 5
        // rows, __rowIndex stays 5 and that row can still be read.
        int nextIndex = __rowIndex + 1;
        if (nextIndex < 1 || nextIndex > __values.size()) {
            return false;
        } else {
            __rowIndex = nextIndex;
            __columnValue = null;
            return true;
        }
    }
    
    /**
     * @return true if successful
     */
    public boolean previous() {
        if (__resultSet != null) {
            return __resultSet.previous();
        }

        // Stepping back from row 1 asks for row 0, which fails the range check, so the cursor
        // stays on row 1 rather than moving before the first row.
        int nextIndex = __rowIndex - 1;
        if (nextIndex < 1 || nextIndex > __values.size()) {
            return false;
        } else {
            __rowIndex = nextIndex;
            __columnValue = null;
            return true;
        }
    }
    
    /**
     * @return true if successful
     */
    public boolean beforeFirst() {
        if (__resultSet != null) {
            return __resultSet.beforeFirst();
        }

        // Position 0 is the before-first slot: next then moves to row 1, and any read throws from
        // loadDataFromBuffer until it does.
        __rowIndex = 0;
        __columnValue = null;
        return true;
    }
    
    /**
     * @return true if successful
     */
    public boolean afterLast() {
        if (__resultSet != null) {
            return __resultSet.afterLast();
        }

        // Size plus one is the after-last slot; previous from here lands on the last row, and
        // reads throw until the cursor moves back into range.
        __rowIndex = __values.size() + 1;
        __columnValue = null;
        return true;
    }
    
    /**
     * @return true if successful
     */
    public boolean first() {
        if (__resultSet != null) {
            return __resultSet.first();
        }
    
        // On an empty buffer there is no row 1, so this fails and leaves the position unchanged.
        int newIndex = 1;
        if (newIndex > __values.size()) {
            return false;
        }
    
        __rowIndex = newIndex;
        __columnValue = null;
        return true;
    }
    
    /**
     * @return true if successful
     */
    public boolean last() {
        if (__resultSet != null) {
            return __resultSet.last();
        }

        // No emptiness test here: with zero rows the index becomes 0, the before-first slot, and
        // the method still reports success.
        __rowIndex = __values.size();
        __columnValue = null;
        return true;
    }

    /**
     * @param index index
     * @return Boolean value
     */
    public boolean getBoolean(int index) {
        if (__resultSet != null) {
            // In cursor mode the wrapper receives a null column name, so only the index identifies
            // the column.
            return __resultSet.getBoolean(index, null);
        }

        // Storing the cell before testing it is what lets wasNull report SQL null for this read.
        __columnValue = loadDataFromBuffer(index);
        // A SQL null cell yields false rather than an error; callers that must tell null from
        // false use wasNull or getNullableBoolean.
        if(__columnValue == null)  {
            return false;
        }
        if (__columnValue instanceof BooleanValue) {
            BooleanValue cv = (BooleanValue)__columnValue;
            return cv.getValue();
        }
        // A cell of another type is converted from its string form by BooleanUtil.
        return BooleanUtil.getBoolean(__columnValue.toString());
        
    }

    /**
     * @param index index
     * @return String value
     */
    public String getString(int index) {
        if (__resultSet != null) {
            return __resultSet.getString(index, null);
        }
        __columnValue = loadDataFromBuffer(index);
        // SQL null becomes an empty string, so a stored empty string and null look alike unless
        // wasNull is checked.
        if (__columnValue == null) {
        	return "";
        }
        return __columnValue.toString();
    }
    
    /**
     * @param index index
     * @return Binary value
     */
    public byte[] getBinary(int index) {
        if (__resultSet != null) {
            return __resultSet.getBinary(index, null);
        }

        __columnValue = loadDataFromBuffer(index);
        if(__columnValue == null)  {
            // A new zero-length array is built for each null read.
            return new byte[0];
        }
        if (__columnValue instanceof BinaryValue) {
            BinaryValue cv = (BinaryValue)__columnValue;
            return cv.getValue();
        }
        // A non-binary cell is decoded from its string form as base-16 text.
        return BinaryUtil.fromStringBase16(__columnValue.toString());
    }
    
    /**
     * @param index index
     * @return Char value
     */
    public char getChar(int index) {
    	// Bounds are checked before the mode is chosen because the cursor branch also needs the
    	// column name looked up by position.
    	checkIndex(index);
        if (__resultSet != null) {
            return __resultSet.getChar(index, this.getColumnName(index));
        }
        __columnValue = loadDataFromBuffer(index);
        if(__columnValue == null) {
            // Null maps to the character with code 0.
            return StringUtil.intToChar(0);
        }
        if (__columnValue instanceof CharValue) {
            CharValue cv = (CharValue)__columnValue;
            return cv.getValue();
        }
        // Other cell types are converted from their string form by StringUtil.getChar.
        return StringUtil.getChar(__columnValue.toString());
    }
    
    /**
     * @param index index
     * @return Byte value
     */
    public byte getByte(int index){
    	checkIndex(index);
        if (__resultSet != null) {
            return __resultSet.getByte(index, this.getColumnName(index));
        }
        __columnValue = loadDataFromBuffer(index);
        if (__columnValue == null) {
            return NumberUtil.getByte(0L);
        }
        if (__columnValue instanceof ByteValue) {
            ByteValue cv = (ByteValue)__columnValue;
            return cv.getValue();
        }
        // A cell stored as another type, such as an IntValue read with getByte, is parsed from its
        // string form by NumberUtil.
        return NumberUtil.getByte(__columnValue.toString());
    }
    
    /**
     * @param index index
     * @return Short value
     */
    public short getShort(int index) {
    	checkIndex(index);
        if (__resultSet != null) {
            return __resultSet.getShort(index, this.getColumnName(index));
        }
        __columnValue = loadDataFromBuffer(index);
        if (__columnValue == null)  {
            return NumberUtil.getShort(0L);
        }
        if (__columnValue instanceof ShortValue) {
            ShortValue cv = (ShortValue)__columnValue;
            return cv.getValue();
        }
        return NumberUtil.getShort(__columnValue.toString());
    }
  
    /**
     * @param index index
     * @return int value
     */
    public int getInt(int index) {
        if (__resultSet != null) {
            return __resultSet.getInt(index, null);
        }

        __columnValue = loadDataFromBuffer(index);
        if (__columnValue == null)  {
            // Null reads as 0; wasNull tells it apart from a stored zero.
            return 0;
        }
        if (__columnValue instanceof IntValue) {
            IntValue cv = (IntValue)__columnValue;
            return cv.getValue();
        }
        return NumberUtil.getInt(__columnValue.toString());
    }
    
    /**
     * @param index index
     * @return long value
     */
    public long getLong(int index) {
        if (__resultSet != null) {
            return __resultSet.getLong(index, null);
        }

        __columnValue = loadDataFromBuffer(index);
        if (__columnValue == null) {
            return 0L;
        }
        if (__columnValue instanceof LongValue) {
            LongValue cv = (LongValue)__columnValue;
            return cv.getValue();
        }
        return NumberUtil.getLong(__columnValue.toString());
    }
    
    /**
     * @param index index
     * @return integer value
     */
    public BigInteger getInteger(int index){
    	checkIndex(index);
        if (__resultSet != null) {
            return __resultSet.getInteger(index, this.getColumnName(index));
        }
        __columnValue = loadDataFromBuffer(index);
        if (__columnValue == null) {
            // Null returns the shared zero constant.
            return _integer_0;
        }
        if (__columnValue instanceof IntegerValue) {
            IntegerValue cv = (IntegerValue)__columnValue;
            return cv.getValue();
        }
        return NumberUtil.getInteger(__columnValue.toString());
    }
    
    /**
     * @param index index
     * @return BigDecimal value
     */
    public BigDecimal getDecimal(int index) {
    	checkIndex(index);
        if (__resultSet != null) {
            return __resultSet.getDecimal(index, this.getColumnName(index));
        }
        
        __columnValue = loadDataFromBuffer(index);
        if (__columnValue == null) {
            return _decimal_0;
        }
        if (__columnValue instanceof DecimalValue) {
            DecimalValue cv = (DecimalValue)__columnValue;
            return cv.getValue();
        }
        // Non-decimal cells are parsed from their string form by NumberUtil.getDecimal.
        return NumberUtil.getDecimal(__columnValue.toString());
    }
    
    /**
     * @param index index
     * @return float value
     */
    public float getFloat(int index) {
    	checkIndex(index);
        if (__resultSet != null) {
            return __resultSet.getFloat(index, this.getColumnName(index));
        }

        __columnValue = loadDataFromBuffer(index);
        if (__columnValue == null) {
            return 0.0f;
        }
        if (__columnValue instanceof FloatValue) {
            FloatValue cv = (FloatValue)__columnValue;
            return cv.getValue();
        }
        return NumberUtil.getFloat(__columnValue.toString());
    }
    
    /**
     * @param index index
     * @return double value
     */
    public double getDouble(int index) {
    	checkIndex(index);
        if (__resultSet != null) {
            return __resultSet.getDouble(index, this.getColumnName(index));
        }
        
        __columnValue = loadDataFromBuffer(index);
        if (__columnValue == null) {
            return 0.0;
        }
        
        if (__columnValue instanceof DoubleValue) {
            DoubleValue cv = (DoubleValue)__columnValue;
            return cv.getValue();
        }
        
        return NumberUtil.getDouble(__columnValue.toString());
    }
    
    /**
     * @param index index
     * @return Date value
     */
    public Date getDate(int index) {
    	checkIndex(index);
        if (__resultSet != null) {
            return __resultSet.getDate(index, this.getColumnName(index));
        }

        __columnValue = loadDataFromBuffer(index);
        if (__columnValue == null)    {
            // A null date yields the fixed default parsed by DateUtil from the literal string,
            // indistinguishable from a stored value of that date without wasNull.
            return DateUtil.getDate("1900-01-01");
        }
        if (__columnValue instanceof DateValue) {
            DateValue cv = (DateValue)__columnValue;
            return cv.getValue();
        }
        return DateUtil.getDate(__columnValue.toString());
    }
    
    /**
     * @param index index
     * @return Time value
     */
    public Time getTime(int index) {
        checkIndex(index);
        if (__resultSet != null) {
            return __resultSet.getTime(index, this.getColumnName(index));
        }

        __columnValue = loadDataFromBuffer(index);
        if (__columnValue == null) {
            // A null time yields midnight as parsed by TimeUtil.
            return TimeUtil.getTime("00:00:00");
        }
        if (__columnValue instanceof TimeValue) {
            TimeValue cv = (TimeValue)__columnValue;
            return cv.getValue();
        }
        return TimeUtil.getTime(__columnValue.toString());
    }
    
    /**
     * @param index index
     * @return DateTime value
     */
    public Timestamp getDateTime(int index) {
        checkIndex(index);
        if (__resultSet != null) {
            return __resultSet.getDateTime(index, this.getColumnName(index));
        }

        __columnValue = loadDataFromBuffer(index);
        if (__columnValue == null) {
            // A null timestamp yields the fixed default parsed by DateTimeUtil, again detectable
            // only through wasNull.
            return DateTimeUtil.getDateTime("1900-01-01 00:00:00");
        }
        
        if (__columnValue instanceof DateTimeValue) {
            DateTimeValue cv = (DateTimeValue)__columnValue;
            return cv.getValue();
        }
        return DateTimeUtil.getDateTime(__columnValue.toString());
    }
    
    /**
     * @param index index
     * @return DataValue at index position
     */
    public DataValue getDataValue(int index){
        // Returns the raw cell without type conversion and without updating __columnValue, so
        // wasNull still reflects the previous typed read; it reads the buffer directly even when a
        // cursor is set.
        return loadDataFromBuffer(index);
        
    }
    
    /**
     * @param name name of the column
     * @return Boolean value
     */
    public boolean getBooleanByName(String name) {
        // Each name-based getter resolves the name once with findColumn, which throws for an
        // unknown name, then behaves exactly as the matching index-based getter.
        return getBoolean(findColumn(name));
    }
    
    /**
     * @param name name of the column
     * @return String value
     */
    public String getStringByName(String name) {
        return getString(findColumn(name));
    }
    
    /**
     * @param name name of the column
     * @return Binary value
     */
    public byte[] getBinaryByName(String name) {
        return getBinary(findColumn(name));
    }
    
    /**
     * @param name name of the column
     * @return Char value
     */
    public char getCharByName(String name) {
        return getChar(findColumn(name));
    }
    
    /**
     * @param name name of the column
     * @return Byte value
     */
    public byte getByteByName(String name) {
        return getByte(findColumn(name));
    }
    
    /**
     * @param name name of the column
     * @return Short value
     */
    public short getShortByName(String name) {
        return getShort(findColumn(name));
    }
    
    /**
     * @param name name of the column
     * @return int value
     */
    public int getIntByName(String name) {
        return getInt(findColumn(name));
    }
    
    /**
     * @param name name of the column
     * @return long value
     */
    public long getLongByName(String name) {
        return getLong(findColumn(name));
    }
    
    /**
     * @param name name of the column
     * @return integer value
     */
    public BigInteger getIntegerByName(String name) {
        return getInteger(findColumn(name));
    }
    
    /**
     * @param name name of the column
     * @return BigDecimal value
     */
    public BigDecimal getDecimalByName(String name) {
        return getDecimal(findColumn(name));
    }
    
    /**
     * @param name name of the column
     * @return float value
     */
    public float getFloatByName(String name) {
        return getFloat(findColumn(name));
    }
    
    /**
     * @param name name of the column
     * @return double value
     */
    public double getDoubleByName(String name) {
        return getDouble(findColumn(name));
    }
    
    /**
     * @param name name of the column
     * @return Date value
     */
    public Date getDateByName(String name) {
        return getDate(findColumn(name));
    }
    
    /**
     * @param name name of the column
     * @return Time value
     */
    public Time getTimeByName(String name) {
        return getTime(findColumn(name));
    }
    
    /**
     * @param name name of the column
     * @return DateTime value
     */
    public Timestamp getDateTimeByName(String name) {
      return getDateTime(findColumn(name));
    }
    
    /**
     * @param name name of the column
     * @return DataValue value
     */
    public DataValue getDataValueByName(String name) {
      return getDataValue(findColumn(name));
    }
      
    /**
     * Check if the last column read is SQL null or not.
     * 
     * @return true if the last column read is SQL null. False otherwise.
     */
    public boolean wasNull() {
        if (__resultSet != null) {
            return __resultSet.wasNull();
        }
        
        // Relies on every buffered getter storing its cell in __columnValue; navigation resets it
        // to null, so this reports true right after a move until a column is read.
        return __columnValue == null;
    }
    
    /**
     * Check if the column is SQL null or not.
     * 
     * @return true if the column at index is SQL null. False otherwise.
     */
    public boolean isNull(int index) {
        if (__resultSet != null) {
            // Cursor mode delegates before any bounds check.
            return __resultSet.isNull(index);
        }

        checkIndex(index);
        // Tests the cell directly without touching __columnValue, so it does not change what
        // wasNull reports.
        return loadDataFromBuffer(index) == null;
    }
    
    /**
     * Helper method to get value from prefetched result.
     * @param index index position of the column
     * @return DataValue at {__rowIndex, index}
     */
    private DataValue loadDataFromBuffer(int index){
        // Rows are one-based, so 0 (before first) and size plus one (after last) both fail here
        // with PersistenceException 21029 carrying the row index.
        if (__rowIndex < 1 || __rowIndex > __values.size()) {
            Object[] args = new Object[1];
            args[0] = (__rowIndex);
            throw new PersistenceException(21029, "invalid row index: " + __rowIndex, args); //$NON-NLS-1$
        }
          
        // Converts to the zero-based list offset; with __rowIndex 1 this reads list entry 0.
        DataValueList rowValue = item(__rowIndex - 1);
        if (rowValue != null) {
            // Columns are one-based too, so column 1 is entry 0 of the row; a null entry here is
            // what the getters treat as SQL null.
            return rowValue.item(index - 1);
        }
         // A null row is reported like a null cell.
         return null;
    }
    
    /**
     * Check if index is properly within bounds or not.
     *  
     * @param index index
     */
    public void checkIndex(int index) {
        // The names list sets the column bound, so names must be set first; 0 or anything past the
        // last column raises PersistenceException 21030 with the index.
        if (index < 1 || index > getColumnNames().size()) {
            Object[] args = new Object[1];
            args[0] = (index);
            throw new PersistenceException(21030, "invalid column index: " + index, args); //$NON-NLS-1$
        }
    }
    
    /**
     * @return this object
     */
    public QueryResultSet finishInit() {
        // Returns the same instance so construction can be chained with setup calls.
        return this;
    }

    /**
     * Return the row at specific position.
     *  
     * @param index index
     * @return DataValueList
     */
    public DataValueList item(int index) {
        // Takes a zero-based offset, unlike the one-based row positions used for navigation;
        // returns null when no buffer exists, such as after close.
        if (__values != null) {
            return __values.get(index);
        }
        return null;
    }
    
    /**
     * Populate data from result set using column type meta-data in the query result
     * This method will be called internally, reader will call it explicitly.
     * 
     * @param profile connection profile
     * @param rs ResultSet
     * @throws ULjException Exception
     */
    public void populate(ConnectionProfile profile, com.ianywhere.ultralitejni12.ResultSet rs) throws ULjException {
        // Creating the buffer here lets an instance from the no-argument constructor, or one that
        // was closed, be filled again.
        if (__values == null) {
            __values = new GenericList<DataValueList>();
        }
        // Rows from any earlier populate are discarded, so repeated calls replace rather than
        // append.
        __values.clear();
        
        // Each step of the source result set yields one stored row; __rowIndex is not reset, so a
        // previous position carries over into the new data.
        while (ResultUtil.next(profile, rs)) {
            DataValueList row = populateOneRow(profile, rs);
            
            __values.add(row);
        }
    }

    /**
     * Populate data from result set using column type meta-data in the query result
     * This method will be called internally, reader will call it explicitly.
     * 
     * @param rsw ResultSetWrapper
     * @throws ULjException Exception
     */
    public void populate(ResultSetWrapper rsw) throws ULjException {
        if (__values == null) {
            __values = new GenericList<DataValueList>();
        }
        __values.clear();
        
        while (rsw.next()) {
            // Only a ResultSetWrapperImpl works here: the cast exposes its underlying result set,
            // and any other wrapper type throws ClassCastException.
            DataValueList row = populateOneRow(rsw.getConnectionProfile(), ((ResultSetWrapperImpl)rsw).getResultSet());
            
            __values.add(row);
        }
    }
    
    /**
     * Populate one row of result set using column type meta-data in the query result
     * 
     * @param profile connection profile
     * @param rs ResultSet
     * @throws ULjException Exception
     */
    private DataValueList populateOneRow(ConnectionProfile profile, 
             com.ianywhere.ultralitejni12.ResultSet rs) throws ULjException {
        // Builds one cell per column, in the order of the names list.
        DataValueList row = new DataValueList().finishInit();

        // The loop runs over the name count, so the types list must have at least as many entries.
        int nc = getColumnCount();
        
        for (int i=0; i<nc; i++) {
            int index = i+1;
            String name = getColumnNames().item(i);
            DataType type = getColumnTypes().item(i);

            DataValue dv = null;
            
            // The type code picks the matching ResultUtil reader and DataValue factory; each
            // reader receives both the column name and its one-based index.
            int typeCode = type.getCode();
            switch (typeCode) {
                case 2:
                        dv = DataValue.fromNullableBoolean(ResultUtil.getNullableBoolean(profile, rs, name, index));
                        break;
                case 3:
                        dv = DataValue.fromNullableString(ResultUtil.getNullableString(profile, rs, name, index));
                        break;
                case 4:
                        dv = DataValue.fromNullableBinary(ResultUtil.getNullableBinary(profile, rs, name, index));
                        break;
                case 5:
                        dv = DataValue.fromNullableChar(ResultUtil.getNullableChar(profile, rs, name, index));
                        break;
                case 6:
                        dv = DataValue.fromNullableByte(ResultUtil.getNullableByte(profile, rs, name, index));
                        break;
                case 7:
                        dv = DataValue.fromNullableShort(ResultUtil.getNullableShort(profile, rs, name, index));
                        break;
                case 8:
                        dv = DataValue.fromNullableInt(ResultUtil.getNullableInt(profile, rs, name, index));
                        break;
                case 9:
                        dv = DataValue.fromNullableLong(ResultUtil.getNullableLong(profile, rs, name, index));
                        break;
                case 10:
                        dv = DataValue.fromNullableInteger(ResultUtil.getNullableInteger(profile, rs, name, index));
                        break;
                case 11:
                        dv = DataValue.fromNullableDecimal(ResultUtil.getNullableDecimal(profile, rs, name, index));
                        break;
                case 12:
                        dv = DataValue.fromNullableFloat(ResultUtil.getNullableFloat(profile, rs, name, index));
                        break;
                case 13:
                        dv = DataValue.fromNullableDouble(ResultUtil.getNullableDouble(profile, rs, name, index));
                        break;
                case 14:
                        dv = DataValue.fromNullableDate(ResultUtil.getNullableDate(profile, rs, name, index));
                        break;
                case 15:
                        dv = DataValue.fromNullableTime(ResultUtil.getNullableTime(profile, rs, name, index));
                        break;
                case 16:
                        dv = DataValue.fromNullableDateTime(ResultUtil.getNullableDateTime(profile, rs, name, index));
                        break;
                // A code outside the handled cases aborts populate with PersistenceException
                // 21031; rows already added before the failing row stay in the buffer.
                default:
                        Object[] args = new Object[1];
                        args[0] = (typeCode);
                        throw new PersistenceException(21031,
                                        "unexpected typeCode: " + typeCode, args); //$NON-NLS-1$
            }
            
            // Cells are appended in column order so loadDataFromBuffer finds column n at entry n
            // minus one.
            row.add(dv);
        }
        
        return row;
    }
    
    @Override
    public void close() {
        // Dropping the buffer releases the rows; afterwards buffered counts and reads need
        // populate again before use.
        if (__values != null) {
            __values.clear();
            __values = null;
        }

        if (__resultSet != null) {
            // Closing the wrapper and nulling the field ends cursor mode and stops finalize from
            // reporting this instance.
            __resultSet.close();
            __resultSet = null;
        }
    }
    
    @Override
    public int count() {
        if (__resultSet != null) {
            return __resultSet.count();
        }
        
        return __values.size();
    }
    
    @Override
    public int size() {
        // Size reports the wrapper's count in cursor mode, matching getRowCount and count.
        if (__resultSet != null) {
            return __resultSet.count();
        }
        
        return __values.size();
    }
    
    @Override
    public boolean isEmpty() {
        // Built on size, so it follows cursor mode as well.
        return this.size() == 0;
    }

    @Override
    public DataValueList get(int index) {
        // Rows come only from the buffer; with no buffer, as in cursor mode before any populate,
        // this returns null.
        if (__values != null) {
            return item(index);
        }
        
        return null;
    }    
    
    public int getRow() {
        if (__resultSet != null) {
            // In buffered mode this is the raw position, including 0 before the first row and size
            // plus one after the last.
            return __resultSet.getRow();
        }
        return __rowIndex;
    }
    
    /**
     * The two-argument getters ignore the name and use the index-only path, which lets this class
     * satisfy the ResultSetWrapper signatures.
     */
    public boolean getBoolean(int index, String name) {
        return getBoolean(index);
    }
    
    public String getString(int index, String name) {
        return getString(index);
    }
    
    public byte[] getBinary(int index, String name) {
        return getBinary(index);
    }
    
    public char getChar(int index, String name) {
        return getChar(index);
    }
    
    public byte getByte(int index, String name){
        return getByte(index);
    }
    
    public short getShort(int index, String name) {
        return getShort(index);
    }
    
    public int getInt(int index, String name) {
        return getInt(index);
    }
    
    public long getLong(int index, String name) {
        return getLong(index);
    }
    
    public BigInteger getInteger(int index, String name){
        return getInteger(index);
    }
    
    public BigDecimal getDecimal(int index, String name) {
        return getDecimal(index);
    }
    
    public float getFloat(int index, String name) {
        return getFloat(index);
    }
    
    public double getDouble(int index, String name) {
        return getDouble(index);
    }
    
    public Date getDate(int index, String name) {
        return getDate(index);
    }
    
    public Time getTime(int index, String name) {
        return getTime(index);
    }
    
    public Timestamp getDateTime(int index, String name) {
        return getDateTime(index);
    }
    
    public Boolean getNullableBoolean(int index, String name) {
        // Unlike the plain getter, this one checks bounds first and passes the wrapper the name
        // looked up by position rather than the name argument it received.
        checkIndex(index);
        if (__resultSet != null) {
            return __resultSet.getNullableBoolean(index, this.getColumnName(index));
        }
        __columnValue = loadDataFromBuffer(index);
        if(__columnValue != null) {
            if (__columnValue instanceof BooleanValue) {
                BooleanValue cv = (BooleanValue)__columnValue;
                return cv.getValue();
            }
            return BooleanUtil.getBoolean(__columnValue.toString());
        }
        // SQL null comes back as null rather than a default.
        return null;
    }
    
    public String getNullableString(int index, String name) {
        checkIndex(index);
        if (__resultSet != null) {
            return __resultSet.getNullableString(index, this.getColumnName(index));
        }
        __columnValue = loadDataFromBuffer(index);
        if(__columnValue != null)  {
            // Any cell type is returned as its string form.
            return __columnValue.toString();
        }

        return null;
    }
    
    public byte[] getNullableBinary(int index, String name) {
        checkIndex(index);
        if (__resultSet != null) {
            return __resultSet.getNullableBinary(index, this.getColumnName(index));
        }
        __columnValue = loadDataFromBuffer(index);
        if(__columnValue != null) {
            if (__columnValue instanceof BinaryValue) {
                BinaryValue cv = (BinaryValue)__columnValue;
                return cv.getValue();
            }
            // Non-binary cells are decoded as base-16 text, as in getBinary.
            return BinaryUtil.fromStringBase16(__columnValue.toString());
        }
        return null;
    }
    
    public Character getNullableChar(int index, String name) {
        checkIndex(index);
        if (__resultSet != null) {
            return __resultSet.getNullableChar(index, this.getColumnName(index));
        }
        __columnValue = loadDataFromBuffer(index);
        if(__columnValue != null) {
            if (__columnValue instanceof CharValue) {
                CharValue cv = (CharValue)__columnValue;
                return cv.getValue();
            }
            return StringUtil.getChar(__columnValue.toString());
        }
        return null;
    }
    
    public Byte getNullableByte(int index, String name) {
        checkIndex(index);
        if (__resultSet != null) {
            return __resultSet.getNullableByte(index, this.getColumnName(index));
        }
        __columnValue = loadDataFromBuffer(index);
        if (__columnValue != null) {
            if (__columnValue instanceof ByteValue) {
                ByteValue cv = (ByteValue)__columnValue;
                return cv.getValue();
            }
            return NumberUtil.getByte(__columnValue.toString());
        }
        return null;
    }
    
    public Short getNullableShort(int index, String name) {
        checkIndex(index);
        if (__resultSet != null) {
            return __resultSet.getNullableShort(index, this.getColumnName(index));
        }
        __columnValue = loadDataFromBuffer(index);
        if(__columnValue != null)  {
            if (__columnValue instanceof ShortValue) {
                ShortValue cv = (ShortValue)__columnValue;
                return cv.getValue();
            }
            return NumberUtil.getShort(__columnValue.toString());
            }
            return null;
    }
    
    public Integer getNullableInt(int index, String name) {
        if (__resultSet != null) {
            // This getter hands the wrapper a null column name instead of looking one up by
            // position.
            return __resultSet.getNullableInt(index, null);
        }

        __columnValue = loadDataFromBuffer(index);
        if(__columnValue != null)  {
            if (__columnValue instanceof IntValue) {
                IntValue cv = (IntValue)__columnValue;
                return cv.getValue();
            }
            return NumberUtil.getInt(__columnValue.toString());
        }
        return null;
    }
    
    public Long getNullableLong(int index, String name) {
        checkIndex(index);
        if (__resultSet != null) {
            return __resultSet.getNullableLong(index, this.getColumnName(index));
        }
        __columnValue = loadDataFromBuffer(index);
        if(__columnValue != null)  {
            if (__columnValue instanceof LongValue) {
                LongValue cv = (LongValue)__columnValue;
                return cv.getValue();
            }
            return NumberUtil.getLong(__columnValue.toString());
        }
            return null;
    }
  
    public BigInteger getNullableInteger(int index, String name) {
        checkIndex(index);
        if (__resultSet != null) {
            return __resultSet.getNullableInteger(index, this.getColumnName(index));
        }
        __columnValue = loadDataFromBuffer(index);
        if(__columnValue != null) {
            if (__columnValue instanceof IntegerValue) {
                IntegerValue cv = (IntegerValue)__columnValue;
                return cv.getValue();
            }
            return NumberUtil.getInteger(__columnValue.toString());
        }
        return null;
    }
  
    public BigDecimal getNullableDecimal(int index, String name) {
        checkIndex(index);
        if (__resultSet != null) {
            return __resultSet.getNullableDecimal(index, this.getColumnName(index));
        }
        __columnValue = loadDataFromBuffer(index);
        if(__columnValue != null) {
            if (__columnValue instanceof DecimalValue) {
                DecimalValue cv = (DecimalValue)__columnValue;
                return cv.getValue();
            }
            return NumberUtil.getDecimal(__columnValue.toString());
        }
        return null;
    }
  
    public Float getNullableFloat(int index, String name) {
        checkIndex(index);
        if (__resultSet != null) {
            return __resultSet.getNullableFloat(index, this.getColumnName(index));
        }
        __columnValue = loadDataFromBuffer(index);
        if(__columnValue != null) {
            if (__columnValue instanceof FloatValue) {
                FloatValue cv = (FloatValue)__columnValue;
                return cv.getValue();
            }
            return NumberUtil.getFloat(__columnValue.toString());
        }
        return null;
    }
    
    public Double getNullableDouble(int index, String name) {
        checkIndex(index);
        if (__resultSet != null) {
            return __resultSet.getNullableDouble(index, this.getColumnName(index));
        }
        __columnValue = loadDataFromBuffer(index);
        if(__columnValue != null) {
            if (__columnValue instanceof DoubleValue) {
                DoubleValue cv = (DoubleValue)__columnValue;
                return cv.getValue();
            }
            return NumberUtil.getDouble(__columnValue.toString());
        }
        return null;
    }
    
    public Date getNullableDate(int index, String name) {
        checkIndex(index);
        if (__resultSet != null) {
            return __resultSet.getNullableDate(index, this.getColumnName(index));
        }
        __columnValue = loadDataFromBuffer(index);
        if (__columnValue != null) {
            if (__columnValue instanceof DateValue) {
                DateValue cv = (DateValue)__columnValue;
                return cv.getValue();
            }
            return DateUtil.getDate(__columnValue.toString());
        }
        return null;
    }

    public Time getNullableTime(int index, String name) {
        checkIndex(index);
        if (__resultSet != null) {
            return __resultSet.getNullableTime(index, this.getColumnName(index));
        }
        __columnValue = loadDataFromBuffer(index);
        if (__columnValue != null) {
            if (__columnValue instanceof TimeValue) {
                TimeValue cv = (TimeValue)__columnValue;
                return cv.getValue();
            }    
            return TimeUtil.getTime(__columnValue.toString());
        }    
        return null;
    }    

    public Timestamp getNullableDateTime(int index, String name) {
        checkIndex(index);
        if (__resultSet != null) {
            return __resultSet.getNullableDateTime(index, this.getColumnName(index));
        }
        __columnValue = loadDataFromBuffer(index);
        if (__columnValue != null) {
            if (__columnValue instanceof DateTimeValue) {
                DateTimeValue cv = (DateTimeValue)__columnValue;
                return cv.getValue();
            }
            return DateTimeUtil.getDateTime(__columnValue.toString());
        }
        return null;
    }

    @Override
    protected void finalize() throws Throwable {
        // A cursor still set at collection time was never closed; the stack captured in the
        // constructor is logged to show where this instance was created.
        if (__resultSet != null) {
            SqlTrace.error(getConnectionProfile(), "Finalizing a Cursor that has not been deactivated or closed.", _stackTrace);
        }
        // Closing here releases the wrapper and buffer even when the owner never did.
        close();
	    super.finalize();
	}
	
    /**
     * @return connection profile
     */
    public ConnectionProfile getConnectionProfile() {
        // Buffered mode keeps no profile, so this is null there; finalize only uses it when a
        // cursor is present.
        if (__resultSet != null) {
            return __resultSet.getConnectionProfile();
        }

        return null;
    }

    /**
     * @param index index
     * @return BLOB stream
     */
    public InputStream getBlobInputStream(int index) {
        if (__resultSet != null) {
            // Streams exist only in cursor mode; the buffer holds no stream data, so buffered mode
            // returns null.
            return __resultSet.getBlobInputStream(index);
        }

        return null;
    }
    
    /**
     * @param index index
     * @return CLOB reader
     */
    public Reader getClobReader(int index) {
        if (__resultSet != null) {
            // Same rule as getBlobInputStream: a reader only comes from the cursor, and buffered
            // mode returns null.
            return __resultSet.getClobReader(index);
        }

        return null;
    }
    
    public void setSQLBigFieldHandler(Object hnd) {
        this.__sqlBigFieldHandler = hnd;
    }    
}
