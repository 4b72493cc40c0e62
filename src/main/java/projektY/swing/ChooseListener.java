package projektY.swing;

import java.awt.Component;

/**
 * Receives the index and component of an object the user chose from a list.
 */
public interface ChooseListener {
	// Objekt wurde in der Liste angewählt
	void objChosen(int iObj, Component cmpChosen);
}
