/*
 * Field value for a list foreign-key column that points to a row of the referenced list, either by
 * its primary key or by its rowId while that row has no key yet. A rowId of 0 means no pending
 * reference. Both revert and setPosted reset the rowId to 0.
 */
package projektY.database;

import projektY.base.YException;
import projektY.base.YProgramException;

public class YListFkFieldValue extends YDBFieldValue {
	private YListFkColumnDefinition listFkColumnDefinition;
  private YRowObjectList detailListObject;
  private int rowId;
  
  public YListFkFieldValue( YListFkColumnDefinition listFkColumnDefinition ) 
              throws YProgramException {
    super(listFkColumnDefinition);
    this.listFkColumnDefinition = listFkColumnDefinition;
    detailListObject = listFkColumnDefinition.getReferencedObject();
    rowId = 0;
	}
  
  public YListFkColumnDefinition getFkColumnDefinition() {
    return listFkColumnDefinition;
  }


  public void revert() throws YException {
    super.revert();
    rowId = 0;
  }

  /**
   * Scans the absolute rows for rowId. If the found row's key is 0, only the rowId is remembered;
   * otherwise the key becomes the value. For example, rowId 7 with key 0 sets this.rowId to 7,
   * while key 42 calls modifyValue(42).
   */
  public void setReferencedRowId( int rowId ) throws YException {
    if (detailListObject == null)
      throw new YProgramException(this, "Setzen mittels rowId nur bei referenzierter Liste m\u00f6glich.");
    int nRows = detailListObject.getAbsRowCount();
    YRowValues rowValues = null;
    int iRow = 0;
    for (; iRow < nRows; iRow++) {
      rowValues = detailListObject.getAbsRowValues(iRow);
      if (rowValues.getRowId() == rowId)
        break;
    }
    if (iRow >= nRows)
      throw new YProgramException(this, "Die rowId " + rowId + " existiert nicht.");
    int fkValue = rowValues.getFieldValue(detailListObject.rowPkDefinition).getValueAsInt( 
                    0 );

    if (fkValue == 0)
      this.rowId = rowId;
    else
      modifyValue( fkValue );
  }

  /**
   * Pending rowId, or 0 when the reference is held as a key value.
   */
  int getReferencedRowId() {
    return rowId;
  }
  
  public boolean setPosted() {
    rowId = 0;
    return super.setPosted();
  }
}
