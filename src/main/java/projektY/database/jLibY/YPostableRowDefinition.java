package projektY.database.jLibY;

import projektY.base.YProgramException;
import projektY.database.YColumnDefinition;
import projektY.database.YRowDefinition;

public abstract class YPostableRowDefinition extends YRowDefinition {

    /**
     * Tabellenname
     */
    private String tableName;

    /**
     * Übergeordnete Struktur
     */
    YPostableRowDefinition parentDefinition;

    /**
     * Id-Spaltendefinition. Diese muss als Primärschlüssel definiert sein.
     */
    private YColumnDefinition idColumnDefinition;

    /**
     * Spaltendefinition für eventuell gebrauchte <b>explizite</b> Abhängigkeit.<br>
     * Diese wird von <u>einem</u> Feld belegt, das vom Hauptfeld abhängig ist.
     */
    YColumnDefinition objDepColdef;

    /**
     * Wenn diese Struktur sich implizit auf einen Primärschlüssel von einem anderen Objekt bezieht
     * (also bei Einbindung mit Fremdschlüssel Not-NULL),
     * wird diese implizite Abhängigkeit gesetzt.<br>
     * Dann ist keine Objektabhängigkeit über {@link #addObjectDependencyDefinition(String)} möglich.
     */
    private boolean implDep;

    /**
     * Alias-Id
     */
    int aliasId;

    // ------------------------
    // Konstruktoren + Init
    // ------------------------

    YPostableRowDefinition(
            String tableName,
            YColumnDefinition idColumnDefinition,
            YColumnDefinition objDepColdef)
            throws YProgramException {
        this.tableName = tableName;
        // The id column must be a primary key, because appendWhere looks up the row by it and
        // appendJoins joins embedded tables on it.
        if (!idColumnDefinition.isPrimaryKey())
            throw new YProgramException(this,
                    "Id-Spalte '" + idColumnDefinition + "' muß als Primärschlüssel definiert sein.");
        //
        idColumnDefinition.setFieldValueIndex(getNColumns());
        addColumnDefinition(idColumnDefinition);
        this.idColumnDefinition = idColumnDefinition;
        //
        this.parentDefinition = null;
        //
        this.objDepColdef = objDepColdef;
        // The dependency column is optional here. When it is present it comes right after the id
        // column, so its index is one higher.
        if (objDepColdef != null) {
            objDepColdef.setFieldValueIndex(getNColumns());
            addColumnDefinition(objDepColdef);
        }
        //
        this.implDep = false;
    }

    YPostableRowDefinition(String tableName, String idColumnName,
            String objDepColumnName)
            throws YProgramException {
        // This form always builds a dependency column, so rows built this way start out as
        // explicitly dependent.
        this(tableName,
                new YColumnDefinition(idColumnName,
                        YColumnDefinition.FieldType.INT, true, false),
                new YColumnDefinition(objDepColumnName,
                        YColumnDefinition.FieldType.INT, false, false));
    }

    YPostableRowDefinition(String tableName, YColumnDefinition idColumnDefinition)
            throws YProgramException {
        this(tableName, idColumnDefinition, null);
    }

    /**
     * Konstruktor für die einfachste Tabelle.<br>
     *
     * @param tableName
     * @param idName
     * @throws YProgramException
     */
    protected YPostableRowDefinition(String tableName, String idName)
            throws YProgramException {
        this(tableName, new YColumnDefinition(idName,
                YColumnDefinition.FieldType.INT, true, false));
    }

    // ----------------------
    // Aliase
    // ----------------------

