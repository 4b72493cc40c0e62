/*
 * Row definition for an extension table, keyed by an embedded primary-foreign-key column whose
 * embedded row definition it extends.
 */
package projektY.database.jLibY;

import java.util.Vector;

import projektY.base.YProgramException;

public class YExtensionRowDefinition extends YStandardRowDefinition {

	/* An Extension Row may be extended.
	 */
	private YFkEmbeddedColumnDefinition pfkEmbeddedColumnDefinition;
	private YStandardRowDefinition extendedRowDefinition;
	
	private Vector<YExtensionRowDefinition> multipleExtensions;
	
	protected YExtensionRowDefinition(String tableName, YPFkEmbeddedColumnDefinition pfkEmbeddedColumnDefinition) throws YProgramException {
		// The same key column serves both as the superclass's key and as the source of the
		// extended definition.
		super(tableName, pfkEmbeddedColumnDefinition);
		this.pfkEmbeddedColumnDefinition= pfkEmbeddedColumnDefinition;
		extendedRowDefinition= null;
	}
	
	@Override
	public boolean isExtension() {
		return true;
	}
	
	public YStandardRowDefinition getExtendedRowDefinition() throws YProgramException{
		// The embedded definition is looked up on first call and cached, so later calls return the
		// same object.
		if (extendedRowDefinition==null) {
			extendedRowDefinition= pfkEmbeddedColumnDefinition.getEmbeddedRowDefinition();
		}
		return extendedRowDefinition;
	} 
	
}
