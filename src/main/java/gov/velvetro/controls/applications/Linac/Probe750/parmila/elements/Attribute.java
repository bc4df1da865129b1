package gov.velvetro.controls.applications.Linac.Probe750.parmila.elements;

/**
 * One named attribute of a Parmila element: its value as read from the xml tag (null until read
 * or when the tag lacks it) and its type name ("int", "double", ...).
 */
public class Attribute {
	private String name;
	private String value;
	private String type;

	public Attribute( String name, String value, String type ) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue( String value ) {
		this.value = value;
	}

	public String getType() {
		return type;
	}
}
