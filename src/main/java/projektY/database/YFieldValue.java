/*
 * Abstract value of one column in a row, tied to its column definition. Subclasses implement
 * change tracking, null handling and auto ids. getValue and isNull report one value, while
 * getValue0 and wasNull report a second one, which the detail lists use for stored keys. The
 * concrete methods here only parse these strings as int or boolean, and route int and boolean
 * writes through modifyValue(String).
 */
package projektY.database;

import projektY.base.YException;
import projektY.base.YProgramException;

public abstract class YFieldValue {
	protected YColumnDefinition columnDefinition;

	public YFieldValue(YColumnDefinition columnDefinition) {
		this.columnDefinition = columnDefinition;
	}

	public YColumnDefinition getColumnDefinition() { return columnDefinition; }

	abstract boolean isAlias();
	abstract boolean isLookUp();

	abstract void gotValue(String newValue);

	public abstract boolean hasChanged();

	public abstract float getValueAsFloat() throws YException;
	public abstract String getValue();
	/**
	 * An empty string counts as null and gets its own message: "" reports NULL in the field, while
	 * "12a" reports an invalid integer.
	 */
	public int getValueAsInt() throws YException {
		String value = getValue();
		try {
			return Integer.parseInt(value);
		} catch(NumberFormatException p) {
			if(value.length() == 0) {
				throw new YProgramException(this, "NULL im Feld " + columnDefinition.getName() + " ist nicht erlaubt.");
			} else {
				throw new YProgramException(this, '\'' + value + "\' ist kein g\u00fcltiger Integer-Wert.");
			}
		}
	}
	/**
	 * Returns ifNull for a null value instead of throwing.
	 */
	public int getValueAsInt(int ifNull) throws YException { 
		if(isNull()) return ifNull; else return getValueAsInt(); 
	}
	
	/**
	 * Only the exact lowercase strings "true" and "false" are accepted; "TRUE" or "" throw.
	 */
	public boolean getValueAsBool()
		throws YException
	{
		String value = getValue();
		if(value.equals("true")) {
			return true;
		} else if(value.equals("false")) {
			return false;
		} else
			throw new YProgramException(this, '\'' + value + "\' ist kein g\u00fcltiger Boolean-Wert.");
	}
	public boolean getValueAsBool(boolean ifNull) throws YException {
		if (isNull()) return ifNull; else return getValueAsBool();
	}

	/**
	 * Unlike getValueAsInt, an empty value is reported as an invalid integer, not as NULL.
	 */
	public int getValue0AsInt() throws YException {		
		String value = getValue0();
		try {
			return Integer.parseInt(value);
		} catch(NumberFormatException p) {
			throw new YProgramException(this, '\'' + value + "\' ist kein g\u00fcltiger Integer-Wert.");
		}
	}
	/**
	 * Checks wasNull to match the getValue0 side, not isNull.
	 */
	public int getValue0AsInt(int ifNull) throws YException {		
		if(wasNull()) return ifNull;
		else return getValue0AsInt();
	}

	public boolean getValue0AsBool() throws YException {
		String value = getValue0();
		if(value.equals("true")) {
			return true;
		} else if(value.equals("false")) {
			return false;
		} else
			throw new YProgramException(this, '\'' + value + "\' ist kein g\u00fcltiger Boolean-Wert.");
	}
	public boolean getValue0AsBool(boolean ifNull) throws YException {		
		if(wasNull()) return ifNull; else return getValue0AsBool();
	}

	public abstract String getValue0();

	@Override
	public abstract String toString();

	public abstract void setROValue(String newValue)
		throws YException;
	
	public abstract void gotROValue(String newValue)
		throws YException;
	public abstract void modifyValue(String newValue)
		throws YException;
	public void modifyValue(int newValue)
		throws YException
	{
		modifyValue(String.valueOf(newValue));
	}
	/**
	 * Writes booleans in the same "true" and "false" form that the getters parse.
	 */
	public void modifyValue(boolean newValue)
		throws YException
	{
		modifyValue(newValue ? "true" : "false");
	}
	
	abstract void cloneFrom(YFieldValue source)
		throws YException;

	abstract boolean setPosted();

	public abstract void revert() throws YException;

	public abstract void setAutoId(int newId)
		throws YException;
	abstract void revertAuto()
		throws YException;
	
	public abstract void setNull() throws YException;
	public abstract void modifyToNull() throws YException;
	
	public abstract boolean setDefaultIfNull() throws YException;
	
	public abstract boolean isNull();
	
	public abstract boolean wasNull();
}
