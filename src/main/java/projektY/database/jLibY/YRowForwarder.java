package projektY.database.jLibY;

import java.util.Vector;

import projektY.base.YException;
import projektY.base.YProgramException;
import projektY.database.YColumnDefinition;
import projektY.database.YDatabaseData;
import projektY.database.YFieldValue;
import projektY.database.YNullValueException;
import projektY.database.YRowValues;
import projektY.database.YSession;

/**
 * Klasse <code>YRowForwarder</code><br>
 * Speichert bzw. löscht die Werte einer Zeile in der Datenbank, inklusive eingebetteter Subobjekte.
 */
public class YRowForwarder {
	
	private static boolean DEBUG = true;
	
	private YSession session;
	private YDatabaseData databaseData;
	
	private YPostableRowDefinition postableRowDefinition;

	/**
	 * Interne Klasse f. d. Struktur e. Tabellenspalte f. INSERT / UPDATE / DELETE
	 */
	private class TableColumnDefinition {
		
		YColumnDefinition columnDefinition;
		int fieldValueIndex;
		
		YAliasColumnDefinition aliasColumnDefinition; // Wenn auf einen Alias zugegriffen wird, ist das der Column-Pointer
		
		TableRowDefinition embedded; // Wenn die Einbettung verwendet wird
		
		/**
		 * 
		 * @param columnDefinition
		 * @throws YProgramException
		 */
		private TableColumnDefinition(YColumnDefinition columnDefinition) throws YProgramException {
			
			// The index is read from the definition as passed, before any alias switch. For an
			// alias it points at the alias value in the row, not at the root column's.
			this.fieldValueIndex = columnDefinition.getFieldValueIndex();
			this.columnDefinition = columnDefinition;
				
			aliasColumnDefinition = null;
			
			if (columnDefinition instanceof YFkEmbeddedColumnDefinition) {
				YFkEmbeddedColumnDefinition embeddedColumnDefinition = (YFkEmbeddedColumnDefinition) columnDefinition;
				
				if (embeddedColumnDefinition.isEmbeddingUsed()) {
					YStandardRowDefinition rowDefinition = embeddedColumnDefinition.getEmbeddedRowDefinition();
					embedded = new TableRowDefinition(rowDefinition);
				}
				else if (embeddedColumnDefinition.isPrimaryKey()) {
					embedded = null;
				}
				else {
					embedded = null; // Einbettung nicht verwendet
				}
			}
			else if (columnDefinition instanceof YAliasColumnDefinition) {
				aliasColumnDefinition = (YAliasColumnDefinition) columnDefinition;
				// For an alias, columnDefinition is switched to the root column. getColumnName()
				// and add() therefore match the sub-table's column by its real name.
				this.columnDefinition = aliasColumnDefinition.getRootDefinition();
				embedded = null;
			}
			else {
				embedded = null;
			}
			
			if (DEBUG) {
				System.out.print("TableColumnDefinition: " + columnDefinition.getName() + "(" + fieldValueIndex + ")");
				System.out.println();
			}
		}
		
		/**
		 * isVisible() - liefert <code>TRUE</code> oder <code>FALSE</code>
		 */
		private boolean isVisible() {
			// An alias is visible or not by its own setting, whatever the root column's setting
			// is.
			if (aliasColumnDefinition == null)
				return columnDefinition.isVisible();
				
			return aliasColumnDefinition.isVisible();
		}
		
		/**
		 * isEmbedded() - liefert <code>TRUE</code> oder <code>FALSE</code>
		 */
		private boolean isEmbedded() {
			return (embedded != null);
		}

		/**
		 * 
		 * @return String
		 */
		private String getColumnName() {
			return columnDefinition.getName();
		}

	}

	/**
	 * TableRowDefinition - Tabellenstruktur einer Zeilendefinition mit ihren Spalten
	 * und rekursiv eingebetteten Subtabellen.
	 */
	protected class TableRowDefinition {
		
		// Ursprüngliche Zeilendefinition
		YPostableRowDefinition rowDefinition;
		
		// Vector für ALLE TableColumnDefinitions
		Vector<TableColumnDefinition> tableColumnDefinitions;
		
