package projektY.database;

import projektY.base.YException;
import projektY.base.YProgramException;

/**
 * Zeilendefinition einer Matrixzeile: die Spalten der Liste ohne die Vorlage der Matrixspalte,
 * dahinter (ab Index {@link #getNListColumns()}) die Matrixspalten, die die Matrixliste hinzufügt.
 */
public class YMatrixRowDefinition extends YRowDefinition {

	private int nListColumns;		// Anzahl der Listenspalten ohne Vorlage der Matrixspalte

	public YMatrixRowDefinition(YRowDefinition listDefinition, YColumnDefinition matrixTemplate, int matrixColumnCount)
	throws YProgramException {
		super(listDefinition, matrixColumnCount);
		columnDefinitions.remove(matrixTemplate);
		nListColumns = listDefinition.getNColumns() - 1;
	}

	public int getNListColumns() {
		return nListColumns;
	}

	/**
	 * Erzeugt eine Matrixzeile mit den Werten der Listenzeile an deren Indizes.
	 */
	public YRowValues createRowValues(YRowValues listRow, int rowId) throws YException {
		YRowValues matrixRow = createRowValues(rowId);
		for (int iCol = 0; iCol < getNColumns(); iCol++) {
			YColumnDefinition columnDefinition = getColumnDefinition(iCol);
			if (columnDefinition.getFieldValueIndex() < nListColumns)
				matrixRow.getFieldValue(columnDefinition).cloneFrom(listRow.getFieldValue(columnDefinition.getFieldValueIndex()));
		}
		return matrixRow;
	}

	/**
	 * Übernimmt gelesenen und aktuellen Wert eines Matrixeintrags in die Matrixspalte.
	 */
	public void mapFieldValue(YRowValues matrixRow, YFieldValue entry, YColumnDefinition matrixColumn) throws YException {
		matrixRow.getFieldValue(matrixColumn).cloneFrom(entry);
	}
}