    /**
     * Fügt eine Verbindung zur Datenstruktur 'rootRowDefinition' hinzu.
     *  <p>
     * Mehrfache Verbindungen sind erlaubt. Bei der Zeilendekodierung ist natürlich zu beachten, daß es mehr als 1 Spalte je Feld gibt.
     *  <p>
     * Mehrfache Verbindungen zum gleichen Feld des gleichen Struktur sind verboten!!!<br>
     * Man kann zwar in einem String wieder das Ursprungsfeld finden (durch Syntax und Überprüfung).<br>
     * Aber bei der späteren SELECT-Bildung, bei der man die Aliasnamen verwendet,
     * wäre man gezwungen lange Strings zu dekodieren und herauszfinden, ob es sich auch wirklich um das Alias gehandelt hat.<br>
     *
     * @param aliasName
     * <b>Feldname</b> dieses Feldes als Alias-Feld
     * @param rootRowDefinition
     * externe Struktur
     * @param rootColumnName
     * Feldname in der externen Struktur
     * @return
     * neue Spaltendefinition der neuen Spalte
     * @throws YProgramException
     */
    public YAliasColumnDefinition addAliasDefinition(
            String aliasName,
            YPostableRowDefinition rootRowDefinition,
            String rootColumnName)
            throws YProgramException {
        // Prüfe Mehrfachanbindung
        for (int iCol = 0; iCol < getNColumns(); iCol++) {
            YColumnDefinition columnDefinition = this.getColumnDefinition(iCol);
            // Nur Alias-Feld selektieren
            if (columnDefinition instanceof YAliasColumnDefinition) {
                YAliasColumnDefinition asAlias = (YAliasColumnDefinition) columnDefinition;
                // Root structures are compared by identity. The same column name on a different
                // structure object, even one for the same table, counts as a separate link.
                if (asAlias.getRootRowDefinition() != rootRowDefinition)
                    continue;
                // Linking one root column under two alias names is rejected, because the SELECT
                // can only name it once per root alias.
                if (rootColumnName.equals(asAlias.getRootDefinition().getName())){
                    throw new YProgramException(this,
                            rootRowDefinition.getTableName()+"."+rootColumnName+
                                    " wurde einmal als '"+asAlias.getName()+"' und einmal als '"+aliasName+"' hinzugefügt.\n"+
                                    "Mit dieser Mehrdeutigkeit ist die Zeile nicht speicherbar.");
                }
            }
        }
        // Tue Alias hinzu
        YAliasColumnDefinition aliasColumnDefinition =
                new YAliasColumnDefinition(getNColumns(), aliasName, rootRowDefinition, rootColumnName);
        // The alias gets its index through its constructor, from getNColumns() read before adding,
        // which matches the order used for the other columns.
        addColumnDefinition(aliasColumnDefinition);
        return aliasColumnDefinition;
    }

    /**
     * Liefert den Tabellennamen.
     *
     * @return
     * Tabellenname
     */
    public String getTableName() {
        return this.tableName;
    }

    /**
     * Liefert die Alias-Id, wenn es sich um eine Einbindungsstruktur handelte
     *
     * @return
     * Alias-Id
     */
    public int getAliasId() {
        return this.aliasId;
    }

    // ----------------------
    // Einbindungen
    // ----------------------

    /**
     * Spaltendefinition für eine Einbindung.
     * Dazu muß die Einbindung nicht verwendet werden !!!
     *
     * @param fkEmbeddedColumnDefinition
     * @throws YProgramException
     */
    public YFkEmbeddedColumnDefinition addFkEmbeddedDefinition(
            YFkEmbeddedColumnDefinition fkEmbeddedColumnDefinition)
            throws YProgramException {
        fkEmbeddedColumnDefinition.setFieldValueIndex(getNColumns());
        addColumnDefinition(fkEmbeddedColumnDefinition);
        // This back-reference ties the embedding column to the structure that holds it.
        fkEmbeddedColumnDefinition.rowDefinition = this;
        return fkEmbeddedColumnDefinition;
    }

    // ----------------------
    // Abhängigkeiten
    // ----------------------

    /**
     * Eine explizite Abhängigkeit ist gewünscht.
     *
     * @param objDepColdef
     * Spaltendefinition
     * @throws YProgramException
     */
    public YFkEmbeddedColumnDefinition addDependencyDefinition(YFkEmbeddedColumnDefinition objDepColdef)
            throws YProgramException {
        // Only one explicit dependency is allowed. This includes one set up by the constructor.
        if (this.objDepColdef != null)
            throw new YProgramException(
                    this,
                    "Mehrfache explizite Abhängigkeit ist nicht erlaubt.");
        // A column that already defines an implicit dependency cannot also serve as this row's
        // explicit one, since that would make two structures depend on each other.
        if (objDepColdef.definesImplicitDependent())
            throw new YProgramException(
                    this,
                    "Wechselseitige Abhängigkeit ist nicht möglich.");
        this.objDepColdef = objDepColdef;
        objDepColdef.setFieldValueIndex(getNColumns());
        addColumnDefinition(objDepColdef);
        objDepColdef.rowDefinition = this;
        return objDepColdef;
    }

