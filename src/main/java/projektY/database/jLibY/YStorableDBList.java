/*
 * Abstract editable list of database rows built on a parameterised list. The active row's edits
 * are pulled in through requestRowValues before the selection changes, before a change check and
 * before posting. post wraps the subclass's prepareThis and postThis in a transaction, which it
 * commits or rolls back only if it opened it itself. Subclasses supply both steps and the id
 * column.
 */
package projektY.database.jLibY;

import projektY.base.YException;
import projektY.database.YColumnDefinition;
import projektY.database.YDBOChangeEvent;
import projektY.database.YDatabase;
import projektY.database.YRowValues;
import projektY.database.YSession;

public abstract class YStorableDBList extends YParamDBList {

    protected YStorableDBList(YSession session, int maxColumns) throws YException {
        super(session, maxColumns);
    }

    protected YStorableDBList(YSession session) throws YException {
        super(session);
    }

    /**
     * Names are resolved to field-value indexes, and each named column is marked visible. The loop
     * leaves dispColCount equal to the array length. When outsideTable is null, the xdisp fields
     * keep their earlier values.
     */
    public void setDispFields(String[] insideTable, String[] outsideTable) throws YException {
        dispIndicees = new int[insideTable.length];
        for (dispColCount = 0; dispColCount < insideTable.length; dispColCount++) {
            YColumnDefinition columnDefinition = rowDefinition.getColumnDefinition(insideTable[dispColCount]);
            dispIndicees[dispColCount] = columnDefinition.getFieldValueIndex();
            columnDefinition.setVisible();
        }
        if (outsideTable != null) {
            xdispIndicees = new int[outsideTable.length];
            for (xdispColCount = 0; xdispColCount < outsideTable.length; xdispColCount++) {
                YColumnDefinition columnDefinition = rowDefinition.getColumnDefinition(outsideTable[xdispColCount]);
                xdispIndicees[xdispColCount] = columnDefinition.getFieldValueIndex();
                columnDefinition.setVisible();
            }
        }
    }

    /**
     * By default every row is editable.
     */
    public boolean isRowEditable(int iRow) throws YException {
        return true;
    }

    public abstract YColumnDefinition getIdColumnDefinition() throws YException;

    /**
     * A row whose id field reports wasNull is removed, and any other row is reverted. After a
     * removal the index and count both step back, so the row that shifts into that slot is not
     * skipped: removing row 1 of 3 makes the next pass examine the former row 2 at index 1. The
     * selection is cleared first, and one generic event follows the change block.
     */
    public void revert() throws YException {
        int nRows = getRowCount();
        setActiveRow(-1);
        try {
            startChangeBlock();
            for (int iRow = 0; iRow < nRows; iRow++) {
                YRowValues rowValues = getRowValues(iRow);
                if (rowValues.getFieldValue(getIdColumnDefinition()).wasNull()) {
                    removeRowValues(iRow);
                    iRow--;
                    nRows--;
                } else rowValues.revert();
            }
        } finally {
            endChangeBlock();
        }
        fireChanged(new YDBOChangeEvent());
    }

    public boolean hasChanged() throws YException {
        // Pending edits of the active row are pulled in before every row is checked by absolute
        // index.
        if (activeRow >= 0) requestRowValues(getRowValues(activeRow));
        for (int iRow = 0; iRow < getAbsRowCount(); iRow++)
            if (getAbsRowValues(iRow).hasChanged()) return true;
        return false;
    }

    protected void fireUpdate(int iRow) throws YException {
        fireChanged(new YDBOChangeEvent(YDBOChangeEvent.ChangeEventType.UPDATE, iRow, getRowValues(iRow)));
    }

    protected abstract void postThis() throws YException;

    protected abstract boolean prepareThis() throws YException;

    /**
     * Ignored during a nested change. Otherwise the row being left has its edits requested, and a
     * negative index clears the selection and fires ROWSELECTED with null values. Returns the
     * resulting active row.
     */
    public int setActiveRow(int iRow) throws YException {
        if (isNestedChange()) return activeRow;
        if (activeRow != iRow) {
            if (activeRow >= 0) requestRowValues(getRowValues(activeRow));
            if (iRow < 0) {
                activeRow = -1;
                fireChanged(new YDBOChangeEvent(YDBOChangeEvent.ChangeEventType.ROWSELECTED, -1, null));
            } else {
                activeRow = iRow;
                fireChanged(new YDBOChangeEvent(YDBOChangeEvent.ChangeEventType.ROWSELECTED, iRow, getRowValues(activeRow)));
            }
        }
        return activeRow;
    }

    /**
     * An UPDATE event fires only if the active row actually changed.
     */
    public void requestActiveRowValues() throws YException {
        if (activeRow >= 0) {
            requestRowValues(getRowValues(activeRow));
            if (getRowValues(activeRow).hasChanged()) fireUpdate(activeRow);
        }
    }

    public void post() throws YException {
        assert (isFinalized());
        YDatabase database = session.getDatabase();
        boolean wasInTransaction = database.isInTransaction();
        requestActiveRowValues();
        // As with a single row, preparation runs only for the outermost post, and its result is
        // ignored here.
        if (!wasInTransaction) prepareThis();
        try {
            if (!database.isInTransaction()) database.startTransaction();
            postThis();
            if (!wasInTransaction && database.isInTransaction()) {
                database.commit();
                // The event fires only when setPosted reports true.
                if (setPosted()) fireChanged(new YDBOChangeEvent());
            }
        } catch (YException e) {
            if (!wasInTransaction && database.isInTransaction()) {
                database.rollback();
                unsetPosted();
            }
            throw e;
        }
    }
}
