/*
 * Runs one data-manipulation SQL statement on the connection of a YDatabase and keeps the count of
 * rows it changed. The Statement is cached between calls and recreated when the database reports a
 * new connection. Driver errors become YFKException, YUniqueException or plain YException.
 */
package projektY.database;

import java.sql.SQLException;
import java.sql.Statement;

import projektY.base.YException;

/**
 * Verarbeitung eines Datenmanipulations-Statements
 * Fehlerbehandlung
 * +getRowsAffected()
 */
public class YSQLDml {
  protected YDatabase database;
  protected Statement stmt;
  protected int rowsAffected;
  
  public YSQLDml( YDatabase database) {
    this.database = database;
    rowsAffected = 0;
  } // Konstruktor
  
  public void execute( String sqlDml) throws YException {
    try {
      // ensureConnection gets the connection of the cached statement, or null if there is none
      // yet. If it returns true, the cached statement is dropped so a fresh one is created on the
      // current connection further down.
      boolean bNewStmt = database.ensureConnection( stmt == null ? null : stmt.getConnection());
      if( bNewStmt) stmt = null;
      // The flag is cleared before begin() so that a pending transaction is started only once, by
      // the first statement after it was requested.
      if( database.initializedTransaction) {
        database.initializedTransaction = false;
        database.begin();
      }
      if( database.sqlLog)
          System.out.println( sqlDml + ";");
      if( stmt == null) stmt = database.getConnection().createStatement();
      rowsAffected = stmt.executeUpdate( sqlDml);
    } catch( SQLException e) {
      String msg = "SQL-Fehler " + e.getSQLState() + ":\n"
              + sqlDml + "\n"
              + e.getMessage();
      // The database object decides from the SQLException which kind of constraint failed. Callers
      // can then catch foreign-key and unique conflicts on their own type.
      if( database.isFkViolation( e))
          throw new YFKException( msg);
      else if( database.isUniqueViolation( e))
          throw new YUniqueException( msg);
      else
          throw new YException( msg);
    } // catch
  } // execute

  public int getRowsAffected() {
    return rowsAffected;
  } // getRowsAffected
} // class