    /**
     * Baue {@link #objDepColdef} auf, wenn es noch keine Abhängigkeit gibt.
     *
     * @param fkName
     * @return
     * Spaltendefinition für eventuelle Weiterbearbeitung
     * @throws YProgramException
     */
    public YColumnDefinition addObjectDependencyDefinition(String fkName)
            throws YProgramException {
        // An implicit dependency and an explicit one cannot both exist, so either one blocks this
        // call.
        if (implDep || objDepColdef != null)
            throw new YProgramException(this,
                    "Mehrfache Abhängigkeit ist nicht erlaubt.");
        objDepColdef = new YColumnDefinition(fkName,
                YColumnDefinition.FieldType.INT, false, false);
        objDepColdef.setFieldValueIndex(getNColumns());
        // The generated dependency column is always NOT NULL, because every row must point to its
        // owner.
        objDepColdef.setNotNull();
        addColumnDefinition(objDepColdef);
        return objDepColdef;
    }

    void setImplicitDependent()
            throws YProgramException {
        // This may be called only once per structure. A second call throws instead of being
        // ignored.
        if (implDep)
            throw new YProgramException(this,
                    "Mehrfache implizite Abhängigkeit ist nicht erlaubt.");
        this.implDep = true;
    }

    // ----------------------
    // FROM-Clause
    // ---------------------

    /**
     * Liefert für diese Rekursion die Nummer des nächsten 'Alias',
     * wobei eine 0-Alias-Id für den Eigentümer steht.
     *
     * @param startWithAlias
     * Startwert für die Id-Vergabe
     * @return
     * Folgewert für die Id-Vergabe
     * @throws YProgramException
     */
    protected int organizeAliasIds(int startWithAlias)
            throws YProgramException {
        // Ids are handed out depth first in column order, and only for embeddings that are in use.
        // Example: the owner is 0 and embeds A (which embeds C) and B. Then A=1, C=2, B=3, and the
        // call returns 4. The ids are unique across the whole tree, so the table aliases t1, t2,
        // ... never clash.
        int nCols = getNColumns();
        for (int iCol = 0; iCol < nCols; iCol++) {
            YColumnDefinition columnDefinition = getColumnDefinition(iCol);
            if (columnDefinition instanceof YFkEmbeddedColumnDefinition) {
                YFkEmbeddedColumnDefinition fkEmbeddedColumnDefinition = (YFkEmbeddedColumnDefinition) columnDefinition;
                if (fkEmbeddedColumnDefinition.isEmbeddingUsed()) {
                    // Setze Alias
                    fkEmbeddedColumnDefinition.getEmbeddedRowDefinition().aliasId = startWithAlias++;
                    // Suche rekursiv weiter
                    YPostableRowDefinition embeddedRowDefinition = fkEmbeddedColumnDefinition.getEmbeddedRowDefinition();
                    // The child numbers its own subtree next and returns the next free id, which
                    // the loop then carries on with.
                    startWithAlias = embeddedRowDefinition.organizeAliasIds(startWithAlias);
                }
            }
        }
        return startWithAlias;
    }

    /**
     * Vergibt für die gesamte Struktur Aliase
     *
     * @return
     * Folgewert für die Id-Vergabe
     * @throws YProgramException
     */
    int organizeAliasIds()
            throws YProgramException {
        // Numbering starts at 1 because alias id 0 stands for the owner, which is written as plain
        // "t".
        return organizeAliasIds(1);
    }

    // ----------------------
    // Methoden
    // ----------------------

    /**
     * Liefert die PK-Spaltendefinition.
     */
    @Override
    public YColumnDefinition getPkColumnDefinition() {
        return this.idColumnDefinition;
    }

    /**
     * Liefert die Id-Spalte.
     *
     * @return
     * ID Spaltendefinition
     */
    public YColumnDefinition getIdColumnDefinition() {
        return this.idColumnDefinition;
    }

    /**
     * Liefert die Einbettungs-Spaltendefinition zu 'fkFieldName' mit Fremdschlüssel.
     *
     * @param fkFieldName
     * @return
     * @throws YProgramException
     */
    public YFkEmbeddedColumnDefinition getFkEmbeddedDefinition(String fkFieldName)
            throws YProgramException {
        YColumnDefinition columnDefinition = getColumnDefinition(fkFieldName);
        if (!(columnDefinition instanceof YFkEmbeddedColumnDefinition))
            throw new YProgramException(this, fkFieldName + " ist keine Enbettung mit Fremdschlüssel");
        return (YFkEmbeddedColumnDefinition) columnDefinition;
    }

