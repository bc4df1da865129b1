/*
 * A plain-text cell editor. The field is passed as both the editor component and the text field,
 * so the base class fills it from the cell and stops editing on Enter.
 */
package gov.velvetro.controls.applications.syndi.property;

import javax.swing.JTextField;

/**
 * Edits a property value as plain text.
 */
@SuppressWarnings("serial")
public class StringPropertyEditor extends AbstractPropertyEditor {
	public StringPropertyEditor() {
		this(new JTextField());
	}

	private StringPropertyEditor(JTextField field) {
		super(field, field);
		field.setBorder(null);
	}

	@Override
	public Object getCellEditorValue() {
		return ((JTextField) editorComponent).getText();
	}
}
