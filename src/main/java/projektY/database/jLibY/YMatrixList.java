package projektY.database.jLibY;

import java.util.Vector;

import projektY.base.YException;
import projektY.base.YProgramException;
import projektY.database.YCheckColumnDefinition;
import projektY.database.YColumnDefinition;
import projektY.database.YDBOChangeEvent;
import projektY.database.YDatabase;
import projektY.database.YFieldValue;
import projektY.database.YLookUpDomainColumnDefinition;
import projektY.database.YMatrixRowDefinition;
import projektY.database.YRowDefinition;
import projektY.database.YRowValues;
import projektY.database.YSession;

/**
 * Implementierung einer Matrix (Kreuztabelle) zwischen einer linken und einer rechten Tabelle.
 * Die Spalten der Matrix werden aus einer Parameterliste ({@link YParamDBList}) gewonnen, die Einträge
 * liegen in einer eigenen Matrixtabelle, die über den linken und rechten Fremdschlüssel adressiert wird.
 * Alle Spalten außer der Matrixspalte sind schreibgeschützt.
 */
public class YMatrixList extends YStorableDBList {
  /** Die Liste der Matrix-Spaltendefinitionen; jede Zeile ergibt eine Matrixspalte. */
  private YParamDBList          matrixColumnsDefinitionList;
  /** Der Feldname des Fremdschlüssels in der Liste der Matrix-Spaltendefinitionen. */
  private String                rfkName;
  /** Die Zeilendefinition der Matrix; wird bei Strukturänderungen neu aufgebaut. */
  private YMatrixRowDefinition  matrixRowDefinition;
  /** Die Anzahl der Matrixspalten. */
  private int                   matrixColumnCount        = 0;
  /**
   * Der linke Fremdschlüssel in der Datenbank.
   */
  private YColumnDefinition     leftFKDefinition;
  /**
   * Der rechte Fremdschlüssel in der Datenbank.
   */
  private YColumnDefinition     rightFKDefinition;
  /**
   * Die Definition der Matrixspalte, die als Vorlage für alle Matrixspalten dient.
   */
  private YColumnDefinition     matrixColumnDefinition;
  /**
   * Die Matrix-Spaltendefinition zu jeder Spalte, ab 0.
   */
  private Vector<YColumnDefinition> matrixColumnDefinitions = new Vector<YColumnDefinition>(40, 20);
  /** Die Matrizeneinträge (und nur diese !) */
  private Vector<YRowValues>    matrixRows               = new Vector<YRowValues>(30, 20);
  /** 
   * Der Name der Matrixtabelle. Dieser wird benutzt, um alle SQL-Statements zum Zugriff auf die Matrix
   * aufzubauen.
   */
  private String                matrixTableName;
  /** Soll die Matrixspalte in der Hauptmaske angezeigt werden ? */
  private boolean               dispMatrixColumns;
 

  /**
   * The matrix columns count as displayed until setDispFields finds that the matrix column is not
   * among the display fields.
   */
  public YMatrixList(YSession session, int maxColumns) throws YException {
    super(session, maxColumns);
    matrixRowDefinition = null;
    dispMatrixColumns   = true;  // Default, wird durch setDispFields angepasst
  } 


  /**
   * May be called only once. The left key is always added as an INT field, and postThis uses its
   * value to address a matrix row.
   */
  protected YColumnDefinition addLeftFkField(String lFkName) throws YException {
    if (leftFKDefinition != null)
      throw new YProgramException(this, "Mehrfaches Hinzufügen des linken Fremdschlüssels");
    return leftFKDefinition = super.addDBField(lFkName, YColumnDefinition.FieldType.INT);
  }
  //   ====================

  protected YColumnDefinition addRightFkField(String rFkName) throws YException {
    // May be called only once. In the matrix table the right key holds the column id of a matrix
    // column, not a field of the fetched row.
    if (rightFKDefinition != null)
      throw new YProgramException(this, "Mehrfaches Hinzufügen des rechten Fremdschlüssels");
    return rightFKDefinition = super.addDBField(rFkName, YColumnDefinition.FieldType.INT);
  }
  //   ====================

