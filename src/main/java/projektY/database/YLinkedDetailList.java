/*
 * Builds one SELECT that joins the link table (alias l) with the detail table (alias d), and keeps
 * the columns in two groups: link fields, which are read and written, and detail fields, which are
 * only read. The detail foreign key is not selected from l but filled from the detail primary key
 * of the joined row. postThis walks every row and inserts, updates, unlinks or deletes link rows,
 * each identified by the master key and detail key pair. addDetailFkField has to be called before
 * finalization because the join condition uses it.
 */
package projektY.database;

import java.util.Vector;

import projektY.base.YException;
import projektY.base.YProgramException;

/**
 * Detailliste eines Master-Zeilenobjekts, deren Zeilen über eine Verknüpfungstabelle
 * (tableName, Alias 'l') mit der Detailtabelle (detailName, Alias 'd') verbunden sind.
 * Eine Zeile besteht aus dem Detail-Datensatz und den Daten der Verknüpfung;
 * gespeichert werden nur die Felder der Verknüpfung.
 */
public class YLinkedDetailList extends YDetailList {

	protected String detailName;									// Name der Detailtabelle
	/**
	 * Link columns are the only ones postThis writes; they include the master foreign key and the
	 * detail foreign key.
	 */
	protected Vector<YColumnDefinition> linkDefinitions = new Vector<YColumnDefinition>();	// Felder der Verknüpfungstabelle
	/**
	 * Detail columns are filled by fetch and qualifyDetails but never stored.
	 */
	protected Vector<YColumnDefinition> detailDefinitions = new Vector<YColumnDefinition>();	// Felder der Detailtabelle
	protected YColumnDefinition detailFkDefinition;				// Fremdschlüssel der Verknüpfung zur Detailtabelle

	public YLinkedDetailList(YSession session, int maxColumns, YRowObject masterRowObject) throws YException {
		super(session, maxColumns, masterRowObject);
	}

	/**
	 * @param masterId Id des Master-Datensatzes, 0 wenn (noch) keiner vorhanden ist
	 */
	public YLinkedDetailList(YSession session, int maxColumns, int masterId) throws YException {
		// The master id is set directly, without a master row object; 0 means there is no master
		// record yet.
		super(session, maxColumns);
		rowObjectId = masterId;
	}

	public YLinkedDetailList(YSession session, int maxColumns) throws YException {
		super(session, maxColumns);
	}

	protected void setDetailName(String detailName) {
		this.detailName = detailName;
	}

	/** Der Primärschlüssel ist der der Detailtabelle. */
	@Override
	public YColumnDefinition addPkField(String fieldName) throws YProgramException {
		// The primary key belongs to the detail table, so it is selected as d.<name> and is never
		// written.
		YColumnDefinition columnDefinition = super.addPkField(fieldName);
		detailDefinitions.add(columnDefinition);
		return columnDefinition;
	}

	@Override
	public YColumnDefinition addRowObjectFkField(String fieldName, boolean readOnly) throws YException {
		// The master foreign key lives in the link table, so it is written by postThis.
		YColumnDefinition columnDefinition = super.addRowObjectFkField(fieldName, readOnly);
		linkDefinitions.add(columnDefinition);
		return columnDefinition;
	}

	/** Fremdschlüssel der Verknüpfung zur Detailtabelle. */
	protected YColumnDefinition addDetailFkField(String fieldName) throws YException {
		detailFkDefinition = addLinkDBField(fieldName, YColumnDefinition.FieldType.INT);
		return detailFkDefinition;
	}

	public YColumnDefinition addLinkDBField(String fieldName, YColumnDefinition.FieldType fieldType) throws YException {
		YColumnDefinition columnDefinition = addDBField(fieldName, fieldType);
		linkDefinitions.add(columnDefinition);
		return columnDefinition;
	}

