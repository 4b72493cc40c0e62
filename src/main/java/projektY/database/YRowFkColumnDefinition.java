/*
 * Column definition for an integer foreign key that keeps the row object it references. Because
 * isRowFk returns true, createRowValues creates a foreign-key field value for this column.
 */
package projektY.database;

public class YRowFkColumnDefinition extends YColumnDefinition {
    private YRowObject referencedRowObject;

	public YRowFkColumnDefinition (
		int fieldValueIndex, String name, YRowObject referencedObject, boolean isPk)
	{
		// The type is always INT and the column is never read-only; isPk alone decides primary-key
		// status.
		super(fieldValueIndex, name, FieldType.INT, isPk, false);
        this.referencedRowObject = referencedObject;
    }

	public YRowFkColumnDefinition (
		int fieldValueIndex, String name, YRowObject referencedObject) {
		this(fieldValueIndex, name, referencedObject, false);
	}

	@Override
	public final boolean isRowFk () {
        return true;
    }

	public YRowObject getReferencedObject () {return referencedRowObject;}
}
