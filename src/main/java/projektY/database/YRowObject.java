package projektY.database;

import java.util.Vector;

import projektY.base.YException;
import projektY.base.YLookUpDomain;
import projektY.base.YNotFoundException;
import projektY.base.YProgramException;
import projektY.base.YUserException;

/** enthält die SQL-Operationen zu einer Datenbanktabelle und kann zusammengesetzte Objekte beherbergen.
 * Die Operationen für die Datenbanktabelle sind fetch(), post() und delete(); die notwendigen SQL-Befehle werden dabei
 * erzeugt und ausgeführt.</br>
 * Zusammengesetzte Objekte entstehen, wenn ein untergeordnetes Rowobjekt per add...() einem übergeordneten Rowobjekt zugeordnet wird.
 * Die Operationen fetch(), post() und delete() beeinflussen dann auch die untergeordneten Rowobjekte.
 * Beim Zuordnen eines untergeordneten Rowobjekts wird gleichzeitig ein Master-Link angelegt.
 */
public class YRowObject extends YDatabaseData {
	private YFieldValue pkFieldValue;
	private YRowValues rowValues;
	private Vector<YRowObject> rowObjects;
	private Vector<YDetailList> detailLists;
	private Vector<YDetailList> preparedDetailLists;
	private Vector<YPostListener> postListeners;
	private YPostListener.PostAction postAction;
	private int idDelete;
	private boolean pkIsFk;
	private boolean createdInsert;
	private boolean requerying;

	/**
	 * Ties a child to the master field that holds the shared key. That field is either the
	 * master's primary key or a foreign key column of the master.
	 */
	class MasterLink {
		private YRowObject ydroMaster;
		private YFieldValue fvMasterKey;

        MasterLink(YRowObject ydroMaster, YFieldValue fvMasterKey) throws YProgramException {
			YColumnDefinition masterKeyDefinition = fvMasterKey.getColumnDefinition();
			// Only primary or foreign key columns may carry a link.
			if(masterKeyDefinition.isPrimaryKey() || masterKeyDefinition.isForeignKey()) {
				this.ydroMaster = ydroMaster;
				this.fvMasterKey = fvMasterKey;
			}
			else throw new YProgramException(this, masterKeyDefinition.getName() + " kann keine Verknüpfung definieren, weil es kein Schlüsselfeld ist.");
		}

		public void postMasterFkNull() throws YException {
			ydroMaster.postFkNull(fvMasterKey);
		}

		public void modifyMasterKeyValue(String value) throws YException {
			fvMasterKey.modifyValue(value);
		}
		
		public boolean wasMasterKeyValueNull() throws YProgramException {
		    return fvMasterKey.wasNull();
		}

		public boolean isLinkedWith(YFieldValue fieldValue) {
			return fieldValue == fvMasterKey;
		}

		/**
		 * True when the child shares the master's primary key. Such links need no foreign key
		 * cleanup in the master before the child is deleted.
		 */
		public boolean isLinkedWithPk() {
			return ydroMaster.getPkFieldValue() == fvMasterKey;
		}
	}

    MasterLink masterLink;
	private boolean qualifiesMaster;
	private boolean qualifiedMaster;

	/**
	 * Konstruktor für die Datenbankzugriffsschicht.
	 * 
	 * @param session
	 *            die Sitzung, zu der das Datenbankobjekt gehört
	 * @param maxFields
	 *            die maximale Anzahl der Felder
	 */
	public YRowObject(YSession session, int maxFields) throws YProgramException {
		super(session, maxFields);
		rowValues = new YRowValues(this);
		rowObjects = new Vector<YRowObject>(5,5);
		detailLists = new Vector<YDetailList>(5,5);
		preparedDetailLists = new Vector<YDetailList>(5, 5);
		postListeners = new Vector<YPostListener>(5, 5);
		finalized = false;
		qualifiesMaster = false;
		qualifiedMaster = false;
		requerying = false;
	}

	/**
	 * Fügt ein der Datenbank tatsächlich existierendes Feld zur Tabelle hinzu.
	 * 
	 * @param fieldName
	 *            der Feldname in der Datenbank
	 * @param fieldType
	 *            der Feldtyp (Aufzählungsliste)
	 * @return - die Beschreibung der Feldspalte
	 * @throws YException
	 */
	protected YColumnDefinition addDBField(String fieldName,
			YColumnDefinition.FieldType fieldType) throws YException {
	    YColumnDefinition columnDefinition = rowDefinition.addColumnDefinition(
				fieldName, fieldType, false, false);
		rowValues.createDBFieldValue(columnDefinition);
		return columnDefinition;
	}

	protected YColumnDefinition addDatabaseField(String fieldName,
			YColumnDefinition.FieldType fieldType) throws YException {
		return addDBField(fieldName, fieldType);
	}

	/**
	 * Fügt ein der Datenbank tatsächlich existierendes Fremdschlüsselfeld zur Tabelle hinzu.
	 * @param fieldName das Feld in der Tabelle.
	 * @param referencedObject das referenzierte Rowobject.
	 * @return die Beschreibung der Fremdschlüssefeldspalte
	 * @throws YException
	 */
	protected YRowFkColumnDefinition addFkField(String fieldName, YRowObject referencedObject) throws YException {
	    YRowFkColumnDefinition rowFkColumnDefinition = rowDefinition.addFkColumnDefinition(fieldName, referencedObject);
		rowValues.createDBFieldValue(rowFkColumnDefinition);
		return rowFkColumnDefinition;
	}

	protected YColumnDefinition addROField(String fieldName,
			YColumnDefinition.FieldType fieldType) throws YException {
	    YColumnDefinition columnDefinition = rowDefinition.addColumnDefinition(
				fieldName, fieldType, false, true);
		rowValues.createDBFieldValue(columnDefinition);
		return columnDefinition;
	}

	/**
	 * Fügt ein der Datenbank tatsächlich vorhandenes, aber nicht veränderbares Feld zur Tabelle hinzu.
	 * @param fieldName der Feldname
	 * @param fieldType der Feldtyp
	 * @return Beschreibungsobjekt der Tabellefeldspalte
	 * @throws YException
	 */
	protected YColumnDefinition addReadOnlyField( String fieldName,
			YColumnDefinition.FieldType fieldType) throws YException {
		return addROField(fieldName, fieldType);
	}

	/**
	 * Legt den Primärschlüssel für dieses RowObjekt fest.
	 * @param fieldName der Name in der Datenbankbeschreibung
	 * @param pkIsFk true, wenn der Primärschlüssel zugleich Fremdschlüssel ist, sonst false
	 * @throws YException
	 */
	protected void addPkField(String fieldName, boolean pkIsFk) throws YException {
		// Only one primary key per object; a second call throws. The key column is always INT.
		if(pkFieldValue != null)
			throw new YException("Primärschlüssel ist nicht eindeutig.");
	    // The third flag is set only here and the fourth only by addROField (read-only).
	    YColumnDefinition columnDefinition = rowDefinition.addColumnDefinition(
				fieldName, YColumnDefinition.FieldType.INT, true, false);
		rowValues.createDBFieldValue(columnDefinition);
		pkFieldValue = rowValues.getFieldValue(columnDefinition);
		this.pkIsFk = pkIsFk;
	}

	protected void addPkField(String fieldName, YRowObject rowObject) throws YException {
		if(pkFieldValue != null)
			throw new YException("Primärschlüssel ist nicht eindeutig.");
	    YRowFkColumnDefinition columnDefinition = rowDefinition.addPkFkColumnDefinition(
				fieldName, rowObject);
		rowValues.createFkFieldValue(columnDefinition);
		pkFieldValue = rowValues.getFieldValue(columnDefinition);
		pkIsFk = true;
	}

