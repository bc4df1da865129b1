package gov.velvetro.controls.applications.synoptix.property;

/**
 * The text of a data logger name, as a property value of its own type so that the
 * builder edits it with its own editor.
 */
public class DataLoggerName {
	private final String name;

	/**
	 * @param name the text; surrounding blanks are dropped.
	 * @throws IllegalArgumentException if the text is null or blank.
	 */
	public DataLoggerName(String name) {
		if (name == null || name.trim().isEmpty())
			throw new IllegalArgumentException("Empty a data logger name");
		this.name = name.trim();
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof DataLoggerName) && name.equals(((DataLoggerName) o).name);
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
