/*
 * Column definition made from an index, a name and a field type, with fixed flags.
 */
package projektY.database.jLibY;

import projektY.database.YColumnDefinition;

public class YAsColumnDefinition extends YColumnDefinition {

	public YAsColumnDefinition(int fieldValueIndex, String name, FieldType fieldType) {
		super(fieldValueIndex, name, fieldType, false, true);
	}
	
}
