/*
 * Linked detail list bound to a master object or a master id. onRemove is set to DELETE after
 * construction, so removed stored rows are deleted rather than unlinked.
 */
package projektY.database;

import projektY.base.YException;

public class YExtendedLinkedList extends YLinkedDetailList {

	
	
    public YExtendedLinkedList(YSession session, int maxColumns, YRowObject masterRowObject) throws YException {
		super(session, maxColumns, masterRowObject);
		onRemove = YDetailList.OnRemove.DELETE; 
	}
	
	public YExtendedLinkedList(YSession session, int maxColumns, int masterId) throws YException {
		super(session, maxColumns, masterId);
		onRemove = YDetailList.OnRemove.DELETE;
	}
	
}
