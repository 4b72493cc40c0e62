package projektY.database.jLibY;

import projektY.base.YException;
import projektY.base.YProgramException;
import projektY.database.YColumnDefinition;
import projektY.database.YFieldValue;
import projektY.database.YRowValues;
import projektY.database.YSession;

/**
 * Speicherbare Parameterliste, deren Zeilen über eine <tt>YPostableRowDefinition</tt> beschrieben
 * und über einen <tt>YRowForwarder</tt> vorbereitet und gespeichert werden.
 */
public class YParamRowObjectList extends YStorableDBList {
  /** Referenz auf die Zeilendefinition zur Datenbank. */
  private YPostableRowDefinition  postableRowDefinition;
  /** 
   * Leitet das Vorbereiten und Speichern der Zeilen weiter; wird in checkFinalized angelegt. */
  private YRowForwarder           rowForwarder;
  
  
  /**
   * Übernimmt die Zeilendefinition; der rowForwarder wird erst in checkFinalized erzeugt.
   */
  protected YParamRowObjectList(YSession session, YPostableRowDefinition postableRowDefinition) throws YProgramException, YException {
    // The postable definition also serves as the row definition, and its table name becomes the
    // table name.
    super(session);
    this.postableRowDefinition = postableRowDefinition;
    rowDefinition              = postableRowDefinition;
    setTableName(postableRowDefinition.getTableName());
    // prepareThis and postThis use rowForwarder, so checkFinalized must run first.
    rowForwarder               = null;
   }
  //    --------------------------------------------------------------------


  /**
   * Erzeugt in jedem Fall einen rowForwarder.
   */
  @Override
  protected void checkFinalized() throws YProgramException {
    super.checkFinalized();
    // Each call creates a new forwarder and replaces the old one.
    rowForwarder = new YRowForwarder(this);
  } //    --------------


  /**
   * Liest auch die eingebetteten (Alias-)Werte.
   */
  @Override
  protected void getQueryResult(YFieldValue fieldValue) throws YException {
    getQueryResult_jlY(fieldValue);
  }


  /**
   * Setzt das Parameter-Select aus der Zeilendefinition; liefert selbst kein Select.
   */
  @Override
  protected String generateSqlSelect() throws YProgramException {
    // The select is built through the parameter select. The empty string means there is no direct
    // select.
    String sqlSelect = postableRowDefinition.createParamSelect();
    this.setParamSelect(sqlSelect);
    return "";
  }

  
  /**
   * Liefert die Zeilendefinition zur Datenbank.
   */
  @Override
  public YPostableRowDefinition getPostableRowDefinition() throws YProgramException {
    return postableRowDefinition;
  } //    --------------------------------------


  @Override
  public YColumnDefinition getIdColumnDefinition() throws YException {
    return postableRowDefinition.getIdColumnDefinition();
  } //    --------------------------


  @Override
  public int appendRow() throws YException {
    // Rette aktiven Satz:
    if (activeRow >= 0) this.requestRowValues(this.getRowValues(activeRow));
    // Aktiven Satz abwählen und die neue Zeile aktivieren:
    this.unsetActiveRow();
    // The active row was saved and unselected above, so the new row can be activated without
    // losing edits.
    int iRow = super.appendRow();
    this.setActiveRow(iRow);
    return iRow;
  } //    ------------------------



  public void clearActiveDispValues() throws YException, YProgramException {
    // Does nothing without an active row.
    if (activeRow >= 0) clearDispValues(activeRow);
  } //    -------------------------------
  

  /**
   * Signalisiert, ob eine der Zeilen geändert wurde.
   */
  @Override
  public boolean hasChanged() throws YException {
    // The active row is taken over first so that its edits count. All rows are checked, not only
    // the visible ones.
    if (activeRow >= 0) requestRowValues(getRowValues(activeRow));
    for (int iRow = 0; iRow < getAbsRowCount(); iRow ++) {
      if (this.getAbsRowValues(iRow).hasAnyChanged()) return true;
    }
    return false;
  }
  //    ------------


  /**
   * Bereitet alle Zeilen über den rowForwarder zum Speichern vor.
   */
  @Override
  protected boolean prepareThis() throws YException {
    boolean          changes = false;
    int              nRows    = getAbsRowCount();
    for (int iRow = 0; iRow < nRows; iRow ++) {
      YRowValues rowValues = getAbsRowValues(iRow);
      // With |= the right side always runs, so every row is prepared even after a change is found.
      changes |= rowForwarder.prepareRow(this.getLabel(), rowValues);
    }
    return changes;
  } //    -----------------


  /**
   * Setzt die gespeicherten Zeilen einschließlich der eingebetteten (Alias-)Werte auf gespeichert.
   */
  @Override
  protected boolean setPosted() throws YException {
    boolean changes = false;
    for (int iRow = 0; iRow < getAbsRowCount(); iRow ++) {
      // Rows marked for deletion are skipped.
      if (!getAbsRowValues(iRow).hasDeleteMark()) changes |= getAbsRowValues(iRow).setPosted(true);
    }
    // The single | makes super.setPosted() always run.
    return super.setPosted() | changes;
  } //    ---------------


  /**
   * Speichert alle Zeilen über den rowForwarder.
   */
  @Override
  protected void postThis() throws YException {
    int nRows   = getAbsRowCount();
    for (int iRow = 0; iRow < nRows; iRow ++) { 
      // Every row is handed on, and the forwarder decides what is written.
      rowForwarder.postRow(getAbsRowValues(iRow));
    }
  } //    ---------------
}
