/*
 * Holds the rows of a child table that belong to one master record, found either through a master
 * row object or through a bare master id, and loads and stores them with generated SQL. Definition
 * code adds the foreign-key column with addRowObjectFkField, and checkFinalized then requires that
 * column and normalises the alias prefix. fetch builds a WHERE clause that ANDs the filter,
 * andWhere and the foreign-key equality, loads at most maxRows rows, fetches every sub-list and
 * selects the first row. postThis walks the rows without a delete mark and issues INSERT, UPDATE,
 * DELETE or unlink statements, depending on whether a row already has a primary key and whether it
 * holds values to store. rowObjectId carries the master id between fetch, posting and
 * setAutoRowObjectId.
 */
package projektY.database;

import projektY.base.YException;
import projektY.base.YProgramException;

public class YDetailList extends YRowObjectList {

	/**
	 * Chooses what postThis and removeAll do with a stored row that has been removed: DELETE drops
	 * it, and UNLINK keeps it but sets its master foreign key to null. checkFinalized asserts that
	 * UNDEFINED is not in effect.
	 */
	protected enum OnRemove { UNDEFINED, DELETE, UNLINK };

	/**
	 * Column that holds the master id. fetch filters on it and setAutoRowObjectId writes it into
	 * every row; it may be set only once.
	 */
	protected YColumnDefinition rowObjectFkDefinition;

	/**
	 * Table alias put before the foreign-key column name in the WHERE clause. checkFinalized turns
	 * null into an empty string and ensures a trailing dot, so "d" becomes "d." and "d." stays as
	 * it is.
	 */
	protected String rowObjectFkAlias;

	/**
	 * Foreign-key column that postThis fills on insert and clears on unlink. addRowObjectFkField
	 * points it at the same column as rowObjectFkDefinition, and setRowObjectFk writes the other
	 * column only when the two differ.
	 */
	protected YColumnDefinition masterRowFkDefinition;

	/**
	 * Master record whose primary key supplies the id when it is set; it is null for lists built
	 * around a bare master id.
	 */
	protected YRowObject masterRowObject;

	/**
	 * Master id used when masterRowObject is null, and the id that fetch last used. 0 means
	 * unknown, and fetch then throws.
	 */
	protected int rowObjectId = 0;

	/**
	 * True while rowObjectId came from setAutoRowObjectId and has not yet been posted; unsetPosted
	 * then resets the id to 0.
	 */
	protected boolean autoRowObjectId = false;

	protected OnRemove onRemove = OnRemove.DELETE;
	

	protected YDetailList(YSession session, int maxColumns, boolean readOnly) throws YProgramException {
		super(session, maxColumns, readOnly);
	}

	protected YDetailList(YSession session, int maxColumns) throws YProgramException {
		this(session, maxColumns, false);
	}

	/**
	 * Requires a non-null master. The id is read from the master's primary key at fetch time, not
	 * here.
	 */
	protected YDetailList(YSession session, int maxColumns, YRowObject masterRowObject) throws YException {
		this(session, maxColumns);
		
		if(masterRowObject == null)
			throw new YProgramException(this, "Das MasterRowObject einer DetailList kann nicht null sein.");		
		
		this.masterRowObject = masterRowObject;
	}

	/**
	 * Standalone list bound to a fixed master id, which must be greater than 0.
	 */
	protected YDetailList(YSession session, int maxColumns, int masterId, boolean readOnly) throws YException {
		this(session, maxColumns, readOnly);
		if(masterId <= 0) 
			throw new YException("Die masterId einer eigenst\u00e4ndigen Detailliste mu\u00df > 0 sein.");
		rowObjectId = masterId;
	}
	protected YDetailList(YSession session, int maxColumns, int masterId) throws YException {
		this(session, maxColumns, masterId, false);
	}


	/**
	 * Throws instead of returning null for lists built from a master id.
	 */
	public YRowObject getMasterRowObject() throws YProgramException {
		if (masterRowObject==null) throw new YProgramException(this, "Die Detailliste besitzt kein Master-Rowobjekt.");
		return masterRowObject;
	}

