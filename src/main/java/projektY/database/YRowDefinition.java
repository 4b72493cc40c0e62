package projektY.database;

import java.util.Vector;

import projektY.base.YException;
import projektY.base.YLookUpDomain;
import projektY.base.YProgramException;
import projektY.base.YUnimplementedException;
import projektY.utils.YLabelProvider;

/**
 * <DL>Description: Struktur eines Datenbank-Objektes bzw. einer Tabelle (Zeilenstruktur)
 * <DL>Die Feldinhalte bzw. eine Datenzeile wird durch {@link YRowValues} beschrieben.
 * 	<BR>(im Prinzip sind beide Klassen dem gleichen Konzept untergeordnet)
 *
 */
public class YRowDefinition {
	/**
	 * Must stay sorted by name: getArrayIndex searches it by bisection. Insert only through
	 * addColumnDefinition.
	 */
	Vector<YColumnDefinition>		columnDefinitions;     //  Spaltendefinitionen (nach dem Namen sortiert)
	private YDatabaseData           databaseData = null;    //  Das Datenbank-Objekt, dem diese Zeilendefinition zugeordnet ist

    YColumnDefinition[]		toStringColumns;      //  Spaltendefinitionen, die für die toString-Methode benutzt werden
    boolean                 concatToString;       //  Anzuzeigende Felder verketten?
    String                  concatString;	      //  Die Felder an dieser Stelle mit diesem String zusammenfügen
    
    private int             nPkCols;            //  Anzahl der definierten Primärschlüsselfelder
    /**
     * Non-null only while exactly one primary key column is defined.
     */
    private YColumnDefinition pkColumnDefinition;       //  Definition des Primärschlüsselfeldes

	/**
	 *  Konstruktor <BR>  TABELLENSTRUKTUR !!!!
	 *	@param databaseData   Datenbank-Objekt -
	 *	@param maxColumns    Erwartete Anzahl von Spalten pro Objekt  -
	 */
	public YRowDefinition (YDatabaseData databaseData, int maxColumns) throws YProgramException {
        // With a null argument the definition stays unassigned, so assignTo can still be called
        // later.
        assignTo(databaseData);
        
        // A positive maxColumns sizes the vector and lets it grow by 10; otherwise it starts at 30
        // and grows by 20. getMaxColumns reports this capacity.
        if (maxColumns > 0)
            columnDefinitions = new Vector<YColumnDefinition>(maxColumns, 10);
        else
            columnDefinitions = new Vector<YColumnDefinition>(30, 20);
            
        nPkCols = 0;
        pkColumnDefinition = null;
    
    }
    
    public YRowDefinition (YDatabaseData databaseData) throws YProgramException {
        this(databaseData, 0);
    }
    
    public YRowDefinition () throws YProgramException {
        this((YDatabaseData)null);
    }
    
    public YRowDefinition (YRowDefinition rowDefinition, int nMoreColumns)
    throws YProgramException {
        // Achtung: Bei Veränderungen (z.B. Spalte entfernen) müssen die 
        //		referenzierten Tabellenspalten kopiert werden.
        assignTo(databaseData);
        
        // The column objects are shared rather than copied, so the primary key reference stays
        // valid for the copy.
        nPkCols = rowDefinition.nPkCols;
        pkColumnDefinition = rowDefinition.pkColumnDefinition;
        columnDefinitions = new Vector<YColumnDefinition>(
                rowDefinition.getNColumns()+nMoreColumns);
        for (int iCol=0; iCol<rowDefinition.getNColumns(); iCol++)
        	columnDefinitions.add(rowDefinition.columnDefinitions.get(iCol));
    } 

    public void assignTo (YDatabaseData databaseData) throws YProgramException {
        // Only a non-null owner blocks reassignment; assigning null leaves the definition open for
        // a later assignTo.
        if (this.databaseData != null) throw new YProgramException(this,
                "Jede Zeilendefinition kann nur für ein Objekt benutzt werden.");
        this.databaseData = databaseData;
    }
    

	/**
	 * F&uuml;gt die Spaltendefinition in die nach dem Namen sortierte Liste ein.
	 * @param columnDefinition die einzuf&uuml;gende Spaltendefinition -
	 */

