package projektY.database;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import projektY.base.YException;
import projektY.base.YProgramException;
import projektY.base.YUserException;
import projektY.database.jLibY.YPostableRowDefinition;

/** 
 * Abstract class for data aspects of database objects.
 */
public abstract class YDatabaseData { 

  String name=null;
  protected YSession session;		    // Session of database object
  protected String sqlSelect;           // SQL SELECT-Anweisung
  protected YParamSql paramSelect;		// Default-Auswahl benutzen wenn SQL SELECT-Anweisung nicht gesetzt
  protected YRowDefinition rowDefinition; // Zeilendefinition, Subklasse der Definition
  protected String tableName;           // Table name of the key if not alias
  protected String tableAlias;			// Table name or alias of the key
  private boolean readOnly;				// = no STORE
  private String label;					// default: class name
  boolean finalized;					// SQL-Selects generated
  protected YSQLQuery sqlQuery;			// Active query with resultSet
  protected YSQLDml sqlDml;				// For SQL DELETE, INSERT, UPDATE
  private Vector<YDBORowRequestListener> rowRequestListeners;	  
  private Vector<YDBOChangeEventListener> changeEventListeners;	  
  int changeLevel;
  protected String lastHasChanged;		// name of last changed fieldValue
  protected Vector<AssignRule> assignRules;
  
  public class AssignRule  {
	  String className;
	  // Matrix je Zeile: [0] Zielfeld, [1..] Quellfelder (Alternativen)
	  String[][]  assignment;
	  
	  public AssignRule(String className, String[][] assignment) throws YProgramException {
		  // Every row needs a target plus at least one source, e.g. {"kunde", "kundeNr", "nr"}. An
		  // empty matrix is accepted and assigns nothing.
		  for(int i = 0; i < assignment.length; i++) {
			  if(assignment[i].length < 2) 
				  throw new YProgramException(this,"Anzahl Feldnamen<2 in Zuweisungsregel.");
		  }
		  this.className = className;
		  this.assignment = assignment;
	  }
  }

  /**
   * Constructor.
   * Row definition is created only if the number of columns is known.
   * @param sessionDefinition session of the database object
   * @param anzahlSpalten number of columns, 0 if unknown
   * @param readOnly no database updates if TRUE
   */
  protected YDatabaseData(YSession sessionDefinition, int anzahlSpalten, boolean readOnly) 
  			throws YProgramException {
    super();
    this.session = sessionDefinition;
    this.readOnly = readOnly;
    // With 0 columns, rowDefinition stays null. setLabels and the column accessors below
    // dereference it and need it to be set first.
    if(anzahlSpalten > 0) rowDefinition = new YRowDefinition(this,anzahlSpalten);
    else rowDefinition = null;
    sqlQuery = new YSQLQuery(sessionDefinition.getDatabase());
    sqlDml = new YSQLDml(sessionDefinition.getDatabase());
    changeEventListeners = new Vector<YDBOChangeEventListener>(20);
    rowRequestListeners = new Vector<YDBORowRequestListener>(20);
    changeLevel = 0;
    assignRules = new Vector<AssignRule>(2, 2);
    label = getClass().getName();  	// default label
    lastHasChanged = "";
  }
  
  /**
   * Constructor for updatable classes with known number of columns.
   */
  protected YDatabaseData(YSession sessionDefinition, int anzahlSpalten) 
			  throws YProgramException {
	  this(sessionDefinition, anzahlSpalten, false);
  }
  
  /**
   * Constructor for classes with unknown or dynamic number of columns.
   */
  protected YDatabaseData(YSession sessionDefinition) throws YProgramException {
	  this(sessionDefinition, 0 , false);
  }
  
  /**
   * Setting name of objects.
	* @param name
   * @throws YException wenn finalize 
   */
  protected void setName(String name) throws YException {
	if(finalized) throw new YProgramException(this, "Verbotene Namensänderung nach finalizeDefinition().");
	this.name = name;
  }
  
  /**
   * @return Name of the object.
   * @throws YProgramException if name not yet set
   */
  public String getName() throws YProgramException {
    if (name==null) {
      throw new YProgramException(this,
         "Für das Objekt wurde kein Name definiert.");
    }
    return name;
  }
  
