package projektY.swing;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import projektY.base.YException;
import projektY.base.YProgramException;
import projektY.database.YColumnDefinition;
import projektY.database.YDBOChangeEvent;
import projektY.database.YDBOChangeEventListener;
import projektY.database.YDatabaseList;
import projektY.database.YFieldValue;
import projektY.database.YLookUpDBColumnDefinition;
import projektY.database.YLookUpFieldValue;

public class YTableModel extends AbstractTableModel implements YDBOChangeEventListener {

	private YDatabaseList databaseList;				//Aktuelle Datenbankliste
	private boolean readOnly;						//Flag zur Unterscheidung zwischen Lese- und Schreibrechten
	private int selectedRow;
	
	public YTableModel(YDatabaseList databaseList, boolean readOnly) throws YException {
		
		//Im Konstruktor wird die Liste gespeichert und der Listener hinzugefuegt

		this.databaseList= databaseList;
		
		databaseList.addChangeEventListener(this);
		
		this.readOnly= readOnly;
		// -1 means no selected row, so lookup cells stay locked until the manager reports one.
		selectedRow= -1;
		
	}

	public YTableModel(YDatabaseList databaseList) throws YException {
		
		this(databaseList, false);
		
	}

	void setSelectedRow(int iRow) {
		
		selectedRow= iRow;
		
	}
	
	public Class getColumnClass(int iCol) {
		
		// The TableModel methods declare no exceptions, so errors from the list fall back to
		// neutral values such as String, "" or 0.
		try {
			
			YColumnDefinition columnDefinition= databaseList.getDispColumnDefinition(iCol);
			
			// Boolean.class makes JTable use its check box renderer and editor for these columns.
			if (columnDefinition.getFieldType() == YColumnDefinition.FieldType.BOOLEAN
					|| columnDefinition.getFieldType() == YColumnDefinition.FieldType.EMPTYBOOLEAN) {
				
				return Boolean.class;
			
			}
			else {
				
				return String.class;
				
			}
			
		} catch (YException e) {
			
			return String.class;
			
		}
		
	}
	
	public String getColumnName(int iCol) {

		//Die Funktion dient zur Ermittlung der Benennung der Spalten
		//Das Label aus der Spaltenbeschreibung wird eingesetzt
	
		try {
			
			return databaseList.getDispColumnDefinition(iCol).getLabel();
			
		} catch (YException e) {

			return "";
			
		}
	
	}

	public int getRowCount() {

		//Die Anzahl der Reihen wird einfach mit der aktuellen Zeilenzahl in der dazugehoerenden Liste gleichgesetzt:
				
		try {

			return databaseList.getRowCount();
			
		} catch (YException e) {

			return 0;
			
		}
		
	}

	public int getColumnCount() {

		//Die Anzahl der Spalten wird mit der Anzahl der anzuzeigenden Spalten gleichgesetzt.
		
		try {

			return databaseList.getDispColCount();
			
		} catch (YException e) {

			return 0;
			
		}
		
	}

	public Object getValueAt(int iRow, int iCol) {

		//Bei den Anzuzeigenden Spalten wird jeweils auf die zugehoerige Liste durchgereicht.
		
		Object value;
		
		try {

			YFieldValue fieldValue= databaseList.getDispValue(iRow, iCol);
			YColumnDefinition.FieldType fieldType= fieldValue.getColumnDefinition().getFieldType();
			String s= databaseList.getDispString(iRow, iCol);

			// If a database lookup has an empty display string, the alternative field of the list
			// is used, if one is named.
			if (s.equals("")) {
				// Der String ist leer, der Wert der verknuepften Tabelle muss verwendet werden
				YColumnDefinition columnDefinition= databaseList.getDispColumnDefinition(iCol);
				if (columnDefinition.isLookUp() && !columnDefinition.isDomain()) {
					String altFieldName= ((YLookUpDBColumnDefinition) columnDefinition).getAltFieldName();
					if (altFieldName != null) {
						s= databaseList.getAsString(iRow, altFieldName);
					}
				}
			}
			
			// A value that is still empty after the fallback is shown as an empty cell, also in
			// boolean columns.
			if (s.length() == 0) {
				
				value= null;
				
			}
			else if ( fieldType == YColumnDefinition.FieldType.BOOLEAN
					|| fieldType == YColumnDefinition.FieldType.EMPTYBOOLEAN) {

				value= fieldValue.getValueAsBool() ? Boolean.TRUE : Boolean.FALSE;
				
			}
			else {
				
				value= s;
				
			};
			
			return value;
			
		} catch (YException e) {

			return "";
			
		}
		
	}
	