	/**
	 * Fügt einen Tabellenfeldnamen für eine bereits vorhandenes Tabellenfeld hinzu
	 * @param fieldName der Feldname innerhalb dieses RowObjekts
	 * @param aliasValue der Feldwert im vorhandenen FieldValue
	 * @return die Beschreibungsspalte für das neue Feld
	 * @throws YException
	 */
	protected YColumnDefinition addAliasField(String fieldName,	YFieldValue aliasValue) throws YException {
	    YColumnDefinition aliasDefinition = rowDefinition.addAliasDefinition(fieldName, aliasValue.getColumnDefinition());
		rowValues.createAliasFieldValue(aliasDefinition, aliasValue);
		return aliasDefinition;
	}

	/**
	 * Definiert ein DB-LookUp-Feld, dessen anzuzeigender Wert aus einer Datenbankliste gelesen wird
	 *
	 * @param fieldName der Name auf dem RowObjekt
	 * @param lookUpList das DatabaseList Objekt, an das der Lookup gebunden ist.
	 * @param valueFieldName der Name eines Feldes im lookUpList, das angezeigt werden soll.
	 * @param altFieldName ein alternativer Feldname
	 * @throws YException wenn das lookUpList nicht vorhanden ist oder Felddeklarationen nicht
	 * stimmen.
	 */
	public YLookUpDBColumnDefinition addLookUpDBField(String fieldName,
			YDatabaseList lookUpList, String valueFieldName, String altFieldName) throws YException {
		YLookUpDBColumnDefinition lookUpDBColumnDefinition = rowDefinition.addLookUpDBColumnDefinition(fieldName, lookUpList, valueFieldName, altFieldName);
		rowValues.createLookUpFieldValue(lookUpDBColumnDefinition);
		return lookUpDBColumnDefinition;
	}

	/**
	 * Definiert ein DB-LookUp-Feld, dessen anzuzeigender Wert aus einer Datenbankliste gelesen wird
	 *
	 * @param fieldName der Name auf dem RowObjekt
	 * @param lookUpList das DatabaseList Objekt, an das der Lookup gebunden ist.
	 * @param valueFieldName der Name eines Feldes im lookUpList, das angezeigt werden soll.
	 * @throws YException wenn das lookUpList nicht vorhanden ist oder Felddeklarationen nicht
	 * stimmen.
	 */
	public YLookUpDBColumnDefinition addLookUpDBField(String fieldName,
			YDatabaseList lookUpList, String valueFieldName) throws YException {
		YLookUpDBColumnDefinition lookUpDBColumnDefinition = rowDefinition.addLookUpDBColumnDefinition(fieldName, lookUpList, valueFieldName);
		rowValues.createLookUpFieldValue(lookUpDBColumnDefinition);
		return lookUpDBColumnDefinition;
	}

	/**
	 * Definiert ein LookUp-Feld, dessen anzuzeigender Wert aus einer Domäne stammt
	 *
	 * @param fieldName der Name auf dem RowObjekt
	 * @param fieldType der Feldtyp
	 * @param lookUpDomain beschreibt die Wertgesamtheit der Domäne
	 * @throws YException wenn die Felddeklarationen nicht stimmen.
	 */
	public YLookUpDomainColumnDefinition addLookUpDomainField(String fieldName,
			YColumnDefinition.FieldType fieldType, YLookUpDomain lookUpDomain) throws YException {
		YLookUpDomainColumnDefinition lookUpDomainColumnDefinition = rowDefinition.addLookUpDomainDefinition(fieldName, fieldType, lookUpDomain);
		rowValues.createLookUpFieldValue(lookUpDomainColumnDefinition);
		return lookUpDomainColumnDefinition;
	}

	public YLookUpDomainColumnDefinition addLookUpDomainField(String fieldName,
			                 YLookUpDomain lookUpDomain) throws YException {
		YLookUpDomainColumnDefinition lookUpDomainColumnDefinition = rowDefinition.addLookUpDomainDefinition(fieldName, lookUpDomain);
		rowValues.createLookUpFieldValue(lookUpDomainColumnDefinition);
		return lookUpDomainColumnDefinition;
	}

	/**
	 * Setzt die Namen der Felder, die im toString von Zeilenobjekten auftauchen sollen
	 *
	 * @param fieldNames Felder aus dem Zeilenobjekt, die zu toString gehören
	 * @param concatWith Zeichenkette, mit der die Felder aus fieldNames verkettet werden
	 * @throws YException
	 */
	protected void setToStringFields(String[] fieldNames, String concatWith) throws YException {
		rowDefinition.setToStringFields(fieldNames, concatWith);
		YColumnDefinition[] toStringColumns = rowDefinition.toStringColumns;
		// Caches the field values in the column order set by rowDefinition. If no columns result,
		// the previous cache stays in place.
		int nToStringColumns = (toStringColumns == null ? 0 : toStringColumns.length);
		if(nToStringColumns > 0) {
			rowValues.toStringValues = new YFieldValue[nToStringColumns];
			for(int iCol = 0; iCol < nToStringColumns; iCol++)
				rowValues.toStringValues[iCol] = rowValues.getFieldValue(toStringColumns[iCol]);
		}
	}

	protected void setToStringFields(String[] fieldNames, boolean concat) throws YException {
		rowDefinition.setToStringFields(fieldNames, concat);
		YColumnDefinition[] toStringColumns = rowDefinition.toStringColumns;
		int nToStringColumns = (toStringColumns == null ? 0 : toStringColumns.length);
		if(nToStringColumns > 0) {
			rowValues.toStringValues = new YFieldValue[nToStringColumns];
			for(int iCol = 0; iCol < nToStringColumns; iCol++)
				rowValues.toStringValues[iCol] = rowValues.getFieldValue(toStringColumns[iCol]);
		}
	}

	/**
	 * Setzt die Namen der Felder, die im toString von Zeilenobjekten auftauchen sollen
	 * @param fieldNames Felder aus dem Zeilenobjekt, die zu toString gehören
	 * @throws YException
	 */
	protected void setToStringFields(String[] fieldNames) throws YException {
		setToStringFields(fieldNames, false);
	}

	/**
	 * Setzt den Namen eines Feldes, das im toString von Zeilenobjekten auftauchen soll
	 * @param fieldName Name des einzigen Feldes aus dem Zeilenobjekt, das zu toString gehören soll
	 * @throws YException
	 */
	protected void setToStringField(String fieldName) throws YException {
		String[] aFieldNames = new String[1];
		aFieldNames[0] = fieldName;
		setToStringFields(aFieldNames, false);
	}

	/**
	 * Liefert die String-Darstellung dieses RowObjekts
	 * @return die String-Darstellung dieses RowObjekts
	 */
	public String toString() {
		return rowValues.toString();
	}

	public boolean isPkFk() {
		return pkIsFk;
	}

	/**
	 * Setzt das Qualifikationsmerkmal für dieses Objekt. Erfordert einen Master-Link
	 * und einen Primärschlüssel, der zugleich Fremdschlüssel ist.
	 * 
	 * @param qualifiesMaster - bestimmt, ob dieses Detail-Objekt den Master
	 *            definiert
	 * @throws YException
	 */
	public void setQualifiesMaster(boolean qualifiesMaster) throws YException {
		if(masterLink == null)
			throw new YProgramException(this, "Aufruf von setQualifiesMaster() für " + name + " bei nicht vorhandenem masterLink.");
		if(! pkIsFk)
			throw new YProgramException(this, "Aufruf von setQualifiesMaster() für " + name + " bei pkIsFk==false.");
		this.qualifiesMaster = qualifiesMaster;
	}

	public boolean qualifiesMaster() throws YProgramException {
		if(masterLink == null)
			throw new YProgramException(this, "Aufruf von qualifiesMaster() für " + name + " bei nicht vorhandenem masterLink.");
		return qualifiesMaster;
	}