	/**
	 * Registers a foreign-key column whose values link rows of this list to the given sub-detail
	 * list.
	 */
	protected YListFkColumnDefinition addSubDetailFkField(String fieldName, YSubDetailList subTable) throws YException {
		return rowDefinition.addFkColumnDefinition(fieldName, subTable);
	}

	/**
	 * Adds the foreign key as an INT column and uses it in both roles. It must be called once, and
	 * before any separate master foreign key is set; otherwise a YProgramException is thrown.
	 */
	public YColumnDefinition addRowObjectFkField(String fieldName, boolean readOnly) throws YException {
		if (rowObjectFkDefinition!=null) throw new YProgramException(this, "rowObjectFkDefinition ist bereits gesetzt.");
		if (masterRowFkDefinition!=null) throw new YProgramException(this, "masterRowFkDefinition darf erst nach rowObjectFkDefinition gesetzt werden.");
		rowObjectFkDefinition = rowDefinition.addColumnDefinition(fieldName, YColumnDefinition.FieldType.INT, false, readOnly);
		masterRowFkDefinition = rowObjectFkDefinition;
		return rowObjectFkDefinition;
	}

	public YColumnDefinition addRowObjectFkField(String fieldName) throws YException {
		return addRowObjectFkField(fieldName, false);
	}


	@Override
	protected void checkFinalized() throws YProgramException {
		super.checkFinalized();
		
		assert (onRemove != OnRemove.UNDEFINED);			
		if(rowObjectFkDefinition==null) throw new YProgramException(this, "Fremdschl\u00fcssel zum Master-Zeilenobjekt nicht definiert.");
			
		
		if(rowObjectFkAlias == null) 
			rowObjectFkAlias = "";
		else {
			int l = rowObjectFkAlias.length();
			if(l >0 && rowObjectFkAlias.charAt(l-1) != '.') 
				rowObjectFkAlias += ".";
		}
	}

	
	/**
	 * Adds an empty row. Its keys are filled in later by postThis, not here.
	 */
	public YRowValues append() throws YException 
	{
		YRowValues rowValues = createRowValues();
		return addRowValues(rowValues);
	}

	@Override
	public YRowValues append(YRowObject rowObject) throws YException {
		YRowValues rowValues = super.append(rowObject);
		rowValues.setAsString(masterRowFkDefinition.getFieldValueIndex(), rowObject.getPkFieldValue().getValue());
		return rowValues;
	}
	
	/**
	 * With filter "a=1", andWhere "b=2", alias "d.", column fk and id 7, the text appended to
	 * sqlSelect is WHERE ((a=1) AND b=2 AND d.fk=7). With neither a filter nor andWhere it is
	 * WHERE (d.fk=7). The parentheses around the filter keep an OR inside it from binding across
	 * the AND.
	 */
	protected String createSelectWhere(int rowObjectId) throws YException {
		StringBuffer sqlBuffer = new StringBuffer(sqlSelect);
		StringBuffer whereBuffer = new StringBuffer();
		
		whereBuffer.append(createFilterExpression());
		
		if(andWhere != null) {
			if(whereBuffer.length() > 0) {
				whereBuffer.insert(0, '(');
				whereBuffer.append(')');
				whereBuffer.append(" AND ");
			}
			whereBuffer.append(andWhere);
		}
		if(whereBuffer.length() > 0) whereBuffer.append(" AND ");
		whereBuffer.append(rowObjectFkAlias);
		whereBuffer.append(rowObjectFkDefinition.getName());
		whereBuffer.append('=');
		whereBuffer.append(rowObjectId);

		sqlBuffer.append(" WHERE (");
		sqlBuffer.append(whereBuffer);
		sqlBuffer.append(')');

		return sqlBuffer.toString();
	}