	public void addColumnDefinition (YColumnDefinition columnDefinition) throws YProgramException {
        // Insertion step of an insertion sort, ordered by String.compareTo, which is
        // case-sensitive. Example: with [a, c], adding "b" stops at i=1, giving [a, b, c].
        String name = columnDefinition.getName();
        int i;                  // Index für Einfügevorgang in die Liste
        for (i=0; i<getNColumns(); i++) {
            int j = columnDefinitions.get(i).getName().compareTo(name);
            // Duplicate names are rejected before anything is inserted, so the list and the
            // primary key count stay unchanged.
            if (j==0)
                throw new YProgramException(  // Key IST bereits in der Liste
                        databaseData==null ? this : databaseData,
                        "Die Spalte '" + name + "' ist bereits definiert.");
            if (j>0)
                break;
        }
        columnDefinitions.add(i, columnDefinition);
        // The counter only grows, so once a second primary key column is added, pkColumnDefinition
        // stays null for good.
        if (columnDefinition.isPrimaryKey())    // Evtl. Primärschlüssel setzen.
            if (++nPkCols==1)
                pkColumnDefinition = columnDefinition;
            else
                pkColumnDefinition = null;
    }

    /**
     * Fügt eine einfache Spaltendefinition hinzu.
     * Das Feld wird in die alphabetisch aufsteigend sortierte Liste eingetragen. 
     * der Name muss eindeutig sein.
     */
    public YColumnDefinition addColumnDefinition (String name,
            YColumnDefinition.FieldType fieldType, boolean primaryKey, boolean readOnly)
    throws YProgramException {
    	// The field value index is the number of columns before insertion, i.e. insertion order,
    	// while the list position follows name order. Example: adding "z" and then "a" gives z
    	// index 0 and a index 1, but the list is [a, z].
    	YColumnDefinition columnDefinition = 
    			new YColumnDefinition(getNColumns(), name, fieldType, primaryKey, readOnly);
    	addColumnDefinition(columnDefinition);
    	return columnDefinition;
    }
    
    /**
     * Fügt eine einfache Spaltendefinition hinzu.
     * Das Feld wird in die alphabetisch aufsteigend sortierte Liste eingetragen. 
     * der Name muss eindeutig sein.
     */
    public YColumnDefinition addColumnDefinition (String name,
            YColumnDefinition.FieldType fieldType)
    throws YProgramException {
    	YColumnDefinition columnDefinition = 
    			new YColumnDefinition(getNColumns(), name, fieldType, false, false);
    	addColumnDefinition(columnDefinition);
    	return columnDefinition;
    }
	

    /**
     * Fügt eine Read-Only-Spaltendefinition hinzu.
     * Das Feld wird in die alphabetisch aufsteigend sortierte Liste eingetragen. 
     * der Name muss eindeutig sein.
     */
    public YColumnDefinition addROColumnDefinition (String name,
            YColumnDefinition.FieldType fieldType)
    throws YException {
    	YColumnDefinition columnDefinition = 
    			new YColumnDefinition(getNColumns(), name, fieldType, false, true);
    	addColumnDefinition(columnDefinition);
    	return columnDefinition;
    }
    

    
    /**
     * Fügt eine Alias-Spaltendefinition hinzu.
     * Das Feld wird in die alphabetisch aufsteigend sortierte Liste eingetragen. 
     */
    public YColumnDefinition addAliasDefinition (String name,
    		YColumnDefinition columnDefinition)
    throws YProgramException {
    	YColumnDefinition aliasDefinition = 
    			new YColumnDefinition(getNColumns(), name, columnDefinition);
    	addColumnDefinition(aliasDefinition);
    	return aliasDefinition;
    }
    
    

    /**
     * F&uuml;gt die Spaltendefinition f&uuml;r einen Fremdschl&uuml;ssel ein.
     * @param name Name des Fremdschlüssels in Quell-Objekt -
     * @param referencedObject Ziel-Objekt -
     */

    public YRowFkColumnDefinition addFkColumnDefinition (String name,
            YRowObject referencedObject)
    throws YProgramException {
    	YRowFkColumnDefinition rowFkColumnDefinition = 
    			new YRowFkColumnDefinition(getNColumns(), name, referencedObject);
        addColumnDefinition(rowFkColumnDefinition);
        return rowFkColumnDefinition;
    }
    

    /**
     * F&uuml;gt die Spaltendefinition f&uuml;r einen Fremdschl&uuml;ssel ein,
     * der zugleich Prim&auml;rschl&uuml;ssel ist.
     * @param name Name des Fremdschlüssels in Quell-Objekt -
     * @param referencedObject Ziel-Objekt -
     */

