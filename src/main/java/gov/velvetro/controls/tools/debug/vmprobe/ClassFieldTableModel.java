/*
 * Supplies the rows and cell rendering for a class type's field table. load reads every field the
 * type has, including inherited ones, and fetches each value through the class type. It also keeps
 * the directly declared fields in a hashtable. The renderer uses that set to shade inherited rows,
 * adds a tooltip when the text is wider than its cell, and greys out values that could not be
 * read. Edits go back through classType.setValue.
 */
package gov.velvetro.controls.tools.debug.vmprobe;

import com.sun.jdi.ClassType;
import com.sun.jdi.Field;
import com.sun.jdi.Value;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class ClassFieldTableModel extends FieldTableModel implements TableCellRenderer {
	private static final long serialVersionUID = 1L;
	ClassType classType;
	Hashtable<Field,Field> classFields;
	DefaultTableCellRenderer defRenderer = new DefaultTableCellRenderer();
	
	public ClassFieldTableModel(ClassType classType) {
		this.classType = classType;
		load();
	}
	
	protected void load() {

		List<Field> allFields = classType.allFields();
		
		this.allFields = allFields.toArray(new Field[allFields.size()]);
		this.allValues = new Value[allFields.size()];
		
		for (int i=0; i<allFields.size(); i++) {
			try {
				this.allValues[i] = classType.getValue(this.allFields[i]);
			} catch (Exception e) {
				// A field whose value the class type cannot supply, such as an instance field,
				// keeps a null slot so that row indexes still match allFields.
				this.allValues[i] = null;
			}
		}
		
		// fields declared directly by this class, as opposed to inherited ones
		classFields = new Hashtable<Field,Field>();
		List<Field> fields = classType.fields();
		for (int i=0; i<fields.size(); i++) {
			this.classFields.put(fields.get(i),fields.get(i));
		}

		// Notifies listeners so that a reload, which run triggers through load, repaints the table
		// with the new snapshot.
		fireTableDataChanged();
	}

	public void setValue(Value newValue, int i) throws Exception {
	   classType.setValue(allFields[i], newValue);
	}
    	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		DefaultTableCellRenderer rend = new DefaultTableCellRenderer();
		rend.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
		// A field inherited from a superclass is absent from classFields, so its row gets a light
		// grey background.
		if (!classFields.containsKey(allFields[row])) {
			rend.setBackground(new Color(230,230,230));
		}
			
		Insets ins = rend.getInsets();
		Font font = rend.getFont();
		FontMetrics fm = rend.getFontMetrics(font);
		String text = value.toString();
		int textWid = SwingUtilities.computeStringWidth(fm,text);
		// The usable width is the cell rectangle minus the renderer's left and right insets. For
		// example, a 120-pixel cell with 1-pixel insets leaves 118, so text measuring 130 gets a
		// tooltip.
		int wid = (int)table.getCellRect(row, col,false).getWidth() - ins.left - ins.right;
		if (textWid > wid) {
			rend.setToolTipText(value.toString());
		}
		// Only the value column of an unread field is drawn in grey.
		if (col == 1 && allValues[row] == null) {
			rend.setForeground(Color.gray);
		}
		return rend;
	}

}
