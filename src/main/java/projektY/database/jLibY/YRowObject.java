/*
 * Represents one database row described by a postable row definition. The constructor stores that
 * definition, calls the overridable construct() hook and then finalizes. Finalization creates the
 * single row-values buffer and the forwarder that writes it. fetch fills the buffer through a
 * parameterised select keyed by "id", plus "mid" for link rows, and then fires an UPDATE event for
 * row 0. post first calls requestRowValues on the buffer and fills an empty dependency column from
 * masterId. It then writes through the forwarder inside a transaction that it commits or rolls
 * back only when it opened the transaction itself.
 */
package projektY.database.jLibY;

import projektY.base.YException;
import projektY.base.YNotFoundException;
import projektY.base.YProgramException;
import projektY.database.YColumnDefinition;
import projektY.database.YDBOChangeEvent;
import projektY.database.YDatabase;
import projektY.database.YDatabaseData;
import projektY.database.YFieldValue;
import projektY.database.YRowDefinition;
import projektY.database.YRowValues;
import projektY.database.YSession;

public class YRowObject extends YDatabaseData {


    /**
     * Holds the same object as the inherited rowDefinition, kept with the narrower type so
     * postable operations need no cast.
     */
    private YPostableRowDefinition postableRowDefinition;
    /**
     * Stays null until checkFinalized runs. getRowValues rejects access before then, but the field
     * accessors dereference it directly.
     */
    YRowValues rowValues;
    YRowForwarder rowForwarder;
    /**
     * Zero means no master. The value supplies the "mid" parameter for link rows and fills the
     * dependency column on post.
     */
    private int masterId;

    /**
     * Hook for subclasses, run inside the constructor before finalizeDefinition, so this is where
     * alias columns can still be added. By Java rules it runs before the subclass's own field
     * initializers, so an override cannot rely on them.
     */
    protected void construct () throws YProgramException {
    }

    /**
     * Fields are set before construct() because alias additions made there go through
     * postableRowDefinition. finalizeDefinition comes last, which builds the buffer.
     */
    protected YRowObject(YSession session, YPostableRowDefinition rowDefinition, int masterId) throws YProgramException {
        super(session);
        this.rowDefinition = rowDefinition;
        this.postableRowDefinition = rowDefinition;
        this.masterId = masterId;
        rowValues = null;
        setTableName(rowDefinition.getTableName());
        rowForwarder = null;
        construct();
        finalizeDefinition();
    }

    protected YRowObject(YSession session, YPostableRowDefinition rowDefinition) throws YProgramException {
        this(session, rowDefinition, 0);
    }

    /**
     * Rejected once finalized because the row-values buffer is built from the definition during
     * finalization, so a column added later would not be in it.
     */
    protected YAliasColumnDefinition addAliasDefinition(String aliasName, YPostableRowDefinition rootRowDefinition, String rootColumnName) throws YProgramException {
        if (isFinalized())
            throw new YProgramException(this, "Hinzufügen von Alias '" + aliasName + "' nach finalizeDefinition() ist nicht möglich.");
        return postableRowDefinition.addAliasDefinition(aliasName, rootRowDefinition, rootColumnName);
    }

    /**
     * This and the following variants only choose the root definition: by foreign-key name, by
     * extension name, by a named extended table, or the directly extended table. The finalization
     * check in addAliasDefinition still applies to them.
     */
    protected YAliasColumnDefinition addFkEmbeddedAliasDefinition(String aliasName, String fkName, String rootColumnName) throws YProgramException {
        return addAliasDefinition(aliasName, getFkEmbeddedRowDefinition(fkName), rootColumnName);
    }

    protected YAliasColumnDefinition addExtensionAliasDefinition(String aliasName, String extensionName, String rootColumnName) throws YProgramException {
        return addAliasDefinition(aliasName, getExtensionRowDefinition(extensionName), rootColumnName);
    }

