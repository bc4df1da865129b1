package gov.velvetro.controls.applications.synoptix.property;

/**
 * The text of an ACL request, as a property value of its own type so that the
 * builder edits it with its own editor.
 */
public class AclName {
	private final String name;

	/**
	 * @param name the text; surrounding blanks are dropped.
	 * @throws IllegalArgumentException if the text is null or blank.
	 */
	public AclName(String name) {
		if (name == null || name.trim().isEmpty())
			throw new IllegalArgumentException("Empty an ACL request");
		this.name = name.trim();
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof AclName) && name.equals(((AclName) o).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