		/**
		 * Default-Konstruktor erzeugt den Vector
		 */ 
		private TableRowDefinition() {
			// Starts with room for 30 columns and grows by 20.
			tableColumnDefinitions = new Vector<TableColumnDefinition>(30,20);
		}
		
		/**
		 * Spezial-Konstruktor zum Erzeugen e. TableRowDefinition aus e. rowDefinition
		 * @param rowDefinition YPostableRowDefinition
		 * @throws YProgramException
		 */
		private TableRowDefinition(YPostableRowDefinition rowDefinition) throws YProgramException {
			
			this();

			int nCols = rowDefinition.getNColumns();
			
			this.rowDefinition = rowDefinition;
			
			if (DEBUG) System.out.println("Embedded(" + rowDefinition.getTableName() + "):");
		
			// Übernimm alle eingebetteten FK-Spalten und alle NOT-NULL-Spalten
			for (int iCol = 0; iCol < nCols; iCol++) {
				YColumnDefinition columnDefinition = rowDefinition.getColumnDefinition(iCol);
				
				TableColumnDefinition tableColumnDefinition;
				YFkEmbeddedColumnDefinition embeddedColumnDefinition;

				// Only embedded FK columns and NOT NULL columns of a sub-table are taken over, so
				// any other column of an embedded table is never written by this class. Each one
				// starts with index -1, and add() must later fill it from an alias.
				if ((columnDefinition instanceof YFkEmbeddedColumnDefinition) && ((embeddedColumnDefinition = (YFkEmbeddedColumnDefinition) columnDefinition).isEmbeddingUsed()) ) {
					// Nur wenn die Einbettung verwendet wird
					tableColumnDefinition = new TableColumnDefinition(columnDefinition);
					tableColumnDefinition.fieldValueIndex = -1; // Noch nicht assoziiert...
					tableColumnDefinitions.add(tableColumnDefinition);					
				}					
				else if (columnDefinition.isNotNull()) {
					tableColumnDefinition = new TableColumnDefinition(columnDefinition);
					tableColumnDefinition.fieldValueIndex = -1; // Noch nicht assoziiert...
					tableColumnDefinitions.add(tableColumnDefinition);
				}
			}
			// Fertig.
			if (DEBUG) System.out.println("Ende: " + rowDefinition.getTableName());
		}
		
		/**
		 * Zahl der TableColumnDefinitions
		 */
		private int getNColumns() {
			return tableColumnDefinitions.size();
		}
		
		/**
		 * Rückgabe der iIdx-ten TableColumnDefinition
		 */
		private TableColumnDefinition getTableColumnDefinition(int iIdx) throws YProgramException {
			try {
				return tableColumnDefinitions.get(iIdx);
			}
			catch (ArrayIndexOutOfBoundsException e) {
				throw new YProgramException(this, e.getMessage());
			}
		}
		
		/**
		 * Rückgabe der TableColumnDefinition mit dem Namen name, sonst null
		 */
		private TableColumnDefinition getTableColumnDefinition(String name) {
			int nCols = tableColumnDefinitions.size();
			for (int iCol = 0; iCol < nCols; iCol++) {
				TableColumnDefinition tableColumnDefinition = tableColumnDefinitions.get(iCol);
				if (tableColumnDefinition.columnDefinition.getName().equals(name)) {
					return tableColumnDefinition;
				}
			}
			return null;
		}
		
		/**
		 *  Fügt eine neue TableColumnDefinition zur Liste der TableColumnDefinitions hinzu,
		 *  oder übernimmt deren Index in eine bereits bestehende, die noch nicht
		 *  assoziiert war. Ist die bestehende bereits assoziiert, wird eine
		 *  Fehlermeldung ausgelöst.
		 */
		private void add(TableColumnDefinition newTableColumnDefinition) throws YProgramException {
			String newColumnName = newTableColumnDefinition.getColumnName();
			TableColumnDefinition existingTableColumnDefinition = getTableColumnDefinition(newColumnName);
			if (existingTableColumnDefinition == null) {
				tableColumnDefinitions.add(newTableColumnDefinition);
			}
			else if (existingTableColumnDefinition.fieldValueIndex == -1) {
				// A placeholder takes the value index of the first alias for its column. A second
				// alias for the same column throws.
				existingTableColumnDefinition.fieldValueIndex = newTableColumnDefinition.fieldValueIndex;
			}
			else {
				throw new YProgramException(this, rowDefinition.getTableName() + "." + newColumnName + " ist doppelt.");
			}
		}
		
