/*
 * Field value with no stored data of its own: it mirrors the checked flag of the row it belongs to
 * as the strings "true" and "false". Reads and modifyValue go to that row flag. Database loading,
 * posting, reverting and auto-id calls do nothing, while null, float and read-only writes throw
 * YProgramException. It never reports a change or a null.
 */
package projektY.database;

import projektY.base.YException;
import projektY.base.YProgramException;
import projektY.base.YUnimplementedException;

public class YCheckFieldValue extends YFieldValue {

	private YRowValues rowValues;
	
	public YCheckFieldValue(YCheckColumnDefinition columnDefinition, YRowValues rowValues) {
		super(columnDefinition);
		this.rowValues = rowValues;
	}
	
	@Override
	boolean isAlias() {
		return columnDefinition.isAlias();
	}

	@Override
	boolean isLookUp() {	// nie
		return false;
	}

	/**
	 * Reads the row's flag on each call, so a change made through the row's setChecked shows up
	 * here without any copying.
	 */
	@Override
	public String getValue() {
		return rowValues.isChecked() ? "true" : "false";
	}

	@Override
	public float getValueAsFloat() throws YException {
		throw new YProgramException(this, "YCheckFieldValue kann nicht als Float gelesen werden.");
	}


	@Override
	public String toString() {
		return getValue();
	}

	/**
	 * No original value is kept, so this returns null rather than the flag.
	 */
	@Override
	public String getValue0() {
		return null;
	}

	@Override
	void gotValue(String value) {
		// do nothing
	}

	@Override
	public void setROValue(String value) throws YException {
		throw new YProgramException(this, "setROValue() micht möglich in YCheckFieldValue.");
	}

	/**
	 * In der DB hat das Checkbox-Feld keine Entsprechung.
	 */
	@Override
	public void gotROValue(String value) throws YException {
		// do nothing
	}

	/**
	 * Only the exact lowercase strings are accepted; "TRUE" or an empty string throws.
	 */
	@Override
	public void modifyValue(String value) throws YException {
		if (value.equals("true"))
			rowValues.setChecked(true);
		else if (value.equals("false"))
			rowValues.setChecked(false);
		else
			throw new YProgramException(this, "Ungültiger Wert '" + value + "' für YCheckFieldValue.");
	}

	@Override
	boolean setPosted() {
		// do nothing
		return false;
	}

	/**
	 * Tut nichts.
	 */
	public void revert() throws YException {
		// do nothing
	}

	/**
	 * Toggling the checkbox never counts as a change of this field, since the flag lives on the
	 * row.
	 */
	@Override
	public boolean hasChanged() {
		// is never 'changed'
		return false;
	}

	@Override
	void cloneFrom(YFieldValue source) throws YException {
		throw new YUnimplementedException(this);
	}

	@Override
	public void setNull() throws YException {
		throw new YProgramException(this, "Null ist in YCheckFieldValue nicht möglöch.");
	}

	@Override
	public void modifyToNull() throws YException {
		throw new YProgramException(this, "Null ist in YCheckFieldValue nicht möglöch.");
	}

	/**
	 * Returns false because this value can never be null.
	 */
	@Override
	public boolean setDefaultIfNull() throws YException {
		return false;	// do nothing
	}

	@Override
	public void setAutoId(int nextId) throws YException {
		// do nothing
	}

	@Override
	void revertAuto() throws YException {
		// do nothing
	}

	@Override
	public boolean isNull() {
		return false;
	}

	@Override
	public boolean wasNull() {
		return false;
	}
}
