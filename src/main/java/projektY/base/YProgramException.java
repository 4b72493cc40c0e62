/*
 * Program-error exception that records the thrower's class name, the top stack frame and the first
 * later frame outside projektY, and prints all three after the message.
 */
package projektY.base;

public class YProgramException extends YException {

	String className;
	String stackTrace0;
	String stackTrace1;
	
	public YProgramException(Object obj, String message) {
		super(message);
		
		StackTraceElement[] stackTrace = getStackTrace();
		stackTrace0 = stackTrace[0].toString();
		stackTrace1 = null;
		for (int i=1; i<stackTrace.length; i++) {
			// If every later frame starts with projektY, stackTrace1 stays null and toString
			// leaves out the second line.
			if (!stackTrace[i].toString().startsWith("projektY")) {
				stackTrace1 = stackTrace[i].toString();
				break;
			}
		}
		className = obj.getClass().getName();
	}
	
	public String getClassName() {
		return className;
	}
	
	public String toString() {
		return className + ": " + message + "\n" + stackTrace0 + (stackTrace1==null ? "" : "\n"+stackTrace1);
	}
	
}
