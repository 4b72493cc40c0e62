package projektY.database;

import projektY.base.YException;
import projektY.base.YProgramException;
import projektY.database.YColumnDefinition.FieldType;

/**
 * Repräsentiert eine Liste von Datenzeilen in Beziehung zu einem Master-Datensatz,
 * bei denen man über Checkboxen ankreuzen kann, ob diese zum Master-Datensatz gehören oder nicht.
 */
public class YCheckDetailList extends YLinkedDetailList {

	/**
	 * Required whenever checklistId > 0; checkFinalized() throws otherwise.
	 */
	YColumnDefinition checklistIdDefinition;
	int checklistId;
	private boolean fetched;
	
	/**
	 * A checklistId of 0 adds no checklist condition to the generated WHERE clauses.
	 */
	public YCheckDetailList(YSession session, int maxColumns, YRowObject masterRowObject, int checklistId) throws YException {
		super(session, maxColumns, masterRowObject);
		this.checklistId = checklistId;
		fetched = false;
	}
	
	public YCheckDetailList(YSession session, int maxColumns, YRowObject masterRowObject) throws YException {
		this(session, maxColumns, masterRowObject, 0);
	}

	public YCheckDetailList(YSession session, int maxColumns, int masterId, int checklistId) throws YException {
		super(session, maxColumns, masterId);
		this.checklistId = checklistId;
		fetched = false;
	}
	
	public YCheckDetailList(YSession session, int maxColumns, int masterId) throws YException {
		this(session, maxColumns, masterId, 0);
	}

	/**
	 * Wird benutzt, wenn für verschiedene Checklists dieselbe YCheckDetailList genutzt wird.
	 */
	protected YColumnDefinition addChecklistIdField(String fieldName) throws YException {
		checklistIdDefinition = super.addDetailDBField(fieldName, FieldType.INT);
		return checklistIdDefinition;
	}
	
	/**
	 * Registriert die Checkbox in der Tabelle.
	 * @param fieldName		Name des Feldes
	 * @return				neu erzeugtes ColumnDefinition
	 * @throws YException
	 */
	protected YCheckColumnDefinition addCheckField(String fieldName) throws YException {
		return rowDefinition.addCheckColumnDefinition(fieldName);
	}
	
	/**
	 * Link columns get alias l and the detail FK is skipped; detail columns follow with alias d
	 * and a leading comma, so at least one other link column must exist.
	 */
	String createSQLSelect() throws YProgramException {
		StringBuffer sql = new StringBuffer(100);
		int iCol;
		for (iCol=0; iCol<linkDefinitions.size(); iCol++) {
			YColumnDefinition columnDefinition = linkDefinitions.get(iCol);
			if (columnDefinition != detailFkDefinition) {	// detailFkDefinition wird nicht gesondert benötigt
				if (sql.length()>0)
					sql.append(", ");
				sql.append("l."+columnDefinition.getName());	// Alias 'l' für die Link-Tabelle
			}
		}
		// The prefix is inserted after the loop so the comma test sees only the column list.
		sql.insert(0, "SELECT ");
		for (iCol=0; iCol<detailDefinitions.size(); iCol++) {
			sql.append(", d."+detailDefinitions.get(iCol).getName());	// Alias 'd' für die Detail-Tabelle
		}
		return sql.toString();
	}
	
	@Override
	protected void checkFinalized() throws YProgramException {
		// The select list is built on the first check and then reused.
		if (sqlSelect == null)
			sqlSelect = createSQLSelect();
		if (checklistId > 0 && checklistIdDefinition == null)
			throw new YProgramException(this, "Benutzung von checklistId erfordert Aufruf von addChecklistIdField().");
		super.checkFinalized();
	}

	@Override
	protected String createSelectWhere(int masterId) throws YException {
		StringBuffer sql = new StringBuffer(100);
		sql.append(sqlSelect);

		sql.append(" FROM "+tableName+" l RIGHT OUTER JOIN "+detailName+" d");
		sql.append(" ON (l."+detailFkDefinition.getName()+"="+"d."+rowPkDefinition.getName());
		// The master condition sits in ON, not WHERE, so the outer join keeps every detail row and
		// leaves link columns null where no link to this master exists.
		sql.append(" AND l."+rowObjectFkDefinition.getName()+"="+masterId+")");
		String filter = super.createFilterExpression();
		if (filter.length()>0 || checklistId>0) {
			sql.append(" WHERE ");
			if (checklistId>0) {
				sql.append(checklistIdDefinition.getName());
				sql.append('=');
				sql.append(checklistId);
			}
			if (filter.length()>0) {
				if (checklistId>0)
					sql.append(" AND ");		
				sql.append(filter);
			}
		}

		return sql.toString();
	}
	
