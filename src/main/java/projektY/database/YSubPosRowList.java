/*
 * Sub row list with a position column ordering rows within each parent row's window, handled by a
 * YPosRowListManager. Finalization fixes the order to master foreign key then position and blocks
 * later setOrder calls. Posting first renumbers positions for every parent row of rowList, moves
 * swap positions before moving rows, and revert re-sorts every window afterwards.
 */
package projektY.database;

import projektY.base.YException;
import projektY.base.YProgramException;

/**
 * YSubPosRowList
 *
 * Erweitert YSubRowList um das PosRowListManagement (POS-Spalte und Umsortieren).
 */
public class YSubPosRowList extends YSubRowList {
    
    protected YPosRowListManager posRowListManager;
    /**
     * Parent list whose rows define the windows looped over in post and revert.
     */
    protected YRowObjectList rowList;

    public YSubPosRowList(YSession session, int maxColumns,
            YRowObjectList rowList) throws YException {
        super(session, maxColumns, rowList);
        this.rowList = rowList;
        posRowListManager = new YPosRowListManager(this);
    }

    /**
     * Takes the session from the parent list.
     */
    public YSubPosRowList(int maxColumns, YRowObjectList rowList) throws YException {
        super(rowList.getSession(), maxColumns, rowList);
        this.rowList = rowList;
        posRowListManager = new YPosRowListManager(this);
    }

    protected YColumnDefinition addPosField(String fieldName)
            throws YException {
        return posRowListManager.addPosField(fieldName);
    }

    @Override
    protected void checkFinalized() throws YProgramException {
        String masterFkName;
        
        super.checkFinalized();
        posRowListManager.checkFinalized();
        masterFkName = getMasterFkDefinition().getName();
        // Unlike the detail variant, the key name is used without any alias.
        setOrder(new String[] {masterFkName, posRowListManager.posDefinition.getName()});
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
        // Saved window id, reopened in finally so the caller's window survives even if renumbering
        // throws.
        int rowListRowId = getRowListRowId();
        try {
            // changeLevel is raised around the renumbering loop and lowered in finally.
            changeLevel++;
            int nRows = rowList.getRowCount();
            for (int iRow = 0; iRow < nRows; iRow++) {
                // Each parent row's window is opened so renumber works on it alone.
                setSubWindow(rowList.getRowId(iRow));
                posRowListManager.renumber();
            }
        } finally {
            if (rowListRowId > 0) {
                setSubWindow(rowListRowId);
            }
            changeLevel--;
        }
        // The base post runs only after positions are renumbered and the window is restored.
        super.post();
    }
    
    @Override
    public int moveUp(int iRow) throws YException {
        posRowListManager.exchangePosUp(iRow);
        return super.moveUp(iRow);
    }


    @Override
    public int moveDown(int iRow) throws YException {
        // Position swapped first, then the row moved.
        posRowListManager.exchangePosDown(iRow);
        return super.moveDown(iRow);
    }

    
    @Override
    public void revert() throws YException {
        super.revert();
        if (hasSubWindow()) {
            // Parent id of the open window, reopened after all windows are re-sorted.
            int rowListId = getRowListRowId();
            int nRows = rowList.getRowCount();
            for (int iRow = 0; iRow < nRows; iRow++) {
                setSubWindow(rowList.getRowValues(iRow).getRowId());
                posRowListManager.reSort();
            } 
            setSubWindow(rowListId);
        }
    }
    
}
