package projektY.plugin;

import javax.swing.JMenu;

/**
 * Ein Plugin muss das Interface Plugin implementieren und in der
 * Funktion getMenu ein vollständig aufgebautes Menü zurückliefern.
 */
public interface Plugin {

	/**
	 * Liefert ein vollständig vorbereitetes Menü.
	 * 
	 * @return Das Menü des Plugins
	 */
	public JMenu getMenu();
}
