/*
 * List for aggregate queries built from a fixed SELECT text plus an optional filter, andWhere,
 * GROUP BY and HAVING, or from a parameterised select that replaces all of these. The base-class
 * setters are wrapped so that a failing assertion in them reaches the caller as a
 * YProgramException instead of an AssertionError.
 */
package projektY.database;

import projektY.base.YException;
import projektY.base.YProgramException;

public class YEvaluationList extends YFilteredList {
	/**
	 * Expressions joined with commas after GROUP BY; null leaves the clause out.
	 */
	protected String[] groupBy;
	/**
	 * HAVING condition, used only when groupBy is set.
	 */
	protected String having;

	
	public YEvaluationList(YSession session, int maxColumns, int maxRows) throws YProgramException {
		super(session, maxColumns, maxRows);
	}
	public YEvaluationList(YSession session, int maxColumns) throws YProgramException {
		super(session, maxColumns, true);
	}

	public YEvaluationList(YSession session, int maxColumns, String name) throws YProgramException {
		super(session, maxColumns, true);
		this.name = name;
	}

	public YColumnDefinition addDatabaseField(String shortName, YColumnDefinition.FieldType fieldType) 
		throws YException {
		return addDBField(shortName, fieldType);
	}
	
	/**
	 * An assertion failure in the base setter surfaces as a YProgramException. With assertions
	 * disabled, no such failure is raised.
	 */
	public void setSqlSelect(String sqlSelect) throws YProgramException {
		try {
			super.setSQLSelect(sqlSelect);
		} catch(AssertionError error) {
			throw new YProgramException(this, error.toString());
		}
	}

	@Override
	public void setSQLSelect(String sqlSelectQuery) throws YProgramException {
		try {
			super.setSQLSelect(sqlSelectQuery);
		} catch(AssertionError error) {
			throw new YProgramException(this, error.toString());
		}
	}
	@Override
	public void setParamSelect(String paramSelectString) throws YProgramException {
		try {
			super.setParamSelect(paramSelectString);
		} catch(AssertionError error) {
			throw new YProgramException(this, error.toString());
		}
	}
	
	@Override
	public void setParamSelect(String paramSelectString, YParamSql.Filter[] paramObjects) throws YProgramException {
		try {
			super.setParamSelect(paramSelectString, paramObjects);
		} catch(AssertionError error) {
			throw new YProgramException(this, error.toString());
		}
	}
	
	@Override
	public void setAndWhere(String andWhere) throws YProgramException {
		try {
			super.setAndWhere(andWhere);
		} catch(AssertionError error) {
			throw new YProgramException(this, error.toString());
		}
	}
	
	@Override
	public void setLabels(String fieldLabels) throws YException {
		super.setLabels(fieldLabels);
	}

	/**
	 * Rejected once a parameterised select is set, because createSelectWhere then ignores groupBy.
	 */
	public void setGroupBy(String[] groupBy) throws YProgramException {
		if(paramSelect!=null) throw new YProgramException(this, "setGroupBy() kann nicht zusammen mit paramSelect verwendet werden.");
		this.groupBy = groupBy;
	}
	
	/**
	 * Rejected with a parameterised select for the same reason; having is also ignored without
	 * groupBy.
	 */
	public void setHaving(String having) throws YProgramException {
		if(paramSelect!=null) throw new YProgramException(this, "setHaving() kann nicht zusammen mit paramSelect verwendet werden.");
		this.having = having;
	}

	@Override
	protected void checkFinalized() throws YProgramException {
		super.checkFinalized();
		
	}

	@Override
	public String sqlValue(String value, YColumnDefinition.FieldType fieldType) throws YException {
		return super.sqlValue(value, fieldType);
	}
	@Override
	public void finalize() throws YException {
		super.finalizeDefinition(); 
	}
	
	@Override
	protected String createSelectWhere() throws YException {
		if(paramSelect!=null)
			return paramSelect.createSQL(this);
		StringBuffer sql = new StringBuffer(sqlSelect);
		StringBuffer where = new StringBuffer();
		
		where.append(createFilterExpression());
		
		if(andWhere != null) {
			if(where.length() > 0) {
				where.insert(0, '(');
				where.append(')');
				where.append(" AND ");
			}
			where.append(andWhere);
		}
		if(where.length() > 0){
			sql.append(" WHERE ");
			sql.append(where);
		}
		
		if(groupBy!=null) {
			sql.append(" GROUP BY ");
			for(int i=0; i<groupBy.length; i++) {
				if(i>0) sql.append(", ");
				sql.append(groupBy[i]);
			}
			if(having!=null) {
				sql.append(" HAVING ");
				sql.append(having);
			}
		}
		return new String(sql);
	}
}
