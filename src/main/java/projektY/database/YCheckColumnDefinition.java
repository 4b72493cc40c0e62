/*
 * Boolean column that is always not-null: the constructor calls the parent setter directly, and
 * the override ignores later calls, asserting they pass true.
 */
package projektY.database;

public class YCheckColumnDefinition extends YColumnDefinition {

	public YCheckColumnDefinition(int fieldValueIndex, String name) {
		super(fieldValueIndex, name, FieldType.BOOLEAN, false, false);
		super.setNotNull(true);
	}

	@Override
	public boolean isCheck() {
		return true;
	}

	@Override
	public YColumnDefinition setNotNull(boolean notNull) {
		assert(notNull);
		return this;
	}

}
