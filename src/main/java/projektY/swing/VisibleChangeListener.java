package projektY.swing;

import java.awt.Component;

/**
 * Callback telling listeners that a mask or field was shown or hidden.
 */
public interface VisibleChangeListener {

	/**
	 * Benachrichtigt darüber, dass die Maske oder das Feld sichtbar oder unsichtbar gesetzt wurde.
	 *
	 * @param component  Die Maske oder das Feld
	 * @param visible    true, falls sichtbar gesetzt wurde
	 */
	void visibleSet(Component component, boolean visible);
}