    public YRowFkColumnDefinition addPkFkColumnDefinition (String name, YRowObject referencedObject)
    throws YProgramException {
    	YRowFkColumnDefinition rowFkColumnDefinition = 
    			new YRowFkColumnDefinition(getNColumns(), name, referencedObject, true);
        addColumnDefinition(rowFkColumnDefinition);
        return rowFkColumnDefinition;
    }
    
	/**
	 *	F&uuml;gt eine Spaltendefinition f&uuml;r einen Fremdschl&uuml;ssel in einer DB-Tabelle ein,
	 *  dessen Wert in einer Nachschlage-Liste nachgeschlagen wird.
	 *  @param name Name des Fremdschl&uuml;ssels in Quell-Objekt -
	 *  @param lookUpList Nachschlage-Liste -
	 *  @param valueFieldName  Name des Feldes der Nachschlage-Liste, in dem der Wert steht -
	 *  @param altFieldName    Name des alternativen Such-Feldes der Nachschlage-Liste -
	 */
    
    public YLookUpDBColumnDefinition addLookUpDBColumnDefinition (String name,
    		YDatabaseList lookUpList, String valueFieldName, String altFieldName)
    throws YProgramException {
    	YLookUpDBColumnDefinition lookUpColumnDefinition = 
    			new YLookUpDBColumnDefinition(getNColumns(), name, lookUpList, valueFieldName, altFieldName);
        addColumnDefinition(lookUpColumnDefinition);
        return lookUpColumnDefinition;
    }
    
	/**
	 *	F&uuml;gt eine Spaltendefinition f&uuml;r einen Fremdschl&uuml;ssel in einer DB-Tabelle ein,
	 *  dessen Wert in einer Nachschlage-Liste nachgeschlagen wird.
	 *  @param name Name des Fremdschl&uuml;ssels in Quell-Objekt -
	 *  @param lookUpList Nachschlage-Liste -
	 *  @param valueFieldName  Name des Feldes der Nachschlage-Liste, in dem der Wert steht -
	 */
    
    public YLookUpDBColumnDefinition addLookUpDBColumnDefinition (String name,
    		YDatabaseList lookUpList, String valueFieldName)
    throws YException {
    	YLookUpDBColumnDefinition lookUpColumnDefinition = 
    			new YLookUpDBColumnDefinition(getNColumns(), name, lookUpList, valueFieldName);
        addColumnDefinition(lookUpColumnDefinition);
        return lookUpColumnDefinition;
    }
    
	/**
	 *	F&uuml;gt eine Spaltendefinition f&uuml;r einen Eintrag in einer YLookUpDomain-Liste ein 
	 *  @param name Name der Spalte -
     *  @param fieldType Typ der Spalte -
	 *  @param domain die referenzierte Wertdomäne -
	 */ 
    public YLookUpDomainColumnDefinition addLookUpDomainDefinition (String name,
    		YColumnDefinition.FieldType fieldType, YLookUpDomain domain)
    throws YException {
    	YLookUpDomainColumnDefinition lookUpDomainColumnDefinition = 
    			new YLookUpDomainColumnDefinition(getNColumns(), name, fieldType, domain);
    	addColumnDefinition(lookUpDomainColumnDefinition);
    	return lookUpDomainColumnDefinition;
    }
    
    
	/**
	 *	F&uuml;gt eine Spaltendefinition f&uuml;r einen Eintrag in einer YLookUpDomain-Liste ein 
	 *  @param name Name der Spalte -
	 *  @param domain die referenzierte Wertdomäne -
	 */ 
    public YLookUpDomainColumnDefinition addLookUpDomainDefinition (String name,
    		YLookUpDomain domain)
    throws YException {
    	YLookUpDomainColumnDefinition lookUpDomainColumnDefinition = 
    		new YLookUpDomainColumnDefinition(getNColumns(), name, domain);
    	addColumnDefinition(lookUpDomainColumnDefinition);
    	return lookUpDomainColumnDefinition;
    }

	/**
	 *	F&uuml;gt eine Spalte ein, die einen boolean Wert darstellt
	 *  @param name Name der Spalte -
	 */
    
