/*
 * Shows an INT key column through a row of another database list. lookUpValue finds the row whose
 * valueFieldName field equals the key and returns that row's toString(); it returns "" when no row
 * matches or when an exception occurs. modifyLookUpValue works the other way: it searches the rows
 * for matching text and stores that row's valueFieldName value as the key. altFieldName is only
 * stored and returned by its getter.
 */
package projektY.database;

import projektY.base.YException;
import projektY.base.YProgramException;

/**
 * Fremdschlüssel, dessen Anzeigetext in einer Datenbankliste nachgeschlagen wird
 * (toString() der Zeile, deren Feld valueFieldName den Schlüssel enthält).
 */
public class YLookUpDBColumnDefinition extends YLookUpColumnDefinition {

	private YDatabaseList lookUpList;
	private String valueFieldName;
	private String altFieldName;

	public YLookUpDBColumnDefinition(int fieldValueIndex, String name, YDatabaseList lookUpList,
			String valueFieldName, String altFieldName) throws YProgramException {
		super(fieldValueIndex, name, FieldType.INT);
		this.lookUpList = lookUpList;
		this.valueFieldName = valueFieldName;
		this.altFieldName = altFieldName;
	}

	public YLookUpDBColumnDefinition(int fieldValueIndex, String name, YDatabaseList lookUpList,
			String valueFieldName) throws YProgramException {
		this(fieldValueIndex, name, lookUpList, valueFieldName, null);
	}

	public YDatabaseList getLookUpList() {
		return lookUpList;
	}

	public String getValueFieldName() {
		return valueFieldName;
	}

	public String getAltFieldName() {
		return altFieldName;
	}

	@Override
	public String lookUpValue(YLookUpFieldValue fieldValue) {
		try {
			YRowValues rowValues = lookUpList.findRow(fieldValue.getValue(), valueFieldName);
			// A key without a matching row shows as an empty text and raises no error.
			return rowValues == null ? "" : rowValues.toString();
		} catch (YException e) {
			return "";
		}
	}

	@Override
	public void modifyLookUpValue(YLookUpFieldValue fieldValue, String value) {
		try {
			if (value == null || value.length() == 0) {
				fieldValue.modifyValue("");
				return;
			}
			// The search is linear over the rows already fetched. When several rows have the same
			// text, the first one wins; when none matches, the key is left unchanged.
			for (int iRow = 0; iRow < lookUpList.getRowCount(); iRow++) {
				YRowValues rowValues = lookUpList.getRowValues(iRow);
				if (rowValues.toString().equals(value)) {
					fieldValue.modifyValue(rowValues.getAsString(valueFieldName));
					return;
				}
			}
		} catch (YException e) {
			// schreibgeschützt oder unbekanntes Feld: der Wert bleibt unverändert
		}
	}
}
