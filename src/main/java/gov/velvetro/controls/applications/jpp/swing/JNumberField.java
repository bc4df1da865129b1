/*
 * Text field for a decimal number. A key filter blocks typed characters other than digits, '.',
 * '-', '+', 'E', 'e' and control keys. A document listener re-parses the text after every change
 * and shows it red while it is not a valid Double; an empty field counts as valid. A colour set
 * through setForeground is remembered and applied once the text is valid again.
 */
package gov.velvetro.controls.applications.jpp.swing;

import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class JNumberField extends JTextField {
	private static final long serialVersionUID = 1L;

	public JNumberField() {
		super();
		defaultColor = getForeground();
		addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				char c = e.getKeyChar();
				if (!Character.isISOControl(c) &&
					!Character.isDigit(c) &&
					c != '.' &&
					c != '-' &&
					c != 'E' &&
					c != 'e' &&
					c != '+') {
					e.consume();
				}
			}
		});
		getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				checkValue();
			}
			public void removeUpdate(DocumentEvent e) {
				checkValue();
			}
			public void insertUpdate(DocumentEvent e) {
				checkValue();
			}
		});
	}
	
	private Color defaultColor;
	
	private static final Color errorColor = Color.RED;
	
	@Override
	public void setForeground(Color color) {
		this.defaultColor = color;
		if (ok) {
			super.setForeground(color);
		}
	}
	
	/**
	 * Null clears the field.
	 */
	public void setValue(Number value) {
		String text = "";
		if (value != null) {
			text = value.toString();
		}
		setText(text);
	}
	
	/**
	 * Returns null for empty or unparseable text.
	 */
	public Number getValue() {
		try {
			String text = getText().trim().toUpperCase();
			return new Double(text);
		} catch (Exception x) {
			return null;
		}
	}
	
	private boolean ok = true;
	
	/**
	 * The colour is updated only when validity changes, and through the superclass setter so
	 * defaultColor keeps the caller's colour.
	 */
	private void checkValue() {
		boolean next;
		try {
			if (!"".equals(getText().trim())) {
				new Double(getText());
			}
			next = true;
		} catch (Exception x) {
			next = false;
		}
		if (next == ok) {
			return;
		}
		ok = next;
		if (ok) {
			super.setForeground(defaultColor);
		} else {
			super.setForeground(errorColor);
		}		
		repaint();
	}
	
}