  /**
   * Setzt die Definitionsbeschreibung der Matrixspalte.
   */
  protected void setMatrixColumnDefinition(YColumnDefinition matrixColumnDefinition) throws YException {
    // May be set only once. This object is the template for every matrix column and is the only
    // column checkFinalized leaves writable.
    if (this.matrixColumnDefinition != null) 
      throw new YProgramException(this,  "Mehrfaches Setzen der Definition der Matrixspalte.");
    this.matrixColumnDefinition = matrixColumnDefinition;
  }
  //   ===================

  protected void setMatrixColumnsDefinitionList(YParamDBList matrixColumnsDefinitionList, String rfkName) throws YException {
    // May be set only once. The rfkName field of each definition row supplies the column id of one
    // matrix column.
    if (this.matrixColumnsDefinitionList != null) 
      throw new YProgramException(this, "Mehrfaches Setzen der Definitionsliste der Matrixspalten.");
    this.matrixColumnsDefinitionList = matrixColumnsDefinitionList;
    this.rfkName = rfkName;
  }  
  //    --------------------

  protected void setMatrixTableName(String matrixTableName) throws YException {
    // May be set only once. Every INSERT, UPDATE and DELETE in postThis is built on this name.
    if (this.matrixTableName != null) 
      throw new YProgramException(this,  "Mehrfaches Setzen des Matrixtabellennamens.");
    this.matrixTableName = matrixTableName;
  }
   //  ==================


  /**
   * Prüft, ob alle Bestandteile der Matrix definiert wurden, und schützt alle Spalten außer der Matrixspalte.
   */
  @Override
  protected void checkFinalized() throws YProgramException {
    // Runs the base checks first, then requires all five matrix parts before any column is locked.
    super.checkFinalized();
    if (leftFKDefinition == null) 
      throw new YProgramException(this, "Der linke FK der Matrixtabelle wurde nicht definiert");
    if (rightFKDefinition == null) 
      throw new YProgramException(this, "Der rechte FK der Matrixtabelle wurde nicht definiert");
    if (matrixColumnDefinition == null)
      throw new YProgramException(this, "Die Definition der Matrixspalte wurde nicht übergeben");
    if (matrixTableName == null) 
      throw new YProgramException(this, "Der Name der Matrixtabelle wurde nicht definiert");
    if (matrixColumnsDefinitionList  == null) 
      throw new YProgramException(this, "Die Liste für die Spaltendefinition wurde nicht bereitgestellt");
    // Definiere alle Spalten als Read only bis auf die Matrixspalte.
    YRowDefinition rowDefinition = super.getRowDefinition();
    int nCols = rowDefinition.getNColumns();
    for (int iCol = 0; iCol < nCols; iCol ++) {
      YColumnDefinition columnDefinition = rowDefinition.getColumnDefinition(iCol);
      // This compares identity, so only the same object that was passed to
      // setMatrixColumnDefinition stays writable.
      if (columnDefinition != matrixColumnDefinition) 
        columnDefinition.setReadOnly();
    }
  }
  //   ----------


  @Override
  public YColumnDefinition getIdColumnDefinition() throws YException {
    // Rows are identified by the right key, because it selects the matrix column.
    return rightFKDefinition;
  }


