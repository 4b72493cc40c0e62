/*
 * Holds an in-memory list of row value objects that share one row definition from the superclass,
 * and reports changes to them through YDBOChangeEvent objects passed to fireChanged. Subclasses
 * declare columns with the add*Field methods. Rows are then filled through createRowValues,
 * appendRow, append or the set* methods; fetch is left abstract for subclasses. A display mapping
 * turns visible column numbers into field value indices; checkFinalized builds a default mapping
 * of all non-primary-key columns unless setDispFields ran first. The active row index is shared
 * state that the delete methods reset or shift.
 */
package projektY.database;

import java.util.Vector;

import projektY.base.YException;
import projektY.base.YLookUpDomain;
import projektY.base.YProgramException;
import projektY.database.YColumnDefinition.FieldType;
import projektY.database.YDBOChangeEvent.ChangeEventType;

public abstract class YDatabaseList extends YDatabaseData {

//------------------------------
// Sortierbedingung
//------------------------------

    protected String[] order;
    /**
     * Sort condition: the array of field names is stored by reference and the descending flag
     * beside it; this class only stores and returns them.
     */
    protected boolean orderDesc;

//---------------------------------
// Abbildung für die Datenanzeige
//---------------------------------

    protected int[] dispIndicees;
    /**
     * Number of valid entries in dispIndicees; after checkFinalized it can be smaller than the
     * array length, because primary-key columns are skipped.
     */
    protected int dispColCount;
    /**
     * Field value indices of fields shown outside the column grid; xdispColCount stays 0 unless
     * setDispFields gets a non-null second array.
     */
    protected int[] xdispIndicees;
    protected int xdispColCount;

//----------------
// Datenfelder
//----------------

    protected Vector<YRowValues> rows;

    /**
     * Row limit that is only stored and returned here, starting at 0; moreRows keeps its initial
     * false in the code shown.
     */
    protected int maxRows;
    protected boolean moreRows;

    /**
     * Id handed to each new row by createRowValues, starting at 1 and counting up; it is never
     * reset, so ids are not reused after rows are removed or the list is cleared.
     */
    private int nextRowId;
    /**
     * Index into rows of the selected row, or -1 when no row is selected.
     */
    protected int activeRow;

//----------------------
// Constructor & Co.
//----------------------

    protected YDatabaseList(YSession session, int maxColumns, boolean readOnly) throws YProgramException {

        // The session, column limit and read-only flag all go to the superclass; this constructor
        // only sets up the list state.
        super(session, maxColumns, readOnly);

    // Basisinitialisierung

        rows = new Vector<YRowValues>(30, 20);
        maxRows = 0;
        moreRows = false;

        dispColCount = 0;

    // Fortlaufende ID für neue Zeilen, keine aktive Zeile

        nextRowId     = 1;
        activeRow     = -1;
    }

    /**
     * Same as the three-argument constructor with readOnly false.
     */
    protected YDatabaseList(YSession session, int maxColumns) throws YProgramException {
        this(session, maxColumns, false);
    }

    /**
     * Passes 0 as the column limit and false for readOnly.
     */
    protected YDatabaseList(YSession session) throws YProgramException {
        this(session, 0, false);
    }

//---------------------
// Definitionsphase
//---------------------

    public YColumnDefinition addDBField(String name, FieldType type) throws YProgramException {
        // Adds a column; it differs from addROField only in the last flag passed to
        // addColumnDefinition (false here, true there).
        return rowDefinition.addColumnDefinition(name, type, false, false);
    }

    public YColumnDefinition addROField(String name, FieldType type) throws YProgramException {
        return rowDefinition.addColumnDefinition(name, type, false, true);
    }

    /**
     * Delegates the lookup column, which refers to another list by its value column and name
     * column, to the row definition.
     */
    public YLookUpDBColumnDefinition addLookUpDBField(String name, YDatabaseList table, String valueColumn, String nameColumn) throws YException {
        return rowDefinition.addLookUpDBColumnDefinition(name, table, valueColumn, nameColumn);
    }

    public YLookUpDBColumnDefinition addLookUpDBField(String name, YDatabaseList table, String valueColumn) throws YException {
        return rowDefinition.addLookUpDBColumnDefinition(name, table, valueColumn);
    }

