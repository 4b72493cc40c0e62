package projektY.base;

/**
 * Diese Exception wird benutzt, um dem Nutzer benutzerspezifische Fehler zu melden.
 * <p>Die 
 * Fehlerbeschreibung sollte also für den Nutzer möglichst klar und ohne "interne" Informationen der Klasse oder des Codes
 * auskommen. Für Programmfehler wird die YProgramException benutzt.
 */
public class YUserException extends YException {

	/**
	 * Konstruiert eine YUserException mit einem Text für den Nutzer.
	 * @param msg	Fehlermeldung für den Nutzer
	 */
	public YUserException(String msg) {
		// The message is kept unchanged; getMessage() and toString() both return it.
		super(msg);
	}

}