		/**
		 * Fügt einen Alias in die passende eingebettete Definition ein. Rekursiv.
		 * 
		 * @param aliasColumnDefinition YAliasColumnDefinition
		 * @return boolean (true, wenn der Alias eingefügt wurde)
		 * @throws YProgramException
		 */
		private boolean addAlias(YAliasColumnDefinition aliasColumnDefinition) throws YProgramException {
			YStandardRowDefinition rootRowDefinition = (YStandardRowDefinition) aliasColumnDefinition.getRootRowDefinition();
		
			for (int iIdx = 0; iIdx < tableColumnDefinitions.size(); iIdx++) {
				TableColumnDefinition tableColumnDefinition = tableColumnDefinitions.get(iIdx);
				if (tableColumnDefinition.isEmbedded()) {
					// This compares instances, not names. The alias's root row definition must be
					// the very object the embedded table was built from. The cast above throws
					// ClassCastException for any other row definition type.
					if (tableColumnDefinition.embedded.rowDefinition == rootRowDefinition) {
						tableColumnDefinition.embedded.add( new TableColumnDefinition(aliasColumnDefinition) );
						return true;
					}
					else {
						// Depth-first search; the first embedded table with a matching definition
						// gets the alias, and later matches are never looked at.
						if (tableColumnDefinition.embedded.addAlias(aliasColumnDefinition)) {
							return true;
						}
					}
				}
			}
						
			return false;
		}

		/**
		 * Prüft rekursiv, ob allen Spalten ein Feldwert-Index zugeordnet ist.
		 * Wenn das nicht der Fall ist, wird eine YProgramException geworfen.
		 *                             
		 * @throws YProgramException
		 */
		private void checkComplete() throws YProgramException {
			int nCols = tableColumnDefinitions.size();
			for (int iCol = 0; iCol < nCols; iCol++) {
				TableColumnDefinition tableColumnDefinition = tableColumnDefinitions.get(iCol);
				if (tableColumnDefinition.fieldValueIndex < 0) {
					throw new YProgramException(this, "Fehlende Aliasdefinition f\u00fcr " + (tableColumnDefinition.columnDefinition.isNotNull()? "NOT NULL Spalte " : "") + rowDefinition.getTableName() + "." + tableColumnDefinition.getColumnName());
				}
				if (tableColumnDefinition.isEmbedded()) {
					tableColumnDefinition.embedded.checkComplete();
				}
			}
		
		}

		/**
		 * @return String
		 */
		private String getTableName() {
			return rowDefinition.getTableName();
		}	
		
		/**
		 * @return String
		 */
		private String getIdColumnName() {
			return rowDefinition.getIdColumnDefinition().getName();
		}	

		
	}
	
	private void show (String prefix, TableRowDefinition tableRowDefinition) throws YProgramException {
		if (DEBUG) {
			
			int nCols = tableRowDefinition.getNColumns();
			String tableName = tableRowDefinition.getTableName();
			
			for (int iCol = 0; iCol < nCols; iCol++) {
				TableColumnDefinition tableColumnDefinition = tableRowDefinition.getTableColumnDefinition(iCol);
				String columnName = tableName + "." + tableColumnDefinition.getColumnName()
				  + "(" + tableColumnDefinition.fieldValueIndex + ")";
				
				if (tableColumnDefinition.isEmbedded()) {
					System.out.println(prefix + columnName
					   + " -> " + tableColumnDefinition.embedded.rowDefinition.getTableName() + " ");
					show(prefix + " ", tableColumnDefinition.embedded);
				}
				else {
					System.out.println(prefix + columnName);
				}
			}
			
		}
	}

