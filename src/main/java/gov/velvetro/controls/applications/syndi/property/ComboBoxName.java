package gov.velvetro.controls.applications.syndi.property;

/**
 * The text of a selection list, as a property value of its own type so that the
 * builder edits it with its own editor.
 */
public class ComboBoxName {
	private final String name;

	/**
	 * @param name the text; surrounding blanks are dropped.
	 * @throws IllegalArgumentException if the text is null or blank.
	 */
	public ComboBoxName(String name) {
		if (name == null || name.trim().isEmpty())
			throw new IllegalArgumentException("Empty a selection list");
		this.name = name.trim();
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof ComboBoxName) && name.equals(((ComboBoxName) o).name);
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
