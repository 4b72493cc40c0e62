package projektY.database;

import projektY.base.YException;
import projektY.base.YLookUpValue;
import projektY.base.YProgramException;

/**
 * Speicherung der Werte einer Datenbankzeile als Objekte
 * Sie können verwendet werden für Zeilen-Objekte (JY*Row)
 *  und auch für Listen-Objekte (JY*List)
 * Zeilenobjekte besitzen nur einen YRowValues
 * Listenobjekte besitzen mehrere YRowValues
 *
 */
public class YRowValues  {
  
  private YDatabaseData databaseObject;
  private YRowObject rowObject;
  private YDatabaseList databaseList;
  
  YRowDefinition rowDefinition;
  YFieldValue[] fieldValues; // Gleiche Indizierung wie rowDefinition
  YFieldValue[] toStringValues; // nur für toString()
  private int rowId;
  int masterRowId; // rowId in Mastertabelle
  private boolean deleteMark; // Löschen
  private boolean postMark; // Speichern
  private boolean checked; // für iterative checks
  
  /**
   * Konstruktor für Werte einer Datenbank-Fremdzeile
   */
  public YRowValues( YRowDefinition rowDefinition, int rowId) {
    this.rowDefinition = rowDefinition;
    fieldValues = new YFieldValue[rowDefinition.getMaxColumns()];
    toStringValues = null;
    this.rowId = rowId;
    this.masterRowId = 0;
    deleteMark = false;
    postMark = false;
    checked = false;
  } // Konstruktor
  
  /**
   * Konstruktor für Werte eines JY*List, JY*Row oder Dialog-Objekte
   */
  private YRowValues( YDatabaseData databaseObject, int rowId) {
    this.databaseObject = databaseObject;
    this.rowDefinition = databaseObject.rowDefinition;
    fieldValues = new YFieldValue[rowDefinition.getMaxColumns()];
    toStringValues = null;
    this.rowId = rowId;
    this.masterRowId = 0;
    deleteMark = false;
    postMark = false;
    checked = false;
  } // Konstruktor
  
  /** 
   * Konstruktor für Werte eines JY*Row-Objekts
   */
  public YRowValues( YRowObject rowObject) {
    // A row object always has rowId 1. The cast selects the private constructor rather than a
    // public overload.
    this( (YDatabaseData) rowObject, 1);
    this.rowObject = rowObject;
    this.databaseList = null;
  } // Konstruktor
  
  /**
   * Konstruktor für Werte eines JY*List-Objekts
   */
  public YRowValues( YDatabaseList databaseList, int rowId) {
    // Without the cast, this call would resolve to this same constructor.
    this( (YDatabaseData) databaseList, rowId);
    this.rowObject = null;
    this.databaseList = databaseList;
  } // Konstruktor
  
  public void createDBFieldValue( YColumnDefinition columnDefinition) {
    fieldValues[columnDefinition.getFieldValueIndex()] = new YDBFieldValue( columnDefinition);
  } // createDBFieldValue
  
  public void createFkFieldValue( YRowFkColumnDefinition rowFkColumnDefinition) 
    throws YProgramException 
  {
    fieldValues[rowFkColumnDefinition.getFieldValueIndex()] = new YRowFkFieldValue( rowFkColumnDefinition);
  } // createFkFieldValue
  
  public void createFkFieldValue( YListFkColumnDefinition listFkColumnDefinition) 
    throws YProgramException 
  {
    fieldValues[listFkColumnDefinition.getFieldValueIndex()] = new YListFkFieldValue( listFkColumnDefinition);
  } // createFkFieldValue
  
  public void createLookUpFieldValue( YLookUpColumnDefinition lookUpColumnDefinition) 
    throws YProgramException 
  {
    fieldValues[lookUpColumnDefinition.getFieldValueIndex()] = new YLookUpFieldValue( lookUpColumnDefinition);
  } // createLookUpFieldValue

  public void createCheckFieldValue( YCheckColumnDefinition checkColumnDefinition) 
    throws YProgramException 
  {
    // Check values get a reference back to this row.
    fieldValues[checkColumnDefinition.getFieldValueIndex()] = new YCheckFieldValue( checkColumnDefinition, this);
  } // createCheckFieldValue
  