	public boolean isCellEditable(int iRow, int iCol) {

		try {
			
			if (readOnly) return false;

			YColumnDefinition columnDefinition= databaseList.getDispColumnDefinition(iCol);
			
			if (columnDefinition.isReadOnly()) return false;
			
			if (!databaseList.isRowEditable(iRow)) return false;

			if (!columnDefinition.isLookUp()) return true;
			// Lookup cells are editable only in the selected row, the only row whose combo box the
			// manager keeps in step.
			return iRow == selectedRow;

		} catch (YException e) {
			
			return false;
			
		}

	}
	
	public void setValueAt(Object value, int iRow, int iCol) {
		
		try {
			
			YColumnDefinition columnDefinition= databaseList.getDispColumnDefinition(iCol);
			
			if (columnDefinition.isLookUp()) {

				// Matches isCellEditable: lookup edits outside the selected row are ignored.
				if (iRow != selectedRow) return;
				
			};

			// null, for example from an emptied combo box, is stored as an empty display string.
			if (value == null) {

				databaseList.setDispString(iRow, iCol, "");

			}
			else {

				YFieldValue fieldValue= databaseList.getDispValue(iRow, iCol);
				columnDefinition= fieldValue.getColumnDefinition();

				// Lookup values are passed on as the text of the chosen item.
				if (columnDefinition.isLookUp()) {
					
					((YLookUpFieldValue) fieldValue).modifyLookUpValue(value.toString());
					
				}
				else {
					
					fieldValue.modifyValue(value.toString());

				};
					
				fireTableCellUpdated(iRow, iCol);

			};

		} catch (YException e) {
			
			JOptionPane.showMessageDialog(null, e.toString(), "Fehler", JOptionPane.ERROR_MESSAGE);

		}

	}
	
	//Funktionen als Listener
	
	public void DBObjectChanged(YDBOChangeEvent evt) {
		
		//Die Funktion wird als "ChangeEventListener" implementiert und registriert sich selbst bei der Liste.
		//Sollte die Liste sich aendern, wird zur Anzeige der Zeilen ein fireTableRowsUpdated ausgesandt,
		//damit die Anzeige mit den aktuellen Objekt-Inhalten wieder neu aufgebaut wird

		if (evt.getType().equals(YDBOChangeEvent.ChangeEventType.INSERT)) {
			
			fireTableRowsInserted(evt.getIRow0(), evt.getIRowN());
			fireTableRowsUpdated(evt.getIRow0(), evt.getIRowN());
			
		}
		else if (evt.getType().equals(YDBOChangeEvent.ChangeEventType.UPDATE)) {

			// A negative column index marks a change of whole rows.
			if (evt.getICol() >= 0) {

				fireTableCellUpdated(evt.getIRow0(), evt.getICol());
				
			}
			else {

				fireTableRowsUpdated(evt.getIRow0(), evt.getIRowN());
				
			};

		}
		else if (evt.getType().equals(YDBOChangeEvent.ChangeEventType.DELETE)) {
			
			fireTableRowsDeleted(evt.getIRow0(), evt.getIRowN());
			
		}
		else if (evt.getType().equals(YDBOChangeEvent.ChangeEventType.INTERCHANGE)) {
			
			fireTableRowsUpdated(evt.getIRow0(), evt.getIRowN());
			
		}
		else if (evt.getType().equals(YDBOChangeEvent.ChangeEventType.REPLACE_ALL)) {
			
			fireTableDataChanged();
			
		};
		
	}

	public void exchangeData(YDatabaseList databaseList) throws YException {
		
		//Die Funktion dient dem Austausch der dargestellten Daten
		//Die betroffene Liste muss vom gleichen Typ wie die bisherige Liste sein.
		//Als Anzeige wird komplett neu dargestellt
		
		if (!databaseList.getClass().getName().equals(this.databaseList.getClass().getName())) {

			// Class names are compared, so only a list of exactly the same class is accepted, not
			// a subclass.
			throw new YProgramException(this, this.databaseList.getClass().getName() + " kann nicht durch " + databaseList.getClass().getName() + " ersetzt werden.");
			
		};
		
		this.databaseList.removeChangeEventListener(this);
		this.databaseList= databaseList;
		databaseList.addChangeEventListener(this);
		// Full redraw, since both row count and contents may differ.
		fireTableDataChanged();
		
	}
	
}
