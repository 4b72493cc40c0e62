package projektY.database;

import projektY.base.YException;
import projektY.base.YProgramException;

/**
 * Realisiert die 1:1-Verknüpfung zwischen einem aktuellen Objekte
 * und einem nicht näher bekannten Objekten, das von der 
 * Fremdschlüssel-Spaltendefinition referenziert wird.
 */
public class YRowFkFieldValue extends YDBFieldValue {
	private YRowFkColumnDefinition 	rowFkColumnDefinition;
    private YRowObject				detailRowObject;
    private YFieldValue				detailPkValue;      // PrimärschlüsselValueFür Quick-Compare

	public YRowFkFieldValue (YRowFkColumnDefinition rowFkColumnDefinition)
	throws YProgramException {
		// The referenced object and its primary key field are resolved once here; later changes
		// reuse them.
		super(rowFkColumnDefinition);
		this.rowFkColumnDefinition 	= rowFkColumnDefinition;
		detailRowObject            	= rowFkColumnDefinition.getReferencedObject();
		detailPkValue				= detailRowObject.getPkFieldValue();
	}
	
	public YRowFkColumnDefinition getRowFkColumnDefinition () {return rowFkColumnDefinition;}

    /**
     * Nimmt den Wert auf und läßt das 
     * Detail-Objekt (Referenz-Objekt) dazu einlesen
     */
    
    @Override
    public void modifyValue (String value) throws YException {
        try {
            super.modifyValue(value);
            // Reloads only when the new key differs from the key the referenced object holds; an
            // empty value clears the object instead of fetching.
            if (!value.equals(detailPkValue.getValue())) {
                if (value.length()==0)
                    detailRowObject.clear();
                else
                    detailRowObject.fetch(Integer.parseInt(value));
            }
        } catch (NumberFormatException e) {
            throw new YException("Ungültiger Wert für Fremdschlüssel: "+value);
        }
    }

	/**
	 *  Wert zurücksetzen und das referenzierte Objekt entsprechend leeren bzw. neu einlesen
	 */
	
	@Override
	public void revert () throws YException {
        // An unchanged value leaves the referenced object as it is.
        if (!hasChanged()) return;
        
        if (wasNull()) {
            super.revert();
            detailRowObject.clear();
        } else {
            // super.revert restores the old value first, so getValueAsInt reads the restored key
            // for the fetch.
            super.revert();
            detailRowObject.fetch(getValueAsInt());
		}
    }
    
}
