/*
 * Maps stored values to display texts through a YLookUpDomain, with INT as the default field type.
 * lookUpValue hands the key to the domain, and modifyLookUpValue looks for the first entry whose
 * display text equals the given text, then stores that entry's value. An empty or null text clears
 * the value, and a text with no match leaves it unchanged.
 */
package projektY.database;

import projektY.base.YException;
import projektY.base.YLookUpDomain;
import projektY.base.YProgramException;

/**
 * Spalte, deren Anzeigetext in einer Wertdomäne nachgeschlagen wird.
 */
public class YLookUpDomainColumnDefinition extends YLookUpColumnDefinition {

	private YLookUpDomain lookUpDomain;

	public YLookUpDomainColumnDefinition(int fieldValueIndex, String name, FieldType fieldType,
			YLookUpDomain lookUpDomain) throws YProgramException {
		super(fieldValueIndex, name, fieldType);
		this.lookUpDomain = lookUpDomain;
	}

	public YLookUpDomainColumnDefinition(int fieldValueIndex, String name,
			YLookUpDomain lookUpDomain) throws YProgramException {
		this(fieldValueIndex, name, FieldType.INT, lookUpDomain);
	}

	public YLookUpDomain getLookUpDomain() {
		return lookUpDomain;
	}

	@Override
	public boolean isDomain() {
		return true;
	}

	@Override
	public String lookUpValue(YLookUpFieldValue fieldValue) {
		return lookUpDomain.lookUp(fieldValue.getValue());
	}

	@Override
	public void modifyLookUpValue(YLookUpFieldValue fieldValue, String value) {
		try {
			if (value == null || value.length() == 0) {
				fieldValue.modifyValue("");
				return;
			}
			// Entries are compared by index, so display text i belongs to value i.
			for (int i = 0; i < lookUpDomain.getValueCount(); i++) {
				if (lookUpDomain.getLookUpValue(i).equals(value)) {
					fieldValue.modifyValue(lookUpDomain.getValue(i));
					return;
				}
			}
		} catch (YException e) {
			// schreibgeschützt: der Wert bleibt unverändert
		}
	}
}
