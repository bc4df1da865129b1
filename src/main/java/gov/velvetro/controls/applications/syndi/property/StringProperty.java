/*
 * A text-valued ComponentProperty. setValueAsString stores the text unchanged and never throws
 * PropertyException, and the property table edits and shows the value with StringPropertyEditor
 * and StringPropertyRenderer.
 */
package gov.velvetro.controls.applications.syndi.property;

import javax.swing.table.TableCellEditor;

/**
 * A plain text property.
 */
public class StringProperty extends ComponentProperty<String> {
	public StringProperty(String key, String label, boolean required) {
		super(String.class, key, label, required);
	}

	public StringProperty(String key, String label, boolean required, String value) {
		this(key, label, required);
		setValue(value);
	}

	@Override
	public void setValueAsString(String text) throws PropertyException {
		setValue(text);
	}

	@Override
	protected Class<? extends TableCellEditor> getEditorImpl() {
		return StringPropertyEditor.class;
	}

	/**
	 * The return type narrows the inherited wildcard, which Java allows in an override.
	 */
	@Override
	protected Class<StringPropertyRenderer> getRendererImpl() {
		return StringPropertyRenderer.class;
	}
}