  /**
   * Wird durch {@link #fetch(int)} als hook zur Weiterverarbeitung des Fetches nach dem Matrixaufbau aufgerufen.
   */
  protected void afterFetch(int objId) throws YException {
  }
  //   ----------

  
  /**
   * Liest die Spaltendefinitionen, anschließend die Daten und baut daraus die Matrixzeilen auf.
   */
  @Override
  public YMatrixList fetch(int objId) throws YException {
    // Matrix columns are numbered after the ordinary columns. Example: with 4 columns including
    // the matrix column, nColumns is 3, so the matrix columns get 3, 4, 5 and so on.
    int                 nColumns = rowDefinition.getNColumns() - 1; // Matrixspalte nicht mitzählen
    boolean             structureChanged = false;
    // Zunächst die Matrixspaltendefinitionen aus der Datenbank anfordern ...
    this.startChangeBlock();
    matrixColumnsDefinitionList.fetch(objId);
    // A different number of definition rows alone counts as a structure change.
    structureChanged = matrixColumnCount != matrixColumnsDefinitionList.getRowCount();
    matrixColumnCount = matrixColumnsDefinitionList.getRowCount();
    // .. und die Matrixspalten beschreiben.
    YColumnDefinition columnDefinition = matrixColumnDefinition;
    String matrixColumnName = matrixColumnDefinition.getName();
    for (int iMColDef = 0; iMColDef < matrixColumnCount; iMColDef ++) {
      // This value becomes the column id and is written as the right key in postThis. Column id 0
      // is never stored.
      int rfkValue = matrixColumnsDefinitionList.getAsInt(iMColDef, this.rfkName);
      YColumnDefinition reorgColumnDefinition;
      // The definitions only grow. If the count shrinks, surplus entries remain, but every loop
      // stops at matrixColumnCount.
      if (iMColDef + 1 > matrixColumnDefinitions.size()) {
          // anzuhängende Spalte existiert noch nicht
          if (columnDefinition instanceof YLookUpDomainColumnDefinition) {
          	YLookUpDomainColumnDefinition lookUpDomainColumnDefinition = (YLookUpDomainColumnDefinition)columnDefinition;
          	// Column names are the matrix column name plus "+" and the index, e.g. name "x" gives
          	// "x+0", "x+1".
          	reorgColumnDefinition = new YLookUpDomainColumnDefinition(nColumns + iMColDef, matrixColumnName + "+" + iMColDef, lookUpDomainColumnDefinition.getLookUpDomain());
          } else if (columnDefinition instanceof YCheckColumnDefinition) {
          	reorgColumnDefinition = new YCheckColumnDefinition(nColumns + iMColDef, matrixColumnName + "+" + iMColDef);
          } else 
          	reorgColumnDefinition = new YColumnDefinition(nColumns + iMColDef, matrixColumnName + "+" + iMColDef, columnDefinition);
          matrixColumnDefinitions.add(reorgColumnDefinition);
          structureChanged = true;
      } else {
          // zu ändernde Spalte existiert schon
          reorgColumnDefinition = matrixColumnDefinitions.get(iMColDef); 
          // A reused column whose id no longer matches the definition row also forces a rebuild of
          // the row definition.
          structureChanged = structureChanged || reorgColumnDefinition.getColumnId() != rfkValue;
      }
      reorgColumnDefinition.setColumnId(rfkValue);
      reorgColumnDefinition.setLabel(matrixColumnsDefinitionList.getRowValues(iMColDef).toString());
    }
    // Die Daten der Matrixtabelle lesen:
    super.fetch(objId);
    // The change block covers both fetches, so listeners are not notified between the definition
    // fetch and the data fetch.
    this.endChangeBlock();
    // Bei geänderter Spaltenstruktur die Matrixzeilendefinition neu aufbauen
    if (structureChanged || matrixRowDefinition == null) {
      // The matrix row definition is rebuilt only on the first fetch or after a structure change.
      // Otherwise the old one is reused.
      matrixRowDefinition = new YMatrixRowDefinition(rowDefinition, columnDefinition, matrixColumnCount);
      for (int iMColDef = 0; iMColDef < matrixColumnCount; iMColDef ++) matrixRowDefinition.addColumnDefinition(matrixColumnDefinitions.get(iMColDef));
    }
    // Je matrixColumnCount gelesene Zeilen ergeben eine Matrixzeile:
    // - beim ersten Eintrag wird eine neue Matrixzeile angelegt,
    // - die Einträge werden den Matrixspalten der Reihe nach zugeordnet.
    matrixRows.clear();
    YRowValues matrixRowValues = null;
    int iSlot = 0;
    // iMCol starts at matrixColumnCount, so the first data row opens a matrix row. Rows are
    // grouped only by position and no key is compared. Example: 3 matrix columns and 7 rows give
    // matrix rows filled with 3, 3 and 1 entries.
    for (int iMCol = matrixColumnCount, iRow = 0; iRow < super.getRowCount(); iRow ++) {
      if (iMCol >= matrixColumnCount) {
        // Es ist eine neue Matrixzeile anzulegen:
        if (matrixRowValues != null) matrixRows.add(matrixRowValues);
        // The list columns are taken from the group's first data row. iSlot counts the matrix
        // rows.
        matrixRowValues = matrixRowDefinition.createRowValues(super.getAbsRowValues(iRow), iSlot);
        // The first entry always goes to matrix column 0. The next entry of this group then goes
        // to column 1.
        matrixRowDefinition.mapFieldValue(matrixRowValues, rows.get(iRow).getFieldValue(matrixColumnName), matrixColumnDefinitions.get(iMCol = 0));
        iSlot ++;  iMCol = 1;
      } else {
        // Die Matrixzeile hat bereits einen Eintrag in Spalte 0:
        matrixRowDefinition.mapFieldValue(matrixRowValues, rows.get(iRow).getFieldValue(matrixColumnName), matrixColumnDefinitions.get(iMCol));
        iMCol ++;
      }
    }
    // The last open matrix row is added only here. No data rows means no matrix rows.
    if (matrixRowValues != null) matrixRows.add(matrixRowValues);
    this.afterFetch(objId);
    // Datenmodell informieren; bei Strukturänderung muss die Anzeige ihre Struktur reorganisieren.
    if (structureChanged) this.fireChanged(new YDBOChangeEvent(YDBOChangeEvent.ChangeEventType.RESTRUCTURE));
    else this.fireChanged(new YDBOChangeEvent());
    return this;
  }
  //    -----


