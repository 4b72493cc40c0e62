/*
 * Mutable id/string pair implementing YObject; toString returns the string, and the no-argument
 * form starts with id 0 and an empty string.
 */
package projektY.base;

public class YStringObject implements YObject {

	private int id;
	private String string;
	
	public YStringObject(int id, String string) {
		this.id = id;
		this.string = string;
	}
	
	public YStringObject() {
		id = 0;
		string = "";
	}
	
	@Override
	public int getId() {
		return id;
	}

	public String getIdAsString() {
		return String.valueOf(id);
	}
	
	@Override
	public String toString() {
		return string;
	}

	public void setObject(int id, String string) {
		this.id = id;
		this.string = string;
	}
}