	/**
	 * SQL-Select für fetchBlank() ausfüllen.
	 */
	protected String createSQLSelectBlank() throws YException {
		StringBuffer sql = new StringBuffer(100);
		sql.append("SELECT ");
		int iCol;
		for (iCol=0; iCol<detailDefinitions.size(); iCol++) {
			if (iCol>0)
				sql.append(", ");
			sql.append(detailDefinitions.get(iCol).getName());
		}
		sql.append(" FROM ");
		sql.append(detailName);
		String filter = super.createFilterExpression();
		if (filter.length()>0 || checklistId>0) {
			sql.append(" WHERE ");
			if (checklistId>0) {
				sql.append(checklistIdDefinition.getName());
				sql.append('=');
				sql.append(checklistId);
			}
			if (filter.length()>0) {
				if (checklistId>0)
					sql.append(" AND ");		
				sql.append(filter);
			}
		}
		
		// The order entries are appended as given, separated by commas.
		if (order != null) {
			sql.append(" ORDER BY ");
			for (iCol=0; iCol<order.length; iCol++) {
				if (iCol>0)
					sql.append(", ");
				sql.append(order[iCol]);
			}
		}

		return sql.toString();
	}

	/**
	 * Lädt nur die Detail-Datensätze ohne Verknüpfung zu einem Master-Datensatz; alle Zeilen sind ungecheckt.
	 */
	public void fetchBlank() throws YException {
		// changeLevel stays raised for the whole load; the finally block lowers it and fires one
		// change event even if the load fails.
		changeLevel++;
		try {
			assert(finalized);
			String sql = createSQLSelectBlank();
			sqlQuery.execute(sql.toString());
			clearRowValues();
			// maxRows of 0 or less means no limit. Otherwise one extra row is read to detect more,
			// e.g. maxRows 50 stops at the 51st and sets moreRows.
			boolean mayHaveMoreRows = maxRows>0;
			moreRows = false;
			int iRow = 0;
			while (sqlQuery.next()) {
				if (mayHaveMoreRows && iRow>=maxRows) {
					moreRows = true;
					break;
				}
			
				YRowValues rowValues = createRowValues();
				int iCol;
				// In den Link-Feldern stehen keine Werte, also auf Null setzen
				for (iCol=0; iCol<linkDefinitions.size(); iCol++) {
					YColumnDefinition columnDefinition = linkDefinitions.get(iCol);
					rowValues.getFieldValue(columnDefinition).gotValue("");
				}
				// Detail-Datenwerte holen
				for (iCol=0; iCol<detailDefinitions.size(); iCol++) {
					YColumnDefinition columnDefinition = detailDefinitions.get(iCol);
					getQueryResult(rowValues.getFieldValue(columnDefinition));
				}
				// Blank rows have no link, so every row starts unchecked.
				rowValues.setChecked(false);
				addRowValues(rowValues);
				iRow++;
			}
			// Sub-lists are fetched only after all rows of this list exist.
			for (int iSub=0; iSub<subListImplementations.size(); iSub++)
				subListImplementations.get(iSub).fetch();
			fetched = true;
		} finally {
			sqlQuery.close();
			changeLevel--;
			fireChanged(new YDBOChangeEvent());	// Notifiziere die Views, damit diese sich aktualisieren.
		}		
	}

	/**
	 * Uses absolute indices, so hidden rows are included; a row is checked exactly when its master
	 * FK is not null.
	 */
	void setCheckedAfterFetch() throws YException {
		for (int iRow=0; iRow<getAbsRowCount(); iRow++) {
			YRowValues rowValues = getAbsRowValues(iRow);
			rowValues.setChecked(!rowValues.getFieldValue(rowObjectFkDefinition).isNull());
		}
	}

