/*
 * Integer foreign-key column that owns a lazily built row definition for the row it refers to.
 * Subclasses supply createEmbeddedRowDefinition, and getEmbeddedRowDefinition calls it once, then
 * marks and parents the result.
 */
package projektY.database.jLibY;

import projektY.base.YProgramException;
import projektY.database.YColumnDefinition;

abstract public class YFkEmbeddedColumnDefinition extends YColumnDefinition {

	private YStandardRowDefinition embeddedRowDefinition= null;
	private boolean definesImplicitDependency;
	/**
	 * Package-visible and set outside this class; it must be set before the first
	 * getEmbeddedRowDefinition call to become the embedded definition's parent.
	 */
	YPostableRowDefinition rowDefinition;

	YFkEmbeddedColumnDefinition(String name, boolean implicitDependency, boolean primaryKey) {
		super(name, YColumnDefinition.FieldType.INT, primaryKey, false);
		definesImplicitDependency= implicitDependency;
	}

	protected YFkEmbeddedColumnDefinition(String name, boolean implicitDependency) {
		this(name, implicitDependency, false);
	}

	/**
	 * Creates the embedded row definition on first use.
	 * @return YStandardRowDefinition
	 */
	abstract protected YStandardRowDefinition createEmbeddedRowDefinition() 
	  throws YProgramException;
	
	/**
	 * Ensures existence of an embeddedRowDefinition.
	 * 
	 * @return YStandardRowDefinition
	 * @throws YProgramException
	 */
	public YStandardRowDefinition getEmbeddedRowDefinition() 
	  throws YProgramException {
		// The parent is copied only at creation time, so a later change to rowDefinition does not
		// reach an existing embedded definition.
		if (embeddedRowDefinition==null) {
			embeddedRowDefinition= createEmbeddedRowDefinition();
			if (definesImplicitDependency) embeddedRowDefinition.setImplicitDependent();
			embeddedRowDefinition.parentDefinition= rowDefinition;
		}
		return embeddedRowDefinition;
	}	

	public boolean definesImplicitDependent() {
		return definesImplicitDependency;
	}
	
	/**
	 * Stays false until getEmbeddedRowDefinition has run once.
	 */
	public boolean isEmbeddingUsed() {
		return embeddedRowDefinition!=null;
	}

	@Override
	public boolean isForeignKey() {
		return true;
	}
}
