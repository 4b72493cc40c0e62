/*
 * Field value that hands nearly all reading, writing and state handling on to another YFieldValue,
 * so its own column shows and edits that target's value. Only isAlias answers for itself. The
 * read-only setters and modifyValue first check this alias column's own read-only flag and only
 * then delegate, so the flag of the alias column decides which kind of write is allowed.
 */
package projektY.database;

import projektY.base.YException;
import projektY.base.YProgramException;

public class YAliasFieldValue extends YFieldValue {

	private YFieldValue aliasValue;
	
	public YAliasFieldValue(YColumnDefinition columnDefinition, YFieldValue aliasValue) {
		super(columnDefinition);
		this.aliasValue = aliasValue;
	}
	
	@Override
	boolean isAlias() {
		return true;
	}

	@Override
	boolean isLookUp() {
		return aliasValue.isLookUp();
	}

	@Override
	public String getValue() {
		return aliasValue.getValue();
	}

	/**
	 * Shows the target's value from getValue, not whatever text the target's own toString would
	 * give.
	 */
	@Override
	public String toString() {
		return aliasValue.getValue();
	}

	@Override
	public float getValueAsFloat() throws YException {
		return aliasValue.getValueAsFloat();
	}

	@Override
	public String getValue0() {
		return aliasValue.getValue0();
	}

	@Override
	void gotValue(String value) {
		aliasValue.gotValue(value);
	}

	/**
	 * setROValue and gotROValue are only accepted when this alias column is read-only; otherwise
	 * the call is treated as a program error.
	 */
	@Override
	public void setROValue(String value) throws YException {
		if (!columnDefinition.isReadOnly())
			throw new YProgramException(this, "Das Feld " + columnDefinition.getName() + " ist nicht schreibgeschützt.");
		aliasValue.setROValue(value);
	}

	@Override
	public void gotROValue(String value) throws YException {
		if (!columnDefinition.isReadOnly())
			throw new YProgramException(this, "Das Feld " + columnDefinition.getName() + " ist nicht schreibgeschützt.");
		aliasValue.gotROValue(value);
	}

	/**
	 * The reverse rule to the read-only setters: a read-only alias column refuses edits with a
	 * plain YException rather than a program error.
	 */
	@Override
	public void modifyValue(String value) throws YException {
		if (columnDefinition.isReadOnly())
			throw new YException("Das Feld " + columnDefinition.getName() + " ist schreibgeschützt.");
		aliasValue.modifyValue(value);
	}

	@Override
	public void revert() throws YException {
		aliasValue.revert();
	}

	@Override
	boolean setPosted() {
		return aliasValue.setPosted();
	}

	@Override
	public boolean hasChanged() {
		return aliasValue.hasChanged();
	}

	@Override
	public void setNull() throws YException {
		aliasValue.setNull();
	}

	@Override
	public void modifyToNull() throws YException {
		aliasValue.modifyToNull();
	}

	@Override
	public boolean setDefaultIfNull() throws YException {
		return aliasValue.setDefaultIfNull();
	}

	@Override
	void revertAuto() throws YException {
		aliasValue.revertAuto();
	}

	/**
	 * Cloning writes into the wrapped target, not into this wrapper, which holds no value of its
	 * own.
	 */
	@Override
	void cloneFrom(YFieldValue source) throws YException {
		aliasValue.cloneFrom(source);
	}

	@Override
	public boolean isNull() {
		return aliasValue.isNull();
	}

	@Override
	public boolean wasNull() {
		return aliasValue.wasNull();
	}

	@Override
	public void setAutoId(int nextId) throws YException {
		aliasValue.setAutoId(nextId);
	}

	/**
	 * Gives package code access to the wrapped target.
	 */
	YFieldValue getAliasValue() {
		return aliasValue;
	}
}