    /**
     * Liefert eine Subtabelle zu 'fkFieldName' mit Fremdschlüssel.
     *
     * @param fkFieldName
     * @return
     * @throws YProgramException
     */
    public YPostableRowDefinition getFkEmbeddedRowDefinition(String fkFieldName)
            throws YProgramException {
        YColumnDefinition columnDefinition = getColumnDefinition(fkFieldName);
        if (!(columnDefinition instanceof YFkEmbeddedColumnDefinition))
            throw new YProgramException(this, fkFieldName + " ist keine Enbettung mit Fremdschlüssel");
        YFkEmbeddedColumnDefinition fkEmbeddedColumnDefinition = (YFkEmbeddedColumnDefinition) columnDefinition;
        return fkEmbeddedColumnDefinition.getEmbeddedRowDefinition();
    }

    /**
     * Liefert über {@link YColumnDefinition#getLabel()} einen Text für die Einbindungsspalte {@code columnDefinition}
     *
     * @param columnDefinition
     * Spaltendefinition, möglicherweise Einbindungsspalte
     * @return
     * Label
     */
    public String getLabel(YColumnDefinition columnDefinition) {
        int nCols = getNColumns();
        // Suche dazugehöriges Feld
        for (int iCol = 0; iCol < nCols; iCol++) {
            YColumnDefinition labelColDef, colDef;
            // labelColDef keeps the column as it appears in this row, while colDef follows the
            // alias chain to its base. This way an alias's own label wins over the root column's
            // label.
            labelColDef = getColumnDefinition(iCol);
            colDef = labelColDef;
            // Suche Alias-Basis
            while (colDef.isAlias())
                colDef = colDef.getAliasFor();
            // The first column in this row that resolves to the given one is the one that decides
            // the label.
            if (colDef == columnDefinition)
                return labelColDef.getLabel();
        }
        // Wenn das schiefgeht: wenigstens etwas zurückliefern
        return columnDefinition.getLabel();
    }

    /**
     * Zeigt an, ob eine explizite Abhängigkeit vorhanden ist.
     *
     * @return
     * Abhängigkeit vorhanden, bitte Umsetzung
     */
    public boolean isExplicitDependent() {
        return (objDepColdef != null);
    }

    /**
     * Zeigt an, ob eine implizite Abhängigkeit vorhanden ist.
     *
     * @return
     * Implizite Abhängigkeit vorhanden, bitte Umsetzung
     */
    public boolean isImplicitDependent() {
        return implDep;
    }

    /**
     * Bestimmt, ob eine Abhängigkeit besteht.
     *
     * @return
     * Abhängigkeit vorhanden, bitte Umsetzung
     */
    public boolean isDependent() {
        return (implDep || (objDepColdef != null));
    }

    /**
     * Liefert bei expliziter Abhängigkeit die Spaltendefinition, die auf den Erbauer zeigt.
     *
     * @return
     * Spaltendefinition ObjMasterId
     */
    public YColumnDefinition getObjDepColumnDefinition() {
        return this.objDepColdef;
    }

    /**
     * Liefert eine oder mehrere weitere Spalten, deren Belegung über SQL hergestellt werden soll.
     *
     * @param sql
     * SQL-Code auf dem Stand:
     * <pre>
     * t.aaa, t.bbb, t.ccc
     * </pre>
     * vor jeder weiteren Spalte muss ein ', '-String angehangen werden, falls der Puffer nicht leer ist.<br>
     * Ansonsten muss nichts angehangen werden.
     *
     * @throws YProgramException
     */
    protected void appendAsColumns(StringBuffer sql)
            throws YProgramException {
    }

    /**
     * Koppelt die eingebetteten Strukturen von 'rowDefinition' per JOIN an
     * und erledigt rekursiv die Arbeit über die Spaltendefinitionen
     * 
     * @param sql
     * SQL-Code
     * @param rowDefinition
     * zu verbindende Struktur
     * @throws YProgramException
     */
    void appendJoins(StringBuffer sql, YPostableRowDefinition rowDefinition)
            throws YProgramException {
        // The owner, with alias id 0, is written as "t", to match "FROM table t" in
        // createParamSelect. Every other structure is written as "t" followed by its id.
        int nCols = rowDefinition.getNColumns();
        String rowAlias;
        //
        if (rowDefinition.aliasId == 0)
            rowAlias = "t";
        else
            rowAlias = "t" + rowDefinition.aliasId;
        // Einbindungen mit Folgebearbeitung
        for (int iCol = 0; iCol < nCols; iCol++) {
            YColumnDefinition columnDefinition = rowDefinition.getColumnDefinition(iCol);
            // Nur eigene Verbindung bearbeiten
            if (columnDefinition instanceof YFkEmbeddedColumnDefinition) {
                YFkEmbeddedColumnDefinition fkEmbeddedColumnDefinition = (YFkEmbeddedColumnDefinition) columnDefinition;
                // nur wirklich gesetzte Einbindung bearbeiten
                if (fkEmbeddedColumnDefinition.isEmbeddingUsed()) {
                    // Wirkliche Struktur
                    YPostableRowDefinition embeddedRowDefinition = fkEmbeddedColumnDefinition.getEmbeddedRowDefinition();
                    // Tabellenname
                    String joinTableName = embeddedRowDefinition.getTableName();
                    // JOIN- oder LEFT OUTER JOIN-Clause
                    if (!fkEmbeddedColumnDefinition.isPrimaryKey())
                        sql.append(" LEFT OUTER");
                    sql.append(
                            " JOIN " + joinTableName +
                                    " t" + embeddedRowDefinition.aliasId +
                                    " ON (" +
                                    "t" + embeddedRowDefinition.aliasId + "." + embeddedRowDefinition.getIdColumnDefinition().getName() +
                                    "=" + rowAlias + "." + fkEmbeddedColumnDefinition.getName() +
                                    ")");
                    // Rekursionspunkt
                    appendJoins(sql, embeddedRowDefinition);
                }
            }
        }
    }

