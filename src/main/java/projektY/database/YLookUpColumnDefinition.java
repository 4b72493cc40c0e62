/*
 * Base for columns whose values are translated through a lookup; subclasses implement writing via
 * modifyLookUpValue and reading via lookUpValue. Without an explicit type the column is INT, and
 * isLookUp always returns true.
 */
package projektY.database;

import projektY.base.YException;
import projektY.base.YProgramException;

public abstract class YLookUpColumnDefinition extends YColumnDefinition {
  public YLookUpColumnDefinition( int fieldValueIndex, String name, FieldType type ) throws YProgramException {
    super( fieldValueIndex, name, type, false, false  );
  }

  public YLookUpColumnDefinition( int fieldValueIndex, String label ) throws YException {
    this( fieldValueIndex, label, FieldType.INT );
  }
  public final boolean isLookUp() {
    return true;
  }
  public abstract void modifyLookUpValue( YLookUpFieldValue fieldvalue, String value );
  public abstract String lookUpValue( YLookUpFieldValue fieldvalue );
}
