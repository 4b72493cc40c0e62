/*
 * Builds a SELECT from a base statement, named filters and an optional extra condition, then runs
 * it either into the list's own rows (fetch) or row by row into one reused buffer for CSV export.
 * Filters are registered with addFilter and given values with setFilterValue(s). Only filters
 * holding a value join the WHERE clause, combined with AND, and andWhere is ANDed after them. When
 * paramSelect is set, value calls go to it and it produces the whole SQL. Streaming reads need the
 * order startFetchRows, then fetchNextRow until false, then endFetchRows, which closes the query.
 */
package projektY.database;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

import projektY.base.YException;
import projektY.base.YProgramException;

public abstract class YFilteredList extends YDatabaseList {
  /**
   * Extra condition, already wrapped in parentheses by setAndWhere; null means none.
   */
  protected String andWhere;

  /**
   * Set to true only after a fetch loop finishes without an exception.
   */
  protected boolean fetched;
  /**
   * One row buffer shared by every streaming read; it is created on the first startFetchRows and
   * cleared on later calls, so its values are overwritten by each fetchNextRow.
   */
  private YRowValues fetchedRow;

  /**
   * This constructor always makes the list read-only; maxRows caps how many rows fetch keeps, and
   * 0 or less means no cap.
   */
  public YFilteredList( YSession session, int nMaxFields, int maxRows ) throws YProgramException {
    super( session, nMaxFields, true );
    this.maxRows = maxRows;
    moreRows = false;
    fetched = false;
  }

  public YFilteredList( YSession session, int nMaxFields, boolean readOnly ) throws YProgramException {
    super( session, nMaxFields, readOnly );
    fetched = false;
  }

  public YFilteredList( YSession session, int nMaxFields ) throws YProgramException {
    this( session, nMaxFields, false );
  }

  /**
   * The parentheses keep an OR inside the condition grouped when it is ANDed, e.g. "a=1 OR b=2" is
   * stored as "(a=1 OR b=2)".
   */
  protected void setAndWhere( String validation ) throws YProgramException {
    assert paramSelect == null : "setAndWhere() kann nicht mit parametrisiertem SELECT verwendet werden.";
    
    if ( validation != null )
      andWhere = "(" + validation + ")";
    else
      andWhere = null;
  }

  /**
   * A named condition with its ":value:" marker cut out; iValue remembers the offset where the
   * value is put back later, and a null value means the filter is inactive. Example: "x = :value:"
   * is stored as "x = " with iValue 4.
   */
  private class Filter {
    String filterName;
    String filterExpression;
    int iValue;
    YColumnDefinition.FieldType fieldType;
    String value;
    Filter( Object yo, String name, String filterExpression, YColumnDefinition.FieldType fieldType ) throws YProgramException {
      filterName = name;
      iValue = filterExpression.indexOf( ":value:" );
      // Only the first ":value:" is found and removed, so an expression can take one value.
      if ( iValue < 0 )
        throw new YProgramException( yo, "':value:' fehlt im Filerausdruck '"
            + filterExpression + "'" );
      StringBuffer sb = new StringBuffer( filterExpression );
      sb.delete( iValue, iValue + ":value:".length() );
      this.filterExpression = new String( sb );
      this.fieldType = fieldType;
    }
  }
  /**
   * Created on the first addFilter; null means no filters exist.
   */
  private Vector<Filter> filters;

  /**
   * Linear search for an exact, case-sensitive name match.
   */
  public boolean existsFilter( String filterName ) {
    if ( filters == null )
      return false;
    for ( int iFilter = 0; iFilter < filters.size(); iFilter++ ) {
      Filter f = filters.get( iFilter );
      if ( f.filterName.equals( filterName ) )
        return true;
    }
    return false;
  }

