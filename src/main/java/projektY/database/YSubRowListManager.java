package projektY.database;

import projektY.base.YException;
import projektY.base.YProgramException;

/**
 * 
 * <p>Title: YSubRowListManager</p>
 *
 * <p>Description: Kapselt die Funktionalitaet
 * <ul>
 * 	<li>um aus einer Basis- eine Werte-/Sub-Liste zu machen</li>
 * 	<li>einen Index in der Unterliste (des Frontends) auf eine Index in der Basisliste (Datenbank) umzurechnen</li>
 * </ul>
 * </p>
 */

public class YSubRowListManager {

	private YRowObjectList rowObjectList;
	private int rolRowId;
	private YSubRowListImplementation subList;
	/**
	 * Absolute first and last index of the window; -1 and -2 mean empty, so iRowN-iRow0+1 yields
	 * 0.
	 */
	private int iRow0, iRowN;


	public YSubRowListManager(YRowObjectList indexingList, YSubRowListImplementation indexedSubList) {
		rowObjectList= indexingList;
		subList= indexedSubList;
		// rolRowId 0 means no window is set.
		rolRowId= 0;
		iRow0= -1;
		iRowN= -2;
	}

	//
	// Verifiziere Order:
	//
	void checkOrder(String[] order) throws YProgramException {
		// Before finalization the order is not verified here; checkOrder(YColumnDefinition) sets
		// it up instead.
		if (!subList.isFinalized()) return;
		// If the filter is already set, verify that the proper field alias is sorted by:
		String masterFkName= subList.getMasterFkDefinition().getName();
		if (order.length==0 || !order[0].equals(masterFkName)) throw new YProgramException(this,
			"Eine SubListe mu\u00df mit dem richtigen Alias nach dem Fremdschl\u00fcssel zur Hauptliste sortiert sein.");
	}

	//
	// Stelle Order korrekt ein:
	//
	void checkOrder(YColumnDefinition masterFkDefinition) throws YProgramException {
		String[] order= subList.getOrder();

		String masterFkName= masterFkDefinition.getName();
		// A null order becomes the foreign key alone; an empty array is accepted unchanged.
		if (order==null) {
			subList.setOrder(new String[] {masterFkName});
		}
		else {
			if (order.length!=0 && !order[0].equals(masterFkName))
				throw new YProgramException(this,
					"Eine SubListe mu\u00df nach dem Fremdschl\u00fcssel zur Detailliste sortiert sein.");
		}
	}


	//
	// Erzeuge Filter auf FK
	//
	public String createMasterFilter(String tableName,
		                                String alias,
		                               String idName,
		                               String filter,
		                               String filterRelation) {
		// Example: alias "s", FK "mid", idName "id", table "t", filter "x=1", relation "y=2" gives
		// "(s.mid IN (SELECT id FROM t WHERE x=1)) AND y=2". Filter and relation are inserted
		// verbatim.
		StringBuffer masterFilter= new StringBuffer(100);
		masterFilter.append(
		 "(" +
	     (alias.length()==0? "" : alias+".") + subList.getMasterFkDefinition().getName() +
	      " IN (SELECT " + idName +
	                " FROM " + tableName
	      );
		if (filter!=null && filter.length()>0)
			masterFilter.append(" WHERE " + filter);
		masterFilter.append("))");
		if (filterRelation!=null)
			masterFilter.append(" AND " + filterRelation);
		return masterFilter.toString();
	}


	YRowObjectList getRowObjectList() {
		return rowObjectList;
	}

  int getMasterId4Link(YRowValues subRowValues) throws YException {
  	return subRowValues.getFieldValue( subList.getMasterFkDefinition()).getValueAsInt();
  } 
	

