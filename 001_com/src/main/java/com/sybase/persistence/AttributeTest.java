package com.sybase.persistence;

/**
 * an AttributeTest is a specialized TestCriteria representing a logical operator
 * applied to an attribute and a value which is compared to the actual value of
 * the attribute for all objects of a particular type
 * <p>
 * {@link #AttributeTest(String column, String value, int type) }
 */
public class AttributeTest extends TestCriteria
{
	
	/**
	 * Operator codes 1 to 22. CompositeTest's NOT, AND and OR reuse the values 19 to 21, so the
	 * operator number alone does not say which kind of test it belongs to.
	 */
	public static final int IS_NULL = 1;
	public static final int NOT_NULL = 2;
	public static final int EQUAL = 3;
	public static final int NOT_EQUAL = 4;
	public static final int LIKE = 5;
	public static final int NOT_LIKE = 6;
	public static final int MATCH = 7;
	public static final int NOT_MATCH = 8;
	public static final int LESS_THAN = 9;
	public static final int LESS_EQUAL = 10;
	public static final int GREATER_THAN = 11;
	public static final int GREATER_EQUAL = 12;
	public static final int CONTAINS = 13;
	public static final int STARTS_WITH = 14;
	public static final int ENDS_WITH = 15;
	public static final int DOES_NOT_START_WITH = 16;
	public static final int DOES_NOT_END_WITH = 17;
	public static final int DOES_NOT_CONTAIN = 18;
	public static final int IN = 19;
	public static final int NOT_IN = 20;
	
	public static final int EXISTS = 21;
	
	public static final int NOT_EXISTS = 22;
	
	/**
	 * _init sets the operator to EQUAL; the argument constructors skip _init and set the operator
	 * directly.
	 */
	public AttributeTest() {
		_init();
	}
	
	/**
	 * Also skips _init, so a subclass override of _init does not run here.
	 */
	public AttributeTest(String _attributeName, Object _testValue, int _operator) {
		setAttribute(_attributeName);
		setValue(_testValue);
		setOperator(_operator);
	}
	
	/**
	 * @deprecated use the constructor with Object _testValue for type safety
	 */
	@Deprecated
	public AttributeTest(String _attributeName, String _testValue, int _operator) {
		setAttribute(_attributeName);
		setTestValue(_testValue);
		setOperator(_operator);
	}
	
	public AttributeTest initAttribute(String _attribute) {
		setAttribute(_attribute);
		return this;
	}
	
	public String getAttribute() {
		return __attribute;
	}

	public void setAttribute(String _attribute) {
		__attribute = _attribute;
	}

	public AttributeTest initOperator(int _operator) {
		setOperator(_operator);
		return this;
	}
	
	
	public int getOperator() {
		return __operator;
	}

	public void setOperator(int _operator) {
		__operator = _operator;
	}
	
	public AttributeTest initValue(Object _testValue) {
		setValue(_testValue);
		return this;
	}
	
	public Object getValue() {
		return __testValue;
	}

	public void setValue(Object _testValue) {
		__testValue = _testValue;
	}

	/**
	 * @deprecated see method initValue()
	 */
	@Deprecated
	public AttributeTest initTestValue(String _testValue) {
		setTestValue(_testValue);
		return this;
	}
	
	/**
	 * @deprecated see method getValue()
	 */
	@Deprecated
	public String getTestValue() {
		// Throws NullPointerException if the value was set to null, for example by setValue(null).
		return __testValue.toString();
	}

	/**
	 * @deprecated use method setValue()
	 */
	@Deprecated
	public void setTestValue(String _testValue) {
		__testValue = _testValue;
	}

	/**
	 * @deprecated see method getAttribute()
	 */
	@Deprecated
    public String getColumnName() {
        return getAttribute();
    }

	/**
	 * @deprecated use method setAttribute()
	 */
	@Deprecated
    public void setColumnName(String columnName) {
        setAttribute(columnName);
    }	

	/**
	 * @deprecated see method getOperator()
	 */
	@Deprecated
    public int getTestType() {
        return getOperator();
    }

	/**
	 * @deprecated use method setOperator()
	 */
	@Deprecated
    public void setTestType(int testType) {
        setOperator(testType);
    }	