	/**
	 * createTableRowDefinition baut zunächst alle Nicht-Alias-Spalten ein.
	 * Danach werden die Alias-Definitionen den eingebetteten Definitionen zugeordnet.
	 * Anschließend wird überprüft, ob Lücken bestehen.
	 */
	private void createTableRowDefinition(YPostableRowDefinition rowDefinition) throws YProgramException {
		
		tableRowDefinition = new TableRowDefinition();
		tableRowDefinition.rowDefinition = rowDefinition;
		
		int nCols = rowDefinition.getNColumns();
		
		for (int iCol = 0; iCol < nCols; iCol++) {
			YColumnDefinition columnDefinition = rowDefinition.getColumnDefinition(iCol);

			// Non-alias columns must all be built first: this also builds the embedded sub-tables,
			// which addAlias() looks for in the second pass.
			if (!columnDefinition.isAlias()) {
				tableRowDefinition.tableColumnDefinitions.add(new TableColumnDefinition(columnDefinition));				
			}
		}
		
		for (int iCol = 0; iCol < nCols; iCol++) {
			YColumnDefinition columnDefinition = rowDefinition.getColumnDefinition(iCol);

			if (columnDefinition.isAlias()) {
				if (columnDefinition instanceof YAliasColumnDefinition) {
					// The result of addAlias() is not checked, so an alias with no matching
					// embedded table is dropped without error here. If it was the only source for
					// a placeholder column, checkComplete() reports that column.
					tableRowDefinition.addAlias((YAliasColumnDefinition) columnDefinition);
				}
			}
		}
				
		if (DEBUG) {
			System.out.println("YRowForwarder f\u00fcr " + rowDefinition.getTableName());
			show("", tableRowDefinition);
		}
		
		// Runs after both passes, so every placeholder (-1) left unfilled by an alias causes an
		// exception. This also covers nested sub-tables.
		tableRowDefinition.checkComplete();
	}
	
	private TableRowDefinition tableRowDefinition;
	
	/**
	 * Konstruktor
	 * 
	 * @param databaseData YDatabaseData
	 * @throws YProgramException
	 */
	public YRowForwarder(YDatabaseData databaseData) throws YProgramException {
		
		this.session = databaseData.getSession();
		this.databaseData = databaseData;
		
		postableRowDefinition = databaseData.getPostableRowDefinition();
		createTableRowDefinition(postableRowDefinition);

	}
	
	/**
	 * hasVisibleNotNullValues(tableRowDefinition, rowValues) ist eine rekursive Funktion, die über alle Spalten
	 * von tableRowDefinition linear iteriert und bei eingebetteten Subobjekten nach
	 * deren Iterationsergebnis entscheidet.
	 * 
	 *    Rückgabewerte:
	 *    
	 *     0: Es gibt sichtbare Spalten, aber keine davon hat einen Wert
	 *     1: In mindestens einer sichtbaren Spalte gibt es einen Wert (die erste erkannte reicht)
	 *     2: Das Objekt hat keine sichtbaren Spalten.
	 *     
	 */
	private int hasVisibleNotNullValues(TableRowDefinition tableRowDefinition, YRowValues rowValues) throws YProgramException {

		int nCols = tableRowDefinition.getNColumns();
		
		boolean allInvisible = true;
		for (int iCol = 0; iCol < nCols; iCol++) {
			TableColumnDefinition tableColumnDefinition = tableRowDefinition.getTableColumnDefinition(iCol);
			if (tableColumnDefinition.isEmbedded()) {
				switch (hasVisibleNotNullValues(tableColumnDefinition.embedded, rowValues)) {
				case 0:
					allInvisible = false;
					break;
				case 1:
					// One visible non-null value anywhere, nested ones included, decides the
					// result.
					return 1; // Frühzeitiger Ausstieg
				default:
					// Bei Ergebnis 2 passiert weiter nichts.
				}
			}
			else if (tableColumnDefinition.isVisible()) {
				allInvisible = false;
				YFieldValue fieldValue = rowValues.getFieldValue(tableColumnDefinition.fieldValueIndex);
				if (!fieldValue.isNull()) {
					return 1;
				}
			}						
		}
		
		// Example: one invisible column plus an embedded table whose only visible column is null
		// gives 0. With only invisible columns, at any depth, it gives 2.
		return allInvisible? 2: 0;
		
	}