	@Override
	public YCheckDetailList fetch() throws YException {
		// Ohne Master-Datensatz (Id 0) werden nur die Blanko-Datensätze geladen.
		try {
			changeLevel++;
			int masterId;
			// Without a master object the stored rowObjectId decides; an id of 0 loads only blank
			// rows.
			if (masterRowObject == null)
				masterId = rowObjectId;
			else
				masterId = masterRowObject.getPkFieldValue().getValueAsInt(0);
			if (masterId == 0) {
				fetchBlank();
			} else {
				// Stored so that later calls without a master object, such as post(), use the same
				// id.
				rowObjectId = masterId;
				super.fetch();
				// Checkbox-Felder anhand der FK-Verknüpfung ins Master-Objekt setzen
				for (int iRow=0; iRow<getRowCount(); iRow++) {
					YRowValues rowValues = getRowValues(iRow);
					rowValues.setChecked(!rowValues.getFieldValue(rowObjectFkDefinition).isNull());
				}
				fireChanged(new YDBOChangeEvent());	// Notifiziere die Views, damit diese sich aktualisieren.
			}
			fetched = true;
			return this;
		} finally {
			changeLevel--;
			fireChanged(new YDBOChangeEvent());	// Notifiziere die Views, damit diese sich aktualisieren.
		}
	}

	/**
	 * Changes only the in-memory checkmark and reports an UPDATE for this row; nothing is written
	 * before post().
	 */
	public void setChecked(int iRow, boolean checked) throws YException {
		YRowValues rowValues = getRowValues(iRow);
		rowValues.setChecked(checked);
		fireChanged(new YDBOChangeEvent(YDBOChangeEvent.ChangeEventType.UPDATE, iRow, rowValues));
	}
	
	/**
	 * Setzt in allen existierenden Zeilen, also auch in den zur Zeit unsichtbaren, die Link-Felder außer PK und Detail-FK
	 * ungepostet auf Null und entfernt die Häkchen.
	 * <p>Wurde die Liste noch nicht geholt, werden stattdessen die Blanko-Datensätze geladen.
	 * @throws YException
	 */
	public void clear() throws YException
	{
		if (fetched) {
			for (int iRow=0; iRow<getAbsRowCount(); iRow++) {
				YRowValues rowValues = getAbsRowValues(iRow);
				// Alle Link-Felder außer PK und FK auf Null setzen
				for (int iCol=0; iCol<linkDefinitions.size(); iCol++) {
					YColumnDefinition columnDefinition = linkDefinitions.get(iCol);
					if (columnDefinition!=rowPkDefinition && columnDefinition!=detailFkDefinition) {
						rowValues.getFieldValue(columnDefinition).gotValue("");	// ungepostet auf Null setzen
						rowValues.setChecked(false);
					}
				}
			}
			// With rowObjectId reset, a later fetch() without a master object loads blank rows.
			rowObjectId = 0;
			fireChanged(new YDBOChangeEvent());	// Notifiziere die Views, damit diese sich aktualisieren.
		} else
			fetchBlank();
	}

	/**
	 * Liefert die Id des Master-Datensatzes; ohne Master-Objekt die gespeicherte rowObjectId.
	 */
	int getMasterPkValueAsInt(YRowValues rowValues) throws YException {
		if (masterRowObject == null)
			return rowObjectId;
		else
			return masterRowObject.getPkFieldValue().getValueAsInt();
	}

	@Override
	public void post() throws YException
	{
		int nRows = getRowCount();
		for (int iRow=0; iRow<nRows; iRow++) {
			YRowValues rowValues = getRowValues(iRow);
			YFieldValue fvMasterFk = rowValues.getFieldValue(masterRowFkDefinition);
			// Checked rows get the master PK in their master FK; unchecked rows have their link
			// fields nulled so that storing removes the link.
			if (isChecked(iRow)) {
				fvMasterFk.modifyValue(getMasterPkValueAsInt(rowValues));
			}
			// Link-Verbindung löschen, d.h. alle Felder außer Detail-FK und dem Feld "checked_id__" vor dem Posten auf Null setzen
			else {
				for (int iCol=0; iCol<linkDefinitions.size(); iCol++) {
					YColumnDefinition columnDefinition = linkDefinitions.get(iCol);
					if (columnDefinition != detailFkDefinition)
						if (!columnDefinition.getName().equals("checked_id__")) {
							YFieldValue fieldValue = rowValues.getFieldValue(columnDefinition);
							fieldValue.modifyToNull();
						}
				}					
			}
		}
		// Must come after the loop so the modified link fields are what gets stored.
		super.post();	// Übertrage die Daten in die Datenbank 
	}

