/*
 * Exception for authentication failures that records whether the cause was a missing permission.
 */
package projektY.base;

public class YAuthenticationException extends YException {

	private boolean missingPersmission;

	public YAuthenticationException(String message, boolean missingPersmission) {
		super(message);
		this.missingPersmission = missingPersmission;
	}

	/**
	 * Without an explicit flag, the failure is recorded as not being a missing permission.
	 */
	public YAuthenticationException(String message) {
		this(message, false);
	}

	public boolean isMissingPermission() {
		return missingPersmission;
	}

}
