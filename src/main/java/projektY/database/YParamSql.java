package projektY.database;

import java.util.Vector;

import projektY.base.YException;
import projektY.base.YProgramException;

/**
 * Parametrisiertes SQL.
 * Die Parameter werden als ":pname:" innerhalb des SQL dargestellt, wobei "::" nicht als Parameter
 * ausgewertet wird.
 *
 */
public class YParamSql {

   /**
    * One part per parameter: the SQL text before it plus the parameter. Only the trailing text has
    * paramName null. Example: "WHERE id=:id: AND x=1" gives ("WHERE id=", id, INT) and (" AND
    * x=1", null).
    */
   class SqlPart {
      public String sql;         // SQL-Teil vor dem Parameter
      public String paramName;   // Name des Parameters, null beim abschließenden SQL-Teil
      public YColumnDefinition.FieldType paramType;// Feldtyp des Parameters, null bei Filter
      public Filter filter;      // Wenn nicht null wird dieser verwendet
      public String paramValue;  // aktuelles Befüllung des Parameters
      public SqlPart(String sqlText, String paramName, YColumnDefinition.FieldType paramType) {
         this.sql = sqlText;
         this.paramName = paramName;
         this.paramType = paramType;
         filter = null;
         paramValue = null;
      }
      public SqlPart(String sqlText, String paramName, Filter filter) {
         this.sql = sqlText;
         this.paramName = paramName;
         paramType = null;
         this.filter = filter;
         paramValue = null;
      }
   }

   /**
    * Ein Suchfilter besteht aus einem Vergleichsausdruck, der durch einen Parameter des Types "FEXPR" ersetzt
    *  wird.
    * Wenn alle im Filter enthaltenen Parameter ersetzt werden können, wird der gesamte
    *  Filterausdruck ersetzt, ansonsten entfällt er.
    * Die Parameter des Typs "FEXPR" können nicht innerhalb des Filters verwendet werden.
    *
    */
   public static class Filter {
      String fName;        // Name des Filters
      String paramSql;     // parametrisiertes SQL
      /**
       * Filled on the first use by a YParamSql and then reused. YParamSql objects sharing one
       * Filter object also share its parameter values.
       */
      Vector<SqlPart> sqlParts;  // SQL-Parts zum Zusammensetzen des ParamSql

      public Filter(String fName, String paramSql) throws YProgramException {
         this.fName = fName;
         this.paramSql = paramSql;
         sqlParts = null;
      }

   }
   private Vector<SqlPart> sqlParts;

   /**
    * Splitten des parametrisierten SQL in SqlParts.
    * Wenn ein Parameter des Types "FEXPR" enthalten ist, wird für den Parameter der gleichnamige Filter
    *  verwendet.
    */
   private Vector<SqlPart> splitParamSql(String paramSql, Filter[] filter) throws YProgramException {
      boolean isString = false;
      int iSql = 0, i0para = -1;
      Vector<SqlPart> sqlParts = new Vector<SqlPart>(10, 2);
      String param, sqlPartSql, paramName;
      YColumnDefinition.FieldType paramType;
      for(int i=0; i < paramSql.length(); i++) {
         char c = paramSql.charAt(i);
         // Each quote toggles the string state, so a doubled '' leaves it unchanged. Colons inside
         // strings are never parameters.
         if(c == '\'')          // Strings sind innerhalb von paramSql möglich
            isString = !isString;
         else if(c == ':' && !isString) {
            // Outside a parameter, "::" is skipped and stays unchanged in the SQL text, e.g.
            // "x::text".
            if(i0para < 0    // Start des Parameters bzw. der '::'-Maskierung
                  && i + 1 < paramSql.length() && paramSql.charAt(i + 1) == ':')
               i++;    // maskiert
            else if(i0para < 0)
               i0para = i;
            else {   // Ende des Parameters, aktuellen SqlPart erzeugen
               // The text between the colons, e.g. ":d(DATE):" gives "d(DATE)".
               param = paramSql.substring(i0para + 1, i);
               sqlPartSql = paramSql.substring(iSql, i0para);
               int iAuf = param.indexOf('('), iZu = param.indexOf(')');
               // A type needs a non-empty name before '(' and at least two characters inside. For
               // "d(DATE)", iAuf=1 and iZu=6, giving "DATE". A one-character type like "n(X)" is
               // rejected below.
               if(iAuf > 0 && iZu > 0 && iZu - iAuf >= 3) {
                  String strParamType = param.substring(iAuf + 1, iZu);
                  // Without a filter array, as in the recursive call for a filter's own SQL, FEXPR
                  // is looked up as an ordinary FieldType.
                  if(filter == null || !strParamType.equals("FEXPR")) {
                     try { paramType = YColumnDefinition.FieldType.valueOf(strParamType); }
                     catch(IllegalArgumentException e) {
                        throw new YProgramException(this, e.getMessage());
                     }
                  }
                  else paramType = null;
                  paramName = param.substring(0, iAuf);
               }
               else if(iAuf >= 0 || iZu >= 0)   // von beiden nur eins vorhanden oder iZu < iAuf
                  throw new YProgramException(this, "Fehlerhafter Abfrageparameter: ':" + param + ":'");
               else {   // Standard-Parameter
                  // A parameter without parentheses is treated as INT.
                  paramType = YColumnDefinition.FieldType.INT;
                  paramName = param;
               }
               if(paramType == null) {    // Filter
                  int iFilter = 0;
                  for(; iFilter < filter.length; iFilter++) {
                     if(filter[iFilter].fName.equals(paramName)) {
                        if(filter[iFilter].sqlParts == null) {
                           // Passing null means a filter's SQL cannot itself reference filters.
                           filter[iFilter].sqlParts = splitParamSql(filter[iFilter].paramSql, null);
                        }
                        break;
                     }
                  }
                  // A FEXPR name must match one of the given filters, otherwise this throws.
                  if(iFilter < filter.length)
                     sqlParts.add(new SqlPart(sqlPartSql, paramName, filter[iFilter]));
                  else throw new YProgramException(this, "Filterausdruck nicht definiert: " + paramName);
               }
               else
                  sqlParts.add(new SqlPart(sqlPartSql, paramName, paramType));

               // The next SQL part starts after the closing colon.
               iSql = i + 1;
               i0para = -1;
            }
         }
      }
      // An SQL ending in a parameter gets no trailing part. An unclosed ':' stays here as plain
      // text.
      if(iSql < paramSql.length())
         sqlParts.add(new SqlPart(paramSql.substring(iSql), null, (YColumnDefinition.FieldType) null));
      return sqlParts;
   }