  /**
   * Liefert die Anzahl der Matrixspalten.
   */
  public int getMatrixColumnCount() {
    return matrixColumnCount;
  } //    --------------- 


  /**
   * Vector.get signals a bad index with ArrayIndexOutOfBoundsException, and this turns it into a
   * YProgramException.
   */
  public YColumnDefinition getMatrixColumnDefinition(int iMatrixCol) throws YProgramException {
    try {
      return matrixColumnDefinitions.get(iMatrixCol);
    } catch (ArrayIndexOutOfBoundsException e) {
      throw new YProgramException(this, "Ungültiger Matrixspaltenindex: " + iMatrixCol);
    }
  } //    ----------------


  /**
   * Liefert die Anzahl der Matrixzeilen.
   */
  @Override
  public int getRowCount() throws YException {
    // This counts matrix rows, not rows of the matrix table. fetch uses super.getRowCount() for
    // those.
    return matrixRows.size();
  }
  //    --------------


  @Override
  public YRowValues getRowValues(int iRow) throws YException {
    return matrixRows.get(iRow);
  } //    -------------


  @Override
  public YRowValues getAbsRowValues(int iRow) throws YException {
    // Matrix rows are not filtered, so absolute and relative indices are the same.
    return matrixRows.get(iRow);
  }


