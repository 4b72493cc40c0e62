/*
 * Holds four public colors for read-only and editable table cells, set by a subclass's
 * setProperties during construction.
 */
package projektY.swing;

import java.awt.Color;


public abstract class YJTableCellProperties {






protected YJTableCellProperties() {
	setProperties();
}	

protected abstract void setProperties();


public Color readOnlyForeground = null;
public Color readOnlyBackground = null;
public Color editableForeground = null;
public Color editableBackground = null;

}