    public YLookUpDomainColumnDefinition addLookUpDomainField(String name, FieldType type, YLookUpDomain domain) throws YException {
        return rowDefinition.addLookUpDomainDefinition(name, type, domain);
    }

    public YLookUpDomainColumnDefinition addLookUpDomainField(String name, YLookUpDomain domain) throws YException {
        return rowDefinition.addLookUpDomainDefinition(name, domain);
    }

    /**
     * Runs the superclass check and then builds the default display mapping, but only when no
     * mapping exists yet. Example: four columns with column 0 as primary key give dispColCount 3
     * and an array of length 4; the loop fills entries 0 to 2 with the field value indices of
     * columns 1 to 3, and dispColCount ends as 3. With no columns, getNColumns is 0, the count
     * becomes -1, and an exception is thrown.
     */
    @Override
	protected void checkFinalized() throws YProgramException {

        super.checkFinalized();

        if (dispIndicees != null) {
            return;
        }

        dispColCount = rowDefinition.getNColumns() - 1;
        if (dispColCount < 0) {
            throw new YProgramException(this, "F\u00fcr die Datenbankliste wurden keine Spalten definiert.");
        }
        dispIndicees = new int[dispColCount + 1];

        // iDispValue counts only the non-primary-key columns written so far, so the mapping stays
        // packed without gaps.
        int iDispValue = 0;
        try {
            for (int iCol = 0; iCol <= dispColCount; iCol++) {
                if (!rowDefinition.getColumnDefinition(iCol).isPrimaryKey()) {
                    dispIndicees[iDispValue++] = rowDefinition.getFieldValueIndex(rowDefinition.getColumnDefinition(iCol).getName());
                }
            }
            dispColCount = iDispValue;
        } catch (YException e) {
            throw new YProgramException(this, e.getMessage());
        }
    }

//--------------------------
// Sortierbedingung setzen
//--------------------------

    public void setOrder(String[] orderFieldNames, boolean desc) throws YProgramException {
        // No check of the names happens here; the array is kept as given.
        order = orderFieldNames;
        orderDesc = desc;
    }

    public final void setOrder(String[] orderFieldNames) throws YProgramException {
        setOrder(orderFieldNames, false);
    }

    public String[] getOrder() {
        return order;
    }

//--------------------------------------
// Literaldarstellung für YRowValues
//--------------------------------------

    protected void setToStringFields(String[] fieldNames, String separator) throws YException {
        rowDefinition.setToStringFields(fieldNames, separator);
    }

    protected void setToStringFields(String[] fieldNames, boolean openSeparator) throws YException {
        rowDefinition.setToStringFields(fieldNames, openSeparator);
    }

    /**
     * Defaults openSeparator to false.
     */
    protected void setToStringFields(String[] fieldNames) throws YException {
        setToStringFields(fieldNames, false);
    }

    protected void setToStringField(String fieldName) throws YException {
        setToStringFields(new String[] { fieldName }, false);
    }

//---------------------------------
// Abbildung für die Datenanzeige
//---------------------------------

    public void setDispFields(String[] insideColumnFields, String[] outsideColumnFields) throws YException {

        // Replaces any earlier mapping. The loop uses dispColCount itself as its counter, so on
        // success it ends equal to the number of names. A name that is not found makes
        // getFieldValueIndex throw.
        dispIndicees = new int[insideColumnFields.length];
        for (dispColCount = 0; dispColCount < insideColumnFields.length; dispColCount++) {
            dispIndicees[dispColCount] = rowDefinition.getFieldValueIndex(insideColumnFields[dispColCount]);
        }
        // When outsideColumnFields is null, the outside mapping and its count are left unchanged.
        if (outsideColumnFields != null) {
            xdispIndicees = new int[outsideColumnFields.length];
            for (xdispColCount = 0; xdispColCount < outsideColumnFields.length; xdispColCount++) {
                xdispIndicees[xdispColCount] = rowDefinition.getFieldValueIndex(outsideColumnFields[xdispColCount]);
            }
        }
    }

