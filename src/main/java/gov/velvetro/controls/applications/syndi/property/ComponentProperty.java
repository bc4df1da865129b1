package gov.velvetro.controls.applications.syndi.property;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * A typed, named property of a display component, with the editor and
 * renderer classes the property table uses for it.
 *
 * @param <T> the value type.
 */
public abstract class ComponentProperty<T> {
	private final Class<T> type;
	private final String key;
	private final String label;
	private final boolean required;
	private T value;

	/**
	 * @param type the value type.
	 * @param key the property key.
	 * @param label the property label.
	 * @param required <code>true</code> if the value must be non-<code>null</code>.
	 */
	protected ComponentProperty(Class<T> type, String key, String label, boolean required) {
		this.type = type;
		this.key = key;
		this.label = label;
		this.required = required;
	}

	public Class<T> getType() {
		return type;
	}

	public String getKey() {
		return key;
	}

	public String getLabel() {
		return label;
	}

	public boolean isRequired() {
		return required;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}

	/** Returns the value as text, empty when there is no value. */
	public String getValueAsString() {
		return (value == null) ? "" : value.toString();
	}

	/** Sets the value from its text form. */
	public abstract void setValueAsString(String text) throws PropertyException;

	/** Returns the class of the table cell editor for this property. */
	protected abstract Class<? extends TableCellEditor> getEditorImpl();

	/** Returns the class of the table cell renderer for this property. */
	protected abstract Class<? extends TableCellRenderer> getRendererImpl();
}
