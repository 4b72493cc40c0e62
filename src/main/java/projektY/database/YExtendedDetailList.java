/*
 * Linked detail list whose removed stored rows are deleted rather than unlinked. Each constructor
 * sets onRemove to DELETE after the base constructor has run, replacing whatever value the base
 * set.
 */
package projektY.database;

import projektY.base.YException;

public class YExtendedDetailList extends YLinkedDetailList {

	
	
    public YExtendedDetailList(YSession session, int maxColumns, YRowObject masterRowObject) throws YException {
		super(session, maxColumns, masterRowObject);
		onRemove = YDetailList.OnRemove.DELETE; 
	}
	
	public YExtendedDetailList(YSession session, int maxColumns, int masterId) throws YException {
		super(session, maxColumns, masterId);
		onRemove = YDetailList.OnRemove.DELETE;
	}
	
	public YExtendedDetailList(YSession session, int maxColumns) throws YException {
		super(session, maxColumns);
		onRemove = YDetailList.OnRemove.DELETE;
	}
}
