package com.sybase.persistence;

/**
 * A condition of a query: an AttributeTest, or a CompositeTest combining others.
 */
public abstract class TestCriteria implements Filter {

	/**
	 * Returns a new CompositeTest whose operands are this criteria and that, combined by "and".
	 */
	public CompositeTest and(TestCriteria that) {
		return compose(CompositeTest.AND, that);
	}

	/**
	 * Returns a new CompositeTest whose operands are this criteria and that, combined by "or".
	 */
	public CompositeTest or(TestCriteria that) {
		return compose(CompositeTest.OR, that);
	}

	/**
	 * Operands are kept in call order, this first, then that. Chaining nests rather than flattens:
	 * a.and(b).or(c) gives ((a and b) or c).
	 */
	private CompositeTest compose(int operator, TestCriteria that) {
		// Each call builds a new two-operand composite and leaves both operands unchanged.
		return new CompositeTest().initOperator(operator).initOperands(
				new TestCriteriaList(2)._add(this)._add(that));
	}
}