  /**
   * Must be TRUE if object is not stored in a database.
   * @return true if the object is read-only
   */
  public boolean isReadOnly() {
    return readOnly;
  }
  
  
  protected void setReadOnly(boolean readOnly) throws YProgramException {
    if(finalized) throw new YProgramException(this,
      "readOnly eines fertigen Datenbankobjektes ist nicht änderbar."); 
	  this.readOnly = readOnly;
  }
  
  /** return TRUE if SQL-SELECT definition finished */
  public boolean isFinalized() { return finalized; }

  /**
   * Definiert eine Regel, welche Felder von Quell- auf Zielobjekt zu übertragen sind.
   * @param className
   * @param assignment Matrix je Zeile: [0] Zielfeld, [1..] Quellfelder (Alternativen)
   * @throws YProgramException
   */
  protected void addAssignRule(String className, String[][] assignment) throws YProgramException {
	  assignRules.addElement(new AssignRule(className, assignment));
  }
  
  /**
   * Add new listener for changes in database.
   * Duplicate objects are ignored.				
   * @param listener
   * @throws YException Program error
   */
  public void addChangeEventListener(YDBOChangeEventListener listener) 
  			throws YException { 
	boolean istDerselbe;
	// Duplicates are detected by identity (==), so an equal but distinct listener is still added.
	// Removal goes through Vector.remove, which compares with equals.
	for (int i=0; i < changeEventListeners.size(); i++) {
	  YDBOChangeEventListener l = changeEventListeners.get(i);
	  if (l == listener) {
	   				// (l == listener) is TRUE if l & listener=Adressen der selben
	   				// z.Zt. wird nur Liste auf Referenzen geprüft aber keine Doppelbelegungen
	   				// abgefangen.
		istDerselbe = true;
	  }
	  else istDerselbe = false;
	  if (istDerselbe)   return;
	}
	changeEventListeners.add(listener);   
  }

  /**
   * Add new listener for a rowValues request.
   * @param listener
   */
  public void addRowRequestListener(YDBORowRequestListener listener) {
	// Unlike change listeners, the same row request listener can be added twice and is then called
	// twice.
	rowRequestListeners.add(listener);	
  }

  /**
   * Removes current ChangeEventListeners.
   * Ignores listeners not in list.
   * @param listener Listener to remove.
   * @return the removed listener if it was in the list, otherwise null.
   */
  public YDBOChangeEventListener removeChangeEventListener(YDBOChangeEventListener listener)  {
    if (changeEventListeners.remove(listener)) {
      return listener;
    } else {
      return null;
    }
  }
  
  /**
   * Removes current RowRequestListeners.
   * @param listener
   * @return the removed listener or null if not in list
   */
  public YDBORowRequestListener removeRowRequestListener(YDBORowRequestListener listener) {
    if (rowRequestListeners.remove(listener)) {
        return listener;
    	} else {
      return null;
    	}
  }

  /**
   * Inform the object about changed records.
   * @param changeEvent
   * @throws YException Program error
   */
  public void fireChanged(YDBOChangeEvent changeEvent) throws YException {
	// While any change block is open, events are dropped, not queued.
	// startChangeBlock/endChangeBlock and beginNestedChange/endNestedChange share this counter and
	// must be called in pairs, or notifications stay suppressed.
	if(changeLevel > 0) 
      return;
	for (int iListener = 0; iListener < changeEventListeners.size(); iListener++) {
      YDBOChangeEventListener 	
      	listener =  changeEventListeners.get(iListener); 
      listener.DBObjectChanged(changeEvent);
    }
  }

  protected void startChangeBlock() {
	changeLevel++;
  }

  protected void endChangeBlock() {
	changeLevel--;
  }

  /**
   * Asks all row request listeners to fill the row values.
   * @param rowValues
   * @throws YException
   */
  protected void requestRowValues(YRowValues rowValues) throws YException {
	for (int iListener = 0; iListener < rowRequestListeners.size(); iListener++) {
      rowRequestListeners.get(iListener).requestRowValues(rowValues);
    }
  }