  /**
   * Legt fest, ob die Matrixspalten angezeigt werden, je nachdem, ob die Matrixspalte unter den Anzeigefeldern ist.
   */
  @Override
  public void setDispFields(String[] insideTable, String[] outsideTable) throws YException {
    // insideTable must not be null. outsideTable may be null.
    String matrixColumnName = matrixColumnDefinition.getName();
    dispMatrixColumns = false;
    int iField;
    for (iField = 0; iField < insideTable.length; iField ++) {
      if (insideTable[iField].equals(matrixColumnName)) {
        dispMatrixColumns = true;
        break;
      }
    }
    // The loop ran to the end only if the matrix column was not found inside the table, so only
    // then is outsideTable searched.
    if (iField >= insideTable.length) {
      if (outsideTable != null) {
        for (iField = 0; iField < outsideTable.length; iField ++) {
          if (outsideTable[iField].equals(matrixColumnName)) {
            dispMatrixColumns = true;
            break;
          } // if Feldname der Matrix ist im outsideTable
        } // for suche Feldname der Matrix im outsideTable
      } // if outsideTable nicht leer
    }
    super.setDispFields(insideTable, outsideTable);
    return;
  }
  //    ----------

  
  /**
   * Wegen <tt>getDispColumnDefinition</tt>. Wirkt nur, wenn für die Matrix Felder angezeigt werden sollen.
   */
  @Override
  public int getDispColCount() throws YException {
    // The base count includes the matrix column once, and here it is replaced by all matrix
    // columns. Example: base 4 and 5 matrix columns give 8.
    return super.getDispColCount() + (dispMatrixColumns ? this.matrixColumnCount - 1 : 0);
  } //    -------------


  /**
   * Wegen der Feldattribute wie z. B. LookUp, Checkbox usw. 
   */
  @Override
  public YColumnDefinition getDispColumnDefinition(int iCol) throws YException {
    // The matrix column is treated as the last display column. Indices before it go to the base
    // definitions.
    if (iCol < super.getDispColCount() - (dispMatrixColumns ? 1 : 0))
      return super.getDispColumnDefinition(iCol);
    iCol -= super.getDispColCount() - (dispMatrixColumns ? 1 : 0);
    // If the matrix is not displayed, the limit is -1, so any index that remains throws.
    if (iCol >= (dispMatrixColumns ? matrixColumnCount : -1))
      throw new YProgramException(this, "Ungültiger Matrix-Spaltenindex: " + iCol);
    return matrixColumnDefinitions.get(iCol);
  } //    --------------


  /**
   * Zum Weiterreichen der Daten an die Maske/Feld
   */
  @Override
  public YFieldValue getDispValue(int iRow, int iCol) throws YException {
    // dispIndicees maps display columns to field indices of the matrix row.
    if (iCol < super.getDispColCount() - (dispMatrixColumns ? 1 : 0))
      return matrixRows.get(iRow).getFieldValue(dispIndicees[iCol]);
    // Matrixspalten liegen hinter den Listenspalten der Matrixzeile:
    iCol -= super.getDispColCount() - (dispMatrixColumns ? 1 : 0);
    // If the matrix is not displayed, every index past the ordinary columns is rejected.
    if (!dispMatrixColumns && iCol > -1)
      throw new YProgramException(this, "Ungültiger Matrix-Spaltenindex: " + iCol);
    // In a matrix row the matrix values follow the list columns.
    iCol += matrixRowDefinition.getNListColumns();
    return matrixRows.get(iRow).getFieldValue(iCol);
  } //    -----------------


  @Override
  public String getDispString(int iRow, int iCol) throws YException {
    return getDispValue(iRow, iCol).toString();
  } //    ------------


  @Override
  public void setDispString(int iRow, int iCol, String dispString) throws YException {
    // The display value object is changed in place, so the edit goes straight into the matrix row.
    getDispValue(iRow,iCol).modifyValue(dispString);
  } //    ------------


