/*
 * Connects a JTable to a YDatabaseList: it builds a YTableModel over the list, gives look-up
 * columns combo-box editors, and gives numeric or colored columns renderers. It also keeps the
 * table selection and the list's active row in step in both directions. A row picked in the table
 * becomes the list's active row. ROWSELECTED and INSERT events from the list move the table
 * selection and preset every look-up combo box to that row's value. The shared flag
 * settingSelection stops these two directions from feeding each other. RESTRUCTURE events rebuild
 * model, editors and renderers, and any row request from the list first ends a running cell edit.
 */
package projektY.swing;

import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

import projektY.base.YException;
import projektY.base.YLookUpDomain;
import projektY.database.YColumnDefinition;
import projektY.database.YDBOChangeEvent;
import projektY.database.YDBOChangeEventListener;
import projektY.database.YDBORowRequestListener;
import projektY.database.YDatabaseList;
import projektY.database.YLookUpColumnDefinition;
import projektY.database.YLookUpDBColumnDefinition;
import projektY.database.YLookUpDomainColumnDefinition;
import projektY.database.YRowValues;

/**
 * Manager fuer einen JTable, der mit einem Datenbestand fuer die Darstellung gefuellt wird.
 */
public class YJTableManager implements YDBOChangeEventListener, YDBORowRequestListener {

    /**
     * Pairs a look-up column's combo-box editor with its column definition, so DBObjectChanged can
     * preselect the combo item from the row's value at that column's field index.
     */
    private class ComboBoxDefinition {

        //Definition der Combobox fuer lookup-Spalten

        JComboBox comboBox;														//Tatsaechliche Combobox
        YColumnDefinition columnDefinition;										//Ensprechende Spaltendefinition

        ComboBoxDefinition(JComboBox comboBox, YColumnDefinition columnDefinition) {

            this.comboBox = comboBox;
            this.columnDefinition = columnDefinition;

        }

    }

    /**
     * properties must not be null; a null color inside it leaves the renderer's default color, and
     * readOnly picks the read-only color pair instead of the editable one.
     */
    public static class PropertiesCellRenderer extends DefaultTableCellRenderer {

        //Hintergrund- und Vodergrundfarbe nach Properties

        public PropertiesCellRenderer(YJTableCellProperties properties, boolean readOnly) {

            if (readOnly) {

                if (properties.readOnlyBackground != null) this.setBackground(properties.readOnlyBackground);
                if (properties.readOnlyForeground != null) this.setForeground(properties.readOnlyForeground);

            }
            else {

                if (properties.editableBackground != null) this.setBackground(properties.editableBackground);
                if (properties.editableForeground != null) this.setForeground(properties.editableForeground);

            };

        }

    }

    /**
     * Used for numeric columns when no cell properties are given, so only the alignment changes.
     */
    public static class AlignRightCellRenderer extends DefaultTableCellRenderer {

        //Rechtsbuendige Darstellung numerischer Felder

        public AlignRightCellRenderer() {

            super();
            this.setHorizontalAlignment(JLabel.RIGHT);

        }

        /**
         * Same color rules as PropertiesCellRenderer, plus right alignment.
         */
        public AlignRightCellRenderer(YJTableCellProperties properties, boolean readOnly) {

            super();

            this.setHorizontalAlignment(JLabel.RIGHT);

            if (readOnly) {

                if (properties.readOnlyBackground != null) this.setBackground(properties.readOnlyBackground);
                if (properties.readOnlyForeground != null) this.setForeground(properties.readOnlyForeground);

            }
            else {

                if (properties.editableBackground != null) this.setBackground(properties.editableBackground);
                if (properties.editableForeground != null) this.setForeground(properties.editableForeground);

            };


        }

    }