	/** Feld der Detailtabelle: wird gelesen, aber nicht gespeichert. */
	public YColumnDefinition addDetailDBField(String fieldName, YColumnDefinition.FieldType fieldType) throws YException {
		YColumnDefinition columnDefinition = addROField(fieldName, fieldType);
		detailDefinitions.add(columnDefinition);
		return columnDefinition;
	}

	/**
	 * Example: link fields master_id, detail_id and qty with detail_id as the detail key, and
	 * detail fields id and name, give SELECT l.master_id, l.qty, d.id, d.name FROM <tableName> l
	 * JOIN <detailName> d ON (l.detail_id=d.id).
	 */
	String createSQLSelect() throws YProgramException {
		StringBuffer sql = new StringBuffer(100);
		for (int iCol = 0; iCol < linkDefinitions.size(); iCol++) {
			if (linkDefinitions.get(iCol) != detailFkDefinition)	// detailFk übernimmt den Schlüssel der Detailzeile
				sql.append(", l." + linkDefinitions.get(iCol).getName());
		}
		for (int iCol = 0; iCol < detailDefinitions.size(); iCol++)
			sql.append(", d." + detailDefinitions.get(iCol).getName());
		// Replaces the leading ", " of the first column with SELECT.
		sql.replace(0, 2, "SELECT ");
		sql.append(" FROM " + tableName + " l JOIN " + detailName + " d");
		sql.append(" ON (l." + detailFkDefinition.getName() + "=d." + rowPkDefinition.getName() + ")");
		return sql.toString();
	}

	@Override
	protected void checkFinalized() throws YProgramException {
		// A select that has already been set is kept. The alias l makes the master foreign key
		// condition refer to the link table.
		if (sqlSelect == null)
			sqlSelect = createSQLSelect();
		tableAlias = "l";
		setRowObjectFkAlias(tableAlias);
		super.checkFinalized();
	}

	@Override
	protected void getQueryResult(YFieldValue fieldValue) throws YException {
		// The detail key is not a column of the SELECT, so it takes the same value as the joined
		// detail primary key.
		if (fieldValue.getColumnDefinition() == detailFkDefinition)
			fieldValue.gotValue(sqlQuery.getString(rowPkDefinition.getName()));
		else
			super.getQueryResult(fieldValue);
	}

	@Override
	public YLinkedDetailList fetch() throws YException {
		// Returns this type so calls can be chained.
		super.fetch();
		return this;
	}

	/**
	 * Liest den Detail-Datensatz mit dem Schlüssel detailId in eine neue, noch nicht eingefügte Zeile.
	 */
	protected YRowValues qualifyDetails(int detailId) throws YException {
		try {
			// SELECT * returns the detail columns under their own names, which is what
			// getQueryResult reads by. A missing record raises a YException.
			sqlQuery.execute("SELECT * FROM " + detailName + " WHERE " + rowPkDefinition.getName() + "=" + detailId);
			if (!sqlQuery.next())
				throw new YException("Das Objekt id=" + detailId + " Tabelle=" + detailName + " existiert nicht.");
			// Only the detail fields are filled. The master and detail foreign keys stay null, so
			// postThis later treats the row as a new link.
			YRowValues rowValues = createRowValues();
			for (int iCol = 0; iCol < detailDefinitions.size(); iCol++)
				getQueryResult(rowValues.getFieldValue(detailDefinitions.get(iCol)));
			return rowValues;
		} finally {
			sqlQuery.close();
		}
	}

