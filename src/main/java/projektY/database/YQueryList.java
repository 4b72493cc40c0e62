/*
 * Abstract list for query results. Both constructors call the overridable construct() hook, which
 * is empty here, right after the superclass constructor finishes.
 */
package projektY.database;

import projektY.base.YProgramException;

/**
 * Liste für Datenbankabfragen<BR>
 */
public abstract class YQueryList extends YRowObjectList {
	 protected void construct () throws YProgramException {
	}
	
	
   public YQueryList (YSession session, int maxColumns, int maxRows)
	throws YProgramException {
		super (session, maxColumns, maxRows);
		construct();
	}

   public YQueryList (YSession session, int maxColumns) throws YProgramException {
		super(session, maxColumns, true);
		construct();
	}



}
