/*
 * Sub-detail list with a position column that orders rows inside each parent's window.
 * Finalization fixes the sort to master foreign key then position, and setOrder refuses changes
 * once the list is finalized. Before posting, positions are renumbered window by window over all
 * parent rows; moves swap positions before moving rows, and revert re-sorts each window. The
 * YPosDetailListManager does the position work on whichever window is open at the time.
 */
package projektY.database;

import projektY.base.YException;
import projektY.base.YProgramException;

/**
 * YSubPosDetailList
 *
 * Erweitert YSubDetailList um das PosDetailListManagement (POS-Spalte und Umsortieren).
 */
public class YSubPosDetailList extends YSubDetailList {
    
    protected YPosDetailListManager posDetailListManager;
    /**
     * Parent detail list; its rows drive the loops in post and revert.
     */
    protected YDetailList detailList;

    public YSubPosDetailList(YSession session, int maxColumns,
            YDetailList detailList) throws YException {
        // The parent's master row object becomes this list's master.
        super(session, maxColumns, detailList, detailList.masterRowObject);
        this.detailList = detailList;
        posDetailListManager = new YPosDetailListManager(this);
    }

    public YSubPosDetailList(YSession session, int maxColumns,
            YDetailList detailList, YRowObject masterRowObject) throws YException {
        super(session, maxColumns, detailList, masterRowObject);
        this.detailList = detailList;
        posDetailListManager = new YPosDetailListManager(this);
    }

    public YSubPosDetailList(YSession session, int maxColumns,
            YDetailList detailList, int masterId) throws YException {
        super(session, maxColumns, detailList, masterId);
        this.detailList = detailList;
        posDetailListManager = new YPosDetailListManager(this);
    }

    protected YColumnDefinition addPosField(String fieldName)
            throws YException {
        return posDetailListManager.addPosField(fieldName);
    }

    @Override
    protected void checkFinalized() throws YProgramException {
        String masterFkName;
        
        super.checkFinalized();
        posDetailListManager.checkFinalized();
        if (rowObjectFkAlias == null) {
            masterFkName = masterRowFkDefinition.getName();
        } else {
            masterFkName = rowObjectFkAlias+masterRowFkDefinition.getName();
        }
        // Sort is master key then position, the key prefixed by the row-object alias when one is
        // set.
        setOrder(new String[] {masterFkName, posDetailListManager.posDefinition.getName()});
    }
    
    @Override
    public void setOrder(String[] order, boolean desc) throws YProgramException {
        if (finalized) {
            throw new YProgramException(this, "Die Sortierung bei YSubPosList wird automatisch gesetzt und darf nicht geändert werden.");
        }
        super.setOrder(order, desc);
    }
    
    @Override
    public void post() throws YException {
        // Saved so the caller's window can be reopened after the loop has moved it.
        int detailRowId = getDetailRowId();
        int nRows = detailList.getRowCount();
        for (int iRow = 0; iRow < nRows; iRow++) {
            // Each parent row's window is opened in turn so renumber works on that window only.
            setSubWindow(detailList.getRowId(iRow));
            posDetailListManager.renumber();
        } 
        // An id of 0 or less means no window was open, so none is restored.
        if (detailRowId > 0) {
            setSubWindow(detailRowId);
        }
        super.post();
    }
    
    @Override
    public int moveUp(int iRow) throws YException {
        // Positions are swapped first; the base move then moves the row inside the window.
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
        // With no open window, nothing is re-sorted.
        if (hasSubWindow()) {
            int detailRowId = getDetailRowId();
            int nRows = detailList.getRowCount();
            for (int iRow = 0; iRow < nRows; iRow++) {
                // Each parent's window is re-sorted by position; afterwards the original window is
                // reopened.
                setSubWindow(detailList.getRowValues(iRow).getRowId());
                posDetailListManager.reSort();
            } 
            setSubWindow(detailRowId);
        }
    }
    
}