	/*
	 * Initialize master field in subrows:
	 */
	void linkRows() throws YException {
		// Linear master search per sub row. Throws on the first unmatched foreign key; rows
		// already linked keep their masterRowId.
		int nSubRows= subList.getAbsRowCount();
		int nMasterRows= rowObjectList.getAbsRowCount();
		for (int iSubRow=0; iSubRow<nSubRows; iSubRow++) {
			YRowValues subRowValues= subList.getAbsRowValues(iSubRow);
			int masterId= getMasterId4Link(subRowValues);
			int iMasterRow;
			for (iMasterRow=0; iMasterRow<nMasterRows; iMasterRow++) {
				YRowValues masterRowValues= rowObjectList.getAbsRowValues(iMasterRow);
				if (masterRowValues.getPkFieldValue().getValueAsInt()==masterId) {
					subRowValues.masterRowId= masterRowValues.getRowId();
					break;
				}
			}
			if (iMasterRow>=nMasterRows) {
				String masterPkName= rowObjectList.getRowDefinition().getPkColumnDefinition().getName();
				throw new YProgramException(this,
					masterPkName + "=" + masterId + " in Masterliste nicht gefunden.");
			}
		}
	}

	/**
	 * Bestimme einen Bereich der Base-List der durchgeloopt werden kann
	 *
	 * @param masterRowId int
	 */
	void setSubWindow(int masterRowId) throws YException {
		YDBOChangeEvent changeEvent;
		boolean found= false;
		// The window is the contiguous run starting at the first match, so it relies on the list
		// being sorted by master foreign key; matches after a gap are not included.
		subList.setActiveRow(-1);
		rolRowId= 0;
		for (int iRow=0; iRow<subList.getAbsRowCount(); iRow++) {
			YRowValues rowValues= subList.getAbsRowValues(iRow);
			if (rowValues.masterRowId==masterRowId) {
				// found first plus all following rowValues
				found= true;
				int nRows=1;
				while (iRow+nRows < subList.getAbsRowCount()) {
					rowValues= subList.getAbsRowValues(iRow+nRows);
					if (rowValues.masterRowId!=masterRowId) break;
					else nRows++;
				}
				iRow0= iRow;
				iRowN= iRow+nRows-1;
				break;
			}
		}
		if (!found) {
			iRow0= -1;
			iRowN= -2;
		}
		// Set even when no rows match, so appends into an empty window are allowed.
		rolRowId= masterRowId;

		// :TODO: Ev. geht das besser durch Statusanzeige (checkStatus() ...)
		changeEvent= new YDBOChangeEvent();	// TODO: Explizit als allgemeines Event markieren
		subList.fireChanged(changeEvent);
		// The first row is activated only for a non-empty window, after listeners got the change
		// event.
		if (iRowN>=iRow0) {
			subList.setActiveRow(0);
		}
	}

	/**
	 * Waehrend jedes Loops ueber den gemanagten Bereich darf keine Reorganisation der
	 * Base-List stattfinden.
	 *
	 */
	int unsetSubWindow() throws YException{
		YDBOChangeEvent changeEvent;
		// Returns the previous master row id, 0 if no window was set.
		int oldDetailRowId= rolRowId;
		subList.setActiveRow(-1);
		iRow0= -1;
		iRowN= -2;
		rolRowId= 0;
		changeEvent= new YDBOChangeEvent();	// TODO: Explizit als allgemeines Event markieren
		subList.fireChanged(changeEvent);
		return oldDetailRowId;
	}

	/**
	 * Append is only allowed within a defined sub window
	 * @param rowValues2append YRowValues
	 * @return int
	 */
	int appendRowValues(YRowValues rowValues2append) throws YException {
		int subRowIndex= -1;
		if (rolRowId==0) {
			throw new YProgramException(this, "Kein Fenster (setSubWindow()) eingestellt.");
		}
		rowValues2append.masterRowId= rolRowId;

		// insert rowValues after last element of subwindow for this master rowId
		int iRow;
		// Insert after the window's last row, or at the end of the whole list when the window is
		// empty. Rows behind the insert point shift by one.
		if (iRowN>=0) iRow= iRowN+1;
		else iRow= subList.getAbsRowCount();
		subList.addRowValues(iRow, rowValues2append);

		// The first row appended to an empty window starts it.
		if (iRow0<0) iRow0= iRow;
		// update window to include new values
		iRowN= iRow;

		subRowIndex= iRowN - iRow0;
		YDBOChangeEvent changeEvent= new YDBOChangeEvent(
			YDBOChangeEvent.ChangeEventType.INSERT,
			subRowIndex, rowValues2append
		);
		subList.fireChanged(changeEvent);

		// activate the appended row
		subList.setActiveRow(iRowN - iRow0);
		return subRowIndex;
	}


