package gov.velvetro.controls.applications.syndi.property;

/**
 * The text of an expression, as a property value of its own type so that the
 * builder edits it with its own editor.
 */
public class ExpressionName {
	private final String name;

	/**
	 * @param name the text; surrounding blanks are dropped.
	 * @throws IllegalArgumentException if the text is null or blank.
	 */
	public ExpressionName(String name) {
		if (name == null || name.trim().isEmpty())
			throw new IllegalArgumentException("Empty an expression");
		this.name = name.trim();
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof ExpressionName) && name.equals(((ExpressionName) o).name);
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