    public YCheckColumnDefinition addCheckColumnDefinition (String name)
    throws YException {
    	YCheckColumnDefinition checkColumnDefinition = 
    			new YCheckColumnDefinition(getNColumns(), name);
        addColumnDefinition(checkColumnDefinition);
        return checkColumnDefinition;
    }
	
	/**
	 * F&uuml;gt die Spaltendefinition f&uuml;r einen Fremdschl&uuml;ssel auf eine Liste ein.
	 * @param name Name des Fremdschl&uuml;ssels in Quell-Objekt -
	 * @param referencedRowList referenzierte Liste -
	 */
    
    public YListFkColumnDefinition addFkColumnDefinition (String name,
            YRowObjectList referencedRowList)
    throws YException {
    	YListFkColumnDefinition listFkColumnDefinition = 
    			new YListFkColumnDefinition(getNColumns(), name, referencedRowList);
        addColumnDefinition(listFkColumnDefinition);
        return listFkColumnDefinition;
    }
	

	/**
	 * Legt fest, welche Felder als Darstellungstext f&uuml;r Kontrollen benutzt werden.
	 */
    
    void setToStringFields (String[] fieldNames, String concatWith) throws YException {
        if (concatWith==null) {
            concatToString = false;
            concatString = null;
        } else {
            concatToString = true;
            concatString = concatWith;
        }
        
        // Each name must be a defined column; an unknown name throws from getColumnDefinition.
        int nToStringColumns = fieldNames.length;
        toStringColumns = new YColumnDefinition[nToStringColumns];
        for (int i=0; i<nToStringColumns; i++)
            toStringColumns[i] = getColumnDefinition(fieldNames[i]); 
    }
    
    void setToStringFields (String[] fieldNames) throws YException {
        setToStringFields(fieldNames, null);
    }
    
    void setToStringFields (String[] fieldNames, boolean concat) throws YException {
        // true joins the fields with a single space; false shows them without a separator string.
        if (concat)
            setToStringFields(fieldNames, " ");
        else
            setToStringFields(fieldNames);
    }

	
	
	/**
	 * Legt fest, welches Feld als Darstellungstext f&uuml;r Kontrollen benutzt wird.
	 */
	
    void setToStringField (String fieldName) throws YException {
        setToStringFields(new String[] {fieldName}, false);
    }
    
    
	/**
	 *  F&uuml;r jede Spalte der Zeilendefinition wird das Label gesucht und ges&uuml;pechert.<BR>
	 */
	
    void setLabels (String tableName, YSession session)
    throws YException {
		// Columns for which the provider returns no label keep their current label.
		if (tableName==null)
            throw new YProgramException(this,
                    "Label kann nicht gesucht werden. (Tabellenname ist null)");
        YLabelProvider labelProvider = session.getLabelProvider();
        String columnName, columnLabel;
        YColumnDefinition columnDefinition;
        for (int iCol=0; iCol<columnDefinitions.size(); iCol++) {
            columnDefinition = columnDefinitions.get(iCol);
            columnName = columnDefinition.getName();
            columnLabel = labelProvider.getLabel(tableName, columnName);
            if (columnLabel!=null) columnDefinition.setLabel(columnLabel);
        }
    }

    
    
    
	/**
	 *  BINÄRE SUCHE
	 *  Index der Spaltendefinition ermitteln                              .<BR>
	 *  @param columnName Name der Spalte -
	 *  @return Index der Spalte im Array der Spaltendefinitionen (-1 für nicht Enthaltensein)
	 */
      
	private int getArrayIndex (String columnName) {
		// Depends on the name order that addColumnDefinition maintains, compared with the same
		// String.compareTo.
		int l = 0;
		int r = getNColumns() - 1;
		int i;
        int c;

        while (l<=r) {
            i = (l+r)/2;
            c = columnDefinitions.get(i).getName().compareTo(columnName);
            if (c>0)
                r = i-1;
            else
            if (c<0)
                l = i+1;
            else
                return i;                   // Index gefunden ...
        }
        // -1 is the only "not found" result; every caller tests for a negative value.
        return -1;                          // nicht gefunden ...
    }
    
    
    /**
     * Prüfen, ob die angegebene Spalte definiert ist.
     */
    public boolean isColumnDefined (String columnName) {
        return getArrayIndex(columnName)>=0;
    }
    
    
	/**
	 *  Position des Feldes im fieldValues[]-Feld ermitteln
	 *  Ist der FieldValue-Index nicht gefunden, wird eine Fehler auf die Datenbank geworfen
	 */
	