  /**
   * Enter all fields for a SELECT.
   * Call before finalizeDefinition().
   * @param paramSelect parameterized SELECT statement
   * @throws YProgramException
   */
  protected void setParamSelect(String paramSelect) throws YProgramException {
	// This mutual exclusion is checked only when assertions are enabled (-ea).
	assert (sqlSelect == null)
	: "setParamSelect() kann nicht parallel zu setSQLSelect() verwendet werden.";
    this.paramSelect = new YParamSql(paramSelect);
  }

  /**
   * Enter all fields for a SELECT, but change order of fields.
   * See {@link #setParamSelect(String)}
   * @param paramSelect
   * @param filter
   * @throws YProgramException
   */
  protected void setParamSelect(String paramSelect, YParamSql.Filter[] filter) 
  	throws YProgramException {
	assert (sqlSelect == null)
	: "setParamSelect() kann nicht parallel zu setSQLSelect() verwendet werden.";
    this.paramSelect = new YParamSql(paramSelect, filter);
  }

  /**
   * Enter SELECT statement for this object.
   * See {@link #setParamSelect(String)}
   * @param sqlSelect
   * @throws YProgramException
   */
  protected void setSQLSelect(String sqlSelect) throws YProgramException {
	assert (paramSelect == null)
		: "setSQLSelect() kann nicht parallel zu setParamSelect() verwendet werden.";
    this.sqlSelect = sqlSelect;
  }

  /**
   * Sets the SELECT statement to select all columns of a view.
   * @param viewName
   */
  protected final void setViewName(String viewName) {
	// Writes sqlSelect directly, without the assertion against an existing paramSelect.
	sqlSelect = "SELECT " + viewName + ".* FROM " + viewName;
  }

  /**
   * Sets the SELECT statement to select all columns of a view.
   * @param viewName
   */
  protected final void setSqlSelectByViewName(String viewName) {
	sqlSelect = "SELECT " + viewName + ".* FROM " + viewName;
  }

  /**
   * Contains the main table name of the object.
   * Main table is the one containing the primary key.
   * Must be set if tableAlias is set to primary key table.
   * @param tableName Table name of the primary key of this object
   * @param tableAlias Alias of the primary key of this object
   */
  protected void setTableName(String tableName, String tableAlias) {
	  this.tableName = tableName;
	  this.tableAlias = tableAlias;
  }

  /**
   * Contains the main table name of the object.
   * Main table is the one containing the primary key.
   * Alias is empty.
   * If no alias used, must be set if SELECT automatically generated.
   * @param tableName Table name of the primary key of this object
   */
  protected void setTableName(String tableName) {
	  this.tableName = tableName;
	  // An empty alias means the key columns are referenced by the plain table name.
	  this.tableAlias = "";
  }

  /**
   * Trage Labels des RowDefinition-Objekts auf die auf dem DatenbankObject liegenden Werte ein.
   * Description of columns must be set.
   * @param tableName table/view to select the description
   * @throws YException Program or SQL error
   */
  protected void setLabels(String tableName) throws YException {
    rowDefinition.setLabels(tableName, session);
  }

  /** 
   * Tries to get labels from database table.
   * Table has the name given in setTableName(table). Otherwise the name of the object is used.
   * Description of columns must be empty.
   * @throws YException
   */
  protected void setLabels() throws YException {
	  // Falls back to the object's name when no table name was set.
	  rowDefinition.setLabels((tableName==null) ? name : tableName, session); 
  }

  /**
   * Gets the database table this object or row belongs to.
   * @return table name
   */

  public String getTableName() {
    return tableName;
  }
  
  public YDatabaseData setLabel(String aLabel) {
	label = aLabel;
    return this;				// for chaining
  }
  
  public String getLabel() {
    return label;
  }
  

  /**
   * Generate SELECT statement from a table name.
   * The name must have been given by setTableName(String).
   * Overwrite if more sophisticated needed.
   * @return SELECT statement
   * @throws YProgramException
   */
  protected String generateSqlSelect() throws YProgramException {
	// wird von finalizeDefinition aufgerufen
	if(tableName != null) {
		// SELECT * FROM table uses no alias, so the alias is cleared to match the generated
		// statement.
		tableAlias = "";
		return "SELECT * FROM " + tableName;
	} else { 
      throw new YProgramException(this, "SELECT kann nicht erzeugt werden:\n"
        + "Tabellenname nicht gesetzt.");
	}
  }