  public void createAliasFieldValue( YColumnDefinition columnDefinition,
      YFieldValue linkedValue)
  {
    // The alias value is built on an existing value of another column rather than a fresh slot.
    fieldValues[columnDefinition.getFieldValueIndex()] = new YAliasFieldValue( columnDefinition, linkedValue);
  } // createAliasFieldValue

  public int getRowId() { return rowId; }
  
  /**
   * Ermittlung des Wertes einer Spalte über Index
   */
  public YFieldValue getFieldValue( int fieldValueIndex) throws YProgramException {
    // An out-of-range index becomes a YProgramException. An empty slot is returned as null without
    // an error.
    try {
      return fieldValues[fieldValueIndex];
    } catch( IndexOutOfBoundsException e) {
      throw new YProgramException( this, "Zugriff auf nicht vorhandenen YFieldValue Index=" + fieldValueIndex);
    }
  } // getFieldValue

  
  /**
   * Ermittlung des Wertes einer Spalte über deren Definition
   */
  public YFieldValue getFieldValue( YColumnDefinition columnDefinition) throws YProgramException {
    int fieldValueIndex = columnDefinition.getFieldValueIndex();
    // The range is checked against getNColumns(), so slots between getNColumns() and
    // getMaxColumns() are rejected here even though the array holds them.
    if( fieldValueIndex < 0 || fieldValueIndex >= rowDefinition.getNColumns())
      throw new YProgramException( this, "Die Spalte " + columnDefinition.getName() 
    + " befindet sich außerhalb der Zeile.");
    return fieldValues[columnDefinition.getFieldValueIndex()];
  } // getFieldValue
  
  /**
   * Ermittlung des Wertes einer Spalte über deren Namen
   */
  public YFieldValue getFieldValue( String fieldName) throws YException {
    // There is no range or null check here, and no translation of an array index error.
    int fieldIndex = rowDefinition.getFieldValueIndex( fieldName);
    return fieldValues[fieldIndex];
  } // getFieldValue
  
  public YFieldValue getPkFieldValue() throws YProgramException {
    return getFieldValue( rowDefinition.getPkColumnDefinition());
  }
  
  /**
   * Both an uninitialised slot and an index outside the array are reported as a YProgramException.
   */
  public void setAsString( int fieldValueIndex, String value) throws YException {
    try {
      fieldValues[fieldValueIndex].modifyValue( value);
    } catch( NullPointerException e) {
      throw new YProgramException( this, "Zugriff auf nicht initialisierten YFieldValue.");
    } catch( IndexOutOfBoundsException e) {
      throw new YProgramException( this, "Zugriff auf nicht vorhandenen YFieldValue Index=" + fieldValueIndex);
    }
  } // setAsString
  
  public void setAsString( String fieldName, String value) throws YException {
    int fieldIndex = rowDefinition.getFieldValueIndex( fieldName);
    setAsString( fieldIndex, value);
  } // setAsString
  
  private void modifyToNull( String fieldName) throws YException {
    // An empty string is passed to modifyValue to mean NULL.
    setAsString( fieldName, "");
  } // modifyToNull
  
  public void setAsInt( String fieldName, int value) throws YException {
    int fieldIndex = rowDefinition.getFieldValueIndex( fieldName);
    setAsString( fieldIndex, Integer.toString( value));
  } // setAsInt
  
  public void setAsBool( String fieldName, boolean value) throws YException {
    int fieldIndex = rowDefinition.getFieldValueIndex( fieldName);
    // Booleans are stored as the strings "true" and "false".
    setAsString( fieldIndex, value ? "true" : "false");
  } // setAsBool
  
  public void setFromRow( String fieldName, Object rowValues, String rowFieldName)
    throws YException
  {
    try {
      // A null row sets the field to NULL. An object of another type becomes a YProgramException
      // instead of a ClassCastException.
      if( rowValues == null)
        modifyToNull( fieldName);
      else
        setAsString( fieldName, 
         ((YRowValues) rowValues).getAsString( rowFieldName));  
    } catch( ClassCastException e) {
      throw new YProgramException(this, rowValues.getClass().getName() 
                                  + " kann nicht in YRowValues konvertiert werden.");
    }
  } // setFromRow
  
	public void setFromLookUpValue( String fieldName, Object lookUpValue)
		throws YException
	{
			try {
        // A null look-up value sets the field to NULL.
        if( lookUpValue == null)
				  modifyToNull( fieldName);
        else
          setAsString( fieldName, 
            ((YLookUpValue) lookUpValue).getValue());
      } catch( ClassCastException e) {
          throw new YProgramException( this, lookUpValue.getClass().getName()
            + " kann nicht in YLookUpValue konvertiert werden.");
      }
	}
  
