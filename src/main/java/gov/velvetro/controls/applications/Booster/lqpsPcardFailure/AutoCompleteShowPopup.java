package gov.velvetro.controls.applications.Booster.lqpsPcardFailure;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document for the editor of an editable combo box: while the user types, the text is completed
 * with the first item that starts with it (ignoring case), that item is selected and the popup is
 * shown. The completed part stays selected, so typing on replaces it. Text that matches no item
 * is kept as typed.
 */
@SuppressWarnings("serial")
public class AutoCompleteShowPopup extends PlainDocument {

	private final JComboBox<?> comboBox;
	private boolean selecting = false;

	public AutoCompleteShowPopup(JComboBox<?> comboBox) {
		this.comboBox = comboBox;
	}

	@Override
	public void remove(int offs, int len) throws BadLocationException {
		// Changes made while an item is being selected come from the combo box itself.
		if (selecting) return;
		super.remove(offs, len);
	}

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (selecting) return;
		super.insertString(offs, str, a);
		final String typed = getText(0, getLength());
		final Object item = lookupItem(typed);
		if (item == null) return;
		selecting = true;
		try {
			comboBox.setSelectedItem(item);
		} finally {
			selecting = false;
		}
		// Shows the whole item with the part not typed selected.
		super.remove(0, getLength());
		super.insertString(0, item.toString(), a);
		final javax.swing.text.JTextComponent editor =
			(javax.swing.text.JTextComponent) comboBox.getEditor().getEditorComponent();
		editor.setCaretPosition(getLength());
		editor.moveCaretPosition(offs + str.length());
		if (comboBox.isShowing()) comboBox.setPopupVisible(true);
	}

	private Object lookupItem(String pattern) {
		final ComboBoxModel<?> model = comboBox.getModel();
		if (pattern.length() == 0) return null;
		for (int i = 0; i < model.getSize(); i++) {
			final Object item = model.getElementAt(i);
			if (item != null && item.toString().toLowerCase().startsWith(pattern.toLowerCase())) return item;
		}
		return null;
	}
}
