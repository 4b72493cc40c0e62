/*
 * Immutable major.minor.revision version whose string form is built once in the constructor, so 1,
 * 4, 2 gives "1.4.2".
 */
package projektY.base;

public class YVersion {
	private int major, minor, revision;
	private String asString;
	
	public YVersion(int major, int minor, int revision) {
		this.major = major;
		this.minor = minor;
		this.revision = revision;
		asString = major+"."+minor+"."+revision;
	}

	@Override
	public String toString() {
		return asString;
	}
	
	public int getMajor() {
		return major;
	}
	
	public int getMinor() {
		return minor;
	}
	
	public int getRevision() {
		return revision;
	}

}
