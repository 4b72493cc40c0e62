/*
 * Links existing table rows to a master object one at a time. qualify reads a row by its primary
 * key, points the row's foreign-key field at the master id and appends it. disQualify finds a
 * loaded row by that key and calls clearDispValues on it. Every constructor goes through the
 * private one, which sets the remove mode to UNLINK.
 */
package projektY.database;

import projektY.base.YException;
import projektY.base.YProgramException;

/**
 * Eine Liste f&uuml;r Objekte, die einzeln delektiert werden k&ouml;nnen.
 * Objektlink kann nicht gel&ouml;scht, sondern nur substituiert werden.
 *
 */

public class YQualifiedDetailList extends YDetailList {
	/**
	 * Both protected constructors chain here, so each instance starts with onRemove set to UNLINK.
	 */
	private YQualifiedDetailList (YSession session, int maxColumns) throws YProgramException {
		super(session, maxColumns);
		onRemove = OnRemove.UNLINK;
	}
	protected YQualifiedDetailList (YSession session, int maxColumns, YRowObject masterRowObject)
	throws YProgramException {
		this(session, maxColumns);
		this.masterRowObject = masterRowObject;
	}
	protected YQualifiedDetailList (YSession session, int maxColumns, int masterId)
	throws YException {
		this(session, maxColumns);
        // A master id of 0 or less throws before rowObjectId is assigned, so masterId=0 is
        // rejected.
        if (masterId <= 0) throw new YException(
                "Die masterId einer eigenständigen Detailliste muß > 0 sein.");
		rowObjectId = masterId;
	}
	
	
	@Override
	protected void checkFinalized () throws YProgramException {
        super.checkFinalized();
        // Checked only with assertions enabled: onRemove must still be UNLINK once the list is
        // finalized.
        assert onRemove==OnRemove.UNLINK;
	}
	
	
	
	/**
	 * Verk&uuml;pft ein vorhandenes Objekt mit dem Master-Objekt 
	 * @param rowObjId Objekt-Id des referenzierten RowObjectList-Objektes. <BR>
	 * @return Nummer des gef&uuml;llten Zeilen-Datenbuffers
	 */
	
	public int qualify (int rowObjId) throws YException {
		try {
            // Precondition, checked only with assertions enabled: the list must already be
            // finalized.
            assert finalized;
            
            StringBuffer sql = new StringBuffer();
            sql.append(sqlSelect);
            // The id is appended as an int, so the filter reads like " WHERE <pk>=42".
            sql.append(" WHERE " + rowPkDefinition.getName());
            sql.append("=");
            sql.append(rowObjId);
            
            sqlQuery.execute(sql.toString());
            // A missing row throws before anything is added, and the finally block still closes
            // the query.
            if (!sqlQuery.next()) throw new YException(
                    "Das Objekt id=" + Integer.toString(rowObjId)
                    + " Tabelle=" + tableName + " existiert nicht.");
            
            YRowValues rowValues = createRowValues();
            // Copies each result column, in definition order, into the field values of the new
            // row.
            for (int i=0; i<rowDefinition.getNColumns(); i++)
                getQueryResult(rowValues.getFieldValue(i));
            
            // Overwrites the copied foreign key with the master id, which links the row to the
            // master.
            rowValues.getFieldValue(rowObjectFkDefinition).modifyValue(Integer.toString(rowObjectId));
            addRowValues(rowValues);

        } finally {
            sqlQuery.close();
        }
        
        // Index of the appended row: if the list held 3 rows before, getRowCount() is 4 and 3 is
        // returned.
        return getRowCount()-1;
	}
	
    /**
     * Löst die Verknüpfung einer Zeile mit dem Master-Objekt.<BR>
     * @param rowObjId Objekt-Id -
     */
    
    public void disQualify (int rowObjId) throws YException {
        int objId;
        int nRows = getRowCount();
        // Linear search by primary key. Only the first match is cleared, and if nothing matches
        // the method throws.
        for (int iRow=0; iRow<nRows; iRow++) {
            objId = getRowValues(iRow).getAsInt(rowPkDefinition.getName());
            if (objId==rowObjId) {
                clearDispValues(iRow);
                return;
            }
        }
        throw new YProgramException(this, "Das Objekt mit der objId="+rowObjId +
            " ist nicht in der Liste.");
    }
    
}
