/*
 * Row definition for a link table that joins a middle object to an outer object through two
 * foreign keys. It numbers table aliases for its own columns and for the embedded outer row, and
 * restricts queries to one middle id.
 */
package projektY.database.jLibY;

import projektY.base.YProgramException;
import projektY.database.YColumnDefinition;

/**
 * Link row definition:
 * the left foreign key (lfk) refers to the middle object,
 * the right foreign key (rfk) refers to the embedded outer object.
 */

public class YLinkRowDefinition extends YPostableRowDefinition {

	private YFkEmbeddedColumnDefinition rfkDefinition;

	protected YLinkRowDefinition(
		String tableName,
		String lfkName,
		YPFkEmbeddedColumnDefinition rfkDefinition
	) throws YProgramException {
		// The right key goes to the superclass together with a new integer column named lfkName.
		super(
			tableName,
			rfkDefinition, new YColumnDefinition(
				lfkName, YColumnDefinition.FieldType.INT,
				true, false) // TODO: lfk hidden ---??
		);
this.rfkDefinition= rfkDefinition;
	}

	@Override
	protected int organizeAliasIds() throws YProgramException {
		// Numbering starts at 1, and the next free alias comes back.
		int continueWithAlias= super.organizeAliasIds(1);
		// When the embedded row is in use it takes the next alias and numbers its own columns
		// onward, e.g. a return of 3 gives it 3 and continues from 4.
		if (rfkDefinition.isEmbeddingUsed()) {
			YPostableRowDefinition embeddedRowDefinition= rfkDefinition.getEmbeddedRowDefinition();
			embeddedRowDefinition.aliasId= continueWithAlias++;
			System.out.print(getTableName());
			System.out.print(" " + embeddedRowDefinition.getTableName() + " -> ");
			System.out.println(embeddedRowDefinition.aliasId);
			continueWithAlias= embeddedRowDefinition.organizeAliasIds(continueWithAlias);
		}
		return continueWithAlias;
	}

	@Override
	protected void appendWhere(StringBuffer sql) throws YProgramException {
		super.appendWhere(sql);
		// The :mid: placeholder is left in the SQL text to be filled with the middle object's id.
		sql.append(
			" AND t." + getObjDepColumnDefinition().getName() + "=:mid:"
		);
	}

	public YFkEmbeddedColumnDefinition getRFkDefinition() {
		return rfkDefinition;
	}
	
	public YColumnDefinition getLFkDefinition() {
		return getObjDepColumnDefinition();
	}
}
