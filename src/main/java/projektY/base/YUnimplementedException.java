/*
 * Program exception for unfinished methods; one form appends the top stack frame to its message,
 * the other appends the caller's description.
 */
package projektY.base;

public class YUnimplementedException extends YProgramException {

	public YUnimplementedException(Object obj) {
		super(obj, "Aufruf einer nicht oder unvollst\u00e4ndig implementierten Methode:\n");
		message += getStackTrace()[0].toString();
	}

	public YUnimplementedException(Object obj, String what) {
		super(obj, "\nNicht oder unvollst\u00e4ndig implementiert:\n" + what);
	}

}