  /**
   * Filter names must be unique. The assertion only runs when assertions are enabled, and its
   * error is rethrown as YProgramException.
   */
  public void addFilter( String filterName, String filterExpression, YColumnDefinition.FieldType fieldType ) throws YProgramException {
    try {
    assert paramSelect == null : "addFilter() kann nicht mit parametrisiertem SELECT verwendet werden.";
      if ( existsFilter( filterName ) )
        throw new YProgramException( this, "Der Filter '" + filterName + "' wurde bereits hinzugef\u00fcgt." );
      if ( filters == null )
        filters = new Vector<>();
      filters.add( new Filter( this, filterName, filterExpression, fieldType ) );
    } catch (AssertionError ae) {
      throw new YProgramException(this, ae.toString());
    }
  }

  public void setFilterValue( String filterName, String filterValue ) throws YException, YProgramException {
    // With a parameterised SELECT the filter name is used as the parameter name and the filter
    // list is not consulted.
    if ( paramSelect != null ) {
      paramSelect.setParamValue( filterName, filterValue );
      return;
    }
    if ( filters == null )
      throw new YProgramException( this, "Keine Filter angelegt." );
    for ( int iFilter = 0; iFilter < filters.size(); iFilter++ ) {
      Filter f = filters.get( iFilter );
      if ( f.filterName.equals( filterName ) ) {
        // The raw text is converted by sqlValue for the filter's field type before it is stored.
        f.value = sqlValue(filterValue, f.fieldType);
        return;
      }
    }
    throw new YProgramException( this, "Filter nicht gefunden: '" + filterName + "'" );
  }

  /**
   * Builds a comma-separated list of converted values, e.g. for an "IN (:value:)" expression. An
   * empty array stores an empty string, which is not null, so the filter still counts as set.
   */
  public void setFilterValues( String filterName, String[] filterValues ) throws YException, YProgramException {
    if ( paramSelect != null )
      throw new YProgramException(this, "setFilterValues(String, String[]) kann nicht bei paramSelect eingesetzt werden.");
    if ( filters == null )
      throw new YProgramException( this, "Keine Filter angelegt." );
    for ( int iFilter = 0; iFilter < filters.size(); iFilter++ ) {
      Filter f = filters.get( iFilter );
      if ( f.filterName.equals( filterName ) ) {
        StringBuffer vbuf = new StringBuffer( 40 );
        int n = filterValues.length;
        for (int i = 0; i < n; i++) {
          if (i > 0)
            vbuf.append(",");
          vbuf.append(sqlValue(filterValues[i], f.fieldType));
        }
        f.value = vbuf.toString();
        return;
      }
    }
    throw new YProgramException( this, "Filter nicht gefunden: '" + filterName + "'" );
  }

  /**
   * Same as the String[] variant, but each element is converted through its toString().
   */
  public void setFilterValues(String filterName, Object[] uids) throws YException, YProgramException {
    if ( filters == null )
      throw new YProgramException( this, "Keine Filter angelegt." );
    for ( int iFilter = 0; iFilter < filters.size(); iFilter++ ) {
      Filter f = filters.get( iFilter );
      if ( f.filterName.equals( filterName ) ) {
        StringBuffer vbuf = new StringBuffer( 40 );
        int n = uids.length;
        for (int i = 0; i < n; i++) {
          if (i > 0)
            vbuf.append(",");
          vbuf.append(sqlValue(uids[i].toString(), f.fieldType));
        }
        f.value = vbuf.toString();
        return;
      }
    }
    throw new YProgramException( this, "Filter nicht gefunden: '" + filterName + "'" );    
  }

  /**
   * Only the values are reset to null, so every filter becomes inactive while its definition stays
   * registered.
   */
  public void clearFilterValues() {
    if ( paramSelect != null ) {
      paramSelect.clearParamValues();
      return;
    }
    if ( filters == null )
      return;
    for ( int iFilter = 0; iFilter < filters.size(); iFilter++ ) {
      Filter f = filters.get( iFilter );
      f.value = null;
    }
  }


