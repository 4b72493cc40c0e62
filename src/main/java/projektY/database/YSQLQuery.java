/*
 * Runs SELECT statements one after another on a cached Statement and reads typed column values
 * from the current ResultSet by column name. The statement is rebuilt like in YSQLDml whenever the
 * database reports a new connection. execute must succeed before next or any getter is called.
 * Otherwise checkResult raises a YException. Every SQLException is rethrown as YException.
 */
package projektY.database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

import projektY.base.YException;

/**
* Auswertung einander folgender Resultsets
*
*/
public class YSQLQuery {
	protected YDatabase database;
	protected Statement stmt;
	protected ResultSet result;

	public YSQLQuery( YDatabase database) {
		this.database = database;
  } // Konstruktor
  
  /**
   * Guards all row access. result stays null until the first successful execute.
   */
  private void checkResult() throws YException {
      if( result == null)
          throw new YException("Es ist kein Abfrageergebnis vorhanden.");
  } // checkResult

  public void execute( String sqlSelect) throws YException {
    try {
      // The same connection check as in YSQLDml: a true result means the old statement belongs to
      // a replaced connection and must not be reused.
      boolean bNewStmt = database.ensureConnection( stmt == null ? null : stmt.getConnection());
      if( bNewStmt) stmt = null;
      if( database.sqlLog)
          System.out.println( sqlSelect + ";");
      if( stmt == null) stmt = database.getConnection().createStatement();
      // Each call replaces result, so the getters always read the latest query.
      result = stmt.executeQuery( sqlSelect);
    } catch( SQLException e) {
      // Long statements are split into SELECT, FROM and WHERE lines for a readable message. For
      // example, "SELECT a FROM t WHERE x=1" longer than 80 characters gives three lines. The
      // character just before FROM and before WHERE, usually a space, is left out. If FROM is at
      // index 0 or missing, the split is skipped.
      if( sqlSelect.length() > 80) {
        int i = sqlSelect.indexOf( "FROM");
        if( i > 0) {
          String sqlSELECT = sqlSelect.substring( 0, i - 1);
          String sqlFROM = sqlSelect.substring( i);
          i = sqlFROM.indexOf( "WHERE");
          if( i > 0)
              throw new YException( "SQL-Fehler " + e.getSQLState() + ":\n" +
                                    sqlSELECT + "\n" +
                                    sqlFROM.substring( 0, i - 1) + "\n" +
                                    sqlFROM.substring( i) + "\n" +
                                    e.getMessage());
          else
            throw new YException( "SQL-Fehler " + e.getSQLState() + ":\n" +
               sqlSELECT + "\n" + sqlFROM + "\n" + e.getMessage());
        } // if( i > 0)
      } // if( sqlSelect.length() > 80)
      // Reached for statements of 80 characters or fewer, and for long ones without a usable FROM.
      // It prints the whole statement on one line.
      throw new YException( "SQL-Fehler " + e.getSQLState() + ":\n" + sqlSelect + "\n" + e.getMessage());
    } // catch SQLException
  } // execute

  /**
   * Only the ResultSet is closed here. The statement stays cached for the next execute.
   */
  public void close() throws YException {
    try {
      if( result != null) result.close();
    } catch( SQLException e) {
      throw new YException( "SQL-Fehler:\n" + e.getMessage());
    }
  } // close

  /**
   * Moves to the next row. It returns false after the last row, so a caller can loop with
   * while(next()).
   */
  public boolean next() throws YException {
    try {
      checkResult();
      return result.next();
    } catch( SQLException e) {
      throw new YException( e.getMessage());
    }
  } // next

  /**
   * Like the other getters, this wraps a driver error with its message only. The SQL state is not
   * kept.
   */
  public String getString( String columnName) throws YException {
    try {
      checkResult();
      return result.getString( columnName);
    } catch( SQLException e) {
      throw new YException( e.getMessage());
    }
  } // getString

  public long getLong( String columnName) throws YException {
    try {
      checkResult();
      return result.getLong( columnName);
    } catch( SQLException e) {
      throw new YException( e.getMessage());
    }
  } // getLong

  public short getShort( String columnName) throws YException {
    try {
      checkResult();
      return result.getShort( columnName);
    } catch( SQLException e) {
      throw new YException( e.getMessage());
    }
  } // getShort

  public int getInt( String columnName) throws YException {
    try {
      checkResult();
      return result.getInt( columnName);
    } catch( SQLException e) {
      throw new YException( e.getMessage());
    }
  } // getInt

  /**
   * The java.sql.Date is returned as a java.util.Date, which is its superclass.
   */
  public Date getDate( String columnName) throws YException {
    try {
      checkResult();
      return result.getDate( columnName, database.getCal()); // Zeitzone für Client
    } catch( SQLException e) {
      throw new YException( e.getMessage());
    }
  } // getDate

  public Time getTime( String columnName) throws YException {
    try {
      checkResult();
      return result.getTime( columnName, database.getCal()); // Zeitzone für Client
    } catch( SQLException e) {
      throw new YException( e.getMessage());
    }
  } // getTime

  public Timestamp getTimestamp( String columnName) throws YException {
    try {
      checkResult();
      return result.getTimestamp( columnName, database.getCal()); // Zeitzone für Client
    } catch( SQLException e) {
      throw new YException( e.getMessage());
    }
  } // getTimestamp

  public boolean getBoolean( String columnName) throws YException {
    try {
      checkResult();
      return result.getBoolean( columnName);
    } catch( SQLException e) {
      throw new YException( e.getMessage());
    }
  } // getBoolean

  public float getFloat( String columnName) throws YException {
    try {
      checkResult();
      return result.getFloat( columnName);
    } catch( SQLException e) {
      throw new YException( e.getMessage());
    }
  } // getFloat

  public double getDouble( String columnName) throws YException {
    try {
      checkResult();
      return result.getDouble( columnName);
    } catch( SQLException e) {
      throw new YException( e.getMessage());
    }
  } // getDouble

  /**
   * Per JDBC, this refers to the column read last by one of the getters above. Call it right after
   * that getter, because numeric getters return 0 or false for SQL NULL.
   */
  public boolean wasNull() throws YException {
    try {
      checkResult();
      return result.wasNull();
    } catch( SQLException e) {
      throw new YException( e.getMessage());
    }
  } // wasNull

} // class YSQLQuery
