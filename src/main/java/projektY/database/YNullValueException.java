package projektY.database;

import projektY.base.YUserException;

/**
 * Ein Pflichtfeld (NOT NULL) ist beim Speichern leer.
 */
public class YNullValueException extends YUserException {

	public YNullValueException(String objLabel, String columnLabel) {
		super("Das Feld '" + columnLabel + "' in '" + objLabel + "' darf nicht leer sein.");
	}

	/**
	 * @param rowNo Zeilennummer (ab 1)
	 */
	public YNullValueException(String objLabel, String columnLabel, int rowNo) {
		super("Das Feld '" + columnLabel + "' in Zeile " + rowNo + " von '" + objLabel + "' darf nicht leer sein.");
	}
}