  /**
   * Signalisiert, ob eine der Matrixzeilen geändert wurde.
   */
  @Override
  public boolean hasChanged() throws YException {
    // Pending edits of the active row are taken over first, so they count as changes.
    if (activeRow >= 0) requestRowValues(getRowValues(activeRow));
    for (int iRow = 0; iRow < matrixRows.size(); iRow ++) {
      if (matrixRows.get(iRow).hasAnyChanged()) return true;
    }
    return false;
  }
  //    ------------

  
  /**
   * Schreibt geänderte Matrixeinträge per INSERT, DELETE oder UPDATE über <tt>sqlDml</tt> in die Matrixtabelle.
   */
  @Override
  protected void postThis() throws YException {
    // Each changed entry gives one statement. Null before means INSERT, null now means DELETE,
    // anything else means UPDATE. The right key value is always the column id.
    YDatabase database = session.getDatabase();
    for (int iRow = 0; iRow < getRowCount(); iRow ++) {
      YRowValues rowValues = matrixRows.get(iRow);
      for (int iCol = 0; iCol < this.matrixRowDefinition.getNColumns(); iCol ++) {
        YFieldValue fieldValue = rowValues.getFieldValue(iCol);
        if (fieldValue.hasChanged()) {
          // Spalten mit der ColumnId 0 werden nicht gespeichert
          int columnId = fieldValue.getColumnDefinition().getColumnId();
          if (columnId != 0) {
            StringBuilder sql;
            if (fieldValue.wasNull()) {
              sql = new StringBuilder("INSERT INTO ")
              .append(matrixTableName).append("(")
              .append(leftFKDefinition.getName()).append(", ")
              .append(rightFKDefinition.getName()).append(",")
              .append(matrixColumnDefinition.getName()).append(")")
              .append(" VALUES (")
              .append(this.sqlValue(rowValues.getFieldValue(leftFKDefinition))).append(", ")
              .append(fieldValue.getColumnDefinition().getColumnId()).append(", ")
              .append(sqlValue(fieldValue))
              .append(")");
            } else 
            if (fieldValue.isNull()) {
              sql = new StringBuilder("DELETE FROM ")
                .append(matrixTableName).append(" WHERE ")
                .append(leftFKDefinition.getName()).append("=")
                .append(this.sqlValue(rowValues.getFieldValue(leftFKDefinition))).append(" AND ")
                .append(rightFKDefinition.getName()).append("=")
                .append(fieldValue.getColumnDefinition().getColumnId());
            } else 
            if (fieldValue.hasChanged())  {
              sql = new StringBuilder("UPDATE ")
                .append(matrixTableName).append(" SET ")
                .append(matrixColumnDefinition.getName()).append("=")
                .append(sqlValue(fieldValue)).append(" WHERE ")
                .append(leftFKDefinition.getName()).append("=")
                .append(sqlValue(rowValues.getFieldValue(leftFKDefinition))).append(" AND ")
                .append(rightFKDefinition.getName()).append("=")
                .append(fieldValue.getColumnDefinition().getColumnId());
            } else continue;
            // The row is marked before execution, and unsetPosted can undo the marks.
            rowValues.setPostMark();
            // A transaction is opened only if none is running, and it stays open for later
            // statements.
            if (!database.isInTransaction()) database.startTransaction();
            this.sqlDml.execute(sql.toString());
          } // ColumnId gesetzt
        } // Wert geändert
      } // pro Spalte
    }  // pro Zeile
  }
 

  /**
   * Entfernt zum Löschen markierte Matrixzeilen und setzt die übrigen auf gespeichert.
   */
  @Override
  protected boolean setPosted() throws YException {
    // The list is shortened while looping, so index and count are lowered together. activeRow is
    // reset because the indices shift.
    int nRows  = matrixRows.size();
    boolean tableStructureChanged = false;
    for (int iRow = 0; iRow < nRows; iRow ++) {
      YRowValues rowValues = matrixRows.get(iRow);
      if (rowValues.hasDeleteMark()) {
        matrixRows.remove(iRow);
        iRow --;
        nRows --;
        tableStructureChanged = true;
        activeRow = -1;
      } else {
        // The row's own result is added, so a change it reports also counts.
        tableStructureChanged |= rowValues.setPosted(true);
      }
    }
    return tableStructureChanged;
  }
  //    ----------
 
  
  @Override
  protected void unsetPosted() throws YException {
    // Clears the marks of all matrix rows, including the post marks set in postThis.
    for (int iRow = 0; iRow < matrixRows.size(); iRow ++) {
      YRowValues rowValues = matrixRows.get(iRow);
      rowValues.resetMarks();
    }
  }
  //    ------------
  

  @Override
  protected boolean prepareThis() throws YException {
    // Nichts vorzubereiten
    return false;
  } //    ------------------

}