    public int getFieldValueIndex (String columnName) throws YProgramException {
		int i = getArrayIndex(columnName);
		if (i<0) {
            throw new YProgramException(              // Key IST nicht in der Liste => Fehler
                databaseData==null ? this : databaseData,
		        "Unbekannte Datenbankspalte: " + columnName);
        }
		// Returns the index into the row's field values, which can differ from the list position
		// i.
		return columnDefinitions.get(i).getFieldValueIndex();
    }
    
	/**
	 * Pr&uuml;ft, ob die Spalte mit diesem Namen definiert ist
	 * @param columnName Name der Spalte
	 */
	
	public boolean columnExists (String columnName) {
	    return getArrayIndex(columnName) >= 0;
    }

	/**
	 * Retourniert das Primärschlüsselfeld.
	 */
	
	public YColumnDefinition getPkColumnDefinition () throws YProgramException {
        // Null means zero primary key columns, or more than one.
        if (pkColumnDefinition==null) throw new YProgramException(this,
                    "Es gibt kein eindeutiges Primärschlüsselfeld.");
        return pkColumnDefinition;
    }

    
    public int getMaxColumns () {
        if (columnDefinitions==null) return 0;
        // Capacity, not the number of defined columns; it can grow beyond the value given to the
        // constructor.
        return columnDefinitions.capacity();
    }

    public int getNColumns () {
        return columnDefinitions.size();
    }

	public YColumnDefinition getColumnDefinition (int iCol) {
        return columnDefinitions.get(iCol);
    }

	/**
	 *  Retourniert Spaltendefinition mit gesuchtem Namen
	 *  (Liste ist nach dem Namen sortiert)
	 */
	
	public YColumnDefinition getColumnDefinition (String columnName)
            throws YProgramException {
        int i = getArrayIndex(columnName);
        if (i < 0) 
            throw new YProgramException(databaseData==null ? this : databaseData,
                    "Unbekannte Datenbankspalte: " + columnName);
        return columnDefinitions.get(i);
    }

    /**
     * Erzeugt eine neue Datenzeile-Struktur
     */
    
    public YRowValues createRowValues (int rowId) throws YProgramException {
        int nToStringColumns = (toStringColumns==null) ? 0 : toStringColumns.length;
        int nColumns = getNColumns();
        YRowValues rowValues = new YRowValues(this, rowId);
        YColumnDefinition columnDefinition;

        int iCol;
        // Fields are created in name order. The value index stored in each definition decides
        // where the row keeps the value.
        for(iCol=0; iCol<nColumns; iCol++) {
            columnDefinition = columnDefinitions.get(iCol);
            // The first matching flag wins and selects the cast, so each flag must only be true on
            // the matching subclass.
            if (columnDefinition.isRowFk()) {
                rowValues.createFkFieldValue((YRowFkColumnDefinition)columnDefinition); 
                
            } else if (columnDefinition.isListFk()) {
                rowValues.createFkFieldValue((YListFkColumnDefinition)columnDefinition); 
                
            } else if (columnDefinition.isLookUp()) {
                rowValues.createLookUpFieldValue((YLookUpColumnDefinition)columnDefinition);
                
            } else if (columnDefinition.isCheck()) {
                rowValues.createCheckFieldValue((YCheckColumnDefinition)columnDefinition); 
                
            } else
                rowValues.createDBFieldValue(columnDefinition);
        }
        // Runs after all fields exist, because the display fields are looked up among them. They
        // refer to the same field value objects, so edits are visible in the display text.
        if (nToStringColumns > 0) {
            rowValues.toStringValues = new YFieldValue[nToStringColumns];
            for (iCol=0; iCol<nToStringColumns; iCol++)
                rowValues.toStringValues[iCol] = rowValues.getFieldValue(toStringColumns[iCol]);
        }
        
        return rowValues;
    }
    
    
    public void setVisible (boolean visible) {
        int nCols = getNColumns();
        // Columns are shared with definitions built by the copy constructor, so this also changes
        // visibility there.
        for (int iCol=0; iCol<nCols; iCol++)
            getColumnDefinition(iCol).visible = visible;
    }
        
    
    public void setVisible (String[] visibleFields)
    throws YProgramException {
        throw new YUnimplementedException(this, "setVisible(String[] visibleFields)");
    }
    
}
