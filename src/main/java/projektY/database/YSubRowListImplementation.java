package projektY.database;

import projektY.base.YException;
import projektY.base.YProgramException;

/**
 * Contract that YSubRowListManager drives: methods named Abs index the whole row list of all
 * masters, while setActiveRow takes an index within the sub window.
 */
public interface YSubRowListImplementation {

	//
    // not changing original table contents
    // -----------------------------------------------------------------------------------------------
    // YDatabaseList:<ro>                             Original table contents
    //        |
    // YRowValuesList:<ro>                            remember fetched values
    //        |                                         && cached new rows to avoid database access
    // YChangedRowValuesList<rw>                      detect and remember changed values
    //
	void setMasterFilter(String sTableName, String pkName, String sWhere);
	
    //
	// Restrict this sublist to the sub rows of the given master row id
	//
	void setSubWindow(int masterRowId) throws YException;

	//
	// returns the master row id of the window that was set
	//
	int unsetSubWindow() throws YException;

	//
	// subclasses should not have changed filter
	//
	boolean isFinalized();
	
	/**
	 * Once isFinalized() is true, YSubRowListManager.checkOrder requires order[0] to equal the
	 * master foreign key name.
	 */
	void setOrder(String[] order) throws YProgramException;

	/**
	 * @return the order fields
	 */
	String[] getOrder();
	
	YDatabaseList fetch() throws YException;

	YRowValues createRowValues() throws YException;
	
	/**
	 * The manager passes the absolute index just after its window, or the row count when the
	 * window has no rows.
	 */
	YRowValues addRowValues(int insertPoint, YRowValues rowValues) throws YException;

	YRowValues assign(YRowValues destRowValues, YRowObject sourceBaseObject) throws YException;

	/**
	 * iRow is absolute over the whole list, not relative to the sub window.
	 */
	YRowValues removeAbsRowValues(int iRow) throws YException;

	YColumnDefinition getRowPkDefinition();

	YColumnDefinition getMasterFkDefinition();

	void revert() throws YException;

	void unsetPosted() throws YException;
	
	void post() throws YException;

	void checkNotNull() throws YNullValueException, YException;

	void clearDispValues() throws YException, YProgramException;
	
	boolean hasAbsValuesToStore(int index) throws YException;
	
	boolean hasChanged() throws YException;

	boolean setDefaults() throws YException;
	
	String getName() throws YException;

	void fireChanged(YDBOChangeEvent changeEvent) throws YException;

	boolean setPosted() throws YException;

	int getAbsRowCount() throws YException;

	YRowValues getAbsRowValues(int index) throws YException;

	/**
	 * Sets the active row
	 * @param rowIndex
	 * 		 the row index within the sub window, -1 for no active row
	 * @return 
	 * 		The former active row
	 */
	int setActiveRow(int rowIndex) throws YException;
	
	void requestActiveRowValues() throws YException;


}
