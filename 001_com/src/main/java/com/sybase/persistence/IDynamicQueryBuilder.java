package com.sybase.persistence;

import com.sybase.reflection.AttributeMetaData;
import com.sybase.reflection.ClassMetaData;
import com.sybase.reflection.DatabaseMetaData;
import com.sybase.reflection.ModelMetaData;

import java.util.List;

/**
 * Translates a {@link Query} into SQL text, collecting the values of its "?" parameters in order.
 */
public interface IDynamicQueryBuilder {

	/**
	 * Maps entities and attributes of the model to tables and columns of the database.
	 */
	interface IDatabaseTranslater {
		String getColumnName(AttributeMetaData attribute);

		String getColumnName(ClassMetaData classMetaData, String entityAlias, String attributeName);

		String getTableName(ClassMetaData classMetaData);

		String getTableName(ModelMetaData model, String className);
	}

	/**
	 * Clears the SQL text and the collected parameters.
	 */
	void initialize();

	String getDynamicQueryText(Query query);

	/**
	 * Translates a query that selects items; the column names and types go into rs when it is not
	 * null.
	 */
	String prepareStatement(DatabaseMetaData dbMetaData, Query query, QueryResultSet rs);

	/**
	 * Translates a query of the entity's own columns, or its row count when countOnly is true.
	 */
	String prepareStatement(Query query, boolean countOnly);

	IDatabaseTranslater getDatabaseTranslator();

	/**
	 * Entry i is bound to the (i+1)th "?" of the prepared text, since statement parameters are
	 * 1-based.
	 */
	List<Object> getPreparedStatementParameters();

	void setAddSizeLimit(boolean addSizeLimit);
}