	YRowValues append(YRowObject rowObject) throws YException{
		if (rolRowId==0) {
			throw new YProgramException(this, "Kein Fenster (setSubWindow()) eingestellt.");
		}
		YRowValues rowValues2append= subList.createRowValues();
		subList.assign(rowValues2append, rowObject);
		appendRowValues(rowValues2append);
		return rowValues2append;
	}

	int getRowCount() throws YException{
		if (rolRowId==0) {
			throw new YProgramException(this, "Fenster (setSubWindow( )) nicht oder nicht korrekt gesetzt.");
		}
		// Empty window: -2 - (-1) + 1 = 0.
		return iRowN-iRow0+1;
	}

	int subIndexToAbsolute(int subIndex) throws YProgramException {
		if (iRow0<0 || iRow0+subIndex>iRowN)
			throw new YProgramException(this, "Zeile au\u00dferhalb des gesetzen Fensters" +
				" oder Fenster nicht gesetzt.");
		return  iRow0+subIndex;
	}

	YRowValues getRowValues(int iRow) throws YException{
		try {
			return subList.getAbsRowValues(subIndexToAbsolute(iRow));
		}
		catch (ArrayIndexOutOfBoundsException e) {
			throw new YProgramException(this, "Ungültiger Index: " + e.getMessage());
		}
	}

	YRowValues removeRowValues(int iRow) throws YException{
		return subList.removeAbsRowValues(subIndexToAbsolute(iRow));
	}
	
	public void revertAll() throws YException{
		int nRows= subList.getAbsRowCount();
		for (int iRow=0; iRow<nRows; iRow++) {
			YRowValues rowValues= subList.getAbsRowValues(iRow);
			// Rows with a null primary key are removed rather than reverted; the index and count
			// step back so the row moving into that slot is not skipped.
			if (rowValues.getFieldValue(subList.getRowPkDefinition()).wasNull()) {
				subList.removeAbsRowValues(iRow);
				iRow--;
				nRows--;
			}
			else {
				rowValues.revert();
			}
		}
	}

	/**
	* Returns the row values for a sub index; appends new row values
	* if the index lies just behind the window.
	* @return YRowValues
	*/
	YRowValues getRowValues4Set(int iRow) 
		throws ArrayIndexOutOfBoundsException, YException {
		try {
			if (rolRowId==0) {
				throw new YProgramException(this, "Fenster (setSubWindow( )) nicht oder nicht korrekt gesetzt.");
			}
			// Example: window 4..6, iRow 3 gives 7 = iRowN+1, so a new row is inserted at 7 and
			// iRowN becomes 7. Unlike appendRowValues, no change event is fired.
			int iRowW= iRow+iRow0;
			if (iRowW==iRowN+1) { // append ??
				if (iRowW<0) { // TODO: Not sure this works
					iRowW= 0;
					iRow0= 0;
				} 
				YRowValues rowValues= subList.createRowValues();
				rowValues.masterRowId= rolRowId;
				subList.addRowValues(iRowW, rowValues);
				iRowN= iRowW;
				return rowValues;
			}
			else {
				return subList.getAbsRowValues(iRowW);
			}
		}
		catch (ArrayIndexOutOfBoundsException e) {
			throw new YProgramException(this, "Ungültiger Index: " + e.getMessage());
		}
	}
	
	int getRowListRowId() {
		return rolRowId;
	}
	
	boolean hasSubWindow() {
		// Any positive master row id counts as a window; 0 means none.
		return rolRowId > 0;
	}
	
	int getIRow0() {
		return iRow0;
	}
	
	int getIRowN() {
		return iRowN;
	}
}
