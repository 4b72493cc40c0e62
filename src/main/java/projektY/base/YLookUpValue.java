/*
 * Pairs a value, kept as a string, with the text shown for it; equality compares only the value
 * and the exact class.
 */
package projektY.base;

public class YLookUpValue {

	private String value;
	private String lookUpString;

	public YLookUpValue(String value, String lookUpString) {
		this.value = value;
		this.lookUpString = lookUpString;
	}

	/**
	 * Int values are stored as their decimal string, so 7 becomes "7".
	 */
	public YLookUpValue(int value, String lookUpString) {
		this.value = String.valueOf(value);
		this.lookUpString = lookUpString;
	}

	public final String getValue() {
		return this.value;
	}

	@Override
	public final String toString() {
		return lookUpString;
	}

	@Override
	public boolean equals(Object object) {
		if (object == null || !getClass().equals(object.getClass()))
			return false;
		return value.equals(((YLookUpValue)object).value);
	}

}
