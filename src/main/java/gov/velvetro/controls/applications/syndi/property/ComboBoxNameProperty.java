/*
 * A component property holding a ComboBoxName. Text is parsed into a ComboBoxName, and null or
 * empty text clears the value. Editing goes through ComboBoxNamePropertyEditor and display through
 * StringPropertyRenderer.
 */
package gov.velvetro.controls.applications.syndi.property;

import javax.swing.table.TableCellEditor;

public class ComboBoxNameProperty extends ComponentProperty<ComboBoxName> {
	public ComboBoxNameProperty (String category, String label, boolean enabled) {
		super(ComboBoxName.class, category, label, enabled);
	}

	public ComboBoxNameProperty (String category, String label, boolean enabled, ComboBoxName value) {
		this(category, label, enabled);
                setValue(value);
	}

	@Override
	public void setValueAsString(String text) throws PropertyException {
		if(text == null || "".equals(text)) {
			setValue(null);
		} else {
			try {
				setValue(new ComboBoxName(text));
			} catch(IllegalArgumentException e) {
				throw new PropertyException("Illegal selection: "+text);
			}
		}
	}

	@Override
	protected Class<? extends TableCellEditor> getEditorImpl () {
		return ComboBoxNamePropertyEditor.class;
	}

	@Override
	protected Class<StringPropertyRenderer> getRendererImpl () {
		return StringPropertyRenderer.class;
	}
}
