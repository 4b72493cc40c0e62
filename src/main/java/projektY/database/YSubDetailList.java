/*
 * Detail list whose rows belong to the rows of another YDetailList through a master foreign key,
 * with a window that shows only the rows of one parent detail row. Row access, counts, appends and
 * removals go through a YSubDetailListManager, which holds the window and turns window indices
 * into absolute ones. Fetching narrows the query by an optional master filter and then lets the
 * manager link rows to their parents; posting and reverting rebuild the open window afterwards.
 * The sort order must start with the master foreign key, which setOrder and checkFinalized
 * enforce.
 */
package projektY.database;

import projektY.base.YException;
import projektY.base.YProgramException;

/**
 * YSubDetailList
 *
 */
public class YSubDetailList extends YDetailList
        implements YSubDetailListImplementation {

    /**
     * Holds the window state; each constructor creates it with the parent detail list and this
     * list.
     */
    private YSubDetailListManager subDetailListManager;
    /**
     * WHERE fragment built by setMasterFilter; while null, fetches use the plain andWhere.
     */
    private String masterFilter;

    public YSubDetailList(YSession session, int maxColumns, YDetailList detailList) throws YException {
        super(session, maxColumns);
        subDetailListManager = new YSubDetailListManager(detailList, this);
    }

    public YSubDetailList(YSession session, int maxColumns, YDetailList detailList, YRowObject masterRowObject)
            throws YException {
        super(session, maxColumns, masterRowObject);
        subDetailListManager = new YSubDetailListManager(detailList, this);
    }

    public YSubDetailList(YSession session, int maxColumns, YDetailList detailList, int masterId) throws YException {
        super(session, maxColumns, masterId);
        subDetailListManager = new YSubDetailListManager(detailList, this);
    }

    public void addMasterFkField(String fieldName) throws YException {
        // Integer column holding the parent detail row's id, read back by getMasterFkValueAsInt.
        masterRowFkDefinition = addDBField(fieldName, YColumnDefinition.FieldType.INT);
    }

    @Override
    public void setOrder(String[] order, boolean desc) throws YProgramException {
        // An order not starting with the master foreign key is rejected before the base class
        // stores it.
        subDetailListManager.checkOrder(order);
        super.setOrder(order, desc);
    }

    @Override
    protected void checkFinalized() throws YProgramException {
        super.checkFinalized();
        // The two foreign keys are compared by reference; using one column definition for both is
        // rejected.
        if (masterRowFkDefinition == rowObjectFkDefinition) {
            throw new YProgramException(this, "Die Fremdschlüssel zum RowObjekt und zur Detailliste " +
                "können nicht identisch sein.");
        }
        // Sets a default order on the master key if none exists, otherwise requires the existing
        // order to start with it.
        subDetailListManager.checkOrder(masterRowFkDefinition);
    }

    @Override
    public void setMasterFilter(String tableName, String pkName, String filter) {
        // Built from the andWhere current at this call, so later setAndWhere calls are not part of
        // the filter.
        masterFilter = subDetailListManager.createMasterFilter(tableName, tableAlias, pkName, filter, andWhere);
    }

    @Override
    public YDetailList fetch() throws YException {
        // The caller's andWhere is saved and written back in finally, so the master filter narrows
        // only this fetch, also when it throws.
        String andWhere = this.andWhere;
        try {
            // changeLevel is raised for the fetch and lowered in finally, keeping it balanced on
            // failure.
            changeLevel++;
            if (masterFilter != null) {
                setAndWhere(masterFilter);
            }
            super.fetch();
            // Runs after the rows are loaded, so the manager groups the fresh rows under their
            // parents.
            subDetailListManager.linkRows();
            return this;
        } finally {
            this.andWhere = andWhere;
            changeLevel--;
        }
    }

    @Override
    public YDetailList fetch(int rowObjectId) throws YException {
        // Same save, filter and restore steps as fetch(), for the given row object id.
        String andWhere = this.andWhere;
        try {
            changeLevel++;
            if (masterFilter != null) {
                setAndWhere(masterFilter);
            }
            super.fetch(rowObjectId);
            subDetailListManager.linkRows();
            return this;
        } finally {
            this.andWhere = andWhere;
            changeLevel--;
        }
    }
    @Override
    public void setSubWindow(int detailRowId) throws YException {
        subDetailListManager.setSubWindow(detailRowId);
    }

    @Override
    public int unsetSubWindow() throws YException {
        return subDetailListManager.unsetSubWindow();
    }

    public YRowValues appendInSubWindow(YRowObject rowObject) throws YException {
        // Same as append, which already places the row in the open window.
        return append(rowObject);
    }

    @Override
    public YRowValues append(YRowObject rowObject) throws YException {
        return subDetailListManager.append(rowObject);
    }

    @Override
    public int appendRow() throws YException {
        // The base class builds the empty row; the manager inserts it and returns its index.
        YRowValues rowValues = createRowValues();
        return subDetailListManager.appendRowValues(rowValues);
    }

    @Override
    public int getRowCount() throws YException {
        // Counts only the rows of the open window; moveDown's bound relies on this.
        return subDetailListManager.getRowCount();
    }

    @Override
    public YRowValues getRowValues(int iRow) throws YException {
        return subDetailListManager.getRowValues(iRow);
    }

    // Durch den Interfacezwang auf keinen Fall public !
    @Override
    protected YRowValues removeRowValues(int iRow) throws YException {
        return subDetailListManager.removeRowValues(iRow);
    }

    // Durch den Interfacezwang auf keinen Fall public !
    @Override
    int getMasterFkValueAsInt(YRowValues rowValues) throws YException {
        return rowValues.getFieldValue(masterRowFkDefinition).getValueAsInt();
    }

    @Override
    protected YRowValues getRowValues4Set(int iRow) throws YException {
        return subDetailListManager.getRowValues4Set(iRow);
    }

    @Override
    public boolean setPosted() throws YException {
        boolean hasChanged = super.setPosted();

        // Closing and reopening the window for the same parent id rebuilds it from the posted
        // rows; 0 or less means none was open, so none is reopened.
        int detailRowId = unsetSubWindow();
        if (detailRowId > 0) {
            setSubWindow(detailRowId);
        }
        return hasChanged;
    }

    int getDetailRowId() {
        return subDetailListManager.getDetailRowId();
    }

    public boolean hasSubWindow() {
        return subDetailListManager.hasSubWindow();
    }

    @Override
    public int moveUp(int iRow) throws YException {
        // Row 0 is already the top of the window, so nothing moves.
        if (iRow == 0) {
            return 0;
        }
        // The window index is made absolute for the base class and the absolute result is shifted
        // back: with a window start of 10, a result of 12 is returned as 2.
        return super.moveUp(subDetailListManager.subIndexToAbsolute(iRow)) -
                subDetailListManager.getIRow0();
    }

    @Override
    public int moveDown(int iRow) throws YException {
        // The last row of the window stays put and its index comes back unchanged.
        if (iRow >= (getRowCount() - 1)) {
            return iRow;
        }
        return super.moveDown(subDetailListManager.subIndexToAbsolute(iRow)) -
                subDetailListManager.getIRow0();
    }

    @Override
    public void revert() throws YException {
        // All rows are reverted first; then the window for the same parent row, if any, is
        // rebuilt.
        subDetailListManager.revertAll();

        // Evtl. ist ein Fenster für eine Master-Row eingestellt
        // -> Sub-Detailliste neu richten.
        int detailRowId = unsetSubWindow();
        if (detailRowId > 0) {
            setSubWindow(detailRowId);
        }
    }

    @Override
    public void unsetPosted() throws YException {
        super.unsetPosted();    // De-facto ist diese Methode überflüssig
    }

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
