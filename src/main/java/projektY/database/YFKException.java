/*
 * YException subtype built from a message alone; it adds no fields or behaviour.
 */
package projektY.database;

import projektY.base.YException;

public class YFKException extends YException {

	public YFKException(String message) {
		super(message);
	}
	
}