    public void setDispFields(String[] fieldNames) throws YException {
        setDispFields(fieldNames, null);
    }

//------------------------------------------------
// Darstellung von Spaltendefinitionen Dispwerten
//------------------------------------------------

    public int getDispColCount() throws YException {
        return dispColCount;
    }

    /**
     * Maps the display column to a field value index and reads that field of the row. Example:
     * with dispIndicees {2, 5}, column 1 reads field value 5. A null mapping raises the
     * NullPointerException that is reported as "fields not set", and a column beyond the array
     * raises the index exception.
     */
    public YFieldValue getDispValue(int iRow, int iColumn) throws YException {
        YFieldValue value;
        try {
            value = getRowValues(iRow).getFieldValue(dispIndicees[iColumn]);
        } catch (NullPointerException e) {
            throw new YProgramException(this, "Die Felder f\u00fcr die Anzeige wurden nicht gesetzt.");
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new YProgramException(this, "Ung\u00fcltiger Index: " + e.getMessage());
        }
        return value;
    }

    /**
     * Same lookup as getDispValue, but returns the text form of the field value.
     */
    public String getDispString(int iRow, int iColumn) throws YException {
        String value;
        try {
            value = getRowValues(iRow).getFieldValue(dispIndicees[iColumn]).toString();
        } catch (NullPointerException e) {
            throw new YProgramException(this, "Die Felder f\u00fcr die Anzeige wurden nicht gesetzt.");
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new YProgramException(this, "Ung\u00fcltiger Index: " + e.getMessage());
        }
        return value;
    }

    /**
     * Searches every column definition for the one whose field value index equals the mapped index
     * of the display column; if none matches, the index is reported as invalid.
     */
    public YColumnDefinition getDispColumnDefinition(int iColumn) throws YException {

        try {
            for (int i = 0; i < rowDefinition.getNColumns(); i++) {
                if (dispIndicees[iColumn] == rowDefinition.columnDefinitions.get(i).getFieldValueIndex()) {
                    return rowDefinition.columnDefinitions.get(i);
                }
            }
            throw new YProgramException(this, "Ung\u00fcltiger Index: " + iColumn);
        } catch (NullPointerException e) {
            throw new YProgramException(this, "Die Felder f\u00fcr die Anzeige wurden nicht gesetzt.");
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new YProgramException(this, "Ung\u00fcltiger Index: " + iColumn);
        }
    }

//----------------------------
// Aktive bzw. "selektierte" Zeile
//----------------------------

    public int setActiveRow(int iRow) throws YException {
        // Fires ROWSELECTED only when the selection really changes. A negative index clears the
        // selection and sends a null row. For other indices, getRowValues validates the index
        // before activeRow is assigned, so a bad index throws and leaves the selection as it was.
        // Returns the resulting active index.
        if (activeRow != iRow) {
            if (iRow < 0) {
                activeRow = -1;
                fireChanged(new YDBOChangeEvent(ChangeEventType.ROWSELECTED, -1, null));
            } else {
                YRowValues rowValues = getRowValues(iRow);
                activeRow = iRow;
                fireChanged(new YDBOChangeEvent(ChangeEventType.ROWSELECTED, iRow, rowValues));
            }
        }
        return activeRow;
    }

    public int getActiveRow() {
        return activeRow;
    }

    public boolean hasActiveRow() {
        return activeRow >= 0;
    }

    /**
     * Returns false for every row in this class.
     */
    public boolean isRowEditable(int iRow) throws YException {
        return false;
    }

    /**
     * Fires ROWSELECTED with -1 only if a row was selected; returns -1 in every case.
     */
    public int unsetActiveRow() throws YException {
        if (activeRow != -1) {
            activeRow = -1;
            fireChanged(new YDBOChangeEvent(ChangeEventType.ROWSELECTED, -1, null));
        }
        return activeRow;
    }

//---------------
// RowValues's
//---------------

    protected void clearRowValues() throws YException {
        rows.clear();
        fireChanged(new YDBOChangeEvent());
    }

    /**
     * Builds a row with the next id but does not add it to the list; the caller has to add it.
     */
    protected YRowValues createRowValues() throws YException {
        YRowValues rowValues = rowDefinition.createRowValues(nextRowId);
        nextRowId++;
        return rowValues;
    }

