/*
 * Provides PostgreSQL-style SQL access on top of YDatabase: opening transactions with BEGIN,
 * managing users and roles through DDL strings, MD5 password hashing, and recognising foreign-key
 * and unique-constraint errors by SQLSTATE. An optional inner worker thread sleeps for a set
 * period and then disconnects the shared database, unless it is in a transaction. setTimeout() on
 * the outer class creates, retunes or stops that thread, and the thread reads the new period on
 * its next loop.
 */
package projektY.database;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.Locale;

import projektY.base.YException;

/**
 * Zugriff auf eine Datenbank mit SQL-Befehlen.<br>
 * <br>
 * Transaktionen:<br>
 * In einer Transaktion wird kein disconnect() ausgeführt, auch nicht nach einem Timeout.
 */
public abstract class YPGDatabase extends YDatabase {

   /**
    * Manager für ein automatisches disconnect() nach dem Timout.<br>
    * <br>
    */
   protected class TimeoutManager extends Thread {
      /**
       * Read by the worker thread on every loop; a value of zero or less makes run() return and
       * ends the thread.
       */
      private int sekunden;
      private final YDatabase database;
      public TimeoutManager(YDatabase database, int sekunden) {
         this.database = database;
         this.sekunden = sekunden;
      }
      public void setTimeout(int sekunden) {
         this.sekunden = sekunden;
         // Interrupting the sleep makes the new period apply at once instead of after the old wait
         // runs out.
         interrupt();
      }
      @Override
      public void run() {
         while(true) {
            if(sekunden <= 0) {
               if(YPGDatabase.this.sqlLog) System.out.println("Timeout beendet");
               return;  // Manager ist nicht mehr aktiv
            }
            try {
               if(YPGDatabase.this.sqlLog) System.out.println("Timeout gestartet");
               // The argument is in milliseconds, so a timeout of 30 seconds sleeps 30000 ms.
               sleep(sekunden * 1000);

               // The check and the disconnect happen under the database's monitor, so other code
               // synchronized on the same object cannot interleave between them.
               synchronized(database) {
                  if(YPGDatabase.this.sqlLog) System.out.println("Timeout erreicht");
                  // Inside a transaction nothing is disconnected; continue starts a fresh full
                  // wait instead.
                  if(database.isInTransaction()) continue;
                  if(database.isConnected()) {
                     database.disconnect();
                     if(YPGDatabase.this.sqlLog) System.out.println("disconnect() ausgeführt");
                  }
               }
            }
            catch(InterruptedException e) {
               // After an interrupt, the loop re-reads sekunden: zero or less ends the thread, any
               // other value starts a new sleep.
               if(YPGDatabase.this.sqlLog) System.out.print("Timeout zurückgesetzt ... ");
            }
         }
      }
   }
   /**
    * Null until the first setTimeout() call, and set back to null after a call with zero or less.
    */
   protected TimeoutManager timeoutManager = null;

   /**
    * Der User, dessen Name in die Daten für {@link #cryptMd5(char[], String)} übernommen werden soll.
    * Wenn passwdUser = null, wird der DB-User verwendet.
    */
   private String passwdUser = null;

   public YPGDatabase(String driver, String URL, Locale locale) throws YException {
      super(driver, URL, locale);
   }

   public void begin() throws YException {
      super.begin();
      try { sqlDml.execute("BEGIN"); }
      catch(YException e) {
         // If BEGIN fails, the transaction flag is reset so the object does not count as being in
         // a transaction, and timeout disconnects are possible again.
         inTransaction = false;
         throw e;
      }
   }
   @Override
   public String getTrue() { return "TRUE"; }
   @Override
   public String getFalse() { return "FALSE"; }

   /**
    * Verschlüsseln des Passwortes mit Hilfe von MD5.
    * @throws YException Falls der MD5-Provider nicht vorhanden.
    */
   public static final String cryptMd5(char[] passwd, String user) throws YException {
      // An empty password yields an empty string, not a hash.
      if(passwd.length == 0) return "";
      try {
         MessageDigest messageDigest = MessageDigest.getInstance("MD5");
         // The user name is appended to the password before hashing, so the same password gives
         // different hashes for different users.
         byte[] md5Password = messageDigest.digest( (new String(passwd) + user).getBytes());
         // A 16-byte MD5 digest gives 3 + 32 = 35 characters, for example "md5" followed by 32 hex
         // digits.
         StringBuffer md5String = new StringBuffer(3 + md5Password.length * 2);
         md5String.append("md5");
         for(int i=0; i < md5Password.length; i++) {
            // Each byte, including negative ones, becomes exactly two lowercase hex digits, for
            // example -1 becomes "ff".
            md5String.append(String.format("%02x", md5Password[i]));
         }
         return md5String.toString();
      }
      catch(NoSuchAlgorithmException ex) {
         throw new YException(ex.toString());
      }
   }

