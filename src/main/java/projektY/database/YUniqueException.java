/*
 * Unique-constraint exception type that carries only a message string.
 */
package projektY.database;

import projektY.base.YException;

public class YUniqueException extends YException {

	public YUniqueException(String message) {
		super(message);
	}


}