   public YParamSql(String paramSql, Filter[] filter) throws YProgramException {
      sqlParts = splitParamSql(paramSql, filter);
   }

   public YParamSql(String paramSql) throws YProgramException {
      this(paramSql, null);
   }

   /**
    * Zurücksetzen aller Parameterwerte.
    */
   public void clearParamValues() {
      // filter.sqlParts is never null here, because splitParamSql fills it before a part
      // references the filter.
      for(int iPart=0; iPart < sqlParts.size(); iPart++) {
         SqlPart sqlPart = sqlParts.get(iPart);
         sqlPart.paramValue = null;
         if(sqlPart.filter != null) {
            for(int iFPart=0; iFPart < sqlPart.filter.sqlParts.size(); iFPart++) {
               sqlPart.filter.sqlParts.get(iFPart).paramValue = null;
            }
         }
      }
   }

   /**
    * Modifizieren des Wertes eines Parameters bzw. eines Filterwertes.
    * @param paramName Name des Parameter bzw. Name des Filterwertes.
    * @param paramValue Wert des Parameters.
    * @throws YProgramException Falls <code>paramName</code> im SQL nicht definiert ist.
    */
   public void setParamValue(String paramName, String paramValue) throws YProgramException {

      boolean paramFound = false;
      SqlPart sqlPart, sqlFPart;
      for(int iPart=0; iPart < sqlParts.size(); iPart++) {
         sqlPart = sqlParts.get(iPart);
         // The part with a null name is always the last, so nothing follows it.
         if(sqlPart.paramName == null) break;
         if(sqlPart.filter != null) {
            for(int iFPart=0; iFPart < sqlPart.filter.sqlParts.size(); iFPart++) {
               sqlFPart = sqlPart.filter.sqlParts.get(iFPart);
               if(sqlFPart.paramName == null) break;
               // There is no break after a match. Every occurrence of the name, in the main SQL
               // and inside filters, receives the value.
               if(sqlFPart.paramName.equals(paramName)) {
                  sqlFPart.paramValue = paramValue;
                  paramFound = true;
               }
            }
         }
         else if(sqlPart.paramName.equals(paramName)) {
            sqlPart.paramValue = paramValue;
            paramFound = true;
         }
      }
      if(!paramFound)
         throw new YProgramException(this, "Unbekannter Parameter: '" + paramName + "'");

   }

   /**
    * Konstruieren des SQL aus den aktuellen Parametern.
    */
   public String createSQL(YDatabaseData databaseData) throws YProgramException {
      StringBuffer sqlBuffer = new StringBuffer(400), sqlFBuffer;
      SqlPart sqlPart, sqlFPart;
      int iPart, iFPart;
      try {
         for(iPart=0; iPart < sqlParts.size(); iPart++) {
            sqlPart = sqlParts.get(iPart);
            sqlBuffer.append(sqlPart.sql);
            if(sqlPart.paramName != null) {
               // The filter expression is rebuilt on every call from the current filter values.
               if(sqlPart.filter != null) {     // Filter: In einem eigenen StringBuffer Wert erzeugen
                  sqlFBuffer = new StringBuffer(60);
                  for(iFPart=0; iFPart < sqlPart.filter.sqlParts.size(); iFPart++) {
                     sqlFPart = sqlPart.filter.sqlParts.get(iFPart);
                     sqlFBuffer.append(sqlFPart.sql);
                     if(sqlFPart.paramName != null) {
                        if(sqlFPart.paramValue != null) {
                           sqlFBuffer.append(databaseData.sqlValue(sqlFPart.paramValue,sqlFPart.paramType));
                        }
                        else break;    // ohne Wert entfällt der Filter
                     }
                  }
                  // The inner loop stopped early because a filter parameter had no value. The
                  // filter is dropped, leaving only the SQL text before it.
                  if(iFPart < sqlPart.filter.sqlParts.size())
                     continue;   // Filter nicht dem paramName zuordnen
                  else
                     sqlPart.paramValue = sqlFBuffer.toString();
               }
               // A plain parameter without a value is an error, unlike a filter.
               if(sqlPart.paramValue != null)
                  if(sqlPart.filter != null)
                     sqlBuffer.append(sqlPart.paramValue);
                  else
                     sqlBuffer.append(databaseData.sqlValue(sqlPart.paramValue, sqlPart.paramType));
               else {
                  throw new YProgramException(this, "Kein Wert für Parameter: '" + sqlPart.paramName + "'");
               }
            }
         }
         return sqlBuffer.toString();
      }
      catch(YException e) {      // indirekte YExceptions in YProgramException umwandeln
         // Errors from sqlValue() surface only as YProgramException.
         throw new YProgramException(this, e.toString());
      }
   }

}
