/*
 * Column definition for an INT foreign key that refers to a row of a given row-object list;
 * isListFk returns true so this column can be told apart from others.
 */
package projektY.database;

public class YListFkColumnDefinition extends YColumnDefinition {
  private YRowObjectList referencedRowList;
	public YListFkColumnDefinition( int fieldValueIndex, String label, 
          YRowObjectList referencedList ) {
		super( fieldValueIndex, label, FieldType.INT, false, false  );
    this.referencedRowList = referencedList;
	}

	public final boolean isListFk() {
		return true;
	}

  public YRowObjectList getReferencedObject() {
    return referencedRowList;
  }
  

}
