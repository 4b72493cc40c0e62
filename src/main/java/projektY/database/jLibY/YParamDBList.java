package projektY.database.jLibY;

import projektY.base.YException;
import projektY.base.YProgramException;
import projektY.database.YColumnDefinition;
import projektY.database.YDBOChangeEvent;
import projektY.database.YDatabaseList;
import projektY.database.YRowValues;
import projektY.database.YSession;

/**
 * Datenbankliste, deren Select über Parameter gesteuert wird, insbesondere über eine Objekt-Identifikation,
 * die mit {@link #fetch(int)} gesetzt wird.
 */
public class YParamDBList extends YDatabaseList {
  /** 
   * Parametername, der die Objekt-Identifikation festlegt.
   * Wird von <tt>fetch(int objId)</tt> benötigt, um die Daten zu finden. 
   */
  private String paramNameObjId = null;
  
  
  /**
   * Legt die Superparameter fest.
   */
  protected YParamDBList(YSession session, int maxColumns) throws YException {
    // maxColumns is passed on to the base list unchanged.
    super(session, maxColumns);
  }
  

  protected YParamDBList(YSession session) throws YException {
    // Uses 0 for maxColumns.
    this(session, 0);
  }
  
  
  //    ------------------------------------  Datenkonfiguration  -------------------------------------------
  /**
   * Übernimmt den Parameter als paramNameObjId.
   * Definiert den logischen Parameterfeldnamen für die Objektidentifikation.
   */
  protected void setObjIdField(String fieldName) throws YException {
    // May be set only once.
    if (paramNameObjId != null) 
      throw new YProgramException(this, "Das ObjIdFeld wurde mehrfach festgelegt.");
    paramNameObjId = fieldName;
  }
  //    ----------------------
 
  
  /**
   * Übernimmt den übergebenen Namen als paramNameObjId und fügt ein gleichnamiges INT-Feld hinzu.
   */
  protected YColumnDefinition addObjIdField(String fieldName) throws YException {
    // The name is set first, so a second call throws before a second field is added.
    setObjIdField(fieldName);
    return super.addDBField(fieldName, YColumnDefinition.FieldType.INT);
  }
  //    -------------------
  
  
  /**
   * Bestätigt die Feldfestschreibung.
   */
  @Override
  protected void checkFinalized() throws YProgramException {
    super.checkFinalized();
  }
  //    -----------------------


  /**
   * Füllt die gesamte Parameterfeldliste.
   */
  @Override
  public YDatabaseList fetch() throws YException {
    int  nFetched = 0;
    try {
      // The nested change ends in finally, and a change event fires even on an exception or an
      // early return.
      this.beginNestedChange();
      StringBuffer sql = new StringBuffer(paramSelect.createSQL(this));
      // bei Parameterwechsel ist der aktive Satz der Parameterliste zwingend abwählbar
      unsetActiveRow();
      // Sortierung anhängen
      if (order != null) {
        sql.append(" ORDER BY ");
        for (int i = 0; i < order.length; i ++) {
          if (i > 0) sql.append(", ");
          sql.append(order[i]);
        }
        if (orderDesc) sql.append(" DESC");
      }
      this.sqlQuery.execute(sql.toString());
      // Old rows are cleared only after the query has run, so a failing query leaves them in
      // place.
      clearRowValues();
      moreRows = false;
      while (this.sqlQuery.next()) {
        nFetched ++;
        // Only with maxRows above 0. Row maxRows+1 only sets moreRows and is not kept. Example:
        // with maxRows 50, 50 rows are kept.
        if (maxRows > 0 && nFetched > maxRows) {
          moreRows = true;
          return this;
        }
        YRowValues rowValues = createRowValues();
          for (int i = 0; i < rowDefinition.getNColumns(); i ++)
          	getQueryResult(rowValues.getFieldValue(i));
        addRowValues(rowValues);
      }
      return this;
    } finally {
      this.sqlQuery.close();
      this.endNestedChange();
      this.fireChanged(new YDBOChangeEvent());
    }
  }
  //    -------------------


  /**
   * Setzt den Objektidentifikations-Parameterwert und liest die Liste.
   * @param    objId   der Wert der Objektidentifikationsgröße für die folgenden fetches.
   */
  public YDatabaseList fetch(int objId) throws YException {
    // fetch(int) needs setObjIdField or addObjIdField first. The id is passed as a string
    // parameter value.
    if (paramNameObjId == null) throw new YProgramException(this, "fetch(objId) ohne addObjIdField().");
    paramSelect.setParamValue(paramNameObjId, String.valueOf(objId));
    return this.fetch();
  }
  //    -------------------
}