	public boolean isChecked(int iRow) throws YException {
		YRowValues rowValues = getRowValues(iRow);
		boolean checked = rowValues.isChecked();
		// Wenn die Checkbox nicht gesetzt ist, gilt die Zeile als gecheckt, sobald in einem Link-Feld ein Wert steht.
		if (!checked) {
			int nCols = linkDefinitions.size();
			// With two or fewer link columns only the checkmark decides.
			if (nCols > 2) {
				for (int iCol=0; iCol<nCols; iCol++) {
					YColumnDefinition columnDefinition = linkDefinitions.get(iCol);
					if (!columnDefinition.isCheck())	// eigenes Checkbox-Feld
						if (columnDefinition != masterRowFkDefinition)	// FK-Feld
							if (columnDefinition != detailFkDefinition)
								if (!columnDefinition.getName().equals("checked_id__")) {
									YFieldValue fieldValue = rowValues.getFieldValue(columnDefinition);
									if (!fieldValue.isNull())
										return true;
								}
				}					
			}
		}
		return checked;
	}
	
	@Override
	protected boolean hasValuesToStore(YRowValues rowValues) throws YException {
		// With exactly two link columns a row is stored only if linked and checked. Otherwise it
		// needs a non-null link data field; without one its master FK is cleared and it is
		// skipped.
		if (linkDefinitions.size() != 2) {
			int iCol;
			// Werte in den Daten-Linkfelder suchen
			for (iCol=0; iCol<linkDefinitions.size(); iCol++) {
				YColumnDefinition columnDefinition = linkDefinitions.get(iCol);
				if (columnDefinition != masterRowFkDefinition)
					if (columnDefinition != detailFkDefinition)
						if (!columnDefinition.getName().equals("checked_id__")) {
							YFieldValue fieldValue = rowValues.getFieldValue(columnDefinition);
							if (!fieldValue.isNull())
								break;
						}
			}
			if (iCol==linkDefinitions.size()) {	// kein Wert in den Link-Feldern gefunden
				rowValues.getFieldValue(masterRowFkDefinition).modifyValue("");
				return false;	// also nur Blanko-Daten ohne Relevanz
			}
		}
		else
		{
			if (rowValues.getFieldValue(rowObjectFkDefinition).isNull() || !rowValues.isChecked()) {
				// Ohne Verknüpfung oder ohne Häkchen gibt es nichts zu speichern.
				return false;
			}
		}
		// Einen Wert zum checken in den reinen Datenfeldern (PK und FK sind ausgeschlossen) suchen
		for (int iCol=0; iCol<dispColCount; iCol++) {
			YFieldValue fieldValue = rowValues.getFieldValue(dispIndicees[iCol]);
			if (!fieldValue.isNull())
				return true;
		}
		return false;
	}

	/**
	 * Setzt alle Zeilen auf gepostet; bei Zeilen mit Löschmarkierung werden zusätzlich
	 * alle Link-Felder zurückgesetzt und die Markierungen außer der Post-Markierung entfernt.
	 */
	@Override
	protected boolean setPosted() throws YException {
		int nRows = getRowCount();
		for (int iRow=0; iRow<nRows; iRow++) {
			YRowValues row = getRowValues(iRow);
			// For delete-marked rows the link fields are marked posted and all marks cleared,
			// except that a post mark is restored.
			if (row.hasDeleteMark()) {
				// Feldermarkierungen zurücksetzen
				for (int iCol=0; iCol<linkDefinitions.size(); iCol++ )
					row.getFieldValue(linkDefinitions.get(iCol)).setPosted();
				boolean hadPostMark = row.hasPostMark();
				row.resetMarks();
				if (hadPostMark)
					row.setPostMark();
			}
			row.setPosted();
		}

		return false;	// super.setPosted wird gar nicht erst aufgerufen.
	}
	/**
	 * Setzt die Checkboxen anhand der FK-Verknüpfung zurück.
	 */
	public void revert() throws YException {
		// Only the checkmarks of the rows and the sub-lists are reset; field values stay as they
		// are.
		int nRows = getRowCount();
		for (int iRow=0; iRow<nRows; iRow++) {
			YRowValues rowValues = getRowValues(iRow);
			rowValues.setChecked(!rowValues.getFieldValue(rowObjectFkDefinition).isNull());
		}
		// Sub-Listen behandeln
		for (int iSub=0; iSub<subListImplementations.size(); iSub++)
			subListImplementations.get(iSub).revert();

		fireChanged(new YDBOChangeEvent());	// Notifiziere die Views, damit diese sich aktualisieren.
	}
}
