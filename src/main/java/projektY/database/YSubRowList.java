/*
 * Holds the rows for all parent rows of a YRowObjectList but shows callers a window over only the
 * rows whose master foreign key matches one parent row. YSubRowListManager keeps the window; row
 * count, access, append, remove and moves go through it, with indices relative to the window
 * start. Fetches apply an optional master filter and then link rows to their parents. The order
 * must start with the master foreign key: setOrder checks each new order, and finalization sets or
 * checks it. Posting and reverting close and reopen the window so it matches the changed rows.
 */
package projektY.database;

import projektY.base.YException;
import projektY.base.YProgramException;

/**
 * YSubRowList
 *
 * Verwaltet eine Sub-Liste zu einem bestimmten Eintrag (Row) einer YRowObjectList.
 * Dazu gehört:
 * - Bereitstellung des Fensters (Sub-Window) zu einem bestimmten Wert der Fremdschlüsselspalte
 * (Methoden setSubWindow(int rowListRowId) und unsetSubWindow()).
 * - Synchronisation mit der YRowObjectList (insbesondere revert()- und setPosted()-Operationen).
 */
public class YSubRowList extends YRowObjectList
        implements YSubRowListImplementation {

    /**
     * Set only by addMasterFkField; checkFinalized passes it to the manager's order check.
     */
    private YColumnDefinition masterFkDefinition;
    private YSubRowListManager subListManager;
    /**
     * Null until setMasterFilter is called; from then on it narrows every fetch.
     */
    private String masterFilter;

    public YSubRowList(YSession session, int maxColumns,
            YRowObjectList rowObjectList) throws YException {
        super(session, maxColumns);
        subListManager = new YSubRowListManager(rowObjectList, this);
    }

    public YSubRowList(int maxColumns, YRowObjectList rowObjectList) throws YException {
        super(rowObjectList.getSession(), maxColumns);
        subListManager = new YSubRowListManager(rowObjectList, this);
    }

    public YColumnDefinition addMasterFkField(String fieldName) throws YException {
        // Integer column holding, for each sub row, the id of its parent row.
        masterFkDefinition =  addDBField(fieldName, YColumnDefinition.FieldType.INT);
        return masterFkDefinition;
    }

    @Override
    public YColumnDefinition getMasterFkDefinition() {
        return masterFkDefinition;
    }

    @Override
    public void setOrder(String[] order, boolean desc) throws YProgramException {
        // The manager validates the order first, so an invalid order is never stored.
        subListManager.checkOrder(order);
        super.setOrder(order, desc);
    }

    @Override
    protected void checkFinalized() throws YProgramException {
        super.checkFinalized();
        // Supplies a default order on the master key, or rejects an order not starting with it.
        subListManager.checkOrder(masterFkDefinition);
    }

    @Override
    public void setMasterFilter(String tableName, String pkName, String filter) {
        // Captures the andWhere current at this call.
        masterFilter = subListManager.createMasterFilter(tableName, tableAlias, pkName, filter, andWhere);
    }

    @Override
    public YSubRowList fetch() throws YException {
        // The caller's andWhere is saved and restored in finally, so the master filter narrows
        // only this fetch, also when it throws.
        String andWhere0 = andWhere;
        try {
            if (masterFilter != null) {
                setAndWhere(masterFilter);
            }
            super.fetch();
            // Runs after loading so the manager groups the fresh rows under their parent rows.
            subListManager.linkRows();
            return this;
        } finally {
            andWhere = andWhere0;
        }
    }

    @Override
    public void setSubWindow(int rowListRowId) throws YException {
        subListManager.setSubWindow(rowListRowId);
    }

    @Override
    public int unsetSubWindow() throws YException {
        return subListManager.unsetSubWindow();
    }

    public YRowValues appendInSubWindow(YRowObject rowObject) throws YException {
        // Same as append, which already inserts into the open window.
        return append(rowObject);
    }

    @Override
    public YRowValues append(YRowObject rowObject) throws YException {
        return subListManager.append(rowObject);
    }

    @Override
    public int appendRow() throws YException {
        YRowValues rowValues = createRowValues();
        // The base class creates the row; the manager inserts it into the window and returns its
        // index.
        return subListManager.appendRowValues(rowValues);
    }

    @Override
    public int getRowCount() throws YException {
        // Window row count, not the whole list; moveDown's bound depends on it.
        return subListManager.getRowCount();
    }

    @Override
    public YRowValues getRowValues(int iRow) throws YException {
        return subListManager.getRowValues(iRow);
    }

    // Durch den Interfacezwang auf keinen Fall public !
    @Override
    protected YRowValues removeRowValues(int iRow) throws YException {
        return subListManager.removeRowValues(iRow);
    }

    @Override
    protected YRowValues getRowValues4Set(int iRow) throws YException {
        // The index is relative to the window, as in getRowValues.
        return subListManager.getRowValues4Set(iRow);
    }

    @Override
    public boolean setPosted() throws YException {
        // Zunächst (als RowObjekt) posten
        boolean hasChanged = super.setPosted();

        // Jetzt die Sub-Liste in deren Zustand sichern
        int detailRowId = unsetSubWindow();
        if (detailRowId > 0) {
            setSubWindow(detailRowId);
        }
        return hasChanged;
    }

    int getRowListRowId() {
        return subListManager.getRowListRowId();
    }

    public boolean hasSubWindow() {
        return subListManager.hasSubWindow();
    }

    @Override
    public int moveUp(int iRow) throws YException {
        // Already the top of the window; nothing moves.
        if (iRow == 0) {
            return 0;
        }
        // Converted to an absolute index for the base class and shifted back: with a window start
        // of 5, an absolute result of 7 is returned as 2.
        return super.moveUp(subListManager.subIndexToAbsolute(iRow)) -
                subListManager.getIRow0();
    }

    @Override
    public int moveDown(int iRow) throws YException {
        // The last row of the window stays put and its index comes back unchanged.
        if (iRow >= (getRowCount() - 1)) {
            return iRow;
        }
        return super.moveDown(subListManager.subIndexToAbsolute(iRow)) -
                subListManager.getIRow0();
    }

    int getRowListId() {
        // Returns the same id as getRowListRowId.
        return subListManager.getRowListRowId();
    }

    @Override
    public void revert() throws YException {
        // The window is closed before all rows are reverted, then reopened for the same parent so
        // it shows the reverted rows.
        int detailRowId = unsetSubWindow();
        subListManager.revertAll();

        // Evtl. ist ein Fenster für eine Detail-Row eingestellt -> Sub-Liste neu richten.
        if (detailRowId > 0) {
            setSubWindow(detailRowId);
        }
    }

    @Override
    public void unsetPosted() throws YException {
        super.unsetPosted();    // De-facto ist diese Methode überflüssig
    }

    // Hier werden einige protected-Methoden von YRowObjectList public gemacht.
    @Override
    public YRowValues createRowValues() throws YException {
        return super.createRowValues();
    }

    @Override
    public YRowValues addRowValues(int iAbsRow, YRowValues rowValues) throws YException {
        // Returns the argument itself rather than what the base class returns.
        super.addRowValues(iAbsRow, rowValues);
        return rowValues;
    }

    @Override
    public void checkNotNull() throws YNullValueException, YException {
        super.checkNotNull();
    }
}
