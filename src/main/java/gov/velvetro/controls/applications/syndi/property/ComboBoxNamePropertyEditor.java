/*
 * Cell editor that edits a ComboBoxName through a ComboBoxField and turns its trimmed text back
 * into a ComboBoxName, or null when blank.
 */
package gov.velvetro.controls.applications.syndi.property;

public class ComboBoxNamePropertyEditor extends AbstractPropertyEditor {
	public ComboBoxNamePropertyEditor () {
		this(new ComboBoxField());
	}

	private ComboBoxNamePropertyEditor (final ComboBoxField field) {
		super(field, field.getTextField());
	}

	@Override
	public Object getCellEditorValue () {
            String string = ((ComboBoxField) editorComponent).getText().trim();
            return "".equals(string) ? null : new ComboBoxName(string);
	}
}