	/** Ergänzt die Methode von YDatabaseData. Der Listener erhält sofort ein ROWSELECTED-Ereignis,
	 * außer wenn seine Superklasse oder deren Superklasse ein YJRowPanel ist.
	 * @param listener das YDBOChangeEventListener-objekt, das hinzugefügt werden soll
	 * @throws YException
	 */
	public void addChangeEventListener(YDBOChangeEventListener listener) throws YException {
		super.addChangeEventListener(listener);
		// A new listener immediately gets ROWSELECTED with the current values. The exception is a
		// listener whose superclass, or that superclass's superclass, has a name ending in
		// "YJRowPanel". Deeper ancestors are not checked.
		Class superClass = listener.getClass().getSuperclass();
		if(superClass.getName().endsWith("YJRowPanel")) return;
		superClass = superClass.getSuperclass();
		if(superClass != null
		   && superClass.getName().endsWith("YJRowPanel")) return;
		listener.DBObjectChanged(new YDBOChangeEvent(YDBOChangeEvent.ChangeEventType.ROWSELECTED, 0, rowValues));
	}

	/**
	 * Liefert den Feldwert des gewünschten Feldes
	 * @param fieldName der Feldname
	 * @return der Feldwert
	 * @throws YException
	 */
	public YFieldValue getFieldValue(String fieldName) throws YException {
		return rowValues.getFieldValue(fieldName);
	}

	public YFieldValue getPkFieldValue() {
		return pkFieldValue;
	}

	public int getPkFieldValueAsInt() throws YProgramException {
		try {
			// A null key gives 0, so 0 stands for "no key". Non-numeric text becomes a
			// YProgramException.
			if(pkFieldValue.isNull())
				return 0;
			return Integer.parseInt(pkFieldValue.toString());
		}
		catch (NumberFormatException e) {
			throw new YProgramException(this, "Ungültiger Wert im Primärschlüssel.");
		}
	}

	/**
	 * Liefert den Feldwert des Schlüsselfeldes, das die Verknüpfung mit dem
	 * Master-Objekt definiert
	 */
	public YFieldValue getMasterKeyValue() {
		assert masterLink != null;
		return masterLink.fvMasterKey;
	}

	public int getIdDelete() {
		return idDelete;
	}

	private void createMasterLink(YRowObject ydroMaster, YFieldValue fvMasterKey) throws YProgramException {
		if(masterLink != null)
			throw new YProgramException(this, "Aufruf von setMasterLink() bei bereits gesetztem MasterLink.");
		masterLink = new MasterLink(ydroMaster, fvMasterKey); 
	}

	/**
	 * Verknüpft ein untergeordnetes Objekt über den Primärschlüssel mit diesem Objekt.
	 * Genau eines der beiden Objekte muss einen Primärschlüssel besitzen,
	 * der zugleich Fremdschlüssel ist.
	 * @param rowObject das untergeordnete Objekt
	 * @throws YException bei diversen Verknüpfungsproblem, die Verknüpfung
	 * kann nicht hergestellt werden.
	 */
	protected void addRowObjectUsingPk(YRowObject rowObject) throws YException {
		// Exactly one side must share its primary key as foreign key; both or neither throws. For
		// example, a master with pkIsFk=false and a child with pkIsFk=true passes.
		if(! (rowObject.isPkFk() ^ isPkFk())) throw new YProgramException(this, "addRowObjectUsingPk(): Unzulässige Primärschlüsselverknüpfung");
		int nRowObjects = rowObjects.size();
		for(int iRowObject = 0; iRowObject < nRowObjects; iRowObject++) {
			if(rowObjects.get(iRowObject).getName().equals( rowObject.getName()))
				throw new YProgramException(this, "Ein Zeilenobjekt namens " + rowObject.getName() + " wurde mehr als einmal hinzugefügt.");
		}
		rowObjects.add(rowObject);
		// The link points at this object's primary key, so isLinkedWithPk() is true and deleting
		// the child never sets a master column to null.
		rowObject.createMasterLink(this, getPkFieldValue());
    }

	/**
	 * Ordnet ein untergeordnetes Objekt diesem Objekt zu und legt dafür
	 * das Fremdschlüsselfeld fkFieldName an.
	 * 
	 * @param detailRowObject
	 *            das untergeordnete Objekt
	 * @param fkFieldName der Name des Fremdschlüsselfeldes
	 * @throws YException bei diversen Verknüpfungsproblem, die Verknüpfung
	 * kann nicht hergestellt werden.
	 */
	protected void addDetailRowObject(YRowObject detailRowObject, String fkFieldName)	throws YException {
		YRowFkColumnDefinition rowFkColumnDefinition = rowDefinition.addFkColumnDefinition(fkFieldName, detailRowObject);
		rowValues.createFkFieldValue(rowFkColumnDefinition);
		rowObjects.add(detailRowObject);
		detailRowObject.createMasterLink(this, getFieldValue(fkFieldName));
	}

    /**
     * Ordnet ein untergeordnetes Objekt diesem Objekt über ein Fremdschlüsselfeld zu.
	 * @param rowObject das untergeordnete Objekt
	 * @param fkFieldName der Name des Fremdschlüsselfeldes
	 * @throws YException
	 */
	protected void addRowObject(YRowObject rowObject, String fkFieldName) throws YException {
		int nRowObjects = rowObjects.size();
		for(int iRowObject = 0; iRowObject < nRowObjects; iRowObject++) {
			if(rowObjects.get(iRowObject).getName().equals( rowObject.getName()))
				throw new YProgramException(this, "Ein Zeilenobjekt namens " + rowObject.getName() + " wurde mehr als einmal hinzugefügt.");
		}
		// The foreign key column is created in this master row and refers to rowObject. The
		// child's master link is this new field, which is how the child's key reaches this row.
		YRowFkColumnDefinition rowFkColumnDefinition = rowDefinition.addFkColumnDefinition(fkFieldName, rowObject);
		rowValues.createFkFieldValue(rowFkColumnDefinition);
		rowObjects.add(rowObject);
		rowObject.createMasterLink(this, getFieldValue(fkFieldName));
	}

	/**
	 * Liefert ein untergeordnetes YRowObject-Objekt
	 * @param name der Name des untergeordneten YRowObject-Objekts
	 * @return das untergeordnete YRowObject-Objekt, falls name zuvor vergeben wurde
	 * @throws YException wenn name nicht vergeben wurde
	 */
	public YRowObject getRowObject(String name) throws YException {
		int nRowObjects = rowObjects.size();
		for(int iRowObject = 0; iRowObject < nRowObjects; iRowObject++) {
			YRowObject rowObject = rowObjects.get(iRowObject);
			if(rowObject.getName().equals(name)) return rowObject;
		}
		throw new YProgramException(this, name + " gehört nicht zu diesem Objekt.");
	}

	/**
	 * Liefert ein untergeordnetes Detailobjekt.
	 * @param name der Name des untergeordneten Detailobjekts
	 * @return das untergeordnete Detailobjekt, falls name zuvor vergeben wurde
	 * @throws YException wenn name nicht vergeben wurde
	 */
    public YRowObject getDetailRowObject(String name) throws YException {
    	return getRowObject(name);
    }

