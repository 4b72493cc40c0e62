package projektY.database;

import projektY.base.YProgramException;

/**
 * Feldwert einer Nachschlage-Spalte: der Wert bleibt der gespeicherte Schlüssel,
 * toString() liefert den nachgeschlagenen Anzeigetext.
 */
public class YLookUpFieldValue extends YDBFieldValue {

	public YLookUpFieldValue(YLookUpColumnDefinition lookUpColumnDefinition) throws YProgramException {
		super(lookUpColumnDefinition);
	}

	@Override
	boolean isLookUp() {
		return true;
	}

	@Override
	public String toString() {
		return ((YLookUpColumnDefinition)columnDefinition).lookUpValue(this);
	}

	/**
	 * Setzt den Schlüssel, dessen Anzeigetext displayText ist.
	 */
	public void modifyLookUpValue(String displayText) {
		((YLookUpColumnDefinition)columnDefinition).modifyLookUpValue(this, displayText);
	}
}
