/*
 * Detail list whose rows carry a position number kept by a YPosRowListManager. The list is always
 * ordered by that column. Positions are renumbered before each post and swapped when a row moves
 * up or down, and the rows are re-sorted after a revert.
 */
package projektY.database;

import projektY.base.YException;
import projektY.base.YProgramException;

public class YExtendedPosDetailList extends YExtendedDetailList {

	protected YPosRowListManager posDetailListManager = new YPosRowListManager(this);
	
	protected YExtendedPosDetailList(YSession session, int maxColumns, YRowObject master) throws YException {
		super(session, maxColumns, master);
	}
	protected YExtendedPosDetailList(YSession session, int maxColumns, int masterId) throws YException {
		super(session, maxColumns, masterId);
	}
	protected YExtendedPosDetailList(YSession session, int maxColumns) throws YException {
		super(session, maxColumns);
	}

	protected void addPosField(String fieldName) throws YException {
		// The position column is a SHORT link field; checkFinalized uses its name as the sort
		// order.
		posDetailListManager.posDefinition = addLinkDBField(fieldName, YColumnDefinition.FieldType.SHORT);
	}

	@Override
	protected void checkFinalized() throws YProgramException {
		super.checkFinalized();
		posDetailListManager.checkFinalized();
	
		setOrder(new String[] { posDetailListManager.posDefinition.getName() });
	}
	
	@Override
	public void setOrder(String[] order, boolean desc) throws YProgramException {
		// Once finalized, the order may not change, because it must follow the position column.
		if(finalized)
			throw new YProgramException(this, "Die Sortierung bei YSubPosList wird automatisch gesetzt und darf nicht ge\u00e4ndert werden.");
		super.setOrder(order, desc);
	}
	
	protected void renumber() throws YException {
		posDetailListManager.renumber();
	}
	@Override
	public void post() throws YException {
		posDetailListManager.renumber();
		super.post();		
	}

	@Override
	public int moveUp(int iRow) throws YException {
		// The positions are swapped before the row itself moves.
		posDetailListManager.exchangePosUp(iRow);
		return super.moveUp(iRow);
	}

	@Override
	public int moveDown(int iRow) throws YException {
		posDetailListManager.exchangePosDown(iRow);
		return super.moveDown(iRow);
	}

	@Override
	public void revert() throws YException {
		super.revert();
		posDetailListManager.reSort();
	}
}
