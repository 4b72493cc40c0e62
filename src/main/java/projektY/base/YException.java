package projektY.base;

/**
 * Basisklasse für sämtliche benutzten Exceptions.
 * <p>getMessage() liefert immer dasselbe wie toString(), also die im Konstruktor
 * übergebene Meldung.
 */
public class YException extends Throwable {

	protected String message;

	public YException(String message) {
		super(message);
		this.setStackTrace(this.fillInStackTrace().getStackTrace());
		this.message = message;
	}
	
	/**
	 * Final, so subclasses change the text only by overriding toString(), as YProgramException
	 * does.
	 */
	@Override
	public final String getMessage() {
		return this.toString();
	}

	@Override
	public String toString() {
		return message;
	}
}