  /**
   * Protection against modifying definitions.
   * Throws an exception. Override for objects without table connection.	
   */
  protected void checkFinalized() throws YProgramException {
	  
	  // Requires a table name or a parameterized select. Only a read-only object may have neither,
	  // and it then gets an empty alias.
	  if(tableName != null || paramSelect != null)		;
	  else
	    if(isReadOnly()) {
          tableAlias = "";
	    } else throw new YProgramException(this,
      	  "Der Name der (Haupt-)Tabelle wurde nicht festgelegt."
      	  );
	  
	  // A SELECT is generated only when neither a plain nor a parameterized select was given.
	  // generateSqlSelect throws if tableName is null.
	  if(sqlSelect != null || paramSelect != null)
				;
	  else sqlSelect = generateSqlSelect();

	  // When no name was set, the name defaults to the table name, or to "" without one, so
	  // getName no longer throws after finalizing.
	  if(name == null) name = (tableName == null) ? "" : tableName;
    
  }
  /**
   * Protection against modifying definitions after they are read from database.
   * Calls {@link #checkFinalized()}.
   */
  protected final void finalizeDefinition() throws YProgramException {
	  // finalized is set only after checkFinalized succeeds. A failed check leaves the object
	  // still modifiable.
	  checkFinalized();
	  finalized = true;
  }

