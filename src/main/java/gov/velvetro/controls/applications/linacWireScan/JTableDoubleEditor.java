/*
 * Edits table cells as numbers in a JFormattedTextField using the caller's NumberFormat and hands
 * back Doubles; stopCellEditing commits the typed text first, and getCellEditorValue reads the
 * committed value or parses the text.
 */
package gov.velvetro.controls.applications.linacWireScan;

import java.awt.Component;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * Cell editor for Double columns: shows the value in the given number format and hands back a
 * Double. Text that does not parse keeps the editor open.
 */
public class JTableDoubleEditor extends DefaultCellEditor {

	private static final long serialVersionUID = 1L;

	JFormattedTextField ftf;
	NumberFormat nf;

	public JTableDoubleEditor(NumberFormat nf) {
		super(new JFormattedTextField());
		this.nf = nf;
		ftf = (JFormattedTextField) getComponent();
		NumberFormatter formatter = new NumberFormatter(nf);
		// Makes the formatter produce Double values, so a committed whole number such as 5 comes
		// back as a Double, not a Long.
		formatter.setValueClass(Double.class);
		ftf.setFormatterFactory(new DefaultFormatterFactory(formatter));
		ftf.setHorizontalAlignment(SwingConstants.TRAILING);
		// PERSIST keeps unparsable text when focus leaves instead of reverting it, so
		// stopCellEditing can reject it.
		ftf.setFocusLostBehavior(JFormattedTextField.PERSIST);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		JFormattedTextField f = (JFormattedTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
		f.setValue(value);
		return f;
	}

	@Override
	public Object getCellEditorValue() {
		Object o = ftf.getValue();
		if (o instanceof Double) return o;
		// Any other Number is widened, e.g. a Long 5 becomes 5.0.
		if (o instanceof Number) return Double.valueOf(((Number) o).doubleValue());
		try {
			// When nothing was committed, the displayed text is parsed directly.
			return Double.valueOf(nf.parse(ftf.getText()).doubleValue());
		} catch (ParseException e) {
			return null;
		}
	}

	@Override
	public boolean stopCellEditing() {
		try {
			ftf.commitEdit();
		} catch (ParseException e) {
			// not a number: stay in the editor
			return false;
		}
		// The base class ends editing only after a successful commit.
		return super.stopCellEditing();
	}
}