    /**
     * Replaced when the model's data is exchanged, so listener registrations must move along with
     * it.
     */
    private YDatabaseList databaseList;											//Datenliste, die in dem Table verarbeitet wird
    /**
     * Passed to the model and also forces read-only colors on every column.
     */
    private boolean readOnly;													//Flag zum Unterscheiden zwischen Eingabe- und Anzeigemodus
    private JTable table;														//JTable, der verarbeitet wird
    /**
     * May be null; then only numeric columns get a renderer and all other columns keep the table's
     * default renderers.
     */
    private YJTableCellProperties properties;
    private YTableModel tableModel;												//Tabellen-Modell, das vom JTable verwendet wird.

    public YTableModel getTableModel() {

        return tableModel;

    }

    //Lokale Daten

    Vector<ComboBoxDefinition> comboBoxDefinitions;								//Liste der ComboBox-Definitionen

    //Konstruktor

    protected YJTableManager(JTable table, YDatabaseList databaseList, YJTableCellProperties properties, boolean readOnly) throws YException {

        this.table= table;												//Darzustellende Liste als lokale Variable merken
        this.databaseList= databaseList;
        this.properties= properties;
        this.readOnly= readOnly;

        // Null here lets createTableModel allocate the vector on the first build and only clear it
        // on later rebuilds.
        comboBoxDefinitions= null;

        // Needs table, databaseList, properties and readOnly, which are set just above.
        createTableModel();

        settingSelection= false;

        // With single selection, getSelectedRow names the one row that becomes the list's active
        // row.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent evt) {

                int iRow;

                // Ignores selection events caused by DBObjectChanged moving the selection itself,
                // so they are not sent back to the list.
                if (settingSelection) return;

                try {

                    // Is -1 when nothing is selected, for example after clearSelection; the model
                    // then treats no row as selected, so no look-up cell is editable.
                    iRow= table.getSelectedRow();
                    // Set before setActiveRow so that, if the list answers with a ROWSELECTED
                    // event, DBObjectChanged updates the combo boxes but does not move the
                    // selection again.
                    settingSelection= true;
                    YJTableManager.this.databaseList.setActiveRow(iRow);
                    tableModel.setSelectedRow(iRow);

                } catch (YException e) {

                    // valueChanged cannot throw YException, so the error is shown to the user
                    // instead.
                    JOptionPane.showMessageDialog(null, e.toString(), "Fehler", JOptionPane.ERROR_MESSAGE);

                } finally {

                    // Reset in finally so a failing setActiveRow does not leave the table ignoring
                    // every later selection change.
                    settingSelection= false;

                }

            }

        });

        databaseList.addChangeEventListener(this);
        databaseList.addRowRequestListener(this);

    };

    protected YJTableManager(JTable table, YDatabaseList databaseList, boolean readOnly) throws YException {

        this(table, databaseList, null, readOnly);

    }

    protected YJTableManager(JTable table, YDatabaseList databaseList, YJTableCellProperties properties) throws YException {

        this(table, databaseList, properties, false);

    }

    /**
     * Editable, with no cell properties.
     */
    protected YJTableManager(JTable table, YDatabaseList databaseList) throws YException {

        this(table, databaseList, false);

    }

    public static YJTableManager createTableManager(JTable table, YDatabaseList databaseList, YJTableCellProperties properties, boolean readOnly) throws YException {

        return new YJTableManager(table, databaseList, properties, readOnly);

    }

    public static YJTableManager createTableManager(JTable table, YDatabaseList databaseList, boolean readOnly) throws YException {

        return new YJTableManager(table, databaseList, readOnly);

    }

    public static YJTableManager createTableManager(JTable table, YDatabaseList databaseList) throws YException {

        return new YJTableManager(table, databaseList);

    }

    //Hilfsfunktionen

    private void createTableModel() throws YException {

        int iCol;
        YColumnDefinition columnDefinition;

        // exchangeData is overridden so the manager follows the model to the new list.
        // super.exchangeData throws before any listener moves if the list classes differ, leaving
        // the manager on the old list.
        tableModel= new YTableModel(databaseList, readOnly) {

            public void exchangeData(YDatabaseList newList) throws YException {

                //Der Manager folgt der ausgetauschten Liste; ausgewaehlt ist zunaechst keine Zeile

                table.clearSelection();
                super.exchangeData(newList);
                // Private fields of YTableModel are not inherited, so databaseList here is the
                // manager's field.
                databaseList.removeChangeEventListener(YJTableManager.this);
                databaseList.removeRowRequestListener(YJTableManager.this);
                databaseList= newList;
                newList.addChangeEventListener(YJTableManager.this);
                newList.addRowRequestListener(YJTableManager.this);

            }

        };
        // With JTable's default automatic column creation, setModel rebuilds the columns, so the
        // editors and renderers must be installed after this call.
        table.setModel(tableModel);

        if (comboBoxDefinitions == null) comboBoxDefinitions= new Vector<ComboBoxDefinition>(20);
        else comboBoxDefinitions.clear();

        // The display column index is used directly as the table column index, so column i of the
        // column model must be display column i of the list.
        for (iCol= 0; iCol < databaseList.getDispColCount(); iCol++) {

            columnDefinition= databaseList.getDispColumnDefinition(iCol);

            // Order of checks: a look-up column gets a combo editor and, with properties, a color
            // renderer. A numeric column always gets right alignment. Any other column gets a
            // renderer only when properties exist.
            if (columnDefinition.isLookUp()) {

                YComboBoxModel comboBoxModel;
                JComboBox comboBox;

                // The cast below depends on isDomain matching the definition class; a mismatch
                // ends in a ClassCastException.
                if (columnDefinition.isDomain()) {

                    //Column definition muss vom Typ YLookUpDomainColumnDefinition sein.

                    YLookUpDomain lookUpDomain= ((YLookUpDomainColumnDefinition) columnDefinition).getLookUpDomain();

                    comboBoxModel= new YComboBoxModel(lookUpDomain, columnDefinition.isNotNull());

                }
                else {

                    //Column definition muss vom Type YLookUpDBColumnDefinition sein.

                    YDatabaseList lookUpList= ((YLookUpDBColumnDefinition) columnDefinition).getLookUpList();
                    comboBoxModel= new YComboBoxModel(lookUpList, columnDefinition.isNotNull());

                };

                comboBox= new JComboBox(comboBoxModel);
                // Each look-up column gets its own combo box, so combos do not share a selection.
                table.getColumnModel().getColumn(iCol).setCellEditor(new DefaultCellEditor(comboBox));

                // Kept so DBObjectChanged can reset every look-up combo when the selected row
                // changes.
                comboBoxDefinitions.add(new ComboBoxDefinition(comboBox, columnDefinition));

                if (properties != null) {

                    // Example: manager editable but column read-only gives true, so the column
                    // shows the read-only colors.
                    PropertiesCellRenderer propertiesCellRenderer= new PropertiesCellRenderer(properties, readOnly || columnDefinition.isReadOnly());
                    table.getColumnModel().getColumn(iCol).setCellRenderer(propertiesCellRenderer);

                };

            }
            else if (columnDefinition.isANum()) {

                AlignRightCellRenderer alignRightCellRenderer;

                if (properties != null) {

                    alignRightCellRenderer= new AlignRightCellRenderer(properties, readOnly || columnDefinition.isReadOnly());

                }
                else {

                    // Without properties the default colors remain and only the alignment changes.
                    alignRightCellRenderer= new AlignRightCellRenderer();

                };

                table.getColumnModel().getColumn(iCol).setCellRenderer(alignRightCellRenderer);

            }
            else if (properties != null) {

                PropertiesCellRenderer propertiesCellRenderer= new PropertiesCellRenderer(properties, readOnly || columnDefinition.isReadOnly());
                table.getColumnModel().getColumn(iCol).setCellRenderer(propertiesCellRenderer);

            };

        };

    }

    //Listener Funktionen

    public void DBObjectChanged(YDBOChangeEvent evt) throws YException {

        // The flag is restored rather than cleared, so an event arriving while the table's
        // selection listener holds the flag leaves it set until that listener's own finally runs.
        boolean outerSettingSelection= settingSelection;       // ein verschachtelter Aufruf gibt die Sperre nicht frei

        try {

            // Both a newly selected row and a newly inserted row become the selected row in the
            // table.
            if ( evt.getType() == YDBOChangeEvent.ChangeEventType.ROWSELECTED
                    || evt.getType() == YDBOChangeEvent.ChangeEventType.INSERT) {

                int iComboBox;
                ComboBoxDefinition comboBoxDefinition;
                JComboBox comboBox;
                YLookUpColumnDefinition lookUpColumnDefinition;
                YRowValues rowValues;

                // For each look-up combo the item matching the event row's value is selected: DB
                // look-ups search the look-up list, domain look-ups ask the domain, and null row
                // values clear the combo.
                for (iComboBox= 0; iComboBox < comboBoxDefinitions.size(); iComboBox++) {

                    comboBoxDefinition= comboBoxDefinitions.get(iComboBox);

                    comboBox= comboBoxDefinition.comboBox;
                    lookUpColumnDefinition= (YLookUpColumnDefinition) comboBoxDefinition.columnDefinition;

                    rowValues= evt.getRowValues();

                    if (lookUpColumnDefinition instanceof YLookUpDBColumnDefinition) {

                        YLookUpDBColumnDefinition lookUpDBColumnDefinition= (YLookUpDBColumnDefinition) lookUpColumnDefinition;

                        if (rowValues == null) {

                            comboBox.setSelectedItem(null);

                        }
                        else {

                            // The row's stored key, read as a string at the column's field index,
                            // is searched in the look-up list's value field; the row found becomes
                            // the combo's selected item.
                            comboBox.setSelectedItem(lookUpDBColumnDefinition.getLookUpList().findRow(
                                    rowValues.getAsString(lookUpColumnDefinition.getFieldValueIndex()),
                                    lookUpDBColumnDefinition.getValueFieldName()));

                        };

                    }
                    else if (lookUpColumnDefinition instanceof YLookUpDomainColumnDefinition) {

                        YLookUpDomainColumnDefinition lookUpDomainColumnDefinition= (YLookUpDomainColumnDefinition) lookUpColumnDefinition;

                        if (rowValues == null) {

                            comboBox.setSelectedItem(null);

                        }
                        else {

                            comboBox.setSelectedItem(lookUpDomainColumnDefinition.getLookUpDomain().lookUpObject(
                                    rowValues.getAsString(lookUpColumnDefinition.getFieldValueIndex())));

                        };

                    };

                };

                // The combos are updated even here, but the selection is left alone because the
                // table's own selection change caused this event.
                if (settingSelection) return;

                settingSelection= true;

                int iRow= evt.getIRow0();
                // This fires the table's selection listener, which returns at once because the
                // flag is set.
                table.getSelectionModel().setSelectionInterval(iRow, iRow);
                tableModel.setSelectedRow(iRow);

            }
            else if (evt.getType() == YDBOChangeEvent.ChangeEventType.RESTRUCTURE) {

                // Rebuilds model, combo editors and renderers for the new column layout; other
                // event types are handled by the model's own listener.
                createTableModel();

            };

        }
        finally {

            settingSelection= outerSettingSelection;

        };

    }

    /**
     * True while one direction of the selection sync is running.
     */
    private boolean settingSelection;

    public void requestValues() {

        TableCellEditor cellEditor;

        //Aktuelle Edtierung - so weit moeglich - stoppen

        cellEditor= table.getCellEditor();
        // getCellEditor is null when no cell is being edited; stopCellEditing hands the edited
        // value to the model's setValueAt before the list reads its values.
        if (cellEditor != null) cellEditor.stopCellEditing();

    }

    /**
     * The requested row is not checked; any row request ends the current edit.
     */
    public void requestRowValues(YRowValues rowValues) throws YException {

        requestValues();

    }

}
