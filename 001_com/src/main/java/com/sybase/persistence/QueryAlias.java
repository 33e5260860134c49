package com.sybase.persistence;

/**
 * A query together with the alias it is referenced by
 */
public class QueryAlias {
    
    /**
     * reference to the query object
     */
    protected Query __query; 
    
    /**
     * Alias for the reference, default is "".
     */
    protected String __alias = "";

	/**
	 * Get Query reference to the query
	 * 
	 * @returns Query reference to the query object
	 */
	public Query getQuery() {
		return __query;
	}

	/**
	 * Set reference to the query
	 * 
	 * @param newVal
	 *            Query reference to the query object
	 */
	public void setQuery(Query newVal) {
		this.__query = newVal;
	}

	/**
	 * Get Alias for the reference
	 * 
	 * @returns String Alias for the reference
	 */
	public String getAlias() {
		return __alias;
	}

	/**
	 * Set Alias for the reference
	 * 
	 * @param alias
	 *            String Alias for the reference
	 */
	public void setAlias(String alias) {
		this.__alias = alias;
	}

    /**
     * Method newInstance.
     * @return QueryAlias
     */
    static public QueryAlias newInstance(){
        
        // Equivalent to the constructor; finishInit returns the same instance unchanged, so the
        // two can be chained.
        return new QueryAlias();
    }
    
    /**
     * Method finishInit.
     * @return QueryAlias
     */
    public QueryAlias finishInit(){
        return this;
    }
}
