package projektY.utils;

import projektY.base.YException;

	/**
	 * Maps a table name and column name to the label to display.
	 */
	public interface YLabelProvider
{
	/**
	 * Liefert das anzuzeigende Label
	 * @param sTableName Tabellenname
	 * @param sColumnName Spaltenname
	 * @return Anzuzeigendes Label zum Tabellen- und Spaltennamen
	 * @throws YException Fehler beim Ermitteln des Labels
	 */
	public String getLabel(String sTableName, String sColumnName)
		throws YException;
}