  /**
   * Copies the database value of one field into the field value as string.
   * @param fieldValue field to receive the value
   * @throws YException Program error or database problem.
   */
    protected void getQueryResult_jlY(YFieldValue fieldValue)
            throws YException {
    // Reads one column by name, renders it as a locale-formatted string and hands it to the field.
    // SQL null and unsupported types both arrive as "".
    StringBuffer wert = new StringBuffer();
    boolean isNull = true;
	String fieldName = fieldValue.getColumnDefinition().getName();
    
    // Check columns receive no value at all here; gotValue is not called.
    if(fieldValue.columnDefinition.isCheck()) return;	// Darf nicht vom Feld geholt werden
    
    switch (fieldValue.getColumnDefinition().getFieldType()) {
    case BOOLEAN:
      wert.append((sqlQuery.getBoolean(fieldName) ? "true" : "false"));
      // wasNull reports on the most recent getter, so it must directly follow the get call for the
      // same column.
      isNull = sqlQuery.wasNull();
      break;
    case DOUBLE:
      // The default NumberFormat keeps at most three fraction digits, so 1.23456 is shown as 1.235
      // unless the column defines its own pattern.
      NumberFormat nfd = NumberFormat.getNumberInstance(session.getLocale());
        if (nfd instanceof DecimalFormat) {
			String formatPattern = 
				fieldValue.getColumnDefinition().getNumFormat();
			if (formatPattern !=  null) {
				((DecimalFormat)nfd).applyPattern(formatPattern);
			  }
			}
		
		wert.append(nfd.format(sqlQuery.getDouble(fieldName)));
		isNull = sqlQuery.wasNull();
		break;
    case FLOAT:
        
            final NumberFormat nff = NumberFormat.getNumberInstance(session.getLocale());
            if (nff instanceof DecimalFormat) {
                final String formatPattern = fieldValue.getColumnDefinition().getNumFormat();
                if (formatPattern !=  null) {
                    ((DecimalFormat) nff).applyPattern(formatPattern);
                }
            }
            
            wert.append(nff.format(this.sqlQuery.getFloat(fieldName)));
            
            isNull = this.sqlQuery.wasNull();
            break;
    case INT:
      wert.append(sqlQuery.getInt(fieldName));
      isNull = sqlQuery.wasNull();
      break;
    case LONG:
      wert.append(sqlQuery.getLong(fieldName));
      isNull = sqlQuery.wasNull();
      break;
    case SHORT:
      wert.append(sqlQuery.getShort(fieldName));
      isNull = sqlQuery.wasNull();
      break;
    case STRING:
      String hilfe = sqlQuery.getString(fieldName);
      if (hilfe != null) {
        char[] hilfeChars = hilfe.toCharArray();
        int hLen = hilfeChars.length;
        // Strips trailing blanks only. "ab  " becomes "ab"; an all-blank value ends with hL = -1
        // and yields "", although isNull stays false.
        int hL=hLen-1;
        for ( ; (hL >= 0) ; hL--) {
          if(hilfeChars[hL] != ' ') break;
        }
        if(hL < (hLen-1))  wert.append(hilfe.substring(0,hL+1));
        else wert.append(hilfe);
      }
      isNull = sqlQuery.wasNull();
      break;
    case DATE:
      Date dat = sqlQuery.getDate(fieldName);
      if (dat != null) {
				DateFormat df = 
					DateFormat.getDateInstance(DateFormat.MEDIUM,session.getLocale());
        wert.append(df.format(dat));
      }
      isNull = sqlQuery.wasNull();
      break;
    case TIME:
      Date zeit = sqlQuery.getTime(fieldName);
      if (zeit != null) {
				DateFormat df = 
		  			DateFormat.getTimeInstance(DateFormat.SHORT,session.getLocale());
				wert.append(df.format(zeit));
      }
      isNull = sqlQuery.wasNull();
      break;
    case TIMESTAMP:
      Date zeitpunkt = sqlQuery.getTimestamp(fieldName);
      if (zeitpunkt != null) {
				DateFormat df = 
		  			DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.SHORT,session.getLocale());
				wert.append(df.format(zeitpunkt));
      }
      isNull = sqlQuery.wasNull();
      break;
    // Unknown field types are delivered as "" rather than raising an error.
    default: isNull = true;
    }
    if(isNull) fieldValue.gotValue("");
    else fieldValue.gotValue(new String(wert));
  }
  /**
  * Gets the database value of one field unless the field is an alias.
  * @param fieldValue field to receive the value
  * @throws YException Program error or database problem.
  */  
  protected void getQueryResult(YFieldValue fieldValue) throws YException {
	if(fieldValue.isAlias()) return;
	getQueryResult_jlY(fieldValue);
  }

  /**
   * SQL encoding of values of one field.
   * Null values are possible.
   * @param wert
   * @param fieldType
   * @return encoded value
   * @throws YException Program error, invalid value, SQL error
   */
  protected String sqlValue(String wert, YColumnDefinition.FieldType fieldType) throws YException {
  	
    // Null and the empty string both become SQL null. This mirrors getQueryResult_jlY, which turns
    // SQL null into "", so an empty STRING cannot be stored as an empty string.
    if (wert == null) return "null";
    if (wert.length() == 0) return "null";
    switch (fieldType) {
      case BOOLEAN:
        if (wert.equals("true")) return session.getDatabase().getTrue(); 
        else if (wert.equals("false")) 
                  return session.getDatabase().getFalse(); 
        else throw new YException("Ungültiger boolscher String: " 
          + wert);
      case FLOAT:  
      case DOUBLE: 
        Number num = (Number) parseWhole(wert, NumberFormat.getNumberInstance(session.getLocale()));
        if (num == null)
        	throw new YUserException("Ungültige Gleitkommazahl: " + wert);
        // Number.toString is locale-independent. With a German locale, "1.234,5" parses to 1234.5
        // and is sent as "1234.5". An integral input such as "1.234" comes back from NumberFormat
        // as a Long and is sent as "1234".
        return num.toString();
		  					
      case INT:
      case LONG:
      case SHORT:
        try {
          // The value is re-rendered from a long, so " 007 " is sent as "7". Non-numeric input
          // becomes a user error, not an SQL error.
          return Long.toString(Long.parseLong(wert.trim()));
        } catch (NumberFormatException e) {
          throw new YUserException("Ungültige Ganzzahl: " + wert);
        }
      case STRING: return session.getDatabase().sqlString(wert);
      case DATE:		// Umwandeln in einheitliches, SQL-konformes Format 
      				// ohne genaue Validierung
        DateFormat dateFormat= 
        				DateFormat.getDateInstance(DateFormat.SHORT,session.getLocale());
        GregorianCalendar cal = session.getCal();
        // SHORT is the input format. MEDIUM is also accepted because getQueryResult_jlY renders
        // DATE values in MEDIUM, so a value read from the database can be written back unchanged.
        Date dat = (Date) parseWhole(wert, dateFormat,	// auch im Leseformat (MEDIUM) annehmen
        				DateFormat.getDateInstance(DateFormat.MEDIUM,session.getLocale()));
        if(dat == null) 
          throw new YUserException("Ungültiges Datum: " + wert);
        cal.setTime(dat);
        int tag = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so January is 0 and is sent as 1.
        int monat = cal.get(Calendar.MONTH) +1 ;
        int jahr = cal.get(Calendar.YEAR);
        return session.getDatabase().sqlDate(tag, monat, jahr);
        
      case TIME:    // Umwandeln in einheitliches, SQL-konformes Format 
      				// ohne genaue Validierung
        DateFormat zeitFormat= 
        			DateFormat.getTimeInstance(DateFormat.SHORT,session.getLocale());
        GregorianCalendar cal2 = session.getCal();
        // Only SHORT is accepted here. That is the format getQueryResult_jlY uses for TIME, so
        // read values round-trip.
        Date zeit = (Date) parseWhole(wert, zeitFormat);
        if(zeit == null)
          		throw new YUserException("Ungültige Uhrzeit: " + wert);
        cal2.setTime(zeit);
        // HOUR_OF_DAY is 0..23, so a PM input such as 3:00 PM is sent as 15.
        int stunde = cal2.get(Calendar.HOUR_OF_DAY); // there exists a A_M/PM, too!
        int minute = cal2.get(Calendar.MINUTE);
        int sec = cal2.get(Calendar.SECOND);
        return session.getDatabase().sqlTime(stunde, minute, sec);
        
      case TIMESTAMP:    // Umwandeln in einheitliches, SQL-konformes Format
        DateFormat zeitpunktFormat =
        			DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT,session.getLocale());
        // Accepts the SHORT/SHORT input form and the MEDIUM/SHORT form that getQueryResult_jlY
        // produces for TIMESTAMP, so read values round-trip.
        Date zeitpunkt = (Date) parseWhole(wert, zeitpunktFormat,	// auch im Leseformat (MEDIUM, SHORT) annehmen
        			DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.SHORT,session.getLocale()));
        if(zeitpunkt == null)
          		throw new YUserException("Ungültiger Zeitpunkt: " + wert);
        // Timestamp.toString yields the JDBC escape form yyyy-mm-dd hh:mm:ss.fffffffff, which is
        // wrapped in quotes as an SQL literal.
        return "'" + new java.sql.Timestamp(zeitpunkt.getTime()) + "'";

      default: throw new YProgramException(this, 
					"Nicht unterstützter Datentyp " + fieldType.toString());
    }
  }

  /**
   * @see #sqlValue(String, YColumnDefinition.FieldType)
   * @param fieldValue
   * @return formatted value
   * @throws YException Program error, invalid value, SQL error
   */
  public String sqlValue(YFieldValue fieldValue) throws YException {
    // Only a YProgramException gets the field name appended to its message.
    try {
        return sqlValue(fieldValue.getValue(), 
                fieldValue.getColumnDefinition().getFieldType());
    } catch (YProgramException e) {
      throw new YProgramException(this, 
        e.getMessage() + ", Feld: " + fieldValue.getColumnDefinition().getName());
    }
  }
  
  /**
   * Converts value of any type to float. 
   * Rethrown every Parseexception
   * @param fieldValue value to be converted to float
   * @return the value
   * @throws YException
   */
  public float parseFloat(YFieldValue fieldValue) throws YException {
    // The whole value must parse. With an English locale, "3.5kg" is rejected rather than read as
    // 3.5.
    Number num = (Number) parseWhole(fieldValue.getValue(), NumberFormat.getNumberInstance(session.getLocale()));
    if (num == null)
    	throw new YException("Ungültige Gleitkommazahl: " + fieldValue.getValue());
    return num.floatValue();  
  }

  /**
   * Liest den ganzen Text im ersten der Formate, das ihn vollständig annimmt;
   * nachfolgende Zeichen sind ungültig.
   * @return der gelesene Wert, null wenn kein Format passt
   */
  private static Object parseWhole(String text, Format... formats) {
    // Each format is tried in the given order, and a result counts only if it consumed the whole
    // text. With an English locale, "12.5x" stops at index 4 of 5 and is rejected, so trailing
    // characters are never silently dropped.
    for (Format format : formats) {
      ParsePosition pos = new ParsePosition(0);
      Object value = format.parseObject(text, pos);
      if (value != null && pos.getIndex() == text.length())
        return value;
    }
    return null;
  }

  
  /**
   * Converts date and/or time into a java Calendar object.
   * Values may be null, but not an empty string.
   * @param dateValue date part's value
   * @param timeValue time part's value
   * @return parsed calendar object, null if both values are null
   * @throws YException invalid value
   */
  protected Calendar parseDateTime(YFieldValue dateValue, YFieldValue timeValue)
            throws YException {
    GregorianCalendar cal = session.getCal();
    DateFormat datumZeitFormat;
    ParsePosition pos = new ParsePosition(0);
    String dateString;

    if(timeValue != null) {
		// The time must be exactly hours:minutes. 24:00 is allowed, while "24:30", "7:60" and
		// "7:05:00" are rejected; "7:5" passes this check.
		String[] hourMinutes = timeValue.getValue().split(":");
		if(hourMinutes.length != 2) 
          throw new YException("Ungültige Uhrzeit: " + timeValue);
		int hours, minutes;
  		try {
  			hours = Integer.parseInt(hourMinutes[0]);
  			minutes = Integer.parseInt(hourMinutes[1]);
			if(hours > 24 || minutes > 59 || (hours == 24 && minutes > 0) 
							|| hours < 0 || minutes < 0)
		  		throw new YException("Ungültige Uhrzeit: " + timeValue);
		} catch (NumberFormatException e) {
          throw new YException("Ungültige Uhrzeit: " + timeValue);
		}
    }
    if(dateValue == null) {
      if(timeValue == null) return null;
      dateString = timeValue.getValue();
      datumZeitFormat = 
      			DateFormat.getTimeInstance(DateFormat.SHORT,session.getLocale());
    }
    else if(timeValue == null) {
      dateString = dateValue.getValue();
      datumZeitFormat=  
      			DateFormat.getDateInstance(DateFormat.SHORT,session.getLocale());
    }
    else {
      // Date and time are joined with one blank and parsed as SHORT date plus SHORT time.
      dateString = (dateValue.getValue() + " " + timeValue.getValue());
      datumZeitFormat= DateFormat.getDateTimeInstance(DateFormat.SHORT, 
      												DateFormat.SHORT,
                                                session.getLocale());
    }    
    Date dat = datumZeitFormat.parse(dateString,pos);
    // A parse failure leaves the index at 0, so any non-empty string that does not parse fully is
    // rejected here.
    if(pos.getIndex() < dateString.length()) 
      throw new YException("Ungültiges Datum/Uhrzeit: " + dateString);
      
    cal = session.getCal();
    cal.setTime(dat);
    return cal;
  }

  /**
   * Formatiert float nach dem Zahlenformat des Benutzers
   * @param zahl Zahlenwert, der formatiert wird
   * @return formatierte zahl
   */
  protected String format(float zahl) { 
    // Uses the plain locale format without the column's pattern, so at most three fraction digits
    // are shown.
    NumberFormat nf = NumberFormat.getNumberInstance(session.getLocale());
    return nf.format(zahl);
  }

  protected YFieldValue modifyFieldValue(YFieldValue fieldValue, float value) 
  			throws YException {
  		
  	YColumnDefinition columnDefinition = fieldValue.getColumnDefinition();
  	YColumnDefinition.FieldType fieldType = columnDefinition.getFieldType();
  	NumberFormat nf = NumberFormat.getNumberInstance(session.getLocale());
    // Only FLOAT and DOUBLE columns may be set from a float.
    if(fieldType != YColumnDefinition.FieldType.FLOAT && fieldType != YColumnDefinition.FieldType.DOUBLE) {
      throw new YProgramException(this,
    	"Falscher Datentyp für modifyFieldValue(YFieldValue, float)");
    }
    if (nf instanceof DecimalFormat) {
      String formatPattern = 
          	fieldValue.getColumnDefinition().getNumFormat();
      if (formatPattern !=  null) {
        ((DecimalFormat)nf).applyPattern(formatPattern);
      }
    }
    // The column's pattern is applied when present, so the stored text matches how
    // getQueryResult_jlY renders the column.
    fieldValue.modifyValue(nf.format(value));
    
  	return fieldValue;
  }

  /**
   * Copies values from a row object into the row values using the matching assign rule.
   * The first non-null source field is used; the last one is used in any case.
   * @param rowValues
   * @param rowObject
   * @return rowValues
   * @throws YException
   */
  public YRowValues assign(YRowValues rowValues, YRowObject rowObject) 
  		throws YException {
	  
	String className = rowObject.getClass().getName();
	AssignRule assignRule=null;		
	int i ;
	// The first rule whose className is a suffix of the object's full class name wins. A rule
	// "Order" therefore also matches "x.CustomerOrder", so registration order matters.
	for( i = 0; i < assignRules.size(); i++) { 
		assignRule = assignRules.get(i);
		if(className.endsWith(assignRule.className)) break;
	}
	
	if(i == assignRules.size())
		throw new YProgramException(this,"Keine Zuweisungsregel für " + className + " gefunden.");
	  
	for (i=0; i < assignRule.assignment.length; i++) {
	  int fieldCount = assignRule.assignment[i].length;
	  int alternativ; 
	  // Alternatives are tried from index 1. Null sources are skipped except the last, which is
	  // always assigned even if null. The AssignRule constructor guarantees at least one source,
	  // so each row assigns exactly once.
	  for (alternativ=1; alternativ < fieldCount; alternativ++) {
		  YFieldValue fieldValue = rowObject
		  				.getFieldValue(assignRule.assignment[i][alternativ]);
		  if (alternativ + 1 != fieldCount)	/* Alternativen */
			  if (fieldValue.isNull())
	          continue;
      	YFieldValue rowFieldValue = 
      						rowValues.getFieldValue(assignRule.assignment[i][0]);
      	// Read-only target columns take the value through setROValue; all other columns go through
      	// modifyValue.
      	if (rowFieldValue.getColumnDefinition().isReadOnly()) {
      		rowFieldValue.setROValue(fieldValue.getValue()); 
      	} else {
      		rowFieldValue.modifyValue(fieldValue.getValue());
      	}
	      break;
	  }
    }
    return rowValues;
  }

