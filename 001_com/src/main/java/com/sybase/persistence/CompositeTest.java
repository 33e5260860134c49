package com.sybase.persistence;

public class CompositeTest extends TestCriteria {
	/**
	 * These values overlap AttributeTest's IN, NOT_IN and EXISTS codes.
	 */
	public static final int NOT = 19;
	public static final int AND = 20;
	public static final int OR = 21;

	public CompositeTest() {
		_init();
	}

	/**
	 * @deprecated use the default constructor with initOperator() and initOperands()
	 */
	@Deprecated
	public CompositeTest(Filter[] filters, int compositionType) {
		// Each filter must be a TestCriteria, or the cast throws ClassCastException. A null array
		// throws NullPointerException.
		for (int i = 0; i < filters.length; i++) {
			__operands.add((TestCriteria) filters[i]);
		}
		__operator = compositionType;
	}
	
	public CompositeTest initOperator(int _operator) {
		setOperator(_operator);
		return this;
	}

	public int getOperator() {
		return __operator;
	}
	public void setOperator(int _operator) {
		__operator = _operator;
	}
	
	public CompositeTest initOperands(TestCriteriaList _operands) {
		setOperands(_operands);
		return this;
	}

	/**
	 * 
	 * @deprecated see method getOperator()
	 */
	@Deprecated
    public int getCompositionType() {
        return __operator;
    }
	
	/**
	 * @deprecated see method setOperator()
	 */
	@Deprecated
    public void setCompositionType(int compositionType) {
        __operator = compositionType;
    }	
	
	public TestCriteriaList getOperands() {
		// Builds a new list if setOperands(null) left none, so add() still works.
		if (__operands == null) {
			__operands = new TestCriteriaList();
		}
		return __operands;
	}
	public void setOperands(TestCriteriaList _operands) {
		__operands = _operands;
	}
	public void add(TestCriteria operand) {
		getOperands().add(operand);
	}

	/**
	 * @deprecated see method operands.size()
	 */
	@Deprecated
    public int getCount() {
        // Reads the field directly, so it throws NullPointerException after setOperands(null). The
        // other deprecated list methods do the same.
        return __operands.size();
    }

	/**
	 * @deprecated see method operands.get()
	 */
	@Deprecated
    public Filter get(int index) {
        return __operands.get(index);
    }

	/**
	 * @deprecated use method operands.set()
	 */
	@Deprecated
    public void set(int index, Filter filter) {
        __operands.setElementAt((TestCriteria)filter, index);
    }

	/**
	 * @deprecated use method operands.add()
	 */
	@Deprecated
    public void addFilter(Filter filter) {
        __operands.add((TestCriteria) filter);
    }

	/**
	 * @deprecated use method operands.remove()
	 */
	@Deprecated
    public void removeFilter(Filter filter) {
        __operands.remove((TestCriteria)filter);
    }

	/**
	 * @deprecated use method operands.remove()
	 */
	@Deprecated
    public void removeFilterAt(int index) {
        __operands.removeElementAt(index);
    }
	
	/**
	 * hook method for implementing initialization behavior in generated classes
	 */
	protected void _init() {
	}

	
	private int __operator;
	private TestCriteriaList __operands = new TestCriteriaList();

	
}