  public String getAsString( int fieldValueIndex) throws YException {
    try {
      return fieldValues[fieldValueIndex].getValue();
    } catch( NullPointerException e) {
      throw new YProgramException( this, "Zugriff auf nicht initialisierten YFieldValue.");
    } catch( IndexOutOfBoundsException e) {
      throw new YProgramException( this, "Zugriff auf nicht vorhandenen YFieldValue Index=" + fieldValueIndex);
    }
  } // getAsString
  
  public String getAsString( String fieldName) throws YException {
    int fieldIndex = rowDefinition.getFieldValueIndex( fieldName);
    return getAsString( fieldIndex);
  } // getAsString
  
  public int getAsInt( String fieldName) throws YException {
    int fieldIndex = rowDefinition.getFieldValueIndex( fieldName);
    try {
      // A value that does not parse as an int, including an empty one, becomes a YException naming
      // the column.
      return Integer.parseInt( getAsString( fieldIndex));
    } catch( NumberFormatException e) {
      throw new YException( "Kein gültiger Integer in Spalte '" + fieldName  + "'");
    }
  } // getAsInt
  
  // filtert null-Werte
  public int getAsInt( String fieldName, int ifNull) throws YException {
    // Null is tested before parsing, so a NULL column returns ifNull instead of raising a parse
    // error.
    YFieldValue fv = fieldValues[rowDefinition.getFieldValueIndex( fieldName)];
    if( fv.isNull())
      return ifNull;
    try {
      return Integer.parseInt( fv.getValue()); 
    } catch( NumberFormatException e) {
      throw new YException( "'" + fv.getValue() + "' ist kein gültiger Integerwert.");
    }
  } // getAsInt

  /**
   * Anfrage über Wahrheitswert aus Zeichenkette
   * fieldName: Bezeichnung des Feldes
   * return: Wahrheitswert
   * gilt: Feld ist nicht null
   */
  public boolean getAsBool( String fieldName) throws YException {
    return getFieldValue( fieldName).getValueAsBool();
  } // getAsBool
  
  /**
   * Anfrage über Wahrheitswert aus Zeichenkette mit null-Filter
   * fieldName: Bezeichnung des Feldes
   * ifNull: Rückgabewert wenn null-Feld
   * return: Wahrheitswert
   */
  public boolean getAsBool( String fieldName, boolean ifNull) throws YException {
    return getFieldValue( fieldName).getValueAsBool( ifNull);
  } // getAsBool

  
  /**
   * Darstellung der Werte der Spalten mit der Eigenschaft "toString"
   * als Zeichenkette
   */
  @Override
  public String toString() {
    if( toStringValues == null || toStringValues.length == 0)
      return "<undefined>";
    if( toStringValues.length == 1) {
      if( toStringValues[0].isNull())
        return "<leer>";
      return toStringValues[0].getValue();
    }
    if( rowDefinition.concatToString) {
      StringBuffer s = new StringBuffer();
      for( int i = 0; i < toStringValues.length; i++)
        if( ! toStringValues[i].isNull()) {
          if( s.length() > 0)
            s.append( rowDefinition.concatString);
          s.append( toStringValues[i].getValue());
        } // for i, !null
      return s.length() == 0 ? "<leer>" : s.toString(); 
    } else { // !concat
      for( int i = 0; i < toStringValues.length; i++)
        if( ! toStringValues[i].isNull())
          return toStringValues[i].getValue();
      return "<leer>";
    } // !concat
  } // toString

  
  /**
   * Setzt alle Werte auf leer zurück
   */
  public void clear() throws YException {
    // Every column is reset, read-only and alias columns included, via gotValue rather than
    // modifyToNull.
    for( int i = 0; i < rowDefinition.getNColumns(); i++)
      getFieldValue( i).gotValue( "");
  } // clear
  
  /**
   * Setzt alle Felder auf NULL
   * Ausgenommen sind Nurlesefelder
   */
  public void modifyToNull() throws YException {
    // Alias columns are included here, unlike in modifyThisToNull.
    for( int i = 0; i < rowDefinition.getNColumns(); i++) {
      YFieldValue fieldValue = getFieldValue( i);
      if( ! fieldValue.getColumnDefinition().isReadOnly())
        fieldValue.modifyToNull();
    }
  } // modifyToNull
  