	@Override
	public YDetailList fetch() throws YProgramException, YException {
		
		int masterId;
		int iSub;
		changeLevel++;
		try {	
			assert(finalized);
			
			// The id comes from the master's primary key when a master is set, otherwise from
			// rowObjectId; an empty key string is rejected.
			if(masterRowObject==null) {
				if(rowObjectId == 0) 
					throw new YProgramException(this, "Die Id des Master-Zeilenobjekts ist nicht bekannt.");	
				masterId = rowObjectId;
			} else {
				String idString = masterRowObject.getPkFieldValue().getValue0();
				if(idString.length()==0) throw new YProgramException(this, "fetch() erfordert ein gef\u00fclltes Master-Objekt.");
				masterId = (new Integer(idString)).intValue();
			}

			StringBuffer sql = new StringBuffer();
			sql.append(createSelectWhere(masterId));

			// The order entries are joined with commas, so {"pos", "name"} gives ORDER BY pos,
			// name.
			if(order != null) {
				sql.append(" ORDER BY ");
				for(int i = 0; i < order.length; i++) {
					if(i > 0) sql.append(", ");
					sql.append(order[i]);
				}
			}

			sqlQuery.execute(sql.toString());
			
			// The old rows are dropped only after the query has run, so a failing query leaves
			// them in place.
			clearRowValues();

			// With maxRows 10, the eleventh result row is not loaded but sets moreRows to show
			// that the result was cut off. A maxRows of 0 or less means no limit.
			boolean hasMaxRows = maxRows > 0;
			moreRows = false;
			int iRow = 0;
			while(sqlQuery.next()) {
				if(hasMaxRows && iRow >= maxRows) {
					moreRows = true;
					break;
				}
				
				YRowValues rowValues = createRowValues(); 
				for(int i = 0; i < rowDefinition.getNColumns(); i++)
					getQueryResult(rowValues.getFieldValue(i));
				addRowValues(rowValues);
				iRow++;	
			}
			// Remembered so that requery and postThis use the same master id.
			rowObjectId = masterId;

			for(iSub = 0; iSub < subListImplementations.size(); iSub++)
				subListImplementations.get(iSub).fetch();
			return this;
		} finally {
			sqlQuery.close();
			changeLevel--;
			fireChanged(new YDBOChangeEvent());
			if(getAbsRowCount() > 0)
				setActiveRow(0);
		}
	}

	/**
	 * For lists without a master object: sets the master id and loads its rows. Asserts that no
	 * master object is set.
	 */
	public YDetailList fetch(int rowObjectId)
		throws YException 
	{
		assert(finalized);
		assert(masterRowObject == null);
		
		this.rowObjectId = rowObjectId;
		
		fetch();
		return this;
	}

	public void requery() throws YException {
		fetch();
	}
	
	public String getRowObjectFkAlias() {
		return rowObjectFkAlias;
	}

	public YColumnDefinition getMasterFkDefinition() {
		return masterRowFkDefinition;
	}




	/**
	 * Returns the stored master id for every row; rowValues is not read.
	 */
	int getMasterFkValueAsInt(YRowValues rowValues) throws YException {
		return rowObjectId;
	}

	/**
	 * Unterliste: setzt beim Einfügen auch den Fremdschlüssel zum Master-Zeilenobjekt.
	 */
	void setRowObjectFk(YRowValues rowValues) throws YException {
		// When the master foreign key is a separate column, the row-object key gets the master's
		// primary key, or rowObjectId when there is no master. After addRowObjectFkField both are
		// one column, which postThis has already filled.
		if(rowObjectFkDefinition != masterRowFkDefinition)
			rowValues.getFieldValue(rowObjectFkDefinition).setAutoId(masterRowObject == null ? rowObjectId : masterRowObject.getPkFieldValueAsInt());
	}



