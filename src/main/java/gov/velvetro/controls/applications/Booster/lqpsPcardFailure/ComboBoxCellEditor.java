package gov.velvetro.controls.applications.Booster.lqpsPcardFailure;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;

import javax.swing.AbstractCellEditor;
import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor backed by one JComboBox. Handler passes Enter in the combo's text editor
 * through to the table.
 */
@SuppressWarnings("serial")
public class ComboBoxCellEditor extends AbstractCellEditor implements TableCellEditor, Serializable
{
	private JComboBox comboBox;
	private Handler handler;

	public ComboBoxCellEditor(JComboBox comboBox) {
		/*
		 * Use the given JComboBox as this celleditor's component
		 */
		super();
		this.comboBox = comboBox;
		handler = new Handler();

		/*
		 * For the JComboBox to respond to typing, we must add a
		 * KeyListener, which will actually be in the comboBoxEditor
		 * component.
		 */
		JComponent editor = (JComponent)this.comboBox.getEditor().getEditorComponent();
		editor.addKeyListener(handler);
		// The cast requires the combo's editor component to be a JComponent.
		editor.setBorder(null);

		/*
		 * If the JComboBox's editor gets updated, ie, a new JTextField
		 * or DateEditor, for example, then we need to check if the
		 * new editor is null, and if not, add our KeyListener.
		 */
		this.comboBox.addPropertyChangeListener(handler);
	}

	/*
	 * Return the selected item from the JComboBox
	 */
	public Object getCellEditorValue() {
		return comboBox.getSelectedItem();
	}

	/**
	 * For an editable combo, actionPerformed commits the typed text as the selected item before
	 * getCellEditorValue reads it. This always returns true, so editing never refuses to stop.
	 */
	public boolean stopCellEditing() {
		if (comboBox.isEditable()) {
			comboBox.actionPerformed(new ActionEvent(this, 0, ""));
		}

		fireEditingStopped();
		return true;
	}

	public Component getTableCellEditorComponent(JTable table, Object value,
		boolean isSelected, int row, int column)
	{
		// The same combo is reused for every cell. Its selection is reset to this cell's value
		// each time.
		comboBox.setSelectedItem(value);
		return comboBox;
	}

	class Handler extends KeyAdapter implements PropertyChangeListener
	{

		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				/*
				 * Stop editing on Enter, or else our table will not update.
				 */
				stopCellEditing();
			}
		}

		public void propertyChange(PropertyChangeEvent e) {
			// The "editor" property fires when the combo's editor is replaced. The new component
			// needs the key listener and border change again.
			if (e.getPropertyName().equals("editor")) {
				ComboBoxEditor editor = comboBox.getEditor();
				if (editor != null) {
					// An editor without a component gets nothing attached.
					if (editor.getEditorComponent() != null) {
						/*
						 * This is the case if there's a new comboBox
						 * editor, like a JTextField for
						 * JComboBoxes that use JTextFields as editors
						 */
						JComponent comp = (JComponent)comboBox.getEditor().getEditorComponent();
						comp.addKeyListener(this);
						comp.setBorder(null);
					}
				}
			}
		}
	}

}