   protected void createUser(String user, char[] passwd) throws YException {
      // When the object was set up with a transaction, it is opened before the DDL runs.
      if(super.initializedTransaction) begin();
      // Embedded double quotes are doubled so the name stays one quoted identifier: a"b becomes
      // "a""b".
      sqlDml.execute("CREATE USER \"" + user.replace("\"", "\"\"") + "\" WITH ENCRYPTED PASSWORD '"
         + cryptMd5(passwd, user) + "'");
   }
   protected void alterPasswd(String user, char[] passwd) throws YException {
      if(super.initializedTransaction) begin();
      sqlDml.execute("ALTER USER \"" + user.replace("\"", "\"\"") + "\" ENCRYPTED PASSWORD '"
         + cryptMd5(passwd, user) + "'");
   }
   protected void grantAdmin(String user) throws YException {
      if(super.initializedTransaction) begin();
      sqlDml.execute("ALTER USER \"" + user.replace("\"", "\"\"") + "\" SUPERUSER");
   }
   protected void revokeAdmin(String user) throws YException {
      if(super.initializedTransaction) begin();
      sqlDml.execute("ALTER USER \"" + user.replace("\"", "\"\"") + "\" NOSUPERUSER");
   }
   protected void dropUser(String user) throws YException {
      if(super.initializedTransaction) begin();
      sqlDml.execute("DROP USER IF EXISTS \"" + user.replace("\"", "\"\"") + "\"");
   }
   protected void grantRole(String role, String user) throws YException {
      if(super.initializedTransaction) begin();
      sqlDml.execute("GRANT " + role + " TO \"" + user.replace("\"", "\"\"") + "\"");
   }
   protected void revokeRole(String role, String user) throws YException {
      if(super.initializedTransaction) begin();
      sqlDml.execute("REVOKE " + role + " FROM \"" + user.replace("\"", "\"\"") + "\"");
   }
   public boolean isFkViolation(SQLException ex) {
      try {
         // A null or non-numeric SQLSTATE such as "42P01" throws NumberFormatException and is
         // reported as false.
         int iSqlState = Integer.parseInt(ex.getSQLState());
         // 23503 is the standard SQLSTATE for a foreign key violation.
         return iSqlState == 23503;
      }
      catch(NumberFormatException e) {
         return false;
      }
   }
   public boolean isUniqueViolation(SQLException ex) {
      try {
         int iSqlState = Integer.parseInt(ex.getSQLState());
         // 23505 is the standard SQLSTATE for a unique violation.
         return iSqlState == 23505;
      }
      catch(NumberFormatException e) {
         return false;
      }
   }
   @Override
   public void setPasswdUser(String passwdUser) throws YException {
      this.passwdUser = passwdUser;
   }
   @Override
   public void modifyPasswdField(YFieldValue pwdFv, char[] passwd) throws YException {
      // The user name hashed with the password comes from setPasswdUser() if set, otherwise from
      // the connected database user.
      pwdFv.modifyValue(cryptMd5(passwd, passwdUser == null ? getUser() : passwdUser));
   }


   /**
    * Automatischer disconnect() nach <code>sekunden</code>.
    * Ein erneuter Aufruf unterbricht die laufende Warteschleife, danach wird ein neues
    * sleep() mit dem neuen Wert ausgeführt.
    * @param sekunden Wenn kleiner oder gleich 0, wird der Manager beendet.
    */
   public void setTimeout(final int sekunden) {
      if(timeoutManager == null) {
         timeoutManager = new TimeoutManager(this, sekunden);
         timeoutManager.start();
      }
      else {
         timeoutManager.setTimeout(sekunden);
         if(sekunden <= 0) {
            // Without this pause, a following setTimeout() with a positive value could reach the
            // old thread before it exits, instead of starting a new one.
            try { Thread.sleep(100); } catch(InterruptedException ex) { } // damit der Manager beenden kann, falls
            timeoutManager = null;                                        //  setTimeout(> 0) folgt
         }
      }
   }

}