	/**
	 * Bei Link-Objekten wird zusätzlich über die abhängige (linke) Spalte eingeschränkt.
	 */
	private String andLinkKey(TableRowDefinition tableRowDefinition, YRowValues rowValuesToStore) throws YException {
		if (!(tableRowDefinition.rowDefinition instanceof YLinkRowDefinition))
			return "";
		YColumnDefinition lfkDefinition = tableRowDefinition.rowDefinition.getObjDepColumnDefinition();
		// For a link row the WHERE clause is narrowed to its dependent column too. A value of 5 in
		// that column appends " AND <column>=5".
		return " AND " + lfkDefinition.getName() + "=" + rowValuesToStore.getAsInt(lfkDefinition.getName());
	}

	/**
	 * deleteRow(tableRowDefinition, idFieldValue, rowValuesToStore) löscht eine Zeile in der Datenbank
	 * 
	 *    1. Lösche die Zeile
	 *    
	 *    2. Setze bei den Zeilenwerten die Delete-Markierung
	 *    
	 *    3. Für alle eingebetteten Spalten, deren Zeilendefinition implizit abhängig ist,
	 *       rekursiv deren Zeilen löschen.
	 *       
	 */
	private void deleteRow(TableRowDefinition tableRowDefinition, YFieldValue idFieldValue, YRowValues rowValuesToStore) throws YException {
		int nCols = tableRowDefinition.getNColumns();
		
		// A row that never reached the database has nothing to delete. Its dependents are then
		// skipped too, since the loop below is never reached.
		if ( idFieldValue.wasNull() ) {
			return;
		}
		
		String sql = "DELETE FROM " + tableRowDefinition.getTableName() + " WHERE " + tableRowDefinition.getIdColumnName() + "=" + idFieldValue.getValue0()
				+ andLinkKey(tableRowDefinition, rowValuesToStore);
		
		int rowsDeleted = databaseData.executeDml(sql);
		if (DEBUG) System.out.println(rowsDeleted + " Zeilen gel\u00f6scht.");
	
		// Only the top-level row gets the delete mark; sub-object rows deleted along with it do
		// not.
		if (tableRowDefinition == this.tableRowDefinition)	// nur die Zeile selbst, nicht ein Subobjekt
			rowValuesToStore.setDeleteMark();
		
		// Für alle eingebetteten, implizit abhängigen Subobjekte...
		for (int iCol = 0; iCol < nCols; iCol++) {
			TableColumnDefinition tableColumnDefinition = tableRowDefinition.getTableColumnDefinition(iCol);
			// The embedded column's value is the id of the sub-object row, so it is passed on as
			// that row's id. The referencing row is always deleted before the rows it references.
			if (tableColumnDefinition.isEmbedded() && tableColumnDefinition.embedded.rowDefinition.isImplicitDependent() ) {
				deleteRow(tableColumnDefinition.embedded, rowValuesToStore.getFieldValue(tableColumnDefinition.fieldValueIndex), rowValuesToStore);
			}
		}
	}