    /**
     * Appends at the end and fires INSERT with the new last index.
     */
    protected YRowValues addRowValues(YRowValues rowValues) throws YException {
        rows.addElement(rowValues);
        fireChanged(new YDBOChangeEvent(ChangeEventType.INSERT, rows.size() - 1, rowValues));
        return rowValues;
    }

    /**
     * Inserts at iRow, shifting the later rows up by one, and fires no change event.
     */
    protected YRowValues addRowValues(int iRow, YRowValues rowValues) throws YException {
        rows.add(iRow, rowValues);
        return rowValues;
    }

    /**
     * Vector.get throws ArrayIndexOutOfBoundsException for an index below 0 or not below size();
     * it is rethrown as a program error.
     */
    public YRowValues getRowValues(int iRow) throws YException {
        try {
            return rows.get(iRow);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new YProgramException(this, "Ung\u00fcltiger Zeilenindex beim Aufruf von getRowValues(): " + e.getMessage());
        }
    }

    /**
     * Returns null instead of throwing when no row is selected.
     */
    public YRowValues getActiveRowValues() throws YException {
        if (activeRow < 0) {
            return null;
        }
        return getRowValues(activeRow);
    }

    /**
     * Reads the same list as getRowValues; only the error message differs.
     */
    public YRowValues getAbsRowValues(int iRow) throws YException {
        try {
            return rows.get(iRow);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new YProgramException(this, "Ung\u00fcltiger Zeilenindex bei getAbsRowValues()");
        }
    }

    /**
     * Always clears the selection, whichever row is removed, and fires DELETE with the removed
     * row.
     */
    public final YRowValues removeAbsRowValues(int iRow) throws YException {
        try {
            YRowValues rowValues = rows.remove(iRow);
            activeRow = -1;
            fireChanged(new YDBOChangeEvent(ChangeEventType.DELETE, iRow, rowValues));
            return rowValues;
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new YProgramException(this, "Ung\u00fcltiger Zeilenindex beim Aufruf von removeRowValues(): " + e.getMessage());
        }
    }

    /**
     * Delegates to removeAbsRowValues, which fires the event and clears the selection.
     */
    protected YRowValues removeRowValues(int iRow) throws YException {
        return removeAbsRowValues(iRow);    // meldet das Löschen
    }

    /**
     * Removes rows from the end to the front and then fires a single DELETE event for the range 0
     * to the old last index. An empty list returns early, so no event is sent.
     */
    public final void removeAbsAllRowValues() throws YException {
        final int iRowN = rows.size() - 1;
        if (iRowN < 0) {
            return;
        }

        for (int iRow = iRowN; iRow >= 0; iRow--) {
            rows.remove(iRow);
        }

        activeRow = -1;
        fireChanged(new YDBOChangeEvent(ChangeEventType.DELETE, 0, iRowN));
    }

    protected void removeAllRowValues() throws YException {
        removeAbsAllRowValues();
    }

//---------
// Lesen
//---------

    public YFieldValue getFieldValue(int iRow, String name) throws YException {
        try {
            return getRowValues(iRow).getFieldValue(name);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new YProgramException(this, "Ung\u00fcltiger Index: " + e.getMessage());
        }
    }

    /**
     * Returns the raw string value of the named field.
     */
    public String getAsString(int iRow, String name) throws YException {
        return getFieldValue(iRow, name).getValue();
    }

    public int getAsInt(int iRow, String name) throws YException {
        return getFieldValue(iRow, name).getValueAsInt();
    }

    public int getAsInt(int iRow, String name, int ifNull) throws YException {
        return getFieldValue(iRow, name).getValueAsInt(ifNull);
    }

    /**
     * parseFloat throws NumberFormatException for text that is not a number; that is reported
     * together with the offending text.
     */
    public float getAsFloat(int iRow, String name) throws YException {
        YFieldValue fieldValue = getFieldValue(iRow, name);
        try {
            return parseFloat(fieldValue);
        } catch (NumberFormatException e) {
            throw new YProgramException(this, "'" + fieldValue.getValue() + "' ist kein g\u00fcltiger Gleitkommawert.");
        }
    }

