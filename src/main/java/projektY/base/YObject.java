package projektY.base;

/**
 * {@code YObject} ist alles, was als Datenbankobjekt sich über eine ID identifizieren lässt.
 */
public interface YObject {

	/**
	 * @return ID des Objekts.
	 */
	int getId();
}