	/**
	 * INSERT /  UPDATE
	 * 
	 * Eingebettete Subobjekte werden rekursiv zuerst gespeichert und deren ID in die
	 * Referenzspalte übernommen.
	 *   
	 *    postAllNull: true, wenn die Zeile auch dann gespeichert wird, wenn alle
	 *                 sichtbaren Werte Null sind.
	 *    
	 *    returns: Id der gespeicherten Zeile, bzw. 0, wenn nichts gespeichert wurde,
	 *             weil alle Daten Null waren.
	 *          
	 */
	private int postRow(TableRowDefinition tableRowDefinition, YRowValues rowValuesToStore, YFieldValue idFieldValue, boolean postAllNull) throws YException {
    	int nCols = tableRowDefinition.getNColumns();
      	boolean allNull = true;
		
		// At most one entry per column is filled, so nChanges never exceeds the column count.
		String[] columnNames = new String[tableRowDefinition.getNColumns()];
		String[] columnValues = new String[tableRowDefinition.getNColumns()];
		
		int nChanges = 0;
		Vector<TableColumnDefinition> dependentsToDelete = new Vector<TableColumnDefinition>();	// nach dem Speichern dieser Zeile
		
		for (int iCol = 0; iCol < nCols; iCol++) {
			TableColumnDefinition tableColumnDefinition = tableRowDefinition.getTableColumnDefinition(iCol);
			YColumnDefinition columnDefinition = tableColumnDefinition.columnDefinition;
			YFieldValue fieldValue = rowValuesToStore.getFieldValue(tableColumnDefinition.fieldValueIndex);
			
			if (tableColumnDefinition.isEmbedded()){
				if (tableColumnDefinition.columnDefinition.isPrimaryKey()) {
					// A sub-object that shares the primary key is always stored, even if all its
					// values are null (postAllNull true). Its returned id becomes this row's value
					// in that column.
					int id = postRow(tableColumnDefinition.embedded, rowValuesToStore, fieldValue, true);

					// Replacing the value with the sub-object's id makes the reference column part
					// of this row's INSERT or UPDATE.
					fieldValue.modifyValue(id);
					allNull = false;
				}
				else {
					int visibility = hasVisibleNotNullValues(tableColumnDefinition.embedded, rowValuesToStore);
					switch (visibility) {
					case 2:
						// Subobjekt hat keine sichtbaren Spalten, dann entscheidet die Referenzspalte über allNull
						allNull &= fieldValue.isNull();
						break;
					case 1:
						// Mindestens eine sichtbare Spalte des Subobjekts hat einen Wert, dann ist allNull FALSE
						// und das Subobjekt wird gespeichert.
						int id = postRow(tableColumnDefinition.embedded, rowValuesToStore, fieldValue, false);
						fieldValue.modifyValue(id);
						allNull = false;
						break;
					case 0:
						// Alle sichtbaren Spalten des Subobjekts sind Null.
						// Wenn es implizit abhängig ist, muss es noch gelöscht werden
						if (tableColumnDefinition.embedded.rowDefinition.isImplicitDependent()) {
							// The deletion waits until this row has been written. Only then is its
							// reference, nulled below, no longer in the database.
							dependentsToDelete.add(tableColumnDefinition);
						}

						// Referenz auf das Subobjekt zu Null setzen
						fieldValue.modifyToNull();
						break;
					default:
						break;
					}
				}
			}
			else {
				// Es ist keine eingebettete Spalte
				if (tableColumnDefinition.isVisible()) {
		          allNull &= fieldValue.isNull();
				}
			}
			
			// The id field is left out of the change list. INSERT writes it as the first column,
			// and UPDATE uses it only in WHERE. For a primary-key embedded column the field can be
			// the id field itself.
			if ((fieldValue != idFieldValue) && (fieldValue.hasChanged())) {
				columnNames[nChanges] = columnDefinition.getName();
				columnValues[nChanges] = databaseData.sqlValue(fieldValue);
				nChanges++;
			}
		}
		
		int id;
		
		// With nothing visible and postAllNull false, no SQL is issued for this row and 0 is
		// returned. An implicitly dependent row is deleted instead.
		if (allNull && (!postAllNull)) {
			// Keine Zeile speichern; implizit abhängige Zeilen werden gelöscht
			if (tableRowDefinition.rowDefinition.isImplicitDependent()) {
				deleteRow(tableRowDefinition, idFieldValue, rowValuesToStore);
			}
			return 0;
		}
		
        StringBuffer sql = new StringBuffer(200);
		
		// A field that was null when loaded means the row is not yet in the database, so it is
		// inserted.
		if ( idFieldValue.wasNull()) { // Inserting
			// A caller-supplied id is kept; only a still-null id draws a new one from nextId().
			if (idFieldValue.isNull()) {
				id = session.getDatabase().nextId(tableRowDefinition.getTableName());
				if (DEBUG) System.out.println("nextId(" + tableRowDefinition.getTableName() + ") = " + id);
				idFieldValue.setAutoId(id);
			}

			sql.append("INSERT INTO " + tableRowDefinition.getTableName() + " (");

			sql.append(tableRowDefinition.rowDefinition.getIdColumnDefinition().getName());
				
			for (int iCol = 0; iCol < nChanges; iCol++) {
				sql.append(", " + columnNames[iCol]);
			}

			sql.append(") VALUES (");
			
			sql.append(databaseData.sqlValue(idFieldValue));
			for (int iCol = 0; iCol < nChanges; iCol++) {
				sql.append(", " + columnValues[iCol]);
			}
			sql.append(")");
		}
		// UPDATING
		else if (nChanges>0) {
							 
			sql.append("UPDATE "+ tableRowDefinition.getTableName() + " SET ");

			for (int iCol = 0; iCol < nChanges; iCol++) {
				if (iCol>0) {
					sql.append(", ");
				}
				sql.append(columnNames[iCol] + "=" + columnValues[iCol]);
			}

			sql.append(" WHERE " + tableRowDefinition.rowDefinition.getIdColumnDefinition().getName() + "=" + idFieldValue.getValue()
					+ andLinkKey(tableRowDefinition, rowValuesToStore));

		}
		else {
			// An existing row with no changed columns issues no SQL and gets no post mark; its
			// current id is returned.
			return idFieldValue.getValueAsInt();
		}
		
		int rowsAffected = databaseData.executeDml(sql.toString());
		if (DEBUG) System.out.println(rowsAffected + " Zeilen eingef\u00fcgt bzw. aktualisiert.");
		// Runs after this row's DML, so the nulled reference is stored before the row it pointed
		// to is deleted.
		for (TableColumnDefinition dependent : dependentsToDelete)
			deleteRow(dependent.embedded, rowValuesToStore.getFieldValue(dependent.fieldValueIndex), rowValuesToStore);

		rowValuesToStore.setPostMark();
		return idFieldValue.getValueAsInt();
    }

