/*
 * Describes a base table that can have named extension tables. Registering an extension appends a
 * boolean "is_" + name column, unless the factory returns null. Each extension builds its row
 * definition lazily, and only extensions built this way take part in SQL generation. Those used
 * extensions receive alias ids after the base numbering and are joined with LEFT OUTER JOIN on
 * equal ids. Their is_ column reports whether a joined row exists, and an unused extension yields
 * NULL for it.
 */
package projektY.database.jLibY;

import java.util.Vector;

import projektY.base.YProgramException;
import projektY.database.YColumnDefinition;

public class YStandardRowDefinition extends YPostableRowDefinition {

    /**
     * Subclasses supply createRowDefinition. The extension counts as used only once
     * getRowDefinition has built its definition.
     */
    public abstract class Extension {
        private String name;
        private YExtensionRowDefinition rowDefinition;
        private YAsColumnDefinition isExtensionColumnDefinition;

        public Extension(String name) {
            this.name = name;
            this.rowDefinition = null;
            this.isExtensionColumnDefinition = null;
        }

        protected abstract YExtensionRowDefinition createRowDefinition() throws YProgramException;

        public String getName() {
            return name;
        }

        public YAsColumnDefinition getIsExtensionColumnDefinition() {
            return isExtensionColumnDefinition;
        }

        /**
         * Built on first call and cached. If the factory returns null, the extension stays unused
         * and the factory runs again on the next call.
         */
        public YExtensionRowDefinition getRowDefinition() throws YProgramException {
            if (rowDefinition == null) {
                rowDefinition = createRowDefinition();
            }
            return rowDefinition;
        }

        boolean isUsed() {
            return rowDefinition != null;
        }

        boolean isNamedAs(String name) {
            return this.name.equals(name);
        }
    }

    /**
     * Registration order fixes the order of alias ids, joins and is_ columns.
     */
    Vector<Extension> extensions = new Vector<Extension>(10);

    YStandardRowDefinition(String tableName, YColumnDefinition pkDefinition) throws YProgramException {
        super(tableName, pkDefinition);
    }

    protected YStandardRowDefinition(String tableName, String pkName) throws YProgramException {
        super(tableName, pkName);
    }

    protected YStandardRowDefinition(String tableName, String pkName, String fkName) throws YProgramException {
        super(tableName, pkName, fkName);
    }

    /**
     * The index passed in is the current column count, so the column is appended last. For
     * example, with 5 columns an extension "archive" gets is_archive at index 5. Overrides may
     * return null to add no column.
     */
    protected YAsColumnDefinition createIsExtensionColumnDefinition(String name, int fieldValueIndex) throws YProgramException {
        return new YAsColumnDefinition(fieldValueIndex, "is_" + name, YColumnDefinition.FieldType.BOOLEAN);
    }

    /**
     * Names must be unique under case-sensitive equals. The extension is stored before its column
     * is created.
     */
    protected Extension addExtension(Extension newExtension) throws YProgramException {
        int nExt = extensions.size();
        for (int iExt = 0; iExt < nExt; iExt++) {
            Extension extension = extensions.get(iExt);
            if (extension.isNamedAs(newExtension.name))
                throw new YProgramException(this, "Zwei Erweiterungen namens '" + extension.name + "' sind nicht erlaubt.");
        }
        extensions.add(newExtension);
        YAsColumnDefinition isExtensionColumnDefinition = createIsExtensionColumnDefinition(newExtension.name, getNColumns());
        if (isExtensionColumnDefinition != null) {
            newExtension.isExtensionColumnDefinition = isExtensionColumnDefinition;
            addColumnDefinition(isExtensionColumnDefinition);
        }
        return newExtension;
    }

    /**
     * Linear search by name that throws when nothing matches.
     */
    public Extension getExtension(String name) throws YProgramException {
        int nExt = extensions.size();
        for (int iExt = 0; iExt < nExt; iExt++) {
            Extension extension = extensions.get(iExt);
            if (extension.isNamedAs(name)) return extension;
        }
        throw new YProgramException(this, "Die Zeile hat keine Erweiterung namens '" + name + "'");
    }

    /**
     * The base numbering runs first. Each used extension then takes the next id and numbers its
     * own aliases right after it. If the base returns 3 and the first extension uses no further
     * ids, two used extensions get 3 and 4. Each assignment is also printed to standard output.
     */
    protected int organizeAliasIds(int startWithAlias) throws YProgramException {
        int continueWithAlias = super.organizeAliasIds(startWithAlias);
        int nExt = extensions.size();
        for (int iExt = 0; iExt < nExt; iExt++) {
            Extension extension = extensions.get(iExt);
            if (extension.isUsed()) {
                YExtensionRowDefinition rowDefinition = extension.getRowDefinition();
                rowDefinition.aliasId = continueWithAlias++;
                System.out.print(rowDefinition.aliasId);
                System.out.print(" " + rowDefinition.getTableName() + " -> ");
                System.out.println(getTableName());
                continueWithAlias = rowDefinition.organizeAliasIds(continueWithAlias);
            }
        }
        return continueWithAlias;
    }


    /**
     * For a used extension, the value is true exactly when the outer join found a row with a
     * non-null id. For an unused extension, NULL keeps the column in place, and an extension
     * without an is_ column adds nothing.
     */
    protected void appendAsColumns(StringBuffer sql) throws YProgramException {
        int nExt = extensions.size();
        for (int iExt = 0; iExt < nExt; iExt++) {
            Extension extension = extensions.get(iExt);
            if (extension.isUsed()) {
                YPostableRowDefinition embeddedRowDefinition = extension.getRowDefinition();
                sql.append(", (t" + embeddedRowDefinition.aliasId + "." + embeddedRowDefinition.getIdColumnDefinition().getName() + " IS NOT NULL) AS " + extension.getIsExtensionColumnDefinition().getName());
            } else if (extension.getIsExtensionColumnDefinition() != null) {
                sql.append(", NULL AS " + extension.getIsExtensionColumnDefinition().getName());	// nicht verwendete Erweiterung
            }
        }
    }

    /**
     * The own alias is "t" when aliasId is 0, otherwise "t" followed by the id. For extension
     * table x_ext with alias 2 and id column id, this emits " LEFT OUTER JOIN x_ext t2 ON
     * (t2.id=t.id)", then that extension's own joins. The outer join keeps base rows that have no
     * extension row.
     */
    protected void appendJoins(StringBuffer sql) throws YProgramException {
        String rowAlias;
        if (aliasId == 0) rowAlias = "t";
        else rowAlias = "t" + aliasId;
        super.appendJoins(sql);
        int nExt = extensions.size();
        for (int iExt = 0; iExt < nExt; iExt++) {
            Extension extension = extensions.get(iExt);
            if (extension.isUsed()) {
                YPostableRowDefinition embeddedRowDefinition = extension.getRowDefinition();
                String tableName = embeddedRowDefinition.getTableName();
                sql.append(" LEFT OUTER JOIN " + tableName + " " +
                        "t" + embeddedRowDefinition.aliasId + " ON (" +
                        "t" + embeddedRowDefinition.aliasId + "." +
                        embeddedRowDefinition.getIdColumnDefinition().getName() +
                        "=" + rowAlias + "." +
                        getIdColumnDefinition().getName() + ")");
                super.appendJoins(sql, embeddedRowDefinition);
            }
        }
    }

    public boolean isExtension() {
        return false;
    }


}