    protected YAliasColumnDefinition addExtendedAliasDefinition(String aliasName, String rootTableName, String rootColumnName) throws YProgramException {
        return addAliasDefinition(aliasName, getExtendedRowDefinition(rootTableName), rootColumnName);
    }

    protected YAliasColumnDefinition addExtendedAliasDefinition(String aliasName, String rootColumnName) throws YProgramException {
        return addAliasDefinition(aliasName, getExtendedRowDefinition(), rootColumnName);
    }

    /**
     * Sets only the default used by fetch(int) and post. fetch(int, int) overwrites it.
     */
    public void setMasterId(int masterId) throws YProgramException {
        this.masterId = masterId;
    }

    /**
     * After the base checks, this allocates the buffer and the forwarder. Any YException is
     * rethrown as a YProgramException carrying only its message.
     */
    protected void checkFinalized() throws YProgramException {
        super.checkFinalized();
        try {
            rowValues = postableRowDefinition.createRowValues(0);
            rowForwarder = new YRowForwarder(this);
        } catch (YException e) {
            throw new YProgramException(this, e.getMessage());
        }
    }

    /**
     * Only stores the parameterised select and returns an empty string. The SQL text is produced
     * for each fetch by paramSelect.createSQL in fetchThis.
     */
    protected String generateSqlSelect() throws YProgramException {
        String sqlSelect = postableRowDefinition.createParamSelect();
        setParamSelect(sqlSelect);
        return "";
    }

    /**
     * Link definitions need both keys. A masterId of 0 means none and is rejected, so fetching id
     * 42 on a link row with masterId 0 throws before any query runs. Only the first result row is
     * read, and the query is closed in finally even when the lookup fails.
     */
    private void fetchThis(int objId, int masterId) throws YException {
        try {
            paramSelect.setParamValue("id", String.valueOf(objId));
            if (postableRowDefinition instanceof YLinkRowDefinition) {
                if (masterId == 0)
                    throw new YProgramException(objId, "Wert des linken Fremdschlüssels fehlt in " + getName());
                paramSelect.setParamValue("mid", String.valueOf(masterId));
            }
            String sql = paramSelect.createSQL(this);
            sqlQuery.execute(sql);
            if (!sqlQuery.next()) {
                throw new YNotFoundException("Das Objekt '" + getName() + (masterId == 0 ? "" : ", mid=" + Integer.toString(masterId)) + "', id=" + Integer.toString(objId) + " existiert nicht.");
            }
            // Field value iCol receives query column iCol, so the select's column order must match
            // the definition's column order.
            for (int iCol = 0; iCol < postableRowDefinition.getNColumns(); iCol++)
                getQueryResult_jlY(rowValues.getFieldValue(iCol));
        } finally {
            sqlQuery.close();
        }
    }

    /**
     * Row index 0 is used because this object holds exactly one row.
     */
    protected void fireUpdate() throws YException {
        fireChanged(new YDBOChangeEvent(YDBOChangeEvent.ChangeEventType.UPDATE, 0, rowValues));
    }

    public void fetch(int id) throws YException {
        fetchThis(id, masterId);
        fireChanged(new YDBOChangeEvent(YDBOChangeEvent.ChangeEventType.UPDATE, 0, rowValues));
    }

    /**
     * masterId is stored only after fetchThis succeeds, so a failed fetch keeps the previous
     * value.
     */
    public void fetch(int id, int masterId) throws YException {
        fetchThis(id, masterId);
        this.masterId = masterId;
        fireChanged(new YDBOChangeEvent(YDBOChangeEvent.ChangeEventType.UPDATE, 0, rowValues));
    }

    /**
     * This and the typed getters below delegate name lookup and conversion to the buffer.
     */
    public YFieldValue getFieldValue(String fieldName) throws YException {
        return rowValues.getFieldValue(fieldName);
    }

    public String getAsString(String fieldName) throws YException {
        return rowValues.getAsString(fieldName);
    }

    public int getAsInt(String fieldName) throws YException {
        return rowValues.getAsInt(fieldName);
    }