	/**
	 * Setze Defaults für NULL-Felder
	 * 
	 * @param rowValuesToStore YRowValues
	 * @return boolean (true, wenn mindestens ein Default gesetzt wurde)
	 * @throws YException
	 */
	private boolean setDefaults(YRowValues rowValuesToStore) throws YException {
		int nCols = postableRowDefinition.getNColumns();
		boolean defaultsSet = false;
		for (int iCol = 0; iCol < nCols; iCol++) {
			// The loop index is used directly as the field value index, covering every column of
			// the postable row definition, aliases included.
			YFieldValue fieldValue = rowValuesToStore.getFieldValue(iCol);
			// Using |= rather than || makes every field get its default, not just those up to the
			// first one set.
			defaultsSet |= fieldValue.setDefaultIfNull();
		}

		return defaultsSet;
	}

	/**
	 * Prüfe auf NOT NULL (unter Beachtung der Subtabellen)
	 * 
	 * @param objLabel String
	 * @param tableRowDefinition TableRowDefinition
	 * @param rowValuesToStore YRowValues
	 * @return boolean (true, wenn alle Werte Null sind)
	 * @throws YNullValueException
	 * @throws YProgramException
	 */
	private boolean checkNotNull(String objLabel, TableRowDefinition tableRowDefinition, YRowValues rowValuesToStore) throws YNullValueException, YProgramException {
		int nCols = tableRowDefinition.getNColumns();
		boolean allNull = true;
		for (int iCol = 0; iCol < nCols; iCol++) {
			TableColumnDefinition tableColumnDefinition = tableRowDefinition.getTableColumnDefinition(iCol);
			YColumnDefinition columnDefinition = tableColumnDefinition.columnDefinition;
			YFieldValue fieldValue = rowValuesToStore.getFieldValue(tableColumnDefinition.fieldValueIndex);
			
			if (tableColumnDefinition.isEmbedded()) {
				boolean embeddedAllNull = checkNotNull(objLabel, tableColumnDefinition.embedded, rowValuesToStore);
				// A NOT NULL reference to an embedded table throws when every value in that
				// sub-table is null.
				if (columnDefinition.isNotNull() && embeddedAllNull) {
					throw new YNullValueException(objLabel, postableRowDefinition.getLabel(columnDefinition));
				}
				allNull &= embeddedAllNull;
			}
			else if (fieldValue.isNull()) {
				if (columnDefinition.isNotNull()) {
					throw new YNullValueException(objLabel, postableRowDefinition.getLabel(columnDefinition));
				}
			}
			else {
				// Das Feld hat einen Wert
				allNull = false;
			}
		}
		return allNull;
	}
	
