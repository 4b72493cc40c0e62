/*
 * Holds an ordered array of value/display pairs and translates between them. Index access returns
 * the pair, its value or its display text, and a search by value returns the pair or its display
 * text. Int searches first turn the number into its decimal string, so 5 matches a stored value of
 * "5".
 */
package projektY.base;

public class YLookUpDomain {

	private YLookUpValue[] lookUpValues;

	public YLookUpDomain(YLookUpValue[] lookUpValues) {
		this.lookUpValues = lookUpValues;
	}

	/**
	 * Each string serves as both the stored value and the display text.
	 */
	public YLookUpDomain(String[] domainValues) {
		lookUpValues = new YLookUpValue[domainValues.length];
		for (int i = 0; i < lookUpValues.length; i++)
			lookUpValues[i] = new YLookUpValue(domainValues[i], domainValues[i]);
	}

	public int getValueCount() {
		return lookUpValues.length;
	}

	/**
	 * An index outside the array, negative included, is rethrown as YProgramException carrying the
	 * array exception's message.
	 */
	public YLookUpValue getLookUpObject(int iValue) throws YProgramException {
		try {
			return lookUpValues[iValue];
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new YProgramException(this, e.getMessage());
		}
	}

	public String getValue(int iValue) throws YProgramException {
		try {
			return lookUpValues[iValue].getValue();
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new YProgramException(this, e.getMessage());
		}
	}

	public String getLookUpValue(int iValue) throws YProgramException {
		try {
			return lookUpValues[iValue].toString();
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new YProgramException(this, e.getMessage());
		}
	}

	/**
	 * Linear search where the first equal value wins; returns null when nothing matches.
	 */
	public YLookUpValue lookUpObject(String value) {
		for (int i = 0; i < lookUpValues.length; i++) {
			if (lookUpValues[i].getValue().equals(value))
				return lookUpValues[i];
		}
		return null;
	}

	public YLookUpValue lookUpObject(int value) {
		return lookUpObject(String.valueOf(value));
	}

	/**
	 * Unlike lookUpObject, a miss yields an empty string instead of null.
	 */
	public String lookUp(String value) {
		for (int i = 0; i < lookUpValues.length; i++) {
			if (lookUpValues[i].getValue().equals(value))
				return lookUpValues[i].toString();
		}
		return "";
	}

	public String lookUp(int value) {
		return lookUp(String.valueOf(value));
	}
}