    /**
     * A null field returns ifNull without parsing; other values are parsed like getAsFloat.
     */
    public float getAsFloat(int iRow, String name, float ifNull) throws YException {
        YFieldValue fieldValue = getFieldValue(iRow, name);
        if (fieldValue.isNull()) {
            return ifNull;
        }
        try {
            return parseFloat(fieldValue);
        } catch (NumberFormatException e) {
            throw new YProgramException(this, "'" + fieldValue.getValue() + "' ist kein g\u00fcltiger Gleitkommawert.");
        }
    }

    public boolean getAsBool(int iRow, String name) throws YException {
        return getFieldValue(iRow, name).getValueAsBool();
    }

    public boolean getAsBool(int iRow, String name, boolean ifNull) throws YException {
        return getFieldValue(iRow, name).getValueAsBool(ifNull);
    }

//---------
// Setzen
//---------

    protected YRowValues getRowValues4Set(int iRow) throws YException {
        try {
            if (iRow == rows.size()) {
                YRowValues rowValues = createRowValues();
                rows.add(rowValues);
                fireChanged(new YDBOChangeEvent(ChangeEventType.INSERT, iRow, rowValues));
                return rowValues;
            }
            return rows.get(iRow);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new YProgramException(this, "Ung\u00fcltiger Index: " + e.getMessage());
        }
    }

    /**
     * The list receives the value that assign returns for the new row and the row object, while
     * the method returns the newly created row values.
     */
    protected YRowValues append(YRowObject rowObject) throws YException {
        YRowValues rowValues = createRowValues();
        rows.add(assign(rowValues, rowObject));
        int iRow = rows.size() - 1;
        fireChanged(new YDBOChangeEvent(ChangeEventType.INSERT, iRow, rowValues));
        return rowValues;
    }

    /**
     * Returns the index of the new row, which is always the old row count.
     */
    protected int appendRow() throws YException {
        YRowValues rowValues = createRowValues();
        rows.add(rowValues);
        int iRow = rows.size() - 1;
        fireChanged(new YDBOChangeEvent(ChangeEventType.INSERT, iRow, rowValues));
        return iRow;
    }

    /**
     * Linear search from the first row that compares the string value of the named field with
     * equals; returns the first matching row or null.
     */
    public YRowValues findRow(String value, String name) throws YException {
        int fieldIndex = rowDefinition.getFieldValueIndex(name);

        for (int iRow = 0; iRow < rows.size(); iRow++) {
            YRowValues rowValues = rows.get(iRow);
            if (rowValues.getFieldValue(fieldIndex).getValue().equals(value)) {
                return rowValues;
            }
        }
        return null;
    }

    /**
     * Same search as findRow, but returns the row index, or -1 when nothing matches.
     */
    public int find(String value, String name) throws YException {
        int fieldIndex = rowDefinition.getFieldValueIndex(name);
        for (int iRow = 0; iRow < rows.size(); iRow++) {
            YRowValues rowValues = rows.get(iRow);
            if (rowValues.getFieldValue(fieldIndex).getValue().equals(value)) {
                return iRow;
            }
        }
        return -1;
    }

    /**
     * All set* methods go through getRowValues4Set, so writing to index getRowCount() creates a
     * new row.
     */
    public void setAsString(int iRow, String name, String value) throws YException {
        getRowValues4Set(iRow).setAsString(name, value);
    }

    public void setAsInt(int iRow, String name, int value) throws YException {
        getRowValues4Set(iRow).setAsInt(name, value);
    }

    public void setAsBool(int iRow, String name, boolean value) throws YException {
        getRowValues4Set(iRow).setAsBool(name, value);
    }

    /**
     * The float is written through modifyFieldValue on the field itself rather than through a
     * setter of the row.
     */
    public void setAsFloat(int iRow, String name, float value) throws YException {
        modifyFieldValue(getRowValues4Set(iRow).getFieldValue(name), value);
    }

    public void setNull(int iRow, String name) throws YException {
        modifyToNull(iRow, name);
    }