  /**
   * Setzt die Felder dieser Zeile auf NULL
   * Ausgenommen sind Nurlesefelder und Alias-Felder
   */
  public void modifyThisToNull() throws YException {
    for( int i = 0; i < rowDefinition.getNColumns(); i++) {
      YFieldValue fieldValue = getFieldValue( i);
      if( ! fieldValue.getColumnDefinition().isReadOnly()
        && ! fieldValue.getColumnDefinition().isAlias()) 
        {
        fieldValue.modifyToNull();
      }
    }
  } // modifyThisToNull
  
  /**
   * Alle Werte werden auf ihre letzten gespeicherten Werte gesetzt
   */
  public void revert() throws YException {
    // Runs over the whole array and skips empty slots, unlike the other loops.
    for( int i = 0; i< fieldValues.length; i++)
      if( fieldValues[i] != null)
        fieldValues[i].revert();
  } // revert
  
  /**
   * Testet ob gefüllte Nicht-Alias-Felder außerhalb des Primärschlüssels existieren
   */
  public boolean hasNonPkValues() {
    // An empty string counts as unfilled. Aliases and primary key columns are never counted.
    for( int i = 0; i < rowDefinition.getNColumns(); i++) {
      YFieldValue fieldValue = fieldValues[i];
      if( fieldValue.isAlias()) 
        continue;
      if( fieldValue.getColumnDefinition().isPrimaryKey())
        continue;
      if( fieldValue.getValue().length() > 0)
        return true;
    }
    return false;
  } // hasNonPkValues

  /**
   * Testet ob die sichtbaren Felder gefüllt sind
   */
  public boolean hasVisibleNotNullValues() throws YProgramException {
    // Returns false only if visible columns exist and all of them are null. A row definition with
    // no visible column raises an exception instead.
    int nCols = rowDefinition.getNColumns();
    int nVisible = 0;
    for( int iCol = 0; iCol < nCols; iCol++) {
      YFieldValue fieldValue = fieldValues[iCol];
      if( ! fieldValue.getColumnDefinition().visible)
        continue;
      if( ! fieldValue.isNull())
        return true;
      nVisible++;
    } // for iCol
    if( nVisible == 0)
      throw new YProgramException( this, "Es gibt keine sichtbaren Felder.");
    return false;
  } // hasVisibleNotNullValues

  /**
   * Testet ob ein Datensatz gespeichert werden muss
   * d.h. ob gefüllte, änderbare Nicht-Primärschlüssel-Felder existieren
   */
  boolean hasValuesToStore() {
    // Same test as hasNonPkValues, but read-only columns are also skipped.
    for( int i = 0; i < rowDefinition.getNColumns(); i++) {
      YFieldValue fieldValue = fieldValues[i];
      if( fieldValue.isAlias()) 
        continue;
      if( fieldValue.getColumnDefinition().isPrimaryKey())
        continue;
      if( fieldValue.getColumnDefinition().isReadOnly())
        continue;
      if( fieldValue.getValue().length() > 0) {
        return true;
      }
    }
    return false;
  } // hasValuesToStore
  
  /**
   * Setzen der Löschkennung
   */
  public void setDeleteMark() {
    deleteMark = true;
  } // setDeleteMark
  
  /**
   * Ermitteln Löschkennung
   */
  public boolean hasDeleteMark() {
    return deleteMark;
  } // hasDeleteMark
  
  /**
   * Setzen der Speicherkennung
   */
  public void setPostMark() {
    postMark = true;
  } // setPostMark
  
  /**
   * Ermitteln Speicherkennung
   */
  public boolean hasPostMark() {
    return postMark;
  } // hasPostMark
  
  /**
   * Zurücksetzen der Speicher- und Löschkennungen
   */
  public void resetMarks() throws YException {
    // Clearing the marks also calls revertAuto on every column.
    postMark = false;
    deleteMark = false;
    for( int iCol = 0; iCol < rowDefinition.getNColumns(); iCol++)
      fieldValues[iCol].revertAuto();
  } // resetMarks
  