	@Override
	protected void postThis() throws YException {
		YDatabase database = session.getDatabase();
		StringBuffer sql = new StringBuffer();																				
		StringBuffer sql2 = new StringBuffer();																				

		for(int iRow = 0; iRow < getAbsRowCount(); iRow++) {
			YRowValues rowValues = getAbsRowValues(iRow);
			if(!rowValues.hasDeleteMark()) {

				beforeRow(iRow, rowValues);
				YFieldValue pkFieldValue = rowValues.getFieldValue(rowPkDefinition);
				YFieldValue fkFieldValue = rowValues.getFieldValue(masterRowFkDefinition);

				// The buffers are reused across rows, so they are emptied first.
				sql.delete(0, sql.length());
				sql2.delete(0, sql2.length());

				int nSqlFields = 0;
				
				// wasNull on the key tells new rows apart from stored ones.
				if(pkFieldValue.wasNull()) {
					if(hasValuesToStore(rowValues)) { 
						int detailId = database.nextId(tableName); 
						pkFieldValue.setAutoId(detailId);
	
						// Both keys are set before the column list is built, so they are included
						// in the INSERT.
						fkFieldValue.setAutoId(getMasterFkValueAsInt(rowValues)); 
						setRowObjectFk(rowValues);
	
						sql.append("INSERT INTO " + tableName + "(");
						sql2.append(" VALUES (");

						for(int iCol = 0; iCol < rowDefinition.getNColumns(); iCol++) {
							YFieldValue fieldValue = rowValues.getFieldValue(iCol);
							// Alias, read-only and null fields are left out, so fields id and fk
							// with a null note column give INSERT INTO t(id, fk) VALUES (...).
							if(!fieldValue.isAlias() && !fieldValue.getColumnDefinition().isReadOnly() && !fieldValue.isNull()) {
								if(nSqlFields > 0) { 
									sql.append(", ");
									sql2.append(", ");
								}
								sql.append(fieldValue.getColumnDefinition().getName());
								sql2.append(sqlValue(fieldValue));
								nSqlFields++;
							}
						}
						sql.append(")");
						sql.append(sql2);
						sql.append(")");		
						rowValues.setPostMark();																							
					}
					else
						rowValues.setDeleteMark();
				}
				else {
					if(hasValuesToStore(rowValues)) {															
						sql.append("UPDATE " + tableName + " SET ");
						for(int iCol = 0; iCol < rowDefinition.getNColumns(); iCol++) {
							YFieldValue fieldValue = rowValues.getFieldValue(iCol);
							// Only changed, writable, non-key, non-alias fields go into SET.
							if(!fieldValue.isAlias()
									&& !fieldValue.getColumnDefinition().isReadOnly()
									&& !fieldValue.getColumnDefinition().isPrimaryKey() 
									&& fieldValue.hasChanged())
							{
								if(nSqlFields > 0) { 
									sql.append(", ");
								}
								sql.append(rowValues.getFieldValue(iCol).getColumnDefinition().getName() + "=");
								sql.append(sqlValue(rowValues.getFieldValue(iCol)));																						
								nSqlFields++;
							}
						}
						// A stored row that has values but no changed field gets no statement and
						// no post mark, and afterRow is skipped for it as well.
						if(nSqlFields==0) continue;
						rowValues.setPostMark();															
					}
					else {
						// Unlinking keeps the row but clears its master foreign key.
						if(onRemove==OnRemove.UNLINK) 
							sql.append("UPDATE " + tableName + " SET " + fkFieldValue.getColumnDefinition().getName() + "=null");
						else if(onRemove==OnRemove.DELETE) 
							sql.append("DELETE FROM " + tableName);
						rowValues.setDeleteMark();
					}

					// Each UPDATE or DELETE of a stored row targets it by its primary key.
					sql.append(" WHERE " + rowPkDefinition.getName() + "=" + pkFieldValue.getValue0());									
				}
				// New rows with nothing to store leave sql empty, so no statement runs for them.
				if(sql.length() > 0) {
					if(!database.isInTransaction()) 
						database.startTransaction();
					sqlDml.execute(sql.toString());
				}
				afterRow(iRow, rowValues);
			}
		}
	}

