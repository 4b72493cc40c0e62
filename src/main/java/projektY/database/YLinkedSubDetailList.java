/*
 * Linked detail list whose rows sit under the rows of another detail list. A YSubDetailListManager
 * links fetched rows, keeps a "sub window" of the rows that belong to one detail row, and answers
 * row counts and row access relative to that window. Both fetch variants temporarily replace
 * andWhere with the master filter and restore it afterwards, even on failure. Posting ends the
 * current window.
 */
package projektY.database;

import projektY.base.YException;
import projektY.base.YProgramException;

public class YLinkedSubDetailList extends YLinkedDetailList implements YSubDetailListImplementation {

  /**
   * Built in each constructor from the parent detail list and this list.
   */
  private YSubDetailListManager subDetailListManager;
  /**
   * Built by setMasterFilter; when it is null, fetch uses andWhere unchanged.
   */
  private String masterFilter;


  public YLinkedSubDetailList(YSession session, int nFields, YDetailList detailList ) throws YException {
    super(session, nFields, detailList.masterRowObject );
    subDetailListManager = new YSubDetailListManager( detailList, this ); 
  }

  public YLinkedSubDetailList( YSession session, int nFields, YDetailList detailList, int masterId) throws YException {
    super(session, nFields, masterId );
    subDetailListManager = new YSubDetailListManager( detailList, this ); 
  }


  public YColumnDefinition addRowObjectFkField(String fieldName) throws YException {
    return addRowObjectFkField(fieldName, false);
	}

  protected YColumnDefinition addMasterFkField(String fieldName) throws YException {
	  // Also kept in masterRowFkDefinition, which checkFinalized and getMasterFkValueAsInt read.
	  masterRowFkDefinition = addLinkDBField( fieldName, YColumnDefinition.FieldType.INT );
    return masterRowFkDefinition;
	}

  public void setOrder(String[] order, boolean desc) throws YProgramException {
    // The manager checks the order before the superclass stores it.
    subDetailListManager.checkOrder(order);
    super.setOrder( order, desc );
  }

  protected void checkFinalized() throws YProgramException {
    super.checkFinalized();
    subDetailListManager.checkOrder( masterRowFkDefinition );
	}

  public void setMasterFilter( String tableName, String pkName, String filter ) {
    // The current andWhere is folded into the filter at call time, so later changes to andWhere
    // are not seen by fetch while masterFilter is set.
    masterFilter = subDetailListManager.createMasterFilter( tableName, tableAlias, pkName, filter, andWhere );
  }

  public YLinkedSubDetailList fetch() throws YException {
    // The previous condition is saved and put back in finally. Rows are linked by the manager only
    // after the superclass fetch has loaded them.
    String saveWhere = andWhere;
    try {
      if ( masterFilter != null ) {
        setAndWhere( masterFilter );
      }
      changeLevel++;
      super.fetch();
      subDetailListManager.linkRows();
    } finally {
      andWhere = saveWhere;
      changeLevel--;
    }
    return this;
  }

  public YLinkedSubDetailList fetch( int masterRowId ) throws YException {
    // The local variable shadows the field and holds the condition to restore; unlike fetch(),
    // changeLevel is not raised here.
    String andWhere = this.andWhere;
    try {
      if ( masterFilter != null ) {
        setAndWhere( masterFilter );
      }
      super.fetch( masterRowId );
      subDetailListManager.linkRows();
    } finally {
      this.andWhere = andWhere;
    }
    return this;
  }

  public void setSubWindow(int detailRowId) throws YException {
    subDetailListManager.setSubWindow(detailRowId);
  }

  public int unsetSubWindow() throws YException {
    return subDetailListManager.unsetSubWindow();
  }

  public YRowValues append(YRowObject rowObject) throws YException {
    return subDetailListManager.append(rowObject);
  }

  /**
   * Requires an active sub window. The qualified row gets rowObjId as its detail foreign key and
   * is appended through the manager, whose result is returned.
   */
  public int qualify(int rowObjId) throws YException {
    if ( ! subDetailListManager.hasSubWindow() )
      throw new YProgramException( this, "Kein Fenster (setSubWindow()) eingestellt." );
    changeLevel++;
    YRowValues rowValues;
    try {
      rowValues = qualifyDetails(rowObjId);
      rowValues.getFieldValue( detailFkDefinition ).gotValue( Integer.toString(rowObjId) );
    } finally {
      changeLevel--;
    }
    return subDetailListManager.appendRowValues( rowValues );
  }


   int getMasterFkValueAsInt( YRowValues rowValues )  throws YException {
    return rowValues.getFieldValue( masterRowFkDefinition ).getValueAsInt();
  }

  /**
   * Count and indexes are relative to the manager's sub window.
   */
  public int getRowCount() throws YException {
    return subDetailListManager.getRowCount();
  }
  public YRowValues getRowValues(int iRow) throws YException {
    return subDetailListManager.getRowValues(iRow);
  }

  protected YRowValues getRowValues4Set(int iRow) throws YException {
    return subDetailListManager.getRowValues4Set(iRow);
  }

  public boolean setPosted() throws YException {
    // After the superclass marks the list as posted, the sub window is closed.
    boolean changed = super.setPosted();
    subDetailListManager.unsetSubWindow();
    return changed;
  }
  
  int getDetailRowId() {
    return subDetailListManager.getDetailRowId();
  }
  public boolean hasSubWindow() { return subDetailListManager.hasSubWindow(); }
  int getIRow0() {
    return subDetailListManager.getIRow0();
  }
  int getIRowN() {
    return subDetailListManager.getIRowN();
  }
  public void unsetPosted() throws YException {super.unsetPosted();}
  public YRowValues createRowValues() throws YException {return super.createRowValues();}
  public YRowValues addRowValues(int iAbsRow, YRowValues rowValues) throws YException {
    super.addRowValues(iAbsRow, rowValues);
    return rowValues;
  }
  public void checkNotNull() throws YNullValueException, YException {super.checkNotNull();}
}
