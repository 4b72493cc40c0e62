/*
 * Static helpers for placing windows on the screen and for preparing a JTable from a database
 * list. centerWindow and rightWindow compute positions from the default toolkit's screen size;
 * initJTable sets the table model and then assigns combo-box editors to look-up columns and a
 * shared right-aligned renderer to numeric columns.
 */
package projektY.swing;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

import projektY.base.YException;
import projektY.base.YLookUpDomain;
import projektY.database.YColumnDefinition;
import projektY.database.YDatabaseList;
import projektY.database.YLookUpDBColumnDefinition;
import projektY.database.YLookUpDomainColumnDefinition;

/**
 * Stellt Hilfsmethoden zur Verfügung.
 */

public final class Utils {

	public static final void centerWindow(Window window) {

		// The size is clamped only for the position: a window larger than the screen is placed at
		// 0 on that axis but keeps its size. Example: screen 1920x1080, window 2000x500 gives
		// width 1920, so x = 0 and y = 290.
		Dimension sz_screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension sz_form   = window.getSize();
		if (sz_form.height > sz_screen.height)
			sz_form.height = sz_screen.height;
		if (sz_form.width > sz_screen.width)
			sz_form.width = sz_screen.width;
		window.setLocation((sz_screen.width - sz_form.width)/2, (sz_screen.height - sz_form.height)/2);
	}

	public static final void rightWindow(Window window) {

		// Moves the window to the top right corner and stretches it to the screen height minus 25
		// pixels, keeping its width. Example: screen 1920x1080, width 400 gives x = 1520 and
		// height 1055.
		Dimension sz_screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension sz_form   = window.getSize();
		window.setLocation(sz_screen.width - sz_form.width, 0);
		window.setSize(sz_form.width, sz_screen.height - 25);
	}

	/**
	 * Initialisiert ein JTable für einen Datenbankabruf und setzt Editoren bzw. Renderer der Spalten.
	 *
	 * @param jTable 			JTable, die bearbeitet werden soll
	 * @param databaseList  	Zugehörige Datenbankliste
	 */
	public static final void initJTable(JTable jTable, YDatabaseList databaseList) throws YException {

		// Created on the first numeric column and then reused for every further numeric column.
		YJTableManager.AlignRightCellRenderer alignRightCellRenderer = null;

		YTableModel tableModel = new YTableModel(databaseList);
		jTable.setModel(tableModel);
		// The same display index iCol selects the column definition and the table column, so the
		// model's column order must follow the display column order.
		for (int iCol = 0; iCol < databaseList.getDispColCount(); iCol++) {
			YColumnDefinition columnDefinition = databaseList.getDispColumnDefinition(iCol);
			// Look-up columns get a combo-box editor whose model comes from a domain or from a
			// database list; isNotNull is passed on to the model; columns that are neither look-up
			// nor numeric keep the table's default editor and renderer.
			if (columnDefinition.isLookUp()) {
				YComboBoxModel comboBoxModel;
				if (columnDefinition.isDomain()) {
					YLookUpDomain lookUpDomain = ((YLookUpDomainColumnDefinition) columnDefinition).getLookUpDomain();
					comboBoxModel = new YComboBoxModel(lookUpDomain, columnDefinition.isNotNull());
				} else {
					YDatabaseList lookUpList = ((YLookUpDBColumnDefinition) columnDefinition).getLookUpList();
					comboBoxModel = new YComboBoxModel(lookUpList, columnDefinition.isNotNull());
				}
				JComboBox comboBox = new JComboBox(comboBoxModel);
				jTable.getColumnModel().getColumn(iCol).setCellEditor(new DefaultCellEditor(comboBox));
			} else if (columnDefinition.isANum()) {
				if (alignRightCellRenderer == null)
					alignRightCellRenderer = new YJTableManager.AlignRightCellRenderer();
				jTable.getColumnModel().getColumn(iCol).setCellRenderer(alignRightCellRenderer);
			}
		}
	}
}