  /**
   * Trace with "a = " (iValue 4, value 1) and "b > " (iValue 4, value 5): the first gives "(a =
   * 1)" by inserting at 0+1+4; the second starts at l=7+5=12 and inserts at 12+1+4=17, giving "(a
   * = 1) AND (b > 5)"; because n is 2 the whole is wrapped once more.
   */
  protected String createFilterExpression() throws YException {
    StringBuffer expr = new StringBuffer();
    if ( filters != null ) {
      int n = 0;
      for ( int iFilter = 0; iFilter < filters.size(); iFilter++ ) {
        Filter f = filters.get( iFilter );
        if ( f.value != null ) {
          // l is the offset where this filter's opening parenthesis will land, so it is moved past
          // " AND " when that is added.
          int l = expr.length();
          if ( l > 0 ) {
            expr.append( " AND " );
            l += 5;
          }
          expr.append( '(' );
          expr.append( f.filterExpression );
          // put the value where ':value:' was removed from the expression
          expr.insert( l + 1 + f.iValue, f.value );

          expr.append( ')' );
          n++;
        }
      }
      // The outer parentheses are added only when two or more filters are active.
      if ( n > 1 ) {
        expr.insert( 0, '(' );
        expr.append( ')' );
      }
    }
    return new String( expr );
  }

  /**
   * Filter part and andWhere are joined with AND. An empty result means no WHERE clause, e.g.
   * filters "(x = 1)" and andWhere "(y)" give "((x = 1)) AND (y)".
   */
  protected String createWhereExpression() throws YException {
    StringBuffer wb = new StringBuffer();
    wb.append(createFilterExpression());
    if ( andWhere != null ) {
      if ( wb.length() > 0 ) {
        wb.insert( 0, '(' );
        wb.append( ')' );
        wb.append( " AND " );
      }
      wb.append( andWhere );
    }
    return wb.toString();
  }

  protected String createSelectWhere() throws YException {
    // A parameterised SELECT builds its complete SQL itself, so sqlSelect and the filters are
    // bypassed.
    if ( paramSelect != null )
      return paramSelect.createSQL(this);
    StringBuffer sql = new StringBuffer( sqlSelect );
    String where = createWhereExpression();
    if ( where.length() > 0 ) {
      sql.append( " WHERE " );
      sql.append( where );
    }
    return new String( sql );
  }

  @Override
  public YFilteredList fetch() throws YException {
    try {
      // changeLevel stays raised while rows are replaced, and the finally block fires one change
      // event even when the query fails.
      changeLevel++;
      StringBuffer sql = new StringBuffer( createSelectWhere() );
      int nFetched = 0;
      unsetActiveRow();
      
      appendOrder( sql );
      sqlQuery.execute( sql.toString() );
      clearRowValues();
      moreRows = false;
      while ( sqlQuery.next() ) {
        nFetched++;
        // One row beyond the cap is read to detect more data, e.g. with maxRows 100 the 101st row
        // sets moreRows and is not stored.
        if ( maxRows > 0 && nFetched > maxRows ) {
          moreRows = true;
          break;
        }
        YRowValues rowValues = createRowValues();
        // Each column is read from the current query row into the new row's field value, in column
        // order.
        for (int i = 0; i < rowDefinition.getNColumns(); i++)
          getQueryResult( rowValues.getFieldValue(i) );
        addRowValues( rowValues );
      }
      fetched = true;
    } finally {
      sqlQuery.close();
      changeLevel--;
      fireChanged(new YDBOChangeEvent());
    }
    return this;
  }

  /**
   * Hängt die Sortierung (ORDER BY, ggf. DESC) an das SELECT an.
   */
  private void appendOrder( StringBuffer sql ) {
      if ( order != null ) {
        sql.append( " ORDER BY " );
        for (int i = 0; i < order.length; i++) {
          if ( i > 0 )
            sql.append( ", " );
          sql.append( order[i] );
        }
        if ( orderDesc )
          sql.append(" DESC");
      }
  }

  /**
   * Executes the query and returns the shared buffer. The query is closed here only on failure;
   * after success the caller must call endFetchRows.
   */
  protected YRowValues startFetchRows() throws YException {
    try {
      StringBuffer sql = new StringBuffer( createSelectWhere() );
      appendOrder( sql );
      sqlQuery.execute( sql.toString() );
      if ( fetchedRow == null )
        fetchedRow = rowDefinition.createRowValues( 0 );
      else
        fetchedRow.clear();
      return fetchedRow;
    } catch (YException se) {
      sqlQuery.close();
      throw se;
    }
  }