	/**
	 *   Bereitet eine Zeile zur Persistierung vor (Defaultsetzen, checkNotNull)
	 *   
	 *   @param objLabel String
	 *   @param rowValuesToStore YRowValues
	 */
	boolean prepareRow (String objLabel, YRowValues rowValuesToStore) throws YException {
		if (!rowValuesToStore.isRowDefinitionEqualTo(postableRowDefinition)) {
			throw new YProgramException(this, "Die Zeile hat eine andere Zeilendefinition.");
		}
		
		boolean changes = false;
		YFieldValue idFieldValue = rowValuesToStore.getFieldValue(postableRowDefinition.getIdColumnDefinition().getFieldValueIndex());

		// Defaults and NOT NULL checks apply only to rows not yet stored that have at least one
		// visible value.
		if (idFieldValue.wasNull() && rowValuesToStore.hasVisibleNotNullValues()) {
			changes = setDefaults(rowValuesToStore);
			// Only the exception matters here; the all-null result is not used.
			checkNotNull(objLabel, tableRowDefinition, rowValuesToStore);
		}
		
		return changes;
	}
		
    /**
     * Post-Methode für das Speichern einer Zeile
     * 
     * @param rowValuesToStore YRowValues
     * @return int (Id des gespeicherten Objekts, 0 wenn die Zeile gelöscht wurde)
     * @throws YException
     */
    public int postRow(YRowValues rowValuesToStore) throws YException {
    	
    	if (DEBUG) System.out.println("postRow(" + rowValuesToStore.toString() + ")");
    	
    	// Zunächst wird überprüft, ob die Zeile die passende Zeilendefinition hat...
    	
		if (!rowValuesToStore.isRowDefinitionEqualTo(postableRowDefinition)) {
			throw new YProgramException(this, "Die Zeile hat eine andere Zeilendefinition.");
		}

		if (postableRowDefinition.isExplicitDependent()) {
			// An explicitly dependent row cannot be stored without its master id in the dependent
			// column.
			if (rowValuesToStore.getFieldValue(postableRowDefinition.objDepColdef).isNull()) {
				throw new YProgramException(this, "postRow() ben\u00f6tigt bei expliziter Abh\u00e4ngigkeit die masterId.");
			}
		}

		int id;
		
		// Nur bei Änderungen wird gespeichert bzw. gelöscht
		if (rowValuesToStore.hasAnyChanged()) {
			
			// A changed row with no visible values left is deleted and 0 returned. For a row never
			// stored, deleteRow() does nothing.
			if (rowValuesToStore.hasVisibleNotNullValues()) {
				id = postRow(tableRowDefinition, rowValuesToStore, rowValuesToStore.getPkFieldValue(), false);
			}
			else {
				deleteRow(tableRowDefinition, rowValuesToStore.getPkFieldValue(), rowValuesToStore);
				id = 0;
			}
		}
		else {
			if (DEBUG) System.out.println("Keine \u00c4nderungen");
			// Without changes the stored id is returned, or 0 if the id column is null.
			id = rowValuesToStore.getAsInt(postableRowDefinition.getIdColumnDefinition().getName(), 0);
		}

		return id;
	}
	
    /**
	 * Post-Methode für das Speichern bei explizit abhängigem Objekt
     * 
     * Setzt die masterId in der abhängigen Spalte und speichert dann die Zeile.
     * 
     * @param rowValuesToStore YRowValues
     * @param masterId int
     * @return int (Id des gespeicherten Objekts, 0 wenn die Zeile gelöscht wurde)
     * @throws YException
     */
	public int postRow(YRowValues rowValuesToStore, int masterId) throws YException {
    	if (!postableRowDefinition.isExplicitDependent()) {
    		throw new YProgramException(this, "Aufruf von postRow() mit masterId in nicht explizit abh\u00e4ngigem Objekt.");
    	}
    	
    	// The master id is set first, so the master-id check in postRow(YRowValues) passes.
    	rowValuesToStore.getFieldValue(postableRowDefinition.objDepColdef).modifyValue(masterId);

    	return postRow(rowValuesToStore);
	}
}