	/**
	 * Speichert die Verknüpfungen: INSERT neuer, UPDATE geänderter und DELETE bzw. Lösen (onRemove)
	 * leerer Verknüpfungen.
	 */
	@Override
	protected void postThis() throws YException {
		YDatabase database = session.getDatabase();
		StringBuffer sql = new StringBuffer();
		StringBuffer sql2 = new StringBuffer();

		for (int iRow = 0; iRow < getAbsRowCount(); iRow++) {
			YRowValues rowValues = getAbsRowValues(iRow);
			if (rowValues.hasDeleteMark())
				continue;
			beforeRow(iRow, rowValues);
			YFieldValue fkFieldValue = rowValues.getFieldValue(masterRowFkDefinition);
			YFieldValue detailFkValue = rowValues.getFieldValue(detailFkDefinition);
			sql.setLength(0);
			sql2.setLength(0);

			// A master key that was read as null means the link has never been stored.
			if (fkFieldValue.wasNull()) {		// neue Verknüpfung
				if (hasValuesToStore(rowValues)) {
					// The master key and the row-object key are set first so that the INSERT below
					// contains them; a missing detail key is taken from the detail primary key.
					fkFieldValue.setAutoId(getMasterFkValueAsInt(rowValues));
					setRowObjectFk(rowValues);
					if (detailFkValue.isNull())
						detailFkValue.setAutoId(rowValues.getFieldValue(rowPkDefinition).getValueAsInt());
					for (int iCol = 0; iCol < linkDefinitions.size(); iCol++) {
						YFieldValue fieldValue = rowValues.getFieldValue(linkDefinitions.get(iCol));
						if (!fieldValue.isNull()) {
							sql.append(", " + fieldValue.getColumnDefinition().getName());
							sql2.append(", " + sqlValue(fieldValue));
						}
					}
					// The INSERT lists only link fields that are not null.
					sql.replace(0, 2, "INSERT INTO " + tableName + "(");
					sql.append(") VALUES (" + sql2.substring(2) + ")");
					rowValues.setPostMark();
				}
				else
					rowValues.setDeleteMark();
			}
			else {
				if (hasValuesToStore(rowValues)) {
					for (int iCol = 0; iCol < linkDefinitions.size(); iCol++) {
						YFieldValue fieldValue = rowValues.getFieldValue(linkDefinitions.get(iCol));
						if (fieldValue.hasChanged())
							sql.append(", " + fieldValue.getColumnDefinition().getName() + "=" + sqlValue(fieldValue));
					}
					// If no link field has changed, the row sends no statement and starts no
					// transaction.
					if (sql.length() == 0) {
						afterRow(iRow, rowValues);
						continue;
					}
					sql.replace(0, 2, "UPDATE " + tableName + " SET ");
					rowValues.setPostMark();
				}
				else {
					// With OnRemove.UNLINK the link row is kept with its master key set to null;
					// with OnRemove.DELETE it is removed.
					if (onRemove == OnRemove.UNLINK)
						sql.append("UPDATE " + tableName + " SET " + masterRowFkDefinition.getName() + "=null");
					else if (onRemove == OnRemove.DELETE)
						sql.append("DELETE FROM " + tableName);
					rowValues.setDeleteMark();
				}
				// The link row is identified by the master and detail key pair from getValue0.
				sql.append(" WHERE " + masterRowFkDefinition.getName() + "=" + fkFieldValue.getValue0()
						+ " AND " + detailFkDefinition.getName() + "=" + detailFkValue.getValue0());
			}
			// The transaction starts only when the first statement is about to be sent.
			if (!database.isInTransaction())
				database.startTransaction();
			sqlDml.execute(sql.toString());
			afterRow(iRow, rowValues);
		}
	}

	/**
	 * Verwirft alle Änderungen; Zeilen ohne gespeicherte Verknüpfung werden entfernt.
	 */
	@Override
	public void revert() throws YException {
		setActiveRow(-1);
		changeLevel++;
		// The loop runs backwards because removing a row shifts the indexes of the rows after it.
		for (int iRow = getAbsRowCount() - 1; iRow >= 0; iRow--) {
			YRowValues rowValues = getAbsRowValues(iRow);
			// Rows that were never stored as links are discarded instead of being reverted.
			if (rowValues.getFieldValue(masterRowFkDefinition).wasNull())
				removeAbsRowValues(iRow);
			else
				rowValues.revert();
		}
		for (int iSub = 0; iSub < subListImplementations.size(); iSub++)
			subListImplementations.get(iSub).revert();
		// After the rows and sublists are reverted, a single change event is fired.
		changeLevel--;
		fireChanged(new YDBOChangeEvent());
	}
}