  /**
   * Setzt alle Feldwerte als Datenbankwerte
   * @param incldingAlias Wenn true, dann auch Aliasfelder löschen/speichern
   * ansonsten sind Alias unberührt
   * @return ob Defaultwerte gesetzt wurden
   */
  public boolean setPosted( boolean incldingAlias) throws YException {
    boolean defaultsSet = false;
    // Only a marked row is committed. An unmarked row gets revertAuto, the same as in resetMarks.
    if( postMark || deleteMark) {
      for( int iCol = 0; iCol < rowDefinition.getNColumns(); iCol++) {
        if( !incldingAlias && fieldValues[iCol].isAlias())
          continue; // nächste Spalte
        // A deleted row is emptied before setPosted, so the stored state becomes empty. Read-only
        // columns are set through setROValue because modifyToNull is not applied to them.
        if( deleteMark) {
          // Feldwerte auf NULL oder '' setzen
          YFieldValue fieldValue = fieldValues[iCol];
          if( fieldValue.getColumnDefinition().isReadOnly())
            fieldValue.setROValue( "");
          else
            fieldValue.modifyToNull();
        } // if delete
        // The non-short-circuit |= makes setPosted run on every column, even after one has already
        // reported defaults.
        defaultsSet |= fieldValues[iCol].setPosted();
      } // for iCol
      // The marks are cleared only after all columns succeed. If an exception is thrown inside the
      // loop, they stay set.
      postMark = false;
      deleteMark = false;
    } else { // kein post, kein delete
      for( int iCol = 0; iCol < rowDefinition.getNColumns(); iCol++)
        fieldValues[iCol].revertAuto();
    }
    return defaultsSet;
  } // setPosted
  /**
   * Setzt alle Feldwerte als Datenbankwerte
   * Aliase bleiben unberührt
   * @return ob Defaultwerte gesetzt wurden
   */
  public boolean setPosted() throws YException {
    return setPosted( false);
  } // setPosted
  
  /**
   * Setzen der Prüfkennung
   * Prüfkennung dient für iterative Prozeduren
   */
  protected void setChecked( boolean checked) {
    this.checked = checked;
  } // setChecked
  
  /**
   * Ermitteln Prüfkennung
   */
  protected boolean isChecked() {
    return checked;
  } // isChecked
  
  /**
   * Written by hasChanged and hasAnyChanged. Only the first changed column is kept, and both
   * fields are reset to null when nothing has changed.
   */
  YFieldValue fieldValueChanged;
  YColumnDefinition coldefChanged;
  /**
   * Ermittelt ob eine Nicht-Alias-Spalte geändert wurde
   * @return ob Änderung besteht
   * Wenn ein Feld geändert wurde, ist es in fieldValueChanged gespeichert
   */
  public boolean hasChanged() {
    for( int iCol = 0; iCol < rowDefinition.getNColumns(); iCol++) {
      if( fieldValues[iCol].isAlias())
        continue; // nächste Spalte
      if( ! fieldValues[iCol].hasChanged())
        continue; // nächste Spalte
      // Spalte geändert
      fieldValueChanged = fieldValues[iCol];
      coldefChanged = fieldValueChanged.getColumnDefinition();
      return true;
    } // for iCol
    fieldValueChanged = null;
    coldefChanged = null;
    return false;
  } // hasChanged
  
  /**
   * Ermittelt ob irgend ein Feld geändert wurde
   * @return ob Änderung besteht
   * Wenn ein Feld geändert wurde, ist es in fieldValueChanged gespeichert
   */
  public boolean hasAnyChanged() {
    // Unlike hasChanged, alias columns count here.
    for( int iCol = 0; iCol < rowDefinition.getNColumns(); iCol++) {
      if( ! fieldValues[iCol].hasChanged())
        continue; // nächste Spalte
      // Spalte geändert
      fieldValueChanged = fieldValues[iCol];
      coldefChanged = fieldValueChanged.getColumnDefinition();
      return true;
    } // for iCol
    fieldValueChanged = null;
    coldefChanged = null;
    return false;
  } // hasAnyChanged

  /**
   * Ermittelt die in hasChanged geänderte Spaltendefinition
   * @return die bei hasChanged geänderte Spaltendefinition
   */
  public YColumnDefinition getColdefChanged() {
    return coldefChanged;
  } // getColdefChanged
  
  public boolean isRowDefinitionEqualTo( YRowDefinition rowDefinition) {
    // Tests identity, not equals.
    return this.rowDefinition == rowDefinition;
  } // isRowDefinitionEqualTo
  
}
