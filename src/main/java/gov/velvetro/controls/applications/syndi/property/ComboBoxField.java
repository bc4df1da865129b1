/*
 * A text field with a button beside it that opens a ComboBoxEditor dialog to edit the field's
 * text. Every instance shares one lazily created editor and one lock, so the editor keeps its
 * state between uses. A click hands the current text to the dialog and puts back the string OK
 * returns; Cancel leaves the text unchanged. Colour and font calls go to the inner text field,
 * which getTextField exposes.
 */
package gov.velvetro.controls.applications.syndi.property;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

public class ComboBoxField extends JComponent {

	/**
	 * Created on first use and reused afterwards; its only caller is usePicker, which holds
	 * pickerLock.
	 */
	private static ComboBoxEditor getSharedPicker() throws Exception {
            if(sharedPicker == null) {
		sharedPicker = new ComboBoxEditor();
            }
            return sharedPicker;
	}


        private static Color BORDER_COLOR = new Color(122, 138, 153);
        private static ComboBoxEditor sharedPicker;
	private static ReentrantLock pickerLock = new ReentrantLock();

	private final JTextField field = new JTextField();
	private final JButton button = new JButton("\u2666");



	public ComboBoxField() {
		field.setBorder(new MatteBorder(1, 1, 1, 0, BORDER_COLOR));
		button.setBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, BORDER_COLOR), new EmptyBorder(2, 4, 2, 4)));
		button.setFocusPainted(false);
		button.setFocusable(false);
		setLayout(new BorderLayout());
		add(field, BorderLayout.CENTER);
		add(button, BorderLayout.EAST);
		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {
				usePicker();
			}
		});
	}



	private void usePicker() {
		// tryLock does not wait, so a click while another thread holds the lock is ignored;
		// finally releases the hold taken here.
		if (!pickerLock.tryLock()) {
			return;
		}
		try {
			ComboBoxEditor picker = getSharedPicker();
			if (picker == null) {
				return;
			}
			String value = picker.showDialog(this, getText());
			if (value == null) {
				return;
			}
			setText(value);
		} catch (Exception ee) {
			// Any failure while opening the editor is shown in an error dialog instead of
			// propagating.
			JOptionPane.showMessageDialog(this, ee.getMessage(), "ComboBox Editor Error", JOptionPane.ERROR_MESSAGE);
		} finally {
			pickerLock.unlock();
		}
	}

	/**
	 * Appearance calls are forwarded to the inner field, so styling this component styles the
	 * editable text.
	 */
	@Override
	public void setBackground(Color color) {
		field.setBackground(color);
	}

	@Override
	public Color getBackground() {
		return field.getBackground();
	}

	@Override
	public void setForeground(Color color) {
		field.setForeground(color);
	}

	@Override
	public Color getForeground() {
		return field.getForeground();
	}

	@Override
	public void setFont(Font font) {
		field.setFont(font);
	}

	@Override
	public Font getFont() {
		return field.getFont();
	}

	public void setText(String text) {
		field.setText(text);
	}

	public String getText() {
		return field.getText();
	}

	public JTextField getTextField() {
		return field;
	}



	/**
	 * Manual test: shows the field above an editable combo box in a modal dialog; setVisible
	 * blocks until the dialog closes.
	 */
	public static void main(String[] argv) throws Exception {
		final ComboBoxField f = new ComboBoxField();
		final JComboBox cb = new JComboBox(new String[]{"Aaa","Bbb","Ccc"});
		cb.setEditable(true);
		final JDialog dialog = new JDialog((JDialog) null, "Lookup Field Test", true);
		dialog.setMinimumSize(new Dimension(300, 1));
		dialog.getContentPane().setLayout(new GridBagLayout());
		dialog.getContentPane().add(f, new GridBagConstraints(0, 0, 1, 1, 1.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(20, 20, 2, 20), 0, 0));
		dialog.getContentPane().add(cb, new GridBagConstraints(0, 1, 1, 1, 1.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 20, 20, 20), 0, 0));
		dialog.pack();
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
		dialog.dispose();
	}
}
