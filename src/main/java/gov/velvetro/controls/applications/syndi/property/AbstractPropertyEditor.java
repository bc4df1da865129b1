package gov.velvetro.controls.applications.syndi.property;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Base of the property table cell editors. The editor component is shown in
 * the cell; when it has a text field, the cell value is put in it as text and
 * editing stops when the user presses Enter there.
 */
@SuppressWarnings("serial")
public abstract class AbstractPropertyEditor extends AbstractCellEditor implements TableCellEditor {
	/** The component shown while the cell is edited. */
	protected final JComponent editorComponent;
	/** The text field of the editor component, or <code>null</code>. */
	protected final javax.swing.JTextField textField;

	protected AbstractPropertyEditor(JComponent editorComponent) {
		this(editorComponent, null);
	}

	protected AbstractPropertyEditor(JComponent editorComponent, javax.swing.JTextField textField) {
		this.editorComponent = editorComponent;
		this.textField = textField;
		if (textField != null) {
			textField.addActionListener(e -> stopCellEditing());
		} else if (editorComponent instanceof JComboBox) {
			((JComboBox<?>) editorComponent).addActionListener(e -> stopCellEditing());
		}
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		if (textField != null) {
			textField.setText((value == null) ? "" : value.toString());
		} else if (editorComponent instanceof JComboBox) {
			((JComboBox<?>) editorComponent).setSelectedItem(value);
		}
		return editorComponent;
	}
}