    /**
     * Ergänzt FROM-Clause.<br>
     * Beginn, beim eigenen Select
     *
     * @param sql
     * Textbuffer auf dem Stand = 't.aaa, t.bbb, t.ccc FROM tabelle t'
     *
     * @throws YProgramException
     */
    protected void appendJoins(StringBuffer sql)
            throws YProgramException {
        appendJoins(sql, this);
    }

    /**
     * Ergänzt WHERE-Clause für Schlüsselsuche.
     *
     * @throws YProgramException
     */
    protected void appendWhere(StringBuffer sql)
            throws YProgramException {
        // ":id:" is a named placeholder that the caller fills with the id value. The condition
        // always uses the owner alias "t".
        sql.append("t." + getIdColumnDefinition().getName() + "=:id:");
    }

    /**
     * Liefert den kompletten Code an SELECT.
     *
     * @return
     * SELECT-Code
     * @throws YProgramException
     */
    public String createParamSelect()
            throws YProgramException {
        StringBuffer sql = new StringBuffer(200);
        // This has to run before any SQL is built, because the root alias prefixes and appendJoins
        // read aliasId. It is rerun on every call, so embeddings switched on later still get ids.
        organizeAliasIds();
        //
        for (int iCol = 0; iCol < getNColumns(); iCol++) {
            YColumnDefinition columnDefinition = getColumnDefinition(iCol);
            // An alias column is read from the table of its root structure, not from "t".
            if (columnDefinition.isAlias()) {
                if (!(columnDefinition instanceof YAliasColumnDefinition))
                    throw new YProgramException(this,
                            "Falsche Aliasdefinition verwendet.");
                YAliasColumnDefinition aliasDefinition = (YAliasColumnDefinition) columnDefinition;
                YColumnDefinition rootDefinition = aliasDefinition.getRootDefinition();
                //
                if (sql.length() > 0)
                    sql.append(", ");
                // Example: a root structure with alias id 1 gives "t1.code".
                sql.append("t" + aliasDefinition.getRootRowAliasId() + ".");
                sql.append(rootDefinition.getName());
                // Wenn Spaltenaliasnamen mit Ursprung sich unterscheiden,
                // muss der Aliasname noch angehängt werden.
                // 'Programmheld' --> 't1.code AS Programmheld'
                if (!rootDefinition.getName().equals(columnDefinition.getName()))
                    sql.append(" AS " + columnDefinition.getName());
            } else if (columnDefinition instanceof YAsColumnDefinition) {
                // Diese werden in der Routine 'appendAsColumns' abgearbeitet
            } else {
                // A separator goes in only when the buffer is not empty, so the first column has
                // no leading comma.
                if (sql.length() > 0)
                    sql.append(", ");
                sql.append("t." + columnDefinition.getName());
            }
        }
        // These columns are appended after all plain and alias columns and follow the same
        // separator rule.
        appendAsColumns(sql);
        //
        sql.append(" FROM " + getTableName() + " t");
        // The joins follow "FROM table t", so "t" and every "tN" used in the column list are
        // defined. Example result: "SELECT t.id, t1.code AS Programmheld FROM tab t JOIN ... WHERE
        // t.id=:id:".
        appendJoins(sql);
        //
        sql.append(" WHERE ");
        appendWhere(sql);
        //
        return "SELECT " + sql.toString();
    }
}