public String getLastHasChanged() {
	return lastHasChanged;
}

  public YSession getSession() {
		return session;
	}



  /**
   * @return label of the column
   */
	public String getColumnLabel(String fieldName) throws YException {
      return getRowDefinition().getColumnDefinition(fieldName).getLabel();  
	}

	public int getFieldValueIndex(String fieldName) throws YProgramException {
		return getRowDefinition().getFieldValueIndex(fieldName);
	}

	public int getColumnCount() {
		return getRowDefinition().getNColumns();
	}

	public YColumnDefinition getColumnDefinition(String fieldName) throws YProgramException {
		return getRowDefinition().getColumnDefinition(fieldName);
	}
	
	/**
	 * @return definition of the complete row
	 */
	public YRowDefinition getRowDefinition() {
		return rowDefinition;
	}
	
	/**
	 * Returns a definition with only non-readOnly fields.
	 * It is used for updates and inserts.
	 * @return RowDefinitionWithOnlyPostableFields
	 * @throws YProgramException
	 */
	public YPostableRowDefinition getPostableRowDefinition() throws YProgramException {
		// This base class cannot be stored; storable subclasses must override this.
		throw new YProgramException(this,"Dieses Objekt ist nicht speicherbar");
	}
  /**
   * Executes an database update (=DML, data manipulation language).
   * The SQL statement must not return values.
   * Save using YSQLDml-object.
   * @return Rows affected
   * @throws YException
   */
  public int executeDml(String sqlDml) throws YException {
    this.sqlDml.execute(sqlDml);
    // Returns the row count the YSQLDml object recorded for the statement just executed.
    return this.sqlDml.rowsAffected;
	}

	protected void beginNestedChange() {
		changeLevel++;
	}

	protected void endNestedChange() {
		changeLevel--;
	}

	protected boolean isNestedChange() {
		return changeLevel > 0;
	}



}