  protected boolean fetchNextRow() throws YException {
    // Returns false at the end of the result, leaving the buffer holding the previous row.
    if ( ! sqlQuery.next() )
      return false;
    for (int i = 0; i < rowDefinition.getNColumns(); i++)
      getQueryResult( fetchedRow.getFieldValue(i) );
    return true;
  }

  protected void endFetchRows() throws YException {
    sqlQuery.close();
  }

  /**
   * Schreibt einen Feldwert; Texte stehen im Textbegrenzer, der im Text verdoppelt wird.
   */
  private void writeCSVValue( OutputStreamWriter osw, YFieldValue fv, char textSeparator ) throws IOException {
    YColumnDefinition.FieldType fieldType = fv.getColumnDefinition().getFieldType();
    boolean isString = ( fieldType == YColumnDefinition.FieldType.STRING || fieldType == YColumnDefinition.FieldType.EMPTYSTRING );
    // A '\0' delimiter means strings are written bare. With '"' the value He said "hi" is written
    // as "He said ""hi""". Non-string types are always written bare.
    if (isString && textSeparator != '\0')
      osw.write( textSeparator + fv.getValue().replace( String.valueOf( textSeparator ), "" + textSeparator + textSeparator ) + textSeparator );
    else
      osw.write( fv.getValue() );
  }

  /**
   * endFetchRows runs in finally, so the query is closed even when writing fails; an IOException
   * is rethrown as YException.
   */
  public void fetchAsCSV( OutputStreamWriter osw, char fieldSeparator, char textSeparator, String lineSeparator, String charsetName ) throws YException {
    try {
      YRowValues rowValues = startFetchRows();
	    int nCols = rowDefinition.getNColumns();
      while ( fetchNextRow() ) {
        for ( int iCol = 0; iCol < nCols; iCol++ ) {
          if ( iCol > 0 )
            osw.write( fieldSeparator );
          YFieldValue fv = rowValues.getFieldValue( iCol );
          getQueryResult( fv );
          writeCSVValue( osw, fv, textSeparator );
        }
        osw.write( lineSeparator );
      }
    } catch (IOException e) {
    	throw new YException("Fehler beim Schreiben der CSV-Datei: " + e.toString());
    } finally {
      endFetchRows();
    }
  }
  
  public void fetchAsCSV( OutputStreamWriter osw, char fieldSeparator, char textSeparator, String lineSeparator, boolean fetchedColumFirst  ) throws YException {
	    try {
	      YRowValues rowValues = startFetchRows();
		    int nCols = rowDefinition.getNColumns();
		    // The header row writes column labels wrapped in the text delimiter, but delimiters
		    // inside a label are not doubled.
		    if (fetchedColumFirst) {
					for ( int iCol = 0; iCol < nCols; iCol++ ) {
					  if ( iCol > 0 )
					    osw.write( fieldSeparator );
					  if (textSeparator != '\0')
					    osw.write( textSeparator );            
					  osw.write( rowValues.getFieldValue(iCol).getColumnDefinition().getLabel() );
					  if (textSeparator != '\0')
					    osw.write( textSeparator );            
					}
					osw.write( lineSeparator );
		    }
	      while ( fetchNextRow() ) {
	        for ( int iCol = 0; iCol < nCols; iCol++ ) {
	          if ( iCol > 0 )
	            osw.write( fieldSeparator );
	          YFieldValue fv = rowValues.getFieldValue( iCol );
	          getQueryResult( fv );
	          writeCSVValue( osw, fv, textSeparator );
	        }
	        osw.write( lineSeparator );
	      }
	    } catch (IOException e) {
	    	throw new YException("Fehler beim Schreiben der CSV-Datei: " + e.toString());
	    } finally {
	      endFetchRows();
	    }
	  }

  /**
   * Writes the CSV without a header row.
   */
  public void fetchAsCSV(OutputStreamWriter osw, char fieldSeparator, char textSeparator, String lineSeparator) throws YException {
      fetchAsCSV( osw, fieldSeparator, textSeparator, lineSeparator, false);
    }
}