    /**
     * getRowValues4Set may append a row first, so nulling at index getRowCount() also creates a
     * row.
     */
    public void modifyToNull(int iRow, String name) throws YException {
        getRowValues4Set(iRow).getFieldValue(name).modifyToNull();
    }

    /**
     * A null row object sets the field to null. Any other object is cast to YRowValues and the
     * named field is copied as a string. An object of another class is reported with its class
     * name.
     */
    public void setFromRow(int iRow, String name, Object rowObject, String rowObjectName) throws YException {
        try {
            if (rowObject == null) {
                modifyToNull(iRow, name);
            } else {
                setAsString(iRow, name, ((YRowValues)rowObject).getAsString(rowObjectName));
            }
        } catch (ClassCastException e) {
            throw new YProgramException(this, rowObject.getClass().getName() + " kann nicht in YRowValues konvertiert werden.");
        }
    }

    /**
     * Writes through the display mapping. A read-only column accepts only null or empty text,
     * stored with setROValue, or text equal to its current value; any other text throws. An
     * editable column takes the value through modifyValue. Every write that does not throw fires a
     * change event for the row and display column.
     */
    public void setDispString(int iRow, int iColumn, String value) throws YException {

        try {

            YRowValues rowValues = getRowValues4Set(iRow);
            YFieldValue fieldValue = rowValues.getFieldValue(dispIndicees[iColumn]);

            if (fieldValue.getColumnDefinition().isReadOnly()) {
                if ((value == null) || (value.length() == 0)) {
                    fieldValue.setROValue(value);
                } else if (!value.equals(fieldValue.getValue())) {
                    throw new YProgramException(this, fieldValue.getColumnDefinition().getName() + " ist schreibgesch\u00fctzt.");
                }
            } else {
                fieldValue.modifyValue(value);
            }
            fireChanged(new YDBOChangeEvent(iRow, rowValues, iColumn));

        } catch (NullPointerException e) {
            throw new YProgramException(this, "Die Felder f\u00fcr die Anzeige wurden nicht gesetzt.");
        }
    }

//-------------------------------------------
// Löschen von Fieldwerten - Listenspezifisch
//-------------------------------------------

    public void clearSelectParamValues() throws YProgramException {
        if (paramSelect == null) {
            throw new YProgramException(this, "Diese Klasse verwendet kein parametrisiertes SELECT.");
        }
        paramSelect.clearParamValues();
    }

    public void setSelectParamValue(String name, String value) throws YProgramException {
        if (paramSelect == null) {
            throw new YProgramException(this, "Diese Klasse verwendet kein parametrisiertes SELECT.");
        }
        paramSelect.setParamValue(name, value);
    }

    /**
     * Empties every displayed field and every outside field of the row. Read-only fields are
     * emptied through setROValue and the others through modifyValue. One UPDATE event follows for
     * the whole row.
     */
    public void clearDispValues(int iRow) throws YException, YProgramException {

        int iColumn;

        try {

            YRowValues rowValues = getRowValues(iRow);

            for (iColumn = 0; iColumn < dispColCount; iColumn++) {
                YFieldValue fieldValue = rowValues.getFieldValue(dispIndicees[iColumn]);
                if (fieldValue.getColumnDefinition().isReadOnly()) {
                    fieldValue.setROValue("");
                } else {
                    fieldValue.modifyValue("");
                }
            }

            // The outside fields are handled only after setDispFields was called with a second
            // array.
            if (xdispColCount > 0) {
                for (iColumn = 0; iColumn < xdispColCount; iColumn++) {
                    YFieldValue fieldValue = rowValues.getFieldValue(xdispIndicees[iColumn]);
                    if (fieldValue.getColumnDefinition().isReadOnly()) {
                        fieldValue.setROValue("");
                    } else {
                        fieldValue.modifyValue("");
                    }
                }
            }

            fireChanged(new YDBOChangeEvent(ChangeEventType.UPDATE, iRow, rowValues));

        } catch (NullPointerException e) {
            throw new YProgramException(this, "Die Felder f\u00fcr die Anzeige wurden nicht gesetzt.");
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new YProgramException(this, "Ung\u00fcltiger Index: " + e.getMessage());
        }

    }

