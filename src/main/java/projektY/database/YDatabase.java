/*
 * Abstract JDBC-backed database. The constructor loads the driver class and creates the query and
 * DML helpers, connect opens the single shared Connection that getConnection hands out, and
 * subclasses supply id generation, user administration and error classification. Transactions are
 * tracked by two flags: startTransaction only marks one as pending, begin opens it and refuses
 * nesting, and commit or rollback send their SQL only after begin, then clear both flags. Helper
 * methods build quoted SQL literals for strings, dates and times.
 */
package projektY.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.GregorianCalendar;
import java.util.Locale;

import projektY.base.YAuthenticationException;
import projektY.base.YException;
import projektY.base.YUnimplementedException;

public abstract class YDatabase
{

    private String driver;
    private String URL;
    private String user;
    private java.util.Locale locale;
    private Connection dbconn ;
    protected boolean initializedTransaction, inTransaction;

    public boolean isConnected()
    {
      return dbconn!=null;
    }
    
    public Connection getConnection() throws YException
    {
     if (dbconn==null)
       throw new YException("Es besteht keine Verbindung zu einer Datenbank.");
      return dbconn;  
    }
    
    public Locale getLocale() {return locale;}
    public GregorianCalendar getCal() {return new GregorianCalendar(locale);}

public YDatabase(String driver, String URL, java.util.Locale locale) throws YException
{
  try
{
  initializedTransaction=false;
  inTransaction=false;
  this.driver=driver;
  this.URL=URL;
  this.locale=locale;
  // Loading the class lets DriverManager find the driver; a missing class becomes a YException.
  Class.forName(driver);
  sqlLog=false;
  sqlQuery=new YSQLQuery(this);
  sqlDml=new YSQLDml(this);
  user=null;
}
catch (ClassNotFoundException e)
{
  throw new YException("Der JDBC-Treiber "+driver+" konnte nicht geladen werden.");
}
}

void setLocale(Locale locale) { this.locale = locale;}

public void connect(String username, String password) throws YException
{
 try
 {
  // Any existing connection is closed first and close errors are ignored, so a failed login leaves
  // dbconn null rather than keeping the old connection.
  if (dbconn!=null) dbconn.close();
  user=null;
 }
 catch (SQLException e)
 {
  // ignoriert
 }
 dbconn=null;
 try
 {
  dbconn=DriverManager.getConnection(URL, username, password);
  user=username;
 }
catch (SQLException e)
{
    // SQLState class 28 means invalid authorization; the exact state 28000 passes true to
    // YAuthenticationException, and other class-28 states use the one-argument form.
    if (e.getSQLState().startsWith("28"))
        if (e.getSQLState().equals("28000"))
          throw new YAuthenticationException(e.getMessage(),true);
          else   throw new YAuthenticationException(e.getMessage());
    else
	throw new YException(e.getMessage());
  }
}

/**
 * Returns true when the live connection differs from dbconn0, which lets a caller see that its
 * cached connection has been replaced; throws if no connection exists or it is closed.
 */
protected boolean ensureConnection(Connection dbconn0) throws YException
{
  if (dbconn==null)
    throw new YException("Keine Verbindung zum Server.");
  try
  {
    if (dbconn.isClosed())
      throw new YException("Keine Verbindung zum Server.");
    return dbconn0 != dbconn;
  }
  catch (java.sql.SQLException e)
  {
    throw new YException("Fehler in der Datenbankverbindung:\n" + e.getMessage());
  }
}

public void disconnect()
{
 if (dbconn!=null)
 try
 {
  dbconn.close();
  user=null;
 }
 catch (SQLException e)
 {
  // Nichts zu tun.
 }
 dbconn=null;
}


protected YSQLQuery sqlQuery;


protected YSQLDml sqlDml;


protected boolean sqlLog;

public void setSqlLog(boolean sqlLog1) { sqlLog=sqlLog1;}

public String getUser()
{return user;}

public void startTransaction() throws YException
{ initializedTransaction = true; }


/**
 * Clears the pending mark and fails if begin already ran without a commit or rollback.
 */
public void begin() throws YException
{ initializedTransaction = false;
   if (inTransaction)
       throw new YException("Verschachtelte Transaktionen sind nicht erlaubt.");
  inTransaction = true;
}

public void commit() throws YException
{        initializedTransaction = false;
		  // COMMIT is sent only after begin; a transaction that was merely started just has its
		  // mark cleared.
		  if (inTransaction)
             sqlDml.execute("COMMIT");
           inTransaction = false;
		   initializedTransaction = false;
}

public void rollback() throws YException
{
	initializedTransaction = false;
  if (inTransaction)
	sqlDml.execute("ROLLBACK");
  inTransaction = false;
}

/**
 * True from startTransaction onward, even before begin.
 */
public boolean isInTransaction()
{ return initializedTransaction || inTransaction;
}

/**
* Bestimmt den nächsten freien Schlüsselwert (Integer) in einer Tabelle.
*/
public abstract int nextId(String tableName) throws YException;

public String sqlString(String value)
{
 StringBuffer sql=new StringBuffer();
 int i, i0=0;
 sql.append('\'');
 // Doubles each single quote and wraps the result in quotes. Example: O'Neil becomes 'O''Neil',
 // and an empty value becomes ''.
 while ((i=value.indexOf('\'', i0))>=0)
 {
  if (i>i0) sql.append(value.substring(i0, i));
  sql.append("''");
  i0=i+1;
 }
 if (i0<value.length()) sql.append(value.substring(i0));
 sql.append('\'');
 return new String(sql);
}

public String sqlDate(int day, int month, int year)
{
 java.text.NumberFormat fmt=java.text.NumberFormat.getInstance();
 assert fmt instanceof java.text.DecimalFormat;
 java.text.DecimalFormat dfmt=(java.text.DecimalFormat)fmt;
 StringBuffer date=new StringBuffer();
 date.append('\'');
 // Pattern 0000 pads the year to four digits and 00 pads month and day, so year 7 becomes 0007 and
 // month 3 becomes 03.
 dfmt.applyPattern("0000");
 date.append(dfmt.format(year));
 date.append('-');
 dfmt.applyPattern("00");
 date.append(dfmt.format(month));
 date.append('-');
 date.append(dfmt.format(day));
 date.append('\'');
 return new String(date);
}

public String sqlTime(int hour, int minute, int second)
{
 java.text.NumberFormat fmt=java.text.NumberFormat.getInstance();
 assert fmt instanceof java.text.DecimalFormat;
 java.text.DecimalFormat dfmt=(java.text.DecimalFormat)fmt;
 StringBuffer time=new StringBuffer();
 time.append('\'');
 // Example: hour 9, minute 5 and second 0 give '09:05:00'.
 dfmt.applyPattern("00");
 time.append(dfmt.format(hour));
 time.append(':');
 dfmt.applyPattern("00");
 time.append(dfmt.format(minute));
 time.append(':');
 time.append(dfmt.format(second));
 time.append('\'');
 return new String(time);
}

public final String sqlToday(GregorianCalendar cal)
{
 int day=cal.get(GregorianCalendar.DAY_OF_MONTH);
 // Calendar.MONTH counts from zero, so 1 is added before formatting.
 int month=cal.get(GregorianCalendar.MONTH)+1;
 int year=cal.get(GregorianCalendar.YEAR);
 return sqlDate(day, month, year);
}

/**
 * Booleans are written as the literals 1 and 0; these methods are not final, so subclasses can
 * override them.
 */
public String getTrue()  { return  "1"; }
public String getFalse() { return "0"; }

abstract void createUser(String username, char[] passwd) throws YException;
abstract void dropUser(String username) throws YException;
abstract void alterPasswd(String username, char[] passwd) throws YException;
abstract void grantAdmin(String username) throws YException;
abstract void revokeAdmin(String username) throws YException;
abstract void grantRole(String role, String username) throws YException;
abstract void revokeRole(String role, String username) throws YException;

/**
 * Subclasses decide from the exception whether a foreign-key or unique constraint failed.
 */
abstract boolean isFkViolation(SQLException e);
abstract boolean isUniqueViolation(SQLException e);

// default unimplemented
public void setPasswdUser(String passwdUser) throws YUnimplementedException, YException { 
  throw new  YUnimplementedException(this);
}
public void modifyPasswdField(YFieldValue passwdFv,  char[] passwd) throws YUnimplementedException, YException {
  throw new  YUnimplementedException(this);
}
          
public String getDriver()  { return driver; }
public String getURL() { return URL; }


}