	/**
	 * Marks every visible row deleted and runs one DELETE or unlink statement over the stored
	 * keys, such as WHERE id IN (3, 9); unsaved rows are only marked. A transaction is opened and
	 * committed here only if none was open before, and setPosted follows only in that case. A
	 * failure rolls back only a transaction that was opened here.
	 */
	public void removeAll() throws YException {
		assert(finalized);
		YDatabase database = session.getDatabase();
		boolean wasInTransaction = database.isInTransaction();
		StringBuffer sql = new StringBuffer();
		// An empty list returns before any SQL runs or any transaction starts.
		if(getRowCount()==0) return;
		try {
			// With onRemove UNDEFINED the method returns without marking any row.
			if(onRemove==OnRemove.DELETE)
				sql.append("DELETE FROM " + tableName);
			else if(onRemove==OnRemove.UNLINK)
				sql.append("UPDATE " + tableName + " SET " + masterRowFkDefinition.getName() + "=NULL");
			else return;
			sql.append(" WHERE " + rowPkDefinition.getName() + " IN (");
			int nIds = 0;
			for(int iRow = 0; iRow < getRowCount(); iRow++) {
				YRowValues row = getRowValues(iRow);
				row.setDeleteMark();
				if(row.getFieldValue(rowPkDefinition).wasNull()) continue;	// nicht gespeicherte Zeile
				// nIds++ > 0 compares before incrementing, so a comma goes before every id except
				// the first.
				if(nIds++ > 0) sql.append(", ");
				sql.append(row.getFieldValue(rowPkDefinition).getValue0());
			}
			sql.append(')');
			if(!wasInTransaction) database.startTransaction();
			// If every row was unsaved, no statement runs, but the transaction is still started
			// and committed.
			if(nIds > 0) sqlDml.execute(sql.toString());
			if(!wasInTransaction && database.isInTransaction()) {
				database.commit();
				setPosted();
			}
		} catch(YException e) {
			if(!wasInTransaction && database.isInTransaction()) 
				database.rollback();
			throw e;
		}
	}
	
	/**
	 * Drops the rows but keeps rowObjectId, unlike clear.
	 */
	public void clearRows() throws YException {
		clearRowValues();
	}
	public void clear() throws YException {
		// Also forgets the master id, so a later fetch without a master object throws until a new
		// id is set.
		rowObjectId = 0;
		clearRowValues();
	}

	public int getRowObjectId() { return rowObjectId; }


	/**
	 * Appends the dot itself, so callers pass the bare alias: "d" gives "d.".
	 */
	protected void setRowObjectFkAlias(String alias) {
		rowObjectFkAlias = alias + ".";
	}


	/**
	 * Sets the master id and writes it into the row-object foreign key of each visible row. Throws
	 * if an id is already set, and flags the id as automatic so that unsetPosted can undo it.
	 */
	void setAutoRowObjectId(int rowObjectId) throws YException {
		if(this.rowObjectId > 0) throw new YProgramException(this, "rowObjectId einer Detailliste mehrfach gesetzt.");
		this.rowObjectId = rowObjectId;
		autoRowObjectId = true;
		int nRows = getRowCount();
		for(int iRow = 0; iRow < nRows; iRow++) {
			YRowValues rowValues = getRowValues(iRow);
			rowValues.getFieldValue(rowObjectFkDefinition).setAutoId(rowObjectId);
		}
	}


	@Override
	protected void unsetPosted() throws YException {
		super.unsetPosted();
		if(autoRowObjectId) {													
			autoRowObjectId = false;
			rowObjectId = 0; 
		}
	}

	@Override
	protected boolean setPosted() throws YException {
		autoRowObjectId = false;
		return super.setPosted();
	}
	
	/**
	 * Searches the visible rows one by one for the row id; an unknown id throws.
	 */
	public YFieldValue getPkValueByRowId(int rowId) throws YException {
		for(int iRow = 0; iRow < getRowCount(); iRow++) {
			YRowValues rowValues = getRowValues(iRow);
			if(rowValues.getRowId() == rowId) return rowValues.getFieldValue(rowPkDefinition);
		}
		throw new YProgramException(this, "Ung\u00fcltige rowId: " + String.valueOf(rowId));
	}
	public int getPkAsIntByRowId(int rowId) throws YException {
		return getPkValueByRowId(rowId).getValueAsInt();
	}
}