    /**
     * Raises changeLevel while each row is cleared and lowers it in the finally block even if a
     * row throws. A single change event with no arguments is fired afterwards.
     */
    public void clearDispValues() throws YException, YProgramException {
        changeLevel++;
        try {
            final int nRows = getRowCount();
            for (int iRow = 0; iRow < nRows; iRow++) {
                clearDispValues(iRow);
            }
        } finally {
            changeLevel--;
        }
        fireChanged(new YDBOChangeEvent());
    }

//-------------------------------------
// Markierungen nach dem Speichern
//-------------------------------------

    protected void unsetPosted() throws YException {
        for (int iRow = 0; iRow < rows.size(); iRow++) {
            YRowValues rowValues = rows.get(iRow);
            rowValues.resetMarks();
        }
    }

    /**
     * Removes rows that carry a delete mark and lets the other rows apply their own posted state.
     * After a removal, iRow and nRows are lowered so the row that shifted into the freed slot is
     * checked next. Example: rows A (delete mark) and B; at iRow 0 A is removed, iRow becomes -1
     * and then 0 again, so B is checked. Returns true if a row was removed or any row reported a
     * change. No change event is fired.
     */
    protected boolean setPosted() throws YException {

        int nRows = rows.size();

        boolean rowsChanged = false;
        for (int iRow = 0; iRow < nRows; iRow++) {
            YRowValues row = rows.get(iRow);
            if (row.hasDeleteMark()) {
                rows.remove(iRow);
                iRow--;
                nRows--;

                rowsChanged = true;
                activeRow = -1;
            } else {
                rowsChanged |= row.setPosted();
            }
        }
        return rowsChanged;
    }

//------------------------------------
// Zeilen verschieben etc.
//------------------------------------

    public int moveUp(int iRow) throws YException {
        if (iRow == 0) {
            return 0;
        }
        try {
            YRowValues row = rows.remove(iRow);
            rows.insertElementAt(row, iRow - 1);
            fireChanged(new YDBOChangeEvent(ChangeEventType.INTERCHANGE, iRow - 1, iRow));
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new YProgramException(this, "Ung\u00fcltiger Index bei moveUp().");
        }
        return iRow - 1;
    }

    /**
     * The last row stays where it is and its index is returned. Otherwise the row swaps with its
     * successor, INTERCHANGE is fired for iRow and iRow + 1, and the new index is returned.
     */
    public int moveDown(int iRow) throws YException {
        if (iRow == rows.size() - 1) {
            return iRow;
        }
        try {
            YRowValues row = rows.remove(iRow);
            rows.insertElementAt(row, iRow + 1);
            fireChanged(new YDBOChangeEvent(ChangeEventType.INTERCHANGE, iRow, iRow + 1));
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new YProgramException(this, "Ung\u00fcltiger Index bei moveDown().");
        }
        return iRow + 1;
    }

//------------------
// Referenzierung
//------------------
    public int getRowCount() throws YException {
        return rows.size();
    }

    public final int getAbsRowCount() throws YException {
        return rows.size();
    }

    /**
     * Removing the row at or below the active index clears the selection. Removing a row above it
     * lowers the active index by one, so it still points at the same row. Example: active row 5,
     * removing row 2 gives active row 4. A DELETE event with the removed row follows.
     */
    public void removeRow(int iRow) throws YException {
        try {
            YRowValues rowValues = rows.get(iRow);
            rows.remove(iRow);
            if (iRow >= activeRow) {
                activeRow = -1;
            } else {
                activeRow--;
            }
            fireChanged(new YDBOChangeEvent(ChangeEventType.DELETE, iRow, rowValues));
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new YProgramException(this, "Ung\u00fcltiger Index bei removeRow().");
        }
    }

    /**
     * Implementations load the rows and return the list itself.
     */
    public abstract YDatabaseList fetch() throws YException;

//------------------------------------------------------
// Begrenzung der Anzahl der von der DB vorzuhaltene Zeilen
//------------------------------------------------------

    public int getMaxRows() {
        return maxRows;
    }

    /**
     * Stores the limit without any range check.
     */
    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    public boolean hasMoreRows() {
        return moreRows;
    }

}