    /**
     * Liefert ein untergeordnetes YDetailList-Objekt
     * @param name der Name des untergeordneten YDetailList-Objekts
     * @return das untergeordnete YDetailList-Objekts
     * @throws YException wenn name nicht vergeben wurde
     */
	public YDetailList getDetailList(String name) throws YException {
		int nDetailLists = detailLists.size();
		int iDetailList;
		for(iDetailList = 0; iDetailList < nDetailLists; iDetailList++) {
			YDetailList detailList = detailLists.get(iDetailList);
			if(detailList.getName().equals(name)) return detailList;
		}
		nDetailLists = preparedDetailLists.size();
		for(iDetailList = 0; iDetailList < nDetailLists; iDetailList++) {
			YDetailList detailList = preparedDetailLists.get(iDetailList);
			if(detailList.getName().equals(name)) {
                // A prepared list is read only on first access, and only when this row has a
                // stored key. From then on it is in detailLists and takes part in fetch, post,
                // clear and revert. Before that, none of these touch it.
                if(! getPkFieldValue().wasNull())
                    detailList.fetch();
                
                // Die vorbereitete Detailliste wird ab jetzt als aktive Detailliste geführt
                detailLists.add(detailList);
                preparedDetailLists.remove(detailList);
				return detailList;
			}
		}
		throw new YProgramException(this, name + " gehört nicht zu " + (this.name == null ? "diesem Objekt" : this.name) + ".") ;
	}

	protected void addDetailList(YDetailList detailList) throws YException {
		String listName = detailList.getName();
		if(detailList.getMasterRowObject() != this) 
			throw new YProgramException(this, "Die hinzugefügte Detailliste besitzt ein anderes Masterobjekt.");
		int nDetailLists = detailLists.size();
		int iDetailList;
		for(iDetailList = 0; iDetailList < nDetailLists; iDetailList++) {
			if(detailLists.get(iDetailList).getName().equals(listName)) 
				throw new YProgramException(this, listName + " wurde doppelt vergeben.");
		}
		nDetailLists = preparedDetailLists.size();
		for(iDetailList = 0; iDetailList < nDetailLists; iDetailList++) {
			if(preparedDetailLists.get(iDetailList).getName().equals(listName)) 
				throw new YProgramException(this, listName + " wurde doppelt vergeben.");
		}
		detailLists.add(detailList);
	}

	/** Bereitet eine Detailliste vor, die erst beim ersten Zugriff per getDetailList() gelesen wird
	 * 
	 * @param detailList die vorzubereitende Detailliste
	 * @throws YException
	 */
	protected void prepareDetailList(YDetailList detailList) throws YException {
		String listName = detailList.getName();
		int nDetailLists = detailLists.size();
		int iDetailList;
		for(iDetailList = 0; iDetailList < nDetailLists; iDetailList++) {
			if(detailLists.get(iDetailList).getName().equals(listName)) 
				throw new YProgramException(this, listName + " wurde doppelt vergeben.");
		}
		nDetailLists = preparedDetailLists.size();
		for(iDetailList = 0; iDetailList < nDetailLists; iDetailList++) {
			if(preparedDetailLists.get(iDetailList).getName().equals(listName)) 
				throw new YProgramException(this, listName + " wurde doppelt vergeben.");
		}
		preparedDetailLists.add(detailList);
	}

	public void addPostListener(YPostListener postListener) {
		assert finalized;
		postListeners.add(postListener);
		// The listener is also registered with every child present now, recursively. Children
		// added later do not get it.
		for(int i = 0; i < rowObjects.size(); i++) {
			rowObjects.get(i).addPostListener(postListener);
		}
	}

	protected void checkFinalized() throws YProgramException {
	    super.checkFinalized();
		if(pkFieldValue == null) throw new YProgramException(this, "Der Primärschlüssel wurde nicht definiert.");
		
		// Qualification always starts as false once the definition is finalized.
		qualifiesMaster = false;
	}

	protected void fireUpdate() throws YException {
		fireChanged(new YDBOChangeEvent(YDBOChangeEvent.ChangeEventType.UPDATE, 0, rowValues));
	}

