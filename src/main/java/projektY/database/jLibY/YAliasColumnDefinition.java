/*
 * Column definition that stands as an alias for another row definition's column, and can trace an
 * alias chain back to its root row definition.
 */
package projektY.database.jLibY;

import projektY.base.YProgramException;
import projektY.database.YColumnDefinition;

public class YAliasColumnDefinition extends YColumnDefinition {
	
	private YPostableRowDefinition rootRowDefinition;
	
	public YAliasColumnDefinition(
		int fieldValueIndex,
		String name,
		YPostableRowDefinition rowDefinition,
		String rootName) throws YProgramException {
			
			// The column that rootName names in rowDefinition goes to the superclass, and
			// rowDefinition is kept as this alias's own row.
			super(fieldValueIndex, name, rowDefinition.getColumnDefinition(rootName));
			rootRowDefinition= rowDefinition;
	}
	
	// follows the alias chain to the last alias column and returns its row definition
	public YPostableRowDefinition getRootRowDefinition() {
		YColumnDefinition rootColumnDefinition= this;
		YAliasColumnDefinition aliasColumnDefinition;
		// The first cast is always valid because it starts at this; later casts run only after the
		// while test confirmed an alias.
		do {
			aliasColumnDefinition= (YAliasColumnDefinition) rootColumnDefinition;
			rootColumnDefinition= rootColumnDefinition.getAliasFor();
		} while (rootColumnDefinition instanceof YAliasColumnDefinition);
		return aliasColumnDefinition.rootRowDefinition;
	}
	
	public int getRootRowAliasId() {
		return getRootRowDefinition().getAliasId();
	}
	
	
}
