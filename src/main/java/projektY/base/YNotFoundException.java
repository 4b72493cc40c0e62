/*
 * Subtype of YException with no extra state, carrying only its message.
 */
package projektY.base;

public class YNotFoundException extends YException {

	public YNotFoundException(String message) {
		super(message);
	}

}