	private void fetchThis(int objId) throws YException {
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(sqlSelect);
			sql.append(" WHERE ");
			if(tableAlias.length() > 0)
				sql.append(tableAlias + ".");
			sql.append(pkFieldValue.getColumnDefinition().getName());
			sql.append("=");
			sql.append(objId);
			sqlQuery.execute(new String(sql));
			if (sqlQuery.next()) {
				getQueryResult();

				// A row found for a key-sharing object under the master's primary key qualifies
				// the master, both now and as the last stored state that revert() returns to.
				if(pkIsFk
				   && masterLink != null
				   && getMasterKeyValue().getColumnDefinition().isPrimaryKey()) {
					qualifiesMaster = true;
					qualifiedMaster = true;
				}
			} else {
				clear();
				// A missing row is not an error for a key-sharing object linked through the
				// master's primary key. That optional row simply does not exist, and it is marked
				// as not qualifying. Any other missing row raises YNotFoundException.
				if (pkIsFk									// Wenn der Primärschlüssel ein Fremdschlüssel ist
				    && masterLink != null				    // und wenn er an das übergeordnete Objekt gebunden ist
				    && getMasterKeyValue().getColumnDefinition().isPrimaryKey()) { // und wenn dieser Masterschlüssel ein Primärschlüssel ist,

					qualifiesMaster = false;
					qualifiedMaster = false;
				}
				else
					throw new YNotFoundException("Das Objekt id=" + Integer.toString(objId) + " Tabelle=" + tableName + " existiert nicht.");
			}
		}
		finally {
			// Closed in finally, so the query is released also when getQueryResult() or the
			// not-found exception throws.
			sqlQuery.close();
		}
	}

	/**
	 * Liest die Werte des gewünschten Datensatzes und aller abhängigen Datensätze
	 * @param objId
	 *            Wert des Primärschlüssels
	 * @throws YException wenn Teile des das Objekt nicht existieren 
	 */
	public YRowObject fetch(int objId) throws YException {
		assert finalized;
		fetchThis(objId);

		int i;
		for(i = 0; i < rowObjects.size(); i++) {
			YRowObject rowObject = rowObjects.get(i);
			YFieldValue fkFieldValue;
			// Each child is read by the key value it shares with this row. A null key means there
			// is no child row, so the child is only cleared.
			if(rowObject.masterLink != null)
				fkFieldValue = rowObject.masterLink.fvMasterKey;
			else {
				if(rowObject.isPkFk())
					fkFieldValue = getPkFieldValue();
				else
					throw new YProgramException(this, "Fremdschlüssel für untergeordnetes YRowObjekt kann nicht ermittelt werden.");
			}
			if(fkFieldValue.isNull())
				rowObject.clear();				
			else
				rowObject.fetch(fkFieldValue.getValueAsInt());
		}

		for(i = 0; i < detailLists.size(); i++) {
			detailLists.get(i).fetch();
		}
		fireUpdate();
		return this;
	}

	/**
	* Liest den aktuellen Datensatz mit fetch(int objId) erneut ein.
	*/
	public void requery() throws YException {
		assert finalized;
		// Without a stored key there is nothing to read again.
		if (!pkFieldValue.wasNull()) {
			try {
				// The flag stays true for the whole fetch so listeners can ask isRequerying(). The
				// finally block resets it even when fetch throws.
				requerying = true;
				fetch(new Integer(pkFieldValue.getValue0()));
				for(int i = 0; i < detailLists.size(); i++) {
					detailLists.get(i).fetch();
				}
			}
			finally {
				requerying = false;
			}
		}
	}

	public boolean isRequerying() {
		return requerying;
	}

	public boolean hasValues() throws YException {
		for(int i = 0; i < rowDefinition.getNColumns(); i++) {
			// Alias fields are skipped because they show a value held by another field.
			if(!rowValues.getFieldValue(i).isAlias()
			   && !rowValues.getFieldValue(i).isNull())
				return true;
		}
		return false;
	}

    /** Gibt an, ob im Datenfeldbereich dieses RowObjekts Änderungen aufgetreten sind
	 * @return true, wenn Änderungen vorliegen
	 */
	public boolean hasValuesToStore() {
		return rowValues.hasValuesToStore();
	}

	/** Holt die Werte von der Oberfläche beziehungsweise von ggf. zugeordneten Objekten ab
	 * @return bei Änderungen im Datenfeldbereich true, ansonsten false
	 * @throws YException wenn die Änderungen nicht akzeptiert werden können
	 */
    public boolean requestValuesToStore() throws YException {
		requestRowValues(rowValues);
		return rowValues.hasValuesToStore();
    }

	public YRowValues getRowValues() {
		return rowValues;
	}

	/** Wenn noch kein Primärschlüsselwert vorhanden war und Werte zu speichern sind,
	 * werden die leeren Felder dieses RowObjekts mit ihren Defaultwerten belegt.
	 * @return true, wenn mindestens ein Defaultwert gesetzt wurde
	 */
	boolean setDefaults() throws YException {
		boolean defaultsSet = false;
		// Only new rows (no stored key) with pending values get defaults. Existing rows keep their
		// nulls.
		if (! hadPkValue() && hasValuesToStore()) {
            for(int iCol = 0; iCol < rowDefinition.getNColumns(); iCol++) {
                defaultsSet |= rowValues.getFieldValue(iCol).setDefaultIfNull();
            }
        }
		return defaultsSet;
	}

	/**
	 * Gibt an, ob in den Feldern dieses Zeilenobjekts außer dem Primärschlüssel
	 * Inhalte stehen
	 * @return true, wenn Inhalte da sind, ansonsten false
	 */
	public boolean hasNonPkValues() {
		return rowValues.hasNonPkValues();
	}

	/** Gibt an, ob dieses RowObjekt bereits einen gespeicherten Primärschlüsselwert hatte
	 * @return true, wenn dieser Primärschlüsselwert vorhanden war,
	 * ansonsten false
	 */
	private boolean hadPkValue() {
		// wasNull() refers to the stored value, not the current edit.
		return ! pkFieldValue.wasNull();
	}

	/**
	 * @param fkFieldValue das Feld, das in der Datenbank auf null gesetzt werden soll
	 * @throws YException
	 */
	void postFkNull(YFieldValue fkFieldValue) throws YException {
		if(fkFieldValue == pkFieldValue)
			throw new YProgramException(this, "Der Primärschlüssel von " + tableName + " kann nicht gelöscht werden.");
		// The WHERE clause matches the stored key (getValue0()), not a pending edit.
		String sql = "UPDATE " + tableName
					 + " SET " + fkFieldValue.getColumnDefinition().getName() + "=null"
		             + " WHERE " + pkFieldValue.getColumnDefinition().getName() + "=" + pkFieldValue.getValue0()
		             ;
		sqlDml.execute(sql);
	}
	
	/**
	 * Nimmt je nach Modus INSERT, UPDATE oder DELETE vor
	 * @throws YException
	 */
	private void postThis() throws YException {
		YDatabase database = session.getDatabase();
		boolean doDelete = false;
		StringBuffer sql = new StringBuffer();
		int nSqlFields = 0;

		// With a stored key, the row is deleted when nothing is left to store and updated
		// otherwise. For an object whose key is also a foreign key, the DELETE also requires the
		// key field itself to be null.
		if (hadPkValue()) {
	        if (! rowValues.hasValuesToStore()
	             && (! pkIsFk
	                 || pkFieldValue.isNull())) {
				// The master's foreign key to this row is set to null in the same transaction
				// before the DELETE, so the delete keeps referential integrity. This is skipped
				// when the link goes through the master's primary key, which postFkNull refuses.
				if(masterLink != null) {	// Verweis im übergeordneten Objekt vor dem Löschen entfernen
		        	if(! database.isInTransaction()) {
		        	    database.startTransaction();
		        	}
		        	if(! masterLink.isLinkedWithPk())
		        		masterLink.postMasterFkNull();
				}
				sql.append("DELETE FROM " + tableName);
				postAction = YPostListener.PostAction.DELETE;
				idDelete = getPkFieldValueAsInt();
				pkFieldValue.modifyValue("");		// Primärschlüssel leeren
				doDelete = true;
		        rowValues.setDeleteMark();
	        }
	        else {
				sql.append("UPDATE " + tableName + " SET ");
				postAction = YPostListener.PostAction.UPDATE;
				for (int i=0; i < rowDefinition.getNColumns(); i++) {
					if (!rowValues.getFieldValue(i).isAlias()
						&& !rowValues.getFieldValue(i).getColumnDefinition().isPrimaryKey()
						&& !rowValues.getFieldValue(i).getColumnDefinition().isReadOnly()
						&& !rowValues.getFieldValue(i).getColumnDefinition().isEmpty() // Leere Felder werden ignoriert
					    && rowValues.getFieldValue(i).hasChanged()) {
						if (nSqlFields > 0)
							sql.append(", ");
						sql.append(rowValues.getFieldValue(i).getColumnDefinition().getName() + "=");
						sql.append(sqlValue(rowValues.getFieldValue(i)));
						nSqlFields ++;
					}
				}
				// No changed writable column means no SQL is sent and no post mark is set.
				if (nSqlFields == 0)
					return;
				rowValues.setPostMark();
			}
			// The WHERE clause uses getValue0(), the stored key, so it still matches the row in
			// the DELETE branch even though the key field was emptied with modifyValue("") above.
			// idDelete is taken before that emptying for the same reason.
			sql.append(" WHERE " + pkFieldValue.getColumnDefinition().getName()	+ "=" + pkFieldValue.getValue0());
		}
		else {
			// New row. An object with its own key is inserted only when it has values to store.
			if(! pkIsFk) {
				if ( ! rowValues.hasValuesToStore()) return;
			}
			else {
				// A key-sharing object can get its key only from a master linked through the
				// master's primary key. With values but no such link, it throws. Without values,
				// it is inserted only if qualifiesMaster was already set, for example by
				// qualifyAs().
				if(pkFieldValue.isNull()) {
					if(masterLink == null
					   || ! masterLink.isLinkedWithPk()) {

						if(rowValues.hasValuesToStore()) {
							throw new YProgramException(this, "Primärschlüssel kann nicht beschafft werden.");
						}
						return;
					}

					if(rowValues.hasValuesToStore())
						qualifiesMaster = true;
					
					if( ! qualifiesMaster)
						return;
					
					// Primär- und Fremdschlüssel sind identisch, der übergeordnete Schlüssel existiert,
					// Eintrag darf vorgenommen werden
					pkFieldValue.modifyValue(masterLink.fvMasterKey.getValue());
				}
			}

			if(! database.isInTransaction())
				database.startTransaction();
			// Own keys come from database.nextId(tableName) inside the transaction. Key-sharing
			// objects already copied theirs from the master above.
			if(! pkIsFk) {
				int nextId = database.nextId(tableName);
				pkFieldValue.setAutoId(nextId);
			}

			StringBuffer sql2 = new StringBuffer();
			sql.append("INSERT INTO " + tableName + "(");
			sql2.append(" VALUES (");
			postAction = YPostListener.PostAction.INSERT;
			for ( int i=0; i < rowDefinition.getNColumns(); i++) {
				if (!rowValues.getFieldValue(i).isAlias()

					&& !rowValues.getFieldValue(i).getColumnDefinition().isReadOnly()

					&& !rowValues.getFieldValue(i).getColumnDefinition().isEmpty()
				    ) {// Leere Felder werden ignoriert
					String value = rowValues.getFieldValue(i).getValue();
					// Columns whose value is an empty string are left out of the INSERT, so the
					// database fills them with its column default or null.
					if (value.length() > 0) {
						if (nSqlFields > 0) {
							sql.append(", ");
							sql2.append(", ");
						}
						sql.append(rowValues.getFieldValue(i).getColumnDefinition().getName());
						sql2.append(sqlValue(rowValues.getFieldValue(i)));
						nSqlFields++;
					}
				}
			}
			sql.append(")" + sql2 + ")");
			createdInsert = true;
	        rowValues.setPostMark();
		}

		if(! database.isInTransaction())
			database.startTransaction();
		sqlDml.execute(new String(sql));
		// After a DELETE every non-alias field is emptied. Read-only fields are emptied through
		// setROValue.
		if (doDelete) {
		    for (int i=0; i < rowDefinition.getNColumns(); i++) {
				YFieldValue fieldValue = rowValues.getFieldValue(i);
				if (!fieldValue.isAlias()) {
				    if(fieldValue.getColumnDefinition().isReadOnly())
				        fieldValue.setROValue("");
				    else
					    fieldValue.modifyValue("");
				}
		    }
		}
		else if(masterLink != null
		        && pkFieldValue.hasChanged()) {
		    masterLink.modifyMasterKeyValue(pkFieldValue.getValue());
		}
	}

	/**
	 * Setzt nach einem Fehler oder RollBack die Markierungen dieses Objekts und aller untergeordneten Objekte zurück
	 */
	protected void unsetPosted() throws YException {
		int i;
		for (i = 0; i < rowObjects.size(); i++) {
			rowObjects.get(i).unsetPosted();
		}
		rowValues.resetMarks();
		for (i = 0; i < detailLists.size(); i++) {
			detailLists.get(i).unsetPosted();
		}
	}

	protected void setPosted() throws YException {
		int i;
		for (i = 0; i < rowObjects.size(); i++)
			rowObjects.get(i).setPosted();
		rowValues.setPosted();
		for (i = 0; i < detailLists.size(); i++) {
			if(detailLists.get(i).setPosted()) {
				detailLists.get(i).fireChanged(new YDBOChangeEvent());
			}
		}
		
		// The current qualification becomes the stored state that revert() falls back to.
		qualifiedMaster = qualifiesMaster;
		
		// Listeners are notified last, after all marks are updated.
		for (i = 0; i < postListeners.size(); i++)
			postListeners.get(i).rowObjectPosted(this, postAction);
	}

	protected void beforeBegin() throws YException {
	}

	protected void afterBegin() throws YException {
	}

	protected void beforeCommit() throws YException {
	}

	/** Belegt leere Fremdschlüssel mit dem Primärschlüsselwert des referenzierten
	 * RowObjekts und schreibt sie in die Datenbank. Ist referencedObject nicht null,
	 * werden nur Fremdschlüssel auf dieses Objekt berücksichtigt, auch in den
	 * untergeordneten Objekten.</br>
	 * Diese Methode wird nach dem Einfügen neuer Datensätze ausgeführt.
	 */
	private void updateFkValues(YDatabaseData referencedObject) throws YException {
		// Without an own key there is no row to update.
		if(pkFieldValue.isNull()) return;
		StringBuffer sql = new StringBuffer(40);
		for (int iCol = 0; iCol < rowDefinition.getNColumns(); iCol++) {
			YColumnDefinition columnDefinition = rowDefinition.getColumnDefinition(iCol);
			if(columnDefinition.isRowFk()) {
				YRowFkColumnDefinition rowFkColumnDefinition = (YRowFkColumnDefinition)columnDefinition;
				YFieldValue fkValue = getFieldValue(columnDefinition.getName());
				// Only null foreign keys are filled; existing references are never overwritten. A
				// null referencedObject lets every referenced object count.
				if(fkValue.isNull()) {
					if(referencedObject == null
					   || rowFkColumnDefinition.getReferencedObject() == referencedObject) {
						YFieldValue pkValue = rowFkColumnDefinition.getReferencedObject().getPkFieldValue();
						if(! pkValue.isNull()) {
							if(! fkValue.getValue().equals(pkValue.getValue()) ) {
								fkValue.modifyValue(pkValue.getValue());
								if(sql.length() > 0)
									sql.append(", ");
								// Key values go into the SQL unquoted, as integers.
								sql.append(rowFkColumnDefinition.getName() + "=" + fkValue.getValue());
							}
						}
					}
				}
			}
		}
		if(sql.length() > 0) {
			sql.insert(0, "UPDATE " + tableName + " SET ");
			sql.append(" WHERE " + pkFieldValue.getColumnDefinition().getName() + "=" + pkFieldValue.getValue());
			sqlDml.execute(sql.toString());
		}
		// Children are visited only when filtering by referencedObject.
		if(referencedObject != null) {
			for(int iRObj = 0; iRObj < rowObjects.size(); iRObj++)
				rowObjects.get(iRObj).updateFkValues(referencedObject);
		}
	}

	/** Wenn Änderungen in den Feldern aufgetreten sind, wird geprüft,
	 * ob irgendwo Felder stehen, die nicht gefüllt sind, aber gefüllt sein müssen.
	 * Wenn ein beschreibbares Pflichtfeld leer ist, wird die Exception ausgelöst
	 * @throws YNullValueException
	 * @throws YException
	 */
	protected void checkNotNull() throws YNullValueException, YException {
		int nCols = rowDefinition.getNColumns();
        // Only rows with pending values are checked, so an untouched empty row passes.
        if ( ! rowValues.hasValuesToStore()) return;
        for (int iCol = 0; iCol < nCols; iCol++) {
            YFieldValue fieldValue = rowValues.getFieldValue(iCol);
            // The primary key is skipped because post() assigns it later.
            if (fieldValue == pkFieldValue)
                continue;
            YColumnDefinition columnDefinition = fieldValue.getColumnDefinition();
            if (! columnDefinition.isReadOnly()
                && fieldValue.isNull()
                && columnDefinition.isNotNull()
               )
                throw new YNullValueException(getLabel(), columnDefinition.getLabel());
        }
	}

	public void post() throws YException {
        assert finalized;
		YDatabase database = session.getDatabase();
		boolean wasInTransaction = database.isInTransaction();
		boolean defaultsSet = false;
		requestRowValues(rowValues);

		beforeBegin();

		// Defaults and not-null checks run only in the post() that opens the transaction, and they
		// already cover children and detail lists. The nested post() calls made inside the
		// transaction skip them.
		if ( ! wasInTransaction ) {
			// Außerhalb einer Transaktion: Defaultwerte setzen und Pflichtfelder prüfen
			defaultsSet = setDefaults();
			int i;
			for (i = 0; i < rowObjects.size(); i++)
				defaultsSet |= rowObjects.get(i).setDefaults();
			for (i = 0; i < detailLists.size(); i++)
				defaultsSet |= detailLists.get(i).setDefaults();
			
			checkNotNull();
			for (i = 0; i < rowObjects.size(); i++)
				rowObjects.get(i).checkNotNull();
			for (i = 0; i < detailLists.size(); i++)
				detailLists.get(i).checkNotNull();
		}

		try {
		    if(! database.isInTransaction()) {
		        database.startTransaction();
		    }

		    afterBegin();

			int i;
			
			// Zuerst die untergeordneten Objekte mit eigenem Primärschlüssel speichern
			for (i = 0; i < rowObjects.size(); i++) {
				if(! rowObjects.get(i).isPkFk())
					rowObjects.get(i).post();
			}

            // Reset right before postThis(), so only an INSERT made in this call triggers
            // updateFkValues() below.
            createdInsert = false;
			postThis();

            // Danach die untergeordneten Objekte, deren Primärschlüssel zugleich Fremdschlüssel ist
            for (i = 0; i < rowObjects.size(); i++) {
                // Children whose primary key is also the foreign key are written after postThis().
                // Their INSERT copies this row's primary key, which exists only once this row is
                // stored.
                if(rowObjects.get(i).isPkFk())
                    rowObjects.get(i).post();
            }

			// A null key after postThis() has two causes. If there was never a stored key, detail
			// rows cannot be stored without a master. If there was one, the row was just deleted,
			// and the detail lists are emptied in memory.
			if ( pkFieldValue.isNull() ) {
				if ( pkFieldValue.wasNull() ) {
					for (i = 0; i < detailLists.size(); i++)
						if ( detailLists.get(i).hasRowsToStore() ) // Details zu undefinierten
																		// Masterobjekten können nicht
																		// gespeichert werden.
							throw new YException(
							"Details zu einem leeren Objekt können nicht gespeichert werden.");
				}
				else //  Nach dem Löschen des Masters werden die Detaillisten geleert
					for (i = 0; i < detailLists.size(); i++)
						detailLists.get(i).clear();
			}
			else {
				int iPk = new Integer(pkFieldValue.getValue()).intValue();
				for (i = 0; i < detailLists.size(); i++) {
					YDetailList detailList = detailLists.get(i);
					if(! detailList.isReadOnly()) {
						// A detail list without a master id yet (0) takes the new key. Otherwise
						// it must already belong to this key.
						if(detailList.getRowObjectId() == 0) {
							detailList.setAutoRowObjectId(iPk);
						}
						else {
							assert (iPk == detailList.getRowObjectId());
						}
						detailList.post();
					}
				}
			}

			// After an INSERT, foreign keys that were still null are filled with the primary keys
			// now known. Children only take keys that point at this object.
			if(createdInsert) {
				updateFkValues(null);
				for (i = 0; i < rowObjects.size(); i++) {
					rowObjects.get(i).updateFkValues(this);
				}
			}

			beforeCommit();

			// Commit and setPosted() happen only where the transaction was opened. setPosted()
			// recurses into children and detail lists, so nested post() calls leave the marks to
			// the outermost call.
			if ( (!wasInTransaction) // Nur die hier begonnene Transaktion wird abgeschlossen
				 && database.isInTransaction()
				) {
				database.commit();
	            setPosted();
                // Defaults were written into fields after the values were collected, so listeners
                // get an UPDATE to show them.
                if(defaultsSet) {
                    fireChanged(new YDBOChangeEvent(
                            YDBOChangeEvent.ChangeEventType.UPDATE, 0, rowValues));
                }
			}
		} catch (YException e) {
			// The in-memory post and delete marks are reset together with the rollback, so the
			// object shows its pending changes again.
			if( (! wasInTransaction) 			// Nur die hier begonnene Transaktion wird zurückgesetzt
					&& database.isInTransaction()) {
				database.rollback();
				unsetPosted();
			}
			throw e;
		}
	    
	}
	
	/**
	 * Prüft, ob ein übergebenes Objekt mit diesem Zeilenobjekt verknüpft ist
	 * @param rowObject
	 * @return true für verknüpfte Objekte, ansonsten false
	 */
	public boolean belongsToMe(YRowObject rowObject) {
		for (int i = 0; i < rowObjects.size(); i++) {
			if (rowObject == rowObjects.get(i))
			    return true;
		}
		return false;
	}

	/**
	 * Setzt das Qualifikationsmerkmal eines untergeordneten Objekts, nachdem dessen Werte zurückgesetzt wurden.
	 * @param qualifier das Objekt, das den Datensatz zu dieser Zeile qualifiziert
	 * @throws YException wenn das qualifizierende Objekt nicht zu diesem Objekt gehört
	 * oder wenn sein Primärschlüssel nicht zugleich Fremdschlüssel ist
	 */
	public void qualifyAs(YRowObject qualifier) throws YException {
		assert finalized;
		if(belongsToMe(qualifier)) {
			if(qualifier.isPkFk()) {
				// Reverting first discards pending edits of the qualifier. It is then marked so
				// the next post inserts its row even without values.
				qualifier.revert();
				qualifier.setQualifiesMaster(true);
			}
			else
				throw new YProgramException(this, "Aufruf von qualifyAs() mit einem nicht qualifizierenden Objekt.");
		}
		else
			throw new YProgramException(this, "qualifyAs() zu fremdem Objekt ist nicht möglich.");
	}

	/**
	 * Entfernt das Qualifikationsmerkmal eines übergebenen Objekts.
	 * @param qualifier das Objekt, das den Datensatz zu dieser Zeile qualifiziert
	 * @throws YException wenn das qualifizierende Objekt nicht zu diesem Objekt gehört
	 */
	public void disqualifyFrom(YRowObject qualifier) throws YException {
		assert finalized;
		if(belongsToMe(qualifier)) {
			if(qualifier.isPkFk()) {
				qualifier.setQualifiesMaster(false);
				// Qualification is cleared before the values are set to null.
				qualifier.modifyToNull();
			}
			else
				throw new YProgramException(this, "Aufruf von disqualifyFrom() mit einem nicht qualifizierenden Objekt.");
		}
		else
			throw new YProgramException(this, "disqualifyFrom() bei fremdem Objekt ist nicht möglich.");
	}

	/**
	 * Prüft, ob ein qualifizierendes Objekt dieses übergeordnete Objekt qualifiziert.
	 * @param qualifier das Objekt, das möglicherweise qualifiziert hat.
	 * @return true, wenn die Qualifikation bereits erfolgt ist
	 * @throws YException wenn das qualifizierende Objekt nicht zu diesem Objekt gehört
	 */
    public boolean isQualifiedAs(YRowObject qualifier) throws YException {
        assert finalized;
        if(belongsToMe(qualifier)) {
            if(qualifier.isPkFk()) {
                return qualifier.qualifiesMaster;
            }
            else
                throw new YProgramException(this, "Aufruf von isQualifiedAs() mit einem nicht qualifizierenden Objekt.");
        }
        else
            throw new YProgramException(this, "isQualifiedAs() bei fremdem Objekt ist nicht möglich.");
    }

	/**
	 * Entfernt den Datensatz in der Datenbanktabelle, den das RowObjekt gerade
	 * beherbergt
	 * @throws YException wenn das Löschen der Zeile nicht möglich ist
	 */
	public void delete() throws YException {
	    assert finalized;
		// An empty stored key raises a user-facing exception rather than sending a DELETE.
		if (pkFieldValue.getValue0().length() == 0)
			throw new YUserException("Es gibt nichts zu löschen.");
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM " + tableName + " WHERE "
				+ pkFieldValue.getColumnDefinition().getName()	+ "=" + pkFieldValue.getValue0());
		postAction = YPostListener.PostAction.DELETE;
		idDelete = Integer.parseInt(pkFieldValue.getValue0());
		YDatabase database = session.getDatabase();

		boolean wasInTransaction = database.isInTransaction();
		try {
		    if(! wasInTransaction)
		        database.startTransaction();
		    if(masterLink != null && ! masterLink.isLinkedWithPk())		    // Im Sinne der referentiellen Integrität, um RI-Fehler zu vermeiden
		    	masterLink.postMasterFkNull();
			sqlDml.execute(new String(sql));
		    if(! wasInTransaction
		       && database.isInTransaction())
		        database.commit();
	        // clear() also empties children and detail lists in memory, but only this table's row
	        // is deleted in the database.
	        clear();
		    
			// Listeners run after the statement and clear(). When an outer transaction exists,
			// this happens before its commit.
			for (int i = 0; i < postListeners.size();  i++) {
				postListeners.get(i).rowObjectPosted(this, postAction);
			}
	    }
	    catch(YException e) {
	        if(! wasInTransaction
	           && database.isInTransaction())
	            database.rollback();
	        throw e;
	    }
	}

	public void revert() throws YException {
		rowValues.revert();
		int i;
		for (i = 0; i < rowObjects.size(); i++) {
			rowObjects.get(i).revert();
		}
		for (i = 0; i < detailLists.size(); i++)
			detailLists.get(i).revert();
		
		// Restores the qualification as it was at the last fetch or post.
		qualifiesMaster = qualifiedMaster;
		
		fireChanged(new YDBOChangeEvent(
				YDBOChangeEvent.ChangeEventType.UPDATE, 0, rowValues));
	}

	public void clear() throws YException {
		rowValues.clear();
		int i;
		for (i = 0; i < rowObjects.size(); i++) {
			rowObjects.get(i).clear();
		}
		for (i = 0; i < detailLists.size(); i++)
			detailLists.get(i).clear();
        qualifiesMaster = false;
        qualifiedMaster = false;
		fireChanged(new YDBOChangeEvent(
				YDBOChangeEvent.ChangeEventType.UPDATE, 0, rowValues));
	}

	public void modifyThisToNull() throws YException {
		rowValues.modifyThisToNull();
	}

	public void modifyToNull() throws YException {
		rowValues.modifyToNull();
	}
	
	/**
	 * Setzt die Feldwerte dieses und aller untergeordneten Zeilenobjekte auf null
	 */
	public void modifyAllToNull() throws YException {
		modifyToNull();
		for(int i = 0; i < rowObjects.size(); i++) {
			rowObjects.get(i).modifyAllToNull();
		}
	}
	
	void getQueryResult() throws YException {
		for (int i=0; i < rowDefinition.getNColumns(); i++) {
			getQueryResult(rowValues.getFieldValue(i));
		}
		
		// Keeps the master's linked key field equal to the key just read.
		if(masterLink != null)
		    masterLink.modifyMasterKeyValue(pkFieldValue.getValue());
		
	}
	
	Vector<YRowObject> getRowobjects() {
		return rowObjects;
	}
	
	/** Weist einem Feld dieses Zeilenobjekts einen Wert zu.
	 * @param fieldName : das Feld des Zeilenobjekts, dem der Wert zugewiesen werden soll
	 * @param value der zuzuweisende Wert
	 * @throws YException
	 */
	public void setAsString(String fieldName, String value) throws YException {
		rowValues.setAsString(fieldName, value);
	}

	/** Weist einem Feld dieses Zeilenobjekts einen Wert zu.
	 * @param fieldName das Feld des Zeilenobjekts, dem der Wert zugewiesen werden soll
	 * @param value der zuzuweisende Wert
	 * @throws YException
	 */
	public void setAsInt(String fieldName, int value) throws YException {
		rowValues.setAsInt(fieldName, value);
	}

	public void setAsBool(String fieldName, boolean value) throws YException {
		rowValues.setAsBool(fieldName, value);
	}

	public void setAsFloat(String fieldName, float value) throws YException {
        modifyFieldValue(rowValues.getFieldValue(fieldName), value);
	}

	/**
	 * @param fieldName das Feld des Zeilenobjekts, dessen Feldwert auf null gesetzt werden soll
	 * @throws YException
	 */
	public void setNull(String fieldName) throws YException {
		modifyToNull(fieldName);
	}

	public void modifyToNull(String fieldName) throws YException {
		rowValues.getFieldValue(fieldName).modifyToNull();
	}

	public void setFromRow(String fieldName, Object rowValues, String rowFieldName) throws YException {
		this.rowValues.setFromRow(fieldName, rowValues, rowFieldName);
	}

	/** Liefert den Inhalt des übergebenen Feldes
	 * @param fieldName der interne Name des Feldes
	 * @return der Inhalt des übergebenen Feldes
	 * @throws YException
	 */
	public String getAsString(String fieldName) throws YException {
		return rowValues.getAsString(fieldName);
	}

	/** Übergibt den Wert des Feldes, wobei der Feldwert als Integerzahl interpretiert wird
	 * @param fieldName der Tabellenfeldbezeichner
	 * @return der Wert des Tabellenfeldes in fieldName
	 * @throws YException
	 */
	public int getAsInt(String fieldName) throws YException {
		return rowValues.getAsInt(fieldName);
	}

	/** Übergibt den Wert des Feldes, wobei der Feldwert als Integerzahl interpretiert wird,
	 * für den Fall, dass dieser leer ist, wird ein Defaultwert (ifNull) übergeben
	 * @param fieldName der Tabellenfeldbezeichner
	 * @param ifNull der Wert, der zurückgegeben wird, wenn das Feld leer ist
	 * @return der Wert des Tabellenfeldes in fieldName, ansonsten der Wert ifNull
	 * @throws YException
	 */
	public int getAsInt(String fieldName, int ifNull) throws YException {
		return rowValues.getAsInt(fieldName, ifNull);
	}

	/** Übergibt den Wert des Feldes, wobei der Feldwert als BOOLEAN-Wert interpretiert wird
	 * @param fieldName der Tabellenfeldbezeichner
	 * @return der Wert des Tabellenfeldes in fieldName
	 * @throws YException
	 */
	public boolean getAsBool(String fieldName) throws YException {
		return rowValues.getAsBool(fieldName);
	}

	/** Übergibt den Wert des Feldes, wobei der Feldwert als BOOLEAN-Wert interpretiert wird,
	 * für den Fall, dass dieser leer ist, wird ein Defaultwert (ifNull) übergeben
	 * @param fieldName der Tabellenfeldbezeichner
	 * @param ifNull der Wert, der zurückgegeben wird, wenn das Feld leer ist
	 * @return der Wert des Tabellenfeldes in fieldName, ansonsten der Wert ifNull
	 * @throws YException
	 */
	public boolean getAsBool(String fieldName, boolean ifNull) throws YException {
		return rowValues.getAsBool(fieldName, ifNull);
	}

	public float getAsFloat(String fieldName) throws YException {
		YFieldValue fv = getFieldValue(fieldName);
		try {
			return parseFloat(fv);
		} catch (NumberFormatException e) {
			throw new YProgramException(this, "'" + fv.getValue() + "' ist kein gültiger Gleitkommawert.");
		}
	}

	public float getAsFloat(String fieldName, float ifNull) throws YException {
		YFieldValue fv = getFieldValue(fieldName);
		if(fv.isNull()) return ifNull;
		try {
			return parseFloat(fv);
		} catch (NumberFormatException e) {
			throw new YProgramException(this, "'" + fv.getValue() + "' ist kein gültiger Gleitkommawert.");
		}
	}

	/**
	 * Weist gleichnamige Felder zwischen diesem Objekt und rowObject zu.
	 * @param rowObject das andere Objekt der Zuweisung
	 * @throws YException
	 */
	public void assign(YRowObject rowObject) throws YException {
		assign(rowValues, rowObject);
	}

	/**
	 * Gibt an, ob im Rowobjekt selbst oder in einem untergeordneten Rowobjekt
	 * oder in einer untergeordneten Detailliste Werte geändert worden sind.
	 * Beim ersten Auftreten einer Änderung wird abgebrochen und ein
	 * Wert true zurückgegeben.
	 * 
	 * @return true, wenn Wert geändert worden ist, ansonsten false
	 */
	public boolean hasChanged() throws YException {
		requestRowValues(rowValues);
		if (rowValues.hasChanged()) {
			// Records the first change found. For example, with object "A" and column "b" changed
			// from "1" to "2", it reads "A b: '1' -> '2'".
			lastHasChanged = getName() + " " + rowValues.coldefChanged.getName()
			+ ": '" + rowValues.fieldValueChanged.getValue0()
			+ "' -> '" + rowValues.fieldValueChanged.getValue()
			+ "'";
			return true;
		}
		for (int i = 0; i < rowObjects.size(); i++) {
			if (rowObjects.get(i).hasChanged()) {
				lastHasChanged = rowObjects.get(i).getLastHasChanged();
				return true;
			}
		}
		for (int i = 0; i < detailLists.size(); i++) {
			if (detailLists.get(i).hasChanged()) {
				lastHasChanged = detailLists.get(i).getLastHasChanged();
				return true;
			}
		}
		// Cleared after a check finds nothing, so an old change description never survives.
		if(lastHasChanged.length() > 0)
			lastHasChanged = "";
		return false;
	}

}