	/**
	 * attribute IS NULL
	 * @param attributeName the attribute name
	 * @return a new AttributeTest
	 */
	public static AttributeTest isNull(String attributeName) {
		// No value is set, so the default empty-string value remains.
		return new AttributeTest().initAttribute(attributeName)
				.initOperator(AttributeTest.IS_NULL);
	}

	/**
	 * attribute IS NOT NULL
	 * @param attributeName the attribute name
	 * @return a new AttributeTest
	 */
	public static AttributeTest notNull(String attributeName) {
		return new AttributeTest().initAttribute(attributeName)
				.initOperator(AttributeTest.NOT_NULL);
	}
	/**
	 * attribute = value
	 * @param attributeName attributeName the attribute name
	 * @param value the value
	 * @return a new AttributeTest
	 */
	public static AttributeTest equal(String attributeName, Object value) {
		return new AttributeTest().initAttribute(attributeName)
				.initOperator(AttributeTest.EQUAL).initValue(value);
	}
	/**
	 * attribute != value
	 * @param attributeName attributeName the attribute name
	 * @param value the value
	 * @return a new AttributeTest
	 */
	public static AttributeTest notEqual(String attributeName, Object value) {
		return new AttributeTest().initAttribute(attributeName)
				.initOperator(AttributeTest.NOT_EQUAL).initValue(value);
	}
	
	/**
	 * attribute LIKE value
	 * @param attributeName attributeName the attribute name
	 * @param value the value
	 * @return a new AttributeTest
	 */
	public static AttributeTest like(String attributeName, Object value) {
		return new AttributeTest().initAttribute(attributeName)
				.initOperator(AttributeTest.LIKE).initValue(value);
	}
	
	/**
	 * attribute NOT LIKE value
	 * @param attributeName attributeName the attribute name
	 * @param value the value
	 * @return a new AttributeTest
	 */
	public static AttributeTest notLike(String attributeName, Object value) {
		return new AttributeTest().initAttribute(attributeName)
				.initOperator(AttributeTest.NOT_LIKE).initValue(value);
	}
	
	/**
	 * attribute MATCH value
	 * @param attributeName attributeName the attribute name
	 * @param value the value
	 * @return a new AttributeTest
	 */
	public static AttributeTest match(String attributeName, Object value) {
		return new AttributeTest().initAttribute(attributeName)
				.initOperator(AttributeTest.MATCH).initValue(value);
	}
	
	/**
	 * attribute NOT MATCH value
	 * @param attributeName attributeName the attribute name
	 * @param value the value
	 * @return a new AttributeTest
	 */
	public static AttributeTest notMatch(String attributeName, Object value) {
		return new AttributeTest().initAttribute(attributeName)
				.initOperator(AttributeTest.NOT_MATCH).initValue(value);
	}
	
	/**
	 * attribute &lt; value
	 * @param attributeName attributeName the attribute name
	 * @param value the value
	 * @return a new AttributeTest
	 */
	public static AttributeTest lessThan(String attributeName, Object value) {
		return new AttributeTest().initAttribute(attributeName)
				.initOperator(AttributeTest.LESS_THAN).initValue(value);
	}
	
	/**
	 * attribute &lt;= value
	 * @param attributeName attributeName the attribute name
	 * @param value the value
	 * @return a new AttributeTest
	 */
	public static AttributeTest lessEqual(String attributeName, Object value) {
		return new AttributeTest().initAttribute(attributeName)
				.initOperator(AttributeTest.LESS_EQUAL).initValue(value);
	}
	
	/**
	 * attribute &gt; value
	 * @param attributeName attributeName the attribute name
	 * @param value the value
	 * @return a new AttributeTest
	 */
	public static AttributeTest greaterThan(String attributeName, Object value) {
		return new AttributeTest().initAttribute(attributeName)
				.initOperator(AttributeTest.GREATER_THAN).initValue(value);
	}
	
	/**
	 * attribute &gt;= value
	 */
	public static AttributeTest greaterEqual(String attributeName, Object value) {
		return new AttributeTest().initAttribute(attributeName)
				.initOperator(AttributeTest.GREATER_EQUAL).initValue(value);
	}

	/**
	 * hook method for implementing initialization behavior in generated classes.
	 * must be parametrized with operator EQUAL 
	 */
	protected void _init() {
		setOperator(EQUAL);
	}


	
	
	/**
	 * Defaults to empty strings, not null; a test built without a value keeps "" as its value.
	 */
	private String __attribute = "";
	private int __operator;
	private Object __testValue = "";

}