    public int getAsInt(String fieldName, int ifNull) throws YException {
        return rowValues.getAsInt(fieldName, ifNull);
    }

    public boolean getAsBool(String fieldName) throws YException {
        return rowValues.getAsBool(fieldName);
    }

    public boolean getAsBool(String fieldName, boolean ifNull) throws YException {
        return rowValues.getAsBool(fieldName, ifNull);
    }

    /**
     * A NumberFormatException from the inherited parseFloat is turned into a YProgramException
     * that quotes the raw value.
     */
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
        // A null field returns the default without parsing.
        if (fv.isNull()) return ifNull;
        try {
            return parseFloat(fv);
        } catch (NumberFormatException e) {
            throw new YProgramException(this, "'" + fv.getValue() + "' ist kein gültiger Gleitkommawert.");
        }
    }


    protected YPostableRowDefinition getFkEmbeddedRowDefinition(String fkFieldName) throws YProgramException {
        return postableRowDefinition.getFkEmbeddedDefinition(fkFieldName).getEmbeddedRowDefinition();
    }

    /**
     * Requires a standard definition; getStandardRowDefinition throws for any other kind.
     */
    protected YExtensionRowDefinition getExtensionRowDefinition(String extensionName) throws YProgramException {
        return getStandardRowDefinition().getExtension(extensionName).getRowDefinition();
    }

    /**
     * An extension row resolves to the table it extends. A link row resolves to the row definition
     * embedded by getRFkDefinition(). Any other kind throws.
     */
    protected YStandardRowDefinition getExtendedRowDefinition() throws YProgramException {
        if (postableRowDefinition instanceof YExtensionRowDefinition)
            return ((YExtensionRowDefinition) postableRowDefinition).getExtendedRowDefinition();
        else if (postableRowDefinition instanceof YLinkRowDefinition) {
            return ((YLinkRowDefinition) postableRowDefinition).getRFkDefinition().getEmbeddedRowDefinition();
        }
        throw new YProgramException(this, postableRowDefinition.getTableName() + " ist keine Erweiterung");
    }

    /**
     * Walks up the chain of extended tables from this row's own standard definition and returns
     * the first one whose name equals tableName; the starting table itself is never compared. For
     * example, with C extending B extending A, asking for "A" from C checks B, finds that B is an
     * extension, then matches A. The method throws once a non-extension is reached without a
     * match.
     */
    protected YStandardRowDefinition getExtendedRowDefinition(String tableName) throws YProgramException {
        YStandardRowDefinition extendedRowDefinition = getStandardRowDefinition();
        do {
            extendedRowDefinition = ((YExtensionRowDefinition) extendedRowDefinition).getExtendedRowDefinition();
            if (extendedRowDefinition.getTableName().equals(tableName)) return extendedRowDefinition;
        } while (extendedRowDefinition instanceof YExtensionRowDefinition);
        throw new YProgramException(this, tableName + " gehört nicht zu den erweiterten Tabellen dieser Erweiterung.");
    }

    protected YColumnDefinition getObjDepColumnDefinition() throws YProgramException {
        YColumnDefinition objDepColdef = postableRowDefinition.getObjDepColumnDefinition();
        if (objDepColdef == null)
            throw new YProgramException(this, postableRowDefinition.getTableName() + " besitzt keine Abhängigkeistdefinition.");
        return objDepColdef;
    }

    public YPostableRowDefinition getPostableRowDefinition() throws YProgramException {
        return postableRowDefinition;
    }

    public YRowDefinition getRowDefinition() {
        return postableRowDefinition;
    }

    /**
     * A failed cast is reported as a YProgramException instead of a ClassCastException.
     */
    public YStandardRowDefinition getStandardRowDefinition() throws YProgramException {
        try {
            return (YStandardRowDefinition) postableRowDefinition;
        } catch (ClassCastException e) {
            throw new YProgramException(this, "Das Zeilenobjekt basiert auf keiner Standardtabelle.");
        }
    }

    public YColumnDefinition getColumnDefinition(String fieldName) throws YProgramException {
        return postableRowDefinition.getColumnDefinition(fieldName);
    }

    public YRowValues getRowValues() throws YProgramException {
        if (rowValues == null)
            throw new YProgramException(this, "Aufruf von getRowValues() vor finalizeDefinition()");
        return rowValues;
    }

    /**
     * If there is a dependency column and it is still null, masterId is handed to the forwarder
     * separately; zero is rejected there. In every other case the row is posted as it stands. The
     * forwarder's result is returned.
     */
    protected int postThis() throws YException {
        YColumnDefinition objDepColdef = postableRowDefinition.getObjDepColumnDefinition();
        if (objDepColdef != null) {
            YFieldValue fvMasterId = getFieldValue(objDepColdef.getName());
            if (fvMasterId.isNull()) {
                if (masterId == 0)
                    throw new YProgramException(this, "Wert für " + objDepColdef.getName() + " fehlt in " + getName());
                return rowForwarder.postRow(rowValues, masterId);
            }
        }
        return rowForwarder.postRow(rowValues);
    }

    public void post() throws YException {
        try {
            // The assert only runs when assertions are enabled. The rowForwarder check below
            // enforces the same rule in every case.
            assert (isFinalized()) : "Aufruf von post() bei nicht völlständig konstruiertem Objekt.";
        } catch (AssertionError e) {
            throw new YProgramException(this, e.toString());
        }
        if (rowForwarder == null) throw new YProgramException(this, "Aufruf von post() vor finalizeDefinition()");
        requestRowValues(rowValues);
        YDatabase database = session.getDatabase();
        boolean wasInTransaction = database.isInTransaction();
        boolean changes = false;
        YColumnDefinition objDepColdef = postableRowDefinition.getObjDepColumnDefinition();
        // Done before prepareRow and postThis so that both see the filled dependency value.
        if (objDepColdef != null && masterId != 0 && getFieldValue(objDepColdef.getName()).isNull())
            getFieldValue(objDepColdef.getName()).modifyValue(masterId);	// vor der NOT-NULL-Prüfung

        // Preparation runs only for the outermost call. Its result decides whether an UPDATE event
        // fires after the commit.
        if (!wasInTransaction) {
            changes = rowForwarder.prepareRow(getLabel(), rowValues);
        }
        try {
            if (!database.isInTransaction()) database.startTransaction();
            postThis();
            // Commit, the posted flag and the event happen only when this call started the
            // transaction. A nested post leaves committing to its caller.
            if (!wasInTransaction && database.isInTransaction()) {
                database.commit();
                getRowValues().setPosted(true);
                if (changes) fireChanged(new YDBOChangeEvent(YDBOChangeEvent.ChangeEventType.UPDATE, 0, rowValues));
            }
        } catch (YException e) {
            // Rollback and resetMarks apply only to a transaction this call opened. The exception
            // is rethrown in both cases.
            if (!wasInTransaction && database.isInTransaction()) {
                database.rollback();
                rowValues.resetMarks();
            }
            throw e;
        }
    }

    /**
     * Each of clear, revert and modifyToNull changes the buffer and then fires an UPDATE event for
     * row 0.
     */
    public void clear() throws YException {
        rowValues.clear();
        fireChanged(new YDBOChangeEvent(YDBOChangeEvent.ChangeEventType.UPDATE, 0, rowValues));
    }

    public boolean hasChanged() throws YException {
        // requestRowValues runs first, so pending edits count as changes.
        requestRowValues(rowValues);
        if (rowValues.hasAnyChanged()) return true;
        return false;
    }

    public void revert() throws YException {
        rowValues.revert();
        fireChanged(new YDBOChangeEvent(YDBOChangeEvent.ChangeEventType.UPDATE, 0, rowValues));
    }

    public void modifyToNull() throws YException {
        rowValues.modifyToNull();
        fireChanged(new YDBOChangeEvent(YDBOChangeEvent.ChangeEventType.UPDATE, 0, rowValues));
    }

}
